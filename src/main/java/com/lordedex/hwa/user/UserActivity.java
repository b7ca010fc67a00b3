/*
 * Shows the signed-in user's profile on one screen and lets the user open editors for each part of
 * it. The user id comes from default shared preferences, and nothing is wired up when it is empty.
 * The basic record, icon and portrait load as soon as the screen opens. The address, relation,
 * contact and skill sections each load from their own POST endpoint only on the first tap. Each
 * editor is started with startActivityForResult. onActivityResult stores whatever data comes back
 * in the shared fields and redraws only that section.
 */
package com.lordedex.hwa.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.ImageActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.ImageLoader;
import com.lordedex.hwa.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to choose which
	 * field to replace and which section to redraw.
	 */
	private static final int EDIT_USER = 0;
	private static final int EDIT_ICON = 1;
	private static final int EDIT_PORTRAIT = 2;
	private static final int EDIT_ADDRESS = 3;	
	private static final int EDIT_RELATION = 4;	
	private static final int EDIT_CONTACT = 5;

	private String userId;

	private SharedPreferences pref;
	
	private ImageView ivUserIcon;
	private ImageView ivUserPortrait;
	private TextView tvUserInfo;
	private TextView tvUserAddress;
	private TextView tvUserRelation;
	private TextView tvUserContact;
	private TextView tvUserSkill;
	
	private ImageLoader il;

    /**
     * These flags become true on the first tap of a section. That tap starts the load, and any
     * later tap opens that section's editor instead.
     */
    private boolean hasInfoAddress = false;
    private boolean hasInfoRelation = false;
    private boolean hasInfoContact = false;
    private boolean hasInfoSkill = false;
    
    /**
     * The data fields stay null until their load or an editor result fills them in. The show and
     * edit methods check for null before using them.
     */
    private User user = null;
    private List<UserAddress> addresses = null;
    private List<UserRelation> relations = null;
    private List<UserContact> contacts = null;
    private List<UserSkill> skills = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Exceptions are logged and not rethrown, so a failure here leaves a partly set-up screen
		// rather than a crash.
		try {
			setContentView(R.layout.activity_user);
	    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    	
	    	pref = PreferenceManager.getDefaultSharedPreferences(this);
	    	userId = pref.getString("userId", "");
	    	
			// Views and the image loader are bound before the login check, so onDestroy and the
			// show methods always find them set.
			ivUserIcon = (ImageView)findViewById(R.id.ivUserIcon);
			ivUserPortrait = (ImageView)findViewById(R.id.ivUserPortrait);
			tvUserInfo = (TextView)findViewById(R.id.tvUserInfo);
			tvUserAddress = (TextView)findViewById(R.id.tvUserAddress);
			tvUserRelation = (TextView)findViewById(R.id.tvUserRelation);
			tvUserContact = (TextView)findViewById(R.id.tvUserContact);
			tvUserSkill = (TextView)findViewById(R.id.tvUserSkill);
			
			il  = new ImageLoader(this, 400, 400, false);
			
			//need to login first
			if (Utils.isEmpty(userId)) {
				return;
			}

			// Each section starts as a single link-styled heading. Its content appears only after
			// that section's first tap runs its load.
			tvUserAddress.setText(Html.fromHtml("<a href='#'>联系地址</a>"));
			tvUserRelation.setText(Html.fromHtml("<a href='#'>相关联系人</a>"));
			tvUserContact.setText(Html.fromHtml("<a href='#'>联系方式</a>"));
			tvUserSkill.setText(Html.fromHtml("<a href='#'>用户技能</a>"));
			
			tvUserInfo.setOnClickListener(this);
			ivUserIcon.setOnClickListener(this);
			ivUserPortrait.setOnClickListener(this);
			tvUserAddress.setOnClickListener(this);
			tvUserRelation.setOnClickListener(this);
			tvUserContact.setOnClickListener(this);
			tvUserSkill.setOnClickListener(this);
			
			loadUserInfo();				
		} catch (Exception ex) {
			Log.e("UserActivity", ex.getMessage(), ex);
		}					
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			// The action-bar up arrow, enabled in onCreate, closes this screen. Any other item
			// falls through to the superclass.
			case android.R.id.home: {
				finish();
				return true;
			}
			}
		} catch (Exception ex) {
			Log.e("UserActivity", ex.getMessage(), ex);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.tvUserInfo: {
				editUserInfo();
				break;
			}
			case R.id.ivUserIcon: {
				editUserIcon();
				break;
			}
			case R.id.ivUserPortrait: {
				editUserPortrait();
				break;
			}
			// The address, relation and contact sections load on the first tap and open their
			// editor on later taps. The skill section only loads, so any tap after the first does
			// nothing.
			case R.id.tvUserAddress: {
				if (!hasInfoAddress) {
					hasInfoAddress = true;
					loadUserAddress();
				} else { 
					editUserAddress();
				}
				break;
			}
			case R.id.tvUserRelation: {
				if (!hasInfoRelation) {
					hasInfoRelation = true;
					loadUserRelation();
				} else { 
					editUserRelation();
				}
				break;
			}
			case R.id.tvUserContact: {
				if (!hasInfoContact) {
					hasInfoContact = true;
					loadUserContact();
				} else { 
					editUserContact();
				}
				break;
			}
			case R.id.tvUserSkill: {
				if (!hasInfoSkill) {
					hasInfoSkill = true;
					loadUserSkill();
				} 
				break;
			}
			}
		} catch (Exception ex) {
			Log.e("UserActivity", ex.getMessage(), ex);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (il != null) {
				// Releases whatever clearEx frees in the image loader that was created in
				// onCreate.
				il.clearEx();
			}
		} catch (Exception ex) {
			Log.e("UserActivity", ex.getMessage(), ex);
		}
	}

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled editors change nothing. Each case replaces the stored field with what the
        // editor returned and redraws only that section.
        if (resultCode == RESULT_OK) {
            try {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    switch (requestCode) {
                        case EDIT_USER:
                            user = (User) bundle.getSerializable("user");
                            showUserInfo();
                            break;
						case EDIT_ICON:
							// The icon editor returns only a path. That path is written into the
							// existing user, and the modification time is set to now, so
							// showUserIcon passes a newer date to loadUrl. This case expects user
							// to be non-null, which editUserIcon ensures before it starts the
							// editor.
							user.setIcon(bundle.getString("urlPath"));
							user.setLastModified(new Date());
							showUserIcon();
						    break;
						case EDIT_PORTRAIT:
							user.setPortrait(bundle.getString("urlPath"));
							user.setLastModified(new Date());					
							showUserPortrait();
							break;
                        case EDIT_ADDRESS:
                            addresses = (List<UserAddress>) bundle.getSerializable("userAddresses");
                            showUserAddress();
                            break;
                        case EDIT_RELATION:
                            relations = (List<UserRelation>) bundle.getSerializable("userRelations");
                            showUserRelation();
                            break;
                        case EDIT_CONTACT:
                        	contacts = (List<UserContact>) bundle.getSerializable("userContacts");
                            showUserContact();
                            break;
                    }
                }
            } catch (Exception ex) {
                Log.e("UserActivity", ex.getMessage(), ex);
            }
        }
    }
    
	private void loadUserInfo() {
		// Fetches the user record by id. On a response, it replaces user and redraws the text, the
		// icon and the portrait together.
		if (!Utils.isEmpty(userId)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", userId));
			HttpUtil.doPost(this, "加载中", "/hw/userService/get.action", params, new HttpUtilListener() {
				@Override
				public void onFinish(String response) {
					try {
						if (!Utils.isEmpty(response)) {				
					  		//fix json datetime format
				      		response = Utils.addBirthdayTime(response);
				      		// Dates in the response are parsed with Const.DATETIME_FORMAT.
				      		GsonBuilder gb = new GsonBuilder();
				      		gb.setDateFormat(Const.DATETIME_FORMAT);
					  		Gson gson = gb.create();
							user = gson.fromJson(response, User.class);
						}
						// These calls also run on an empty response. If user is still null, the
						// info view shows only its heading, and the icon and portrait are left
						// untouched.
						showUserInfo();
						showUserIcon();
						showUserPortrait();
					} catch (Exception ex) {
						Log.e("UserActivity", ex.getMessage(), ex);
					}
				}

				@Override
				public void onError(final Exception ex) {
					Log.e("UserActivity", "服务端错误：" + ex.getMessage(), ex);
				}
			});
		}
	}

	private void showUserInfo() {
		// The text is built as HTML and rendered with Html.fromHtml. The login name, nickname and
		// name are always appended, even when null. Each later field is appended only when it is
		// non-empty or non-null.
		String html = "<h1>用户信息</h1>";
		if (user != null) {
			String str = user.getLoginName();
			html += "登录名："+str+"<br>";
			
			str = user.getNickName();
			html += "昵称："+str+"<br>";
			
			str = user.getName();
			html += "姓名："+str+"<br>";
			
			str = user.getSex();
			if (!Utils.isEmpty(str)) {
				html += "性别："+str+"<br>";
			}
			
			str = user.getCardId();
			if (!Utils.isEmpty(str)) {
				html += "身份证："+str+"<br>";
			}
			
			Date d = user.getBirthday();
			if (d != null) {
				html += "出生日期："+Utils.formatDate(d)+"<br>";
			}
			
			str = user.getDescription();
			if (!Utils.isEmpty(str)) {
				html += "个人简介："+str+"<br>";
			}
			
			d = user.getRegisterDate();
			if (d != null) {
				html += "注册日期："+Utils.formatDateTime(d)+"<br>";
			}
			
			d = user.getActivateDate();
			if (d != null) {
				html += "激活日期："+Utils.formatDateTime(d);
			}
		}
		tvUserInfo.setText(Html.fromHtml(html));
	}
	
	private void showUserIcon() {
		// An empty icon path shows the bundled "upload_icon" resource instead. Otherwise the path
		// is turned into a cache file name and a URL, and the user's last-modified date is passed
		// along with them.
		if (user != null) {
			String icon = user.getIcon();
			if (!Utils.isEmpty(icon)) {
				String file = Utils.toFileName(icon);
				String url = Utils.toUrl(icon);
				Date lastModified = user.getLastModified();
				il.loadUrl(ivUserIcon, file, url, lastModified);
			} else {
				il.loadRes(ivUserIcon, "upload_icon");
			}
		} 
	}

	private void showUserPortrait() {
		// Same flow as showUserIcon, but for the portrait view and the "upload_portrait" resource.
		if (user != null) {
			String portrait = user.getPortrait();
			if (!Utils.isEmpty(portrait)) {
				String file = Utils.toFileName(portrait);
				String url = Utils.toUrl(portrait);
				Date lastModified = user.getLastModified();
				il.loadUrl(ivUserPortrait, file, url, lastModified);
			} else {
				il.loadRes(ivUserPortrait, "upload_portrait");
			}
		}
	}
	
	private void editUserInfo() {
		if (user != null) {
			Intent intent = new Intent(this, UserEditActivity.class);
			Bundle bundle = new Bundle();
			// The whole User is passed to the editor by serialization. An EDIT_USER result
			// replaces it with the edited copy returned under the same key.
			bundle.putSerializable("user", user);
			intent.putExtras(bundle);
			startActivityForResult(intent, EDIT_USER);
		}
	}

	private void editUserIcon() {
		// ImageActivity is told which entity, field and id to update. The id here is the one
		// stored in preferences, while the list editors use user.getId().
		if (user !=null && !Utils.isEmpty(userId)) {
			Intent intent = new Intent(this, ImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("entityName", "User");
			bundle.putString("entityField", "icon");
			bundle.putString("entityId", userId);
			bundle.putString("title", "编辑用户头像");
			intent.putExtras(bundle);
			startActivityForResult(intent, EDIT_ICON);
		}
	}
	
	private void editUserPortrait() {
		if (user !=null && !Utils.isEmpty(userId)) {
			Intent intent = new Intent(this, ImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("entityName", "User");
			bundle.putString("entityField", "portrait");
			bundle.putString("entityId", userId);
			bundle.putString("title", "编辑用户肖像");
			intent.putExtras(bundle);
			startActivityForResult(intent, EDIT_PORTRAIT);
		}
	}

	private void loadUserAddress() {
		// addresses is set to an empty list before the request. Until the response arrives, a
		// later tap opens the editor with that empty list rather than null.
		if (!Utils.isEmpty(userId)) {
			addresses  = new ArrayList<UserAddress>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userId));
			HttpUtil.doPost(this, "加载中", "/hw/userAddressService/findByUserId.action", params, new HttpUtilListener() {
				@Override
				public void onFinish(String response) {
					try {
						if (!Utils.isEmpty(response)) {				
							GsonBuilder gb = new GsonBuilder();
							gb.setDateFormat(Const.DATETIME_FORMAT);
							Gson gson = gb.create();
							// Gson needs the TypeToken to produce a List<UserAddress>. A plain
							// class literal would lose the element type.
							addresses = gson.fromJson(response, new TypeToken<List<UserAddress>>(){}.getType());
							showUserAddress();
						} 
					} catch (Exception ex) {
						Log.e("UserActivity", ex.getMessage(), ex);
					}
				}
	
				@Override
				public void onError(final Exception ex) {
					Log.e("UserActivity", "服务端错误：" + ex.getMessage(), ex);
				}
			});
		}
	}
	
	private void showUserAddress() {
		String html = "<h1>联系地址</h1>";
		// Each address becomes "type：province city district address（postcode）<br>". The trailing
		// <br> is then cut off; for example, "A<br>B<br>" loses its last 4 characters and becomes
		// "A<br>B". An empty or null list shows the "无" placeholder instead.
		String str = "";
		if (addresses!=null && addresses.size()>0) {
			for (UserAddress ua: addresses) {
				str += ua.getTypeName() + "：";
				str += ua.getProvinceName()+ua.getCityName();
				str += ua.getDistrictName()+ua.getAddress();
				str += "（"+ua.getPostcode()+"）<br>";
			}
		}
        if (Utils.isEmpty(str)) {
            str = "无";
        } else if (str.endsWith("<br>")) {
            str = str.substring(0, str.length() - 4);
        }
        html += str;
		tvUserAddress.setText(Html.fromHtml(html));	
	}

	private void editUserAddress() {
		if (user !=null) {
			Intent intent = new Intent(this, UserAddressActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userId", String.valueOf(user.getId()));
			// The current list is handed to the editor by serialization, and the edited list comes
			// back under the same key. The cast relies on the list being Serializable, which holds
			// for the ArrayList created above.
			bundle.putSerializable("userAddresses", (Serializable)addresses);
			intent.putExtras(bundle);
			startActivityForResult(intent, EDIT_ADDRESS);
		}
	}

	private void loadUserRelation() {
		// Unlike loadUserAddress, relations is left null while the request is in flight. A later
		// tap before the response arrives therefore passes null to the editor.
		if (!Utils.isEmpty(userId)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userId));
			HttpUtil.doPost(this, "加载中", "/hw/userRelationService/findByUserId.action", params, new HttpUtilListener() {
				@Override
				public void onFinish(String response) {
					try {
						if (!Utils.isEmpty(response)) {				
							GsonBuilder gb = new GsonBuilder();
							gb.setDateFormat(Const.DATETIME_FORMAT);
							Gson gson = gb.create();
							relations = gson.fromJson(response, new TypeToken<List<UserRelation>>(){}.getType());
							showUserRelation();
						} 
					} catch (Exception ex) {
						Log.e("UserActivity", ex.getMessage(), ex);
					}
				}
	
				@Override
				public void onError(final Exception ex) {
					Log.e("UserActivity", "服务端错误：" + ex.getMessage(), ex);
				}
			});
		}
	}
	
	private void showUserRelation() {
		String html = "<h1>相关联系人</h1>";
		// Each relation becomes "type：name phone<br>". The final <br> is trimmed, and an empty
		// list shows "无", just as in showUserAddress.
		String str = "";
		if (relations!=null && relations.size()>0) {
			for (UserRelation ur: relations) {
				str += ur.getTypeName() + "：";
				str += ur.getName()+" "+ur.getPhone()+"<br>";
			}
		}
        if (Utils.isEmpty(str)) {
            str = "无";
        } else if (str.endsWith("<br>")) {
            str = str.substring(0, str.length() - 4);
        }
        html += str;
        tvUserRelation.setText(Html.fromHtml(html));
	}
	
	private void editUserRelation() {
		if (user !=null) {
			Intent intent = new Intent(this, UserRelationActivity.class);
			Bundle bundle = new Bundle();
			// The editor gets the numeric user id as a string, and the current relations list,
			// which may still be null.
			bundle.putString("userId", String.valueOf(user.getId()));
			bundle.putSerializable("userRelations", (Serializable)relations);
			intent.putExtras(bundle);
			startActivityForResult(intent, EDIT_RELATION);
		}
	}

	private void loadUserContact() {
		if (!Utils.isEmpty(userId)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userId));
			HttpUtil.doPost(this, "加载中", "/hw/userContactService/findByUserId.action", params, new HttpUtilListener() {
				@Override
				public void onFinish(String response) {
					try {
						// After a successful parse, showUserContact runs inside this branch and
						// again just after it. The second call also redraws when the response is
						// empty.
						if (!Utils.isEmpty(response)) {				
							GsonBuilder gb = new GsonBuilder();
							gb.setDateFormat(Const.DATETIME_FORMAT);
							Gson gson = gb.create();
							contacts = gson.fromJson(response, new TypeToken<List<UserContact>>(){}.getType());
							showUserContact();
						} 
						showUserContact();
					} catch (Exception ex) {
						Log.e("UserActivity", ex.getMessage(), ex);
					}
				}
	
				@Override
				public void onError(final Exception ex) {
					Log.e("UserActivity", "服务端错误：" + ex.getMessage(), ex);
				}
			});
		}
	}
	
	private void showUserContact() {
		String html = "<h1>联系方式</h1>";
		// Each contact becomes "type：uri<br>". The final <br> is trimmed, and an empty list shows
		// "无".
		String str = "";
		if (contacts!=null && contacts.size()>0) {
			for (UserContact uc: contacts) {
				str += uc.getTypeName()+ "：";
				str += uc.getUri()+"<br>";
			}
		}
        if (Utils.isEmpty(str)) {
            str = "无";
        } else if (str.endsWith("<br>")) {
            str = str.substring(0, str.length() - 4);
        }
        html += str;
        tvUserContact.setText(Html.fromHtml(html));
	}

	private void editUserContact() {
		if (user !=null) {
			Intent intent = new Intent(this, UserContactActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userId", String.valueOf(user.getId()));
			// The edited contacts come back in onActivityResult under the same "userContacts" key
			// and replace this list.
			bundle.putSerializable("userContacts", (Serializable)contacts);
			intent.putExtras(bundle);
			startActivityForResult(intent, EDIT_CONTACT);
		}
	}

	private void loadUserSkill() {
		if (!Utils.isEmpty(userId)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userId));
			HttpUtil.doPost(this, "加载中", "/hw/userSkillService/findByUserId.action", params, new HttpUtilListener() {
				@Override
				public void onFinish(String response) {
					try {
						if (!Utils.isEmpty(response)) {				
							GsonBuilder gb = new GsonBuilder();
							// Skill dates are parsed with Const.DATE_FORMAT, while the other
							// endpoints use Const.DATETIME_FORMAT.
							gb.setDateFormat(Const.DATE_FORMAT);
							Gson gson = gb.create();
							skills = gson.fromJson(response, new TypeToken<List<UserSkill>>(){}.getType());
							showUserSkill();
						} 
					} catch (Exception ex) {
						Log.e("UserActivity", ex.getMessage(), ex);
					}
				}
	
				@Override
				public void onError(final Exception ex) {
					Log.e("UserActivity", "服务端错误：" + ex.getMessage(), ex);
				}
			});
		}
	}
	
	private void showUserSkill() {
		String html = "<h1>用户技能</h1>";
		// Skills are split by getCurrFlag: 1 marks a current skill, and any other value counts as
		// history. Each skill appears as "review date：font level<br>".
		String historySkills = "";
		String currentSkills = "";
		String str = "";
		if (skills!=null && skills.size()>0) {
			for (UserSkill us: skills) {
				if (us.getCurrFlag() == 1) {
					currentSkills += Utils.formatDate(us.getReviewDate())+"：";
					currentSkills += us.getFontName()+us.getLevelName()+"<br>";
				} else {
					historySkills += Utils.formatDate(us.getReviewDate())+"：";
					historySkills += us.getFontName()+us.getLevelName()+"<br>";
				}
			}
		}

        // History is written before current. For one skill of each kind, the result is
        // "<b>历史技能</b><br>h<br><b>当前技能</b><br>c<br>", and the final <br> is then trimmed.
        if (!Utils.isEmpty(historySkills)) {
        	str += "<b>历史技能</b><br>"+historySkills;
        }
        if (!Utils.isEmpty(currentSkills)) {
        	str += "<b>当前技能</b><br>"+currentSkills;
        }
        
        // "无" appears only when neither group has any entries.
        if (Utils.isEmpty(str)) {
            str = "无";
        } else if (str.endsWith("<br>")) {
            str = str.substring(0, str.length() - 4);
        }
        html += str;
        tvUserSkill.setText(Html.fromHtml(html));
	}
}
