/*
 * Lists training classes fetched by state and lets the user narrow them by city and keyword before
 * opening one. loadData posts a state id: "3" on start and for the sign-in tab, "2" for the
 * publish tab. It keeps the parsed reply in tcs0 and calls filterData, which builds tcs from tcs0
 * and binds a new adapter. The search button re-runs filterData on the cached tcs0 without a new
 * request. A row tap opens the detail screen with the class from tcs at that position.
 */
package com.lordedex.hwa.train;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrainClassStudentActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	private RadioGroup navMenu;
	private ListView lvTrainClassState23;
	private EditText txSearchCity;//搜索城市
	private EditText txSearchFont;//搜索关键字
	private Button btnSearch;
	
	/**
	 * tcs0 holds the last full server list and stays null until a non-empty reply arrives; tcs is
	 * the filtered subset shown, so list positions index into it.
	 */
	private List<TrainClass> tcs0 = null;
	private List<TrainClass> tcs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_train_class_student);
	
			// 启用程序左上角图标的返回键功能
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			txSearchCity = (EditText) findViewById(R.id.txSearchCityTCS23);
			txSearchFont = (EditText) findViewById(R.id.txSearchFontTCS23);
			
			btnSearch = (Button)findViewById(R.id.btnSearchTCS23);
			// Searching only filters data already loaded; before the first reply tcs0 is null and
			// nothing happens.
			btnSearch.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					filterData();
				}});
			
	        navMenu = (RadioGroup) findViewById(R.id.navMenuTC23);
	        navMenu.setOnCheckedChangeListener(this);
	        
	        lvTrainClassState23 = (ListView) findViewById(R.id.lvTrainClassState23);
	        lvTrainClassState23.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The class is passed to the detail screen as the serializable extra
					// "train_class".
					if(tcs.size()>0) {
						TrainClass tc = tcs.get(position);
						
						Intent intent = new Intent(TrainClassStudentActivity.this, TrainClassStudentDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable( "train_class", tc );
						intent.putExtras(bundle);
						startActivity(intent);
					}	
				}});
	        
	        // The sign-in state list "3" is loaded first, matching the sign-in tab.
	        loadData("3");
		} catch(Exception ex) {
			Log.e("TrainClassStudentActivity", ex.getMessage(), ex);
		}
	}

    public boolean onOptionsItemSelected(MenuItem item) {

		try{
			switch (item.getItemId()) {
	
			case android.R.id.home:
				finish();
				return true;
	
			default:
				break;
			}
		}catch(Exception ex){
			Log.e("TrainClassStudentActivity", ex.getMessage(), ex);
		}

		return super.onOptionsItemSelected(item);
	}
    
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab change fetches again; the search text is kept and applied to the new result.
		switch(checkedId) {
		case R.id.navMenuItemTC23Publish:
			try {
				loadData("2");
			}
			catch(Exception ex){
				Log.e("TrainClassStudentActivity", ex.getMessage(), ex);
			}
			break;
		case R.id.navMenuItemTC23Signin:
			try {
				loadData("3");
			}
			catch(Exception ex){
				Log.e("TrainClassStudentActivity", ex.getMessage(), ex);
			}
			break;
		}
	}
	
	private void loadData(String stateId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("stateId", stateId));

		HttpUtil.doPost(this, "加载中",
				"/hw/trainClassService/findWithNameByStateId.action", params, new HttpUtilListener() {

					@Override
					public void onFinish(String response) {
						try {
							// An empty reply leaves tcs0 and the list as they were, so the
							// previous tab's rows stay visible.
							if (!Utils.isEmpty(response)) {

					            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
					            tcs0 = gson.fromJson(response, new TypeToken<List<TrainClass>>() {}.getType());
					            
					            filterData();
							}
						} catch (Exception ex) {
							Log.e("TrainClassStudentActivity", ex.getMessage(), ex);
						}
					}

					@Override
					public void onError(Exception ex) {
						Log.e("TrainClassStudentActivity", "服务端错误："+ex.getMessage(),ex);
					}
				});
	}
	
	private void filterData() {
		String city = txSearchCity.getText().toString();
        String font = txSearchFont.getText().toString();
		
		if(tcs0!=null) {
			List<TrainClass> list = new ArrayList<TrainClass>();
			
			for(TrainClass tc:tcs0) {
				boolean ok = false;
				// Matching uses case-sensitive substring checks, on host address for city and on
				// name for keyword. With both fields filled a class must match both; with one
				// filled it must match that one; with both empty every class passes. For example,
				// city "North" with an empty keyword keeps only classes whose host address
				// contains "North". A class with a null address or name fails any check on that
				// field.
				if(Utils.isEmpty(city)  && Utils.isEmpty(font)){
					ok = true;
				}else if(!Utils.isEmpty(city)  && !Utils.isEmpty(font)) {
					if(tc.getHostAddress() != null && tc.getHostAddress().contains(city)
							&& tc.getName() != null && tc.getName().contains(font)) {
						ok = true;
					}
				}else {
					if(!Utils.isEmpty(city)  && tc.getHostAddress() != null && tc.getHostAddress().contains(city)) {
						ok = true;
					}
					if(!Utils.isEmpty(font) && tc.getName() != null && tc.getName().contains(font)) {
						ok = true;
					}
				}
				
				if(ok) {
					list.add(tc);
				}
			}
	        
	        tcs = list;
	        // A fresh adapter in summary mode is bound on each filter pass.
	        TrainClassAdapter adapter = new TrainClassAdapter(TrainClassStudentActivity.this, R.layout.train_class_item, tcs, TrainClassAdapter.SUMMARY);
	        lvTrainClassState23.setAdapter(adapter);
		}
	}
}
