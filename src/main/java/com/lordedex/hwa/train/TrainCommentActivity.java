/*
 * Shows the comments of one training class for the logged-in user and lets them add, edit or
 * delete a comment. onCreate reads the user id from the default preferences and the module and
 * class from the intent extras. The module action sets the title and picks which server query
 * loadData posts. The fetched list tccs is the same object the adapter displays, so
 * onActivityResult and doDel change it in place and then notify the adapter. The field tcc holds
 * the comment being edited or deleted, and null means a new comment.
 */
package com.lordedex.hwa.train;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrainCommentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code given to startActivityForResult in doEdit and matched again in
	 * onActivityResult.
	 */
	private static final int EDIT_COMMENT = 1;
    private ListView lvTrainComment; 
    private SharedPreferences pref;
    /**
     * Stays empty unless both extras arrive, and loadData and the add action do nothing while it
     * is empty.
     */
    private String classId="";
	private String userId;
	/**
	 * Starts empty rather than null so the equals calls in onCreate and loadData cannot throw
	 * before an action is read.
	 */
	private String action="";
	/**
	 * The adapter is built on this exact list, so adding, replacing or removing items here shows
	 * in the ListView after notifyDataSetChanged.
	 */
	private List<TrainClassComment> tccs = new ArrayList<TrainClassComment>();
	/**
	 * Set from a row's tag in onClick, or cleared by the add action; onActivityResult uses it to
	 * choose between replacing and appending.
	 */
	private TrainClassComment tcc = null;
	private TrainCommentAdapter adapter;
	private com.lordedex.hwa.base.Module module;
	private TrainClass tc;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
	        setContentView(R.layout.activity_train_comment);  
	        
	        //显示返回箭头
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        
	        lvTrainComment = (ListView) findViewById(R.id.lvTrainComment);
	
	        // 获取用户信息
	        pref = PreferenceManager.getDefaultSharedPreferences(this);
	        userId = pref.getString("userId","");
	        
	        Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// If the intent has no extras, bundle is null and this throws; the outer catch logs it
			// and the screen stays empty.
			Serializable object = bundle.getSerializable("module");
			if(object!=null) {
				module = (com.lordedex.hwa.base.Module)object;
			}
			object = bundle.getSerializable("train_class");
			if(object!=null) {
				tc = (TrainClass)object;
			}
			// Both extras are needed; without them the title keeps its default and nothing is
			// loaded.
			if(module != null && tc!=null) {
				action = module.getAction();
				classId = String.valueOf(tc.getId());
				//根据不同模块和用户，设置标题
		        if(action.equals(TrainClassActivity.TRAIN_COMMENT_TEACHER)) {
		        	setTitle("对【" + tc.getTeacherName() + "】老师的评价");
		        } else {
		        	setTitle("对学生们的评价");
		        }
	        
		        loadData();
			}
        } catch(Exception ex) {
        	Log.e("TrainCommentActivity", ex.getMessage(), ex);
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.add, menu);
	    } catch (Exception ex) {
        	Log.e("TrainCommentActivity", ex.getMessage(), ex);
        }
        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
	    try {
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                finish();
	                return ret;
	            case R.id.action_add:
	            	// A cleared tcc makes doEdit open the edit screen with no existing comment, so
	            	// the returned comment is appended.
	            	if(!Utils.isEmpty(userId) && !Utils.isEmpty(classId)) {
	            		tcc = null;
			        	doEdit();
	            	}
	            	return ret;
	            default:
	            	break;
	    	}
	    } catch (Exception ex) {
	    	Log.e("UserContactActivity", ex.getMessage(), ex);
	    }
	    // Reached for unhandled item ids and after a caught exception, so the base class still
	    // handles them.
	    ret = super.onOptionsItemSelected(item);
	    return ret;
	}

	private void loadData() {
		if(!Utils.isEmpty(userId)&&!Utils.isEmpty(classId)) {
			String url = "/hw/trainClassCommentService";			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
        	params.add(new BasicNameValuePair("classId", classId));
        	// classId is always sent; the action picks the endpoint suffix and whether the user is
        	// the student or the teacher.
        	if(action.equals(TrainClassActivity.TRAIN_COMMENT_TEACHER)){
        		url += "/findWithNameByStudentId.action";
        		params.add(new BasicNameValuePair("studentId", userId));
        	} else {
        		url += "/findWithNameByTeacherId.action";
        		params.add(new BasicNameValuePair("teacherId", userId));
        	}
        	adapter = new TrainCommentAdapter(this, R.layout.train_comment_item, tccs);
        	lvTrainComment.setAdapter(adapter);
	    	HttpUtil.doPost(this, "加载中", url, params, 
		    	new HttpUtilListener() {
			    	@Override
			        public void onFinish(String response) {
						try {
							// The date format must match the server's date strings, otherwise
							// parsing throws and is logged, leaving the old list on screen.
							Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
							// Replaces the list reference, and the new adapter is built on it so
							// later edits reach the ListView; an empty or JSON null response keeps
							// the empty list.
							List<TrainClassComment> items = gson.fromJson(response, new TypeToken<List<TrainClassComment>>(){}.getType());
							if(items!=null) {
								tccs = items;
								adapter = new TrainCommentAdapter(TrainCommentActivity.this, R.layout.train_comment_item, tccs);
					    		lvTrainComment.setAdapter(adapter);
							}
						} catch(Exception ex) {
							Log.e("TrainCommentActivity", ex.getMessage(), ex);
			        	}
					}
			
					@Override
					public void onError(Exception ex) {
						Log.e("TrainCommentActivity", "服务端错误：" + ex.getMessage(), ex);
					}
		    	});
		}
	}

	/**
	 * The module and class are always passed on; the comment is added only when editing an
	 * existing one.
	 */
	private void doEdit() {
		Intent intent = new Intent(this, TrainCommentEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("module", module);
		bundle.putSerializable("train_class", tc);
		if(tcc!=null) {
			bundle.putSerializable("train_class_comment", tcc);
		}
    	intent.putExtras(bundle);
        startActivityForResult(intent, EDIT_COMMENT);    	
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case EDIT_COMMENT:
            if (resultCode == RESULT_OK) {
            	try {
	                // The edit screen returns the saved comment under the same
	                // "train_class_comment" key used to send it.
	                Bundle bundle = data.getExtras();
	                if(bundle!=null) {
	                	Object object = bundle.getSerializable("train_class_comment");
	                	if(object!=null) {
	                		TrainClassComment ret = (TrainClassComment)object;
	                		// With an edited row, indexOf finds it by equals and the result
	                		// replaces it in place, so editing the second row sets index 1; a new
	                		// comment goes to the end.
	                		if(tcc!=null){
	                			int index = tccs.indexOf(tcc);
	                			tccs.set(index, ret);	                			
	                		} else {
	                			tccs.add(ret);
	                		}
		            		adapter.notifyDataSetChanged();	                			                		
	                	}
	                }
            	} catch(Exception ex) {
    				Log.e("TrainCommentActivity", ex.getMessage(), ex);
            	}
            }
            break;
        default:
            break;
        }
    }
	
    /**
     * Deletes the comment in tcc by id; the server answers with a count as plain text.
     */
    private void doDel() {
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("id", String.valueOf(tcc.getId())));
        HttpUtil.doPost(this, "删除中", "/hw/trainClassCommentService/del.action", params, 
        	new HttpUtilListener() {
	        	@Override
	            public void onFinish(String response) {
	        		try {
	        			// An empty response stays 0 and counts as a failure; non-numeric text
	        			// throws, which is caught and shown as an error alert.
	        			int ret = 0;
		                if (!Utils.isEmpty(response)) {
		                	ret = Integer.parseInt(response);
		                }
		                if (ret > 0) {
		                	// Removes the same object the adapter shows, so the row disappears
		                	// after the notify.
		                	tccs.remove(tcc);
		                	adapter.notifyDataSetChanged();
		                } else {
		                	Utils.alert(TrainCommentActivity.this, "提示", "删除失败");
		                }
	        		} catch(Exception ex) {
	        			Log.e("TrainCommentActivity", ex.getMessage(), ex);
	    	        	Utils.alert(TrainCommentActivity.this, "错误", "删除失败：" + ex.getMessage());
	    	        }
	            }
	
				@Override
				public void onError(Exception ex) {
					Log.e("TrainCommentActivity", ex.getMessage(), ex);
		        	// Connection errors are only logged, and other server errors also show an
		        	// alert.
		        	if(!Utils.isConnectError(ex)){
		        		Utils.alert(TrainCommentActivity.this, "服务端错误", "删除失败：" + ex.getMessage());
		        	}
				}
        	});
    }
    
	/**
	 * Gets clicks from the adapter's rows, which register this activity as their listener and keep
	 * the row's comment in the view tag.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch(v.getId()) {
			// Tapping the text opens the edit screen for that comment.
			case R.id.tvCommentInfo:
				TextView tv = (TextView)v;
				tcc = (TrainClassComment)tv.getTag();
				if(tcc!=null) {
					doEdit();
				}
				break;
			case R.id.btnDel:
				Button btn = (Button)v;
				tcc = (TrainClassComment)btn.getTag();
				if(tcc!=null) {
		        	// doDel runs only when "是" is pressed; "否" and cancelling close the dialog
		        	// without deleting.
		        	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		    	    dialog.setIcon(android.R.drawable.ic_dialog_info);
		    	    dialog.setTitle("确认");
		    	    dialog.setMessage("确定删除吗？");
		    	    dialog.setCancelable(true);
		    	      
		    	    dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
		    	    	@Override
		    	    	public void onClick(DialogInterface dialogInterface, int which) {
		    	    		try {
		    	    			doDel();
		    	    		} catch(Exception ex) {
		    	    			Log.e("TrainCommentActivity", ex.getMessage(), ex);
		    	    		}
		    	    	}
		    	    });      
		    	    dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
		    	    	@Override
		    	    	public void onClick(DialogInterface dialogInterface, int which) {
		    	    	}
		    	    });  
		    	    dialog.show();
				}
				break;
			}
		} catch(Exception ex) {
			Log.e("TrainCommentActivity", ex.getMessage(), ex);
    	}					
	}
}
