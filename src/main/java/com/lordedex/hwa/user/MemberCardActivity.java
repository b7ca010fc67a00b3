/*
 * Shows the signed-in user's member card and, on request, the card's account entries. Both are
 * fetched by HTTP POST, parsed from JSON with Gson and rendered as HTML in two TextViews. onCreate
 * reads userId from the default shared preferences and, only when it is non-empty, wires the click
 * handlers and loads the card. The loaded card in field mc gates the change-password item, the
 * account link and the deposit and withdraw buttons. Results with request code 0 or 1 update the
 * balance and append an entry before both views are redrawn.
 */
package com.lordedex.hwa.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.ChangePassActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MemberCardActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * onActivityResult handles both request codes the same way, since each carries an updated card
	 * and a new account entry.
	 */
	private static final int BALANCE_DEPOSIT=0;
	private static final int BALANCE_WITHDRAW=1;
	
	private SharedPreferences pref;
	private String userId;
	
	private TextView tvMemberCard;
	private TextView tvMemberCardAccount;
	private boolean hasInfoAccount=false;
	private Button btnBalanceDeposit;
	private Button btnBalanceWithdraw;
	
	/**
	 * Holds the first card returned for the user and stays null until a non-empty list arrives, so
	 * every action that needs a card checks it first.
	 */
	private MemberCard mc=null;
	/**
	 * Stays null until the account link is first used. It is set to an empty list when the request
	 * is sent and replaced by the parsed list when the response arrives. onActivityResult appends
	 * only when it is non-null.
	 */
	private List<MemberCardAccount> mcas=null;
	/**
	 * These labels are copied onto each entry that onActivityResult appends.
	 */
	private String accountName="";
	private String operateName="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_member_card);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			// An empty string means no signed-in user, and then no listener or request is set up
			// and the views keep their layout text.
			userId=pref.getString("userId", "");
			
			tvMemberCard=(TextView) findViewById(R.id.tvMemberCard);
			tvMemberCardAccount=(TextView) findViewById(R.id.tvMemberCardAccount);
			btnBalanceDeposit=(Button) findViewById(R.id.btnBalanceDeposit);
			btnBalanceWithdraw=(Button) findViewById(R.id.btnBalanceWithdraw);
						
			if(!Utils.isEmpty(userId)){
				// The link markup makes the label look tappable, and showAccountInfo later
				// replaces it with the entries.
				tvMemberCardAccount.setText(Html.fromHtml("<a href='#'>账目信息</a>"));
				btnBalanceDeposit.setOnClickListener(this);
				btnBalanceWithdraw.setOnClickListener(this);
				tvMemberCardAccount.setOnClickListener(this);
				loadCardInfo();
			}		
			
		}		
		catch(Exception ex){
			Log.e("MemberCardActivity", ex.getMessage(),ex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			getMenuInflater().inflate(R.menu.member_card, menu);
		}
		catch(Exception ex){
			Log.e("MemberCardActivity", ex.getMessage(),ex);
		}
		// Returns true so the menu is shown even if inflation threw and was logged.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=true;
		try{
			switch(item.getItemId()){
				case android.R.id.home:
					finish();
					return result;
				case R.id.action_change_pass:
					// The card id is known only after loadCardInfo succeeds, so before then the
					// item is consumed but does nothing.
					if(mc!=null){
						Intent intent=new Intent(this,ChangePassActivity.class);
						Bundle bundle=new Bundle();
		                bundle.putString("cardId", String.valueOf(mc.getId()));//修改密码
		                intent.putExtras(bundle);
		                startActivity(intent);
					}
					return result;
				default:
					break;
			}
		}
		catch(Exception ex){
			Log.e("MemberCardActivity", ex.getMessage(),ex);
		}
		// Items not matched by the switch, and any that threw, fall through to the base class.
		result=super.onOptionsItemSelected(item);
		return result;
	}
	@Override
	public void onClick(View v) {
		try{
			switch(v.getId()){
				case R.id.tvMemberCardAccount:
					// Once a card has loaded, the flag is set before the request, so repeated taps
					// load the account list at most once per activity, even if that load fails.
					if(!hasInfoAccount && mc!=null){
						hasInfoAccount=true;
						loadAccountInfo();
					}
					break;
				case R.id.btnBalanceDeposit:
				case R.id.btnBalanceWithdraw:
					// Both buttons only show a notice that payment is not yet available, and only
					// once a card has loaded.
					if(mc!=null){
		                Utils.alert(this, "提示","还未开通支付功能，请联系客服。");
					}
					break;
			}
		}
		catch(Exception ex){
			Log.e("MemberCardActivity", ex.getMessage(),ex);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results, results without extras and any other request code are ignored.
		if (resultCode == RESULT_OK){
            try{
            	Bundle bundle = data.getExtras();
            	if(bundle!=null){
            		switch(requestCode){
	    				case BALANCE_WITHDRAW:
	    				case BALANCE_DEPOSIT:
	    					MemberCard mcTmp=(MemberCard) bundle.getSerializable("memberCard");
	    					// Only the balance is taken from the returned card, so the other
	    					// fields loaded from the server are kept.
	    					mc.setBalance(mcTmp.getBalance());
	    					showCardInfo();
	    					if(mcas!=null){
	    						// The returned entry lacks display names, so they are filled from
	    						// the card and the stored labels before it is appended and the
	    						// list is redrawn.
	    						MemberCardAccount mca=(MemberCardAccount) bundle.getSerializable("memberCardAccount");
		    					mca.setUserName(mc.getUserName());
		    					mca.setAccountName(accountName);
		    					mca.setOperateName(operateName);
		    					mcas.add(mca);
		    					showAccountInfo();
	    					}
	    					break;
            		}
            	}
            }
            catch(Exception ex){
    			Log.e("MemberCardActivity", ex.getMessage(),ex);
    		}
        }
	}
	
	private void loadCardInfo() 
	{
		if(!Utils.isEmpty(userId)){
			List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("userId", userId));
	        HttpUtil.doPost(this, "加载中", "/hw/memberCardService/find.action", params, new HttpUtilListener() {
			    @Override
			    public void onFinish(String response) {
			    	try{
			    		if(!Utils.isEmpty(response)){
				    		// Dates in the JSON are parsed with the app's shared date-time format.
				    		Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
				    		List<MemberCard> mcs=gson.fromJson(response, new TypeToken<List<MemberCard>>(){}.getType());
				    		// Only the first card is used. An empty or missing response leaves mc
				    		// unchanged but still redraws, which shows just the heading when no
				    		// card has loaded.
				    		if(mcs!=null && mcs.size()>0){
				    			mc=mcs.get(0);
				    		}
			    		}
			    		showCardInfo();
			    	}
			    	catch(Exception ex){
		    			Log.e("MemberCardActivity", ex.getMessage(),ex);
		    		}
			    }
			    @Override
			    public void onError(Exception ex) {
			    	// Server errors are only logged, and the view keeps its current text.
			    	Log.e("MemberCardActivity", "服务端错误：" + ex.getMessage(),ex);
			    }
			});
		}
	}
	private void showCardInfo()
	{
		String html="<h1>会员卡信息</h1>";
		if(mc!=null){			
			String loginName=mc.getLoginName();
			// A null string is concatenated as the text "null".
			html+="登录名："+loginName+"<br>";
			
			String nickName=mc.getNickName();
			html+="昵称："+nickName+"<br>";
			
			String userName=mc.getUserName();
			html+="姓名："+userName+"<br>";
			
			String cardNo=mc.getCardNo();
			// The card number, level and balance share one bold span, which closes after the
			// balance line.
			html+="<b>卡号："+cardNo+"<br>";
			
			String levelName=mc.getLevelName();
			html+="级别："+levelName+"<br>";
			
			BigDecimal balance=mc.getBalance();
			html+="余额："+balance.toString()+"<br></b>";
			
			Date createDate=mc.getCreateDate();
			// Each date is optional and its line is left out when null. The last line has no
			// trailing break.
			if(createDate!=null){
				html+="创建日期："+Utils.formatDateTime(createDate)+"<br>";
			}
						
			Date activateDate=mc.getActivateDate();
			if(activateDate!=null){
				html+="激活日期："+Utils.formatDateTime(activateDate);
			}
			
		}		
		tvMemberCard.setText(Html.fromHtml(html));
	}
	private void loadAccountInfo() 
	{
		if(mc!=null){
			mcas=new ArrayList<MemberCardAccount>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("cardId", String.valueOf(mc.getId())));
	        HttpUtil.doPost(this, "加载中", "/hw/memberCardAccountService/findByCardId.action", params, new HttpUtilListener() {
			    @Override
			    public void onFinish(String response) {
			    	try{
			    		// An empty response leaves mcas as the empty list set above and leaves the
			    		// view unchanged.
			    		if(!Utils.isEmpty(response)){
				    		Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
				    		mcas=gson.fromJson(response, new TypeToken<List<MemberCardAccount>>(){}.getType());
				    		showAccountInfo();
			    		}
			    	}
			    	catch(Exception ex){
		    			Log.e("MemberCardActivity", ex.getMessage(),ex);
		    		}
				}
			    @Override
			    public void onError(Exception ex) {
			    	Log.e("MemberCardActivity", "服务端错误：" + ex.getMessage(),ex);
			    }
			});
		}
		
	}
	private void showAccountInfo()
	{
		String html="<h1>账目信息</h1>";
		String info="";
		if(mcas!=null && mcas.size()>0){
			for (MemberCardAccount item:mcas){
				info+=Utils.formatDateTime(item.getChargeDate());
				info+="【"+item.getAccountName()+"】";
				// Operate id 1 shows the amount in red, 2 in green and any other value in black.
				if(item.getOperateId()==1){
					info+="<font color='#ff0000'>";
				}
				else if(item.getOperateId()==2){
					info+="<font color='#00ae00'>";
				}
				else{
					info+="<font color='#000000'>";
				}
				info+=item.getChargeValue().toString();
				info+="</font>";
				info+="元";
				String description=item.getDescription();
				if(!Utils.isEmpty(description)){
					info+="，备注："+item.getDescription();
				}
				info+="<br>";
			}
		}
		// With no entries the body is a single placeholder. Otherwise the trailing four-character
		// "<br>" is cut, so "…元<br>" becomes "…元" and no blank line follows the last entry.
		if(Utils.isEmpty(info)){
			info="无";	
		}
		else if(info.endsWith("<br>")){
			info=info.substring(0, info.length()-4);
		}
		html+=info;
		tvMemberCardAccount.setText(Html.fromHtml(html));
	}
}
