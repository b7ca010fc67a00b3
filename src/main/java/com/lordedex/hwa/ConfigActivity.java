/*
 * Settings screen that loads stored preferences into its widgets and writes each change straight
 * back to the default shared preferences. Toggling music also starts or stops playback on the root
 * activity taken from ActivityCollector, cast to MainActivity. The network radio group switches
 * between the two server hosts in Const and updates HttpUtil.SERVER_HOST at once, so later
 * requests use the new host. The file-directory button stores the path and applies it through
 * Utils.setFileDir. The cache size line is computed by showCacheSize on start and computed again
 * after the user confirms clearing the cache.
 */
package com.lordedex.hwa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.Utils;

import java.math.BigInteger;

import org.apache.commons.io.FileUtils;

public class ConfigActivity extends BaseActivity {
	
	private TextView tvVersionInfo;
	
	private CheckBox cbxPlayMusic;
	private CheckBox cbxAcceptMsg;
	private CheckBox cbxAutoUpdate;
	
	private EditText editFileDir;
	private Button btnFileDir;
	
	private TextView tvServerHost;
	private TextView tvNetworkType;
	private RadioGroup rgNetwork;
	
	private TextView tvCacheSize;
	private Button btnClearCache;
	
	private SharedPreferences pref;				// 配置参数对象
	/**
	 * Shared by every listener; each handler takes a fresh editor from pref and commits it
	 * synchronously before acting on the change.
	 */
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_config);
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			// 加载配置参数对象
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			
			tvVersionInfo = (TextView)findViewById(R.id.tvVersionInfo);
			tvVersionInfo.setText("版本号:V" + Const.VERSION_A + " " + Const.VERSION_A_BUILD);
			
			cbxPlayMusic = (CheckBox)findViewById(R.id.cbxPlayMusic);
			cbxAcceptMsg= (CheckBox)findViewById(R.id.cbxAcceptMsg);
			cbxAutoUpdate= (CheckBox)findViewById(R.id.cbxAutoUpdate);
			
			editFileDir = (EditText)findViewById(R.id.editFileDir);
			btnFileDir = (Button)findViewById(R.id.btnFileDir);
			
			tvServerHost = (TextView)findViewById(R.id.tvServerHost);
			tvNetworkType = (TextView)findViewById(R.id.tvNetworkType);
			rgNetwork = (RadioGroup)findViewById(R.id.rgNetwork);
			
			tvCacheSize = (TextView)findViewById(R.id.tvCacheSize);
			btnClearCache = (Button)findViewById(R.id.btnClearCache);
			
			// Missing keys default to true, so on first run all three boxes start checked.
			cbxPlayMusic.setChecked(pref.getBoolean("playMusic", true));
			cbxAcceptMsg.setChecked(pref.getBoolean("acceptMsg", true));
			cbxAutoUpdate.setChecked(pref.getBoolean("autoUpdate", true));
			
			// The CTC host is the default when no host has been saved.
			String serverHost = pref.getString("serverHost", Const.SERVER_HOST_CTC);
			tvServerHost.setText(serverHost);
			int networkType = Utils.getNetworkType(this);
			String	networkTypeName = Utils.getNetworkTypeName(networkType);
			tvNetworkType.setText(networkTypeName);
			// Any saved host other than the CTC constant selects the CNC button, including a value
			// that matches neither constant.
			if(serverHost.equals(Const.SERVER_HOST_CTC)) {
				rgNetwork.check(R.id.rbCTC);
			} else {
				rgNetwork.check(R.id.rbCNC);
			}
			
			String fileDir = pref.getString("fileDir", "");
			editFileDir.setText(fileDir);
			
			cbxPlayMusic.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						boolean playMusic = cbxPlayMusic.isChecked();
						editor = pref.edit();
						editor.putBoolean("playMusic", playMusic);
						editor.commit();

						// The preference is committed before this point, so if the root is not a
						// MainActivity the cast throws, the error is logged below, and the setting
						// is still saved.
						Activity root = ActivityCollector.getRoot();
						if(root != null) {
							MainActivity mActivity = (MainActivity)root;
							if(playMusic)
								mActivity.playMusic();
							else
								mActivity.stopMusic();
						}
					}
					catch (Exception ex) {
						Log.e("ConfigActivity", ex.getMessage(), ex);
					}
				}});
			
			cbxAcceptMsg.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						editor = pref.edit();
						editor.putBoolean("acceptMsg", cbxAcceptMsg.isChecked());
						editor.commit();
					}
					catch (Exception ex) {
						Log.e("ConfigActivity", ex.getMessage(), ex);
					}
				}});

			cbxAutoUpdate.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						editor = pref.edit();
						editor.putBoolean("autoUpdate", cbxAutoUpdate.isChecked());
						editor.commit();
					}
					catch (Exception ex) {
						Log.e("ConfigActivity", ex.getMessage(), ex);
					}
				}});
			
			btnFileDir.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						String fileDir = editFileDir.getText().toString();
						editor = pref.edit();
						editor.putString("fileDir", fileDir);
						editor.commit();
						
						// Re-applies the directory from the just-committed preference, so the
						// commit must come first.
						Utils.setFileDir(ConfigActivity.this, pref);
						Utils.alert(ConfigActivity.this, "提示", "文件目录设置成功");
					}
					catch (Exception ex) {
						Log.e("ConfigActivity", ex.getMessage(), ex);
					}
				}});
			
			// The listener is attached after the initial check above, so restoring the saved
			// choice does not rewrite the preference.
			rgNetwork.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Ids other than the two radio buttons, such as -1 when the selection is
					// cleared, change nothing.
					if(checkedId == R.id.rbCNC) {
						editor = pref.edit();
						editor.putString("serverHost", Const.SERVER_HOST_CNC);
						HttpUtil.SERVER_HOST = Const.SERVER_HOST_CNC;
						editor.commit();
						tvServerHost.setText(Const.SERVER_HOST_CNC);
					} else if(checkedId == R.id.rbCTC) {
						editor = pref.edit();
						editor.putString("serverHost", Const.SERVER_HOST_CTC);
						HttpUtil.SERVER_HOST = Const.SERVER_HOST_CTC;
						editor.commit();
						tvServerHost.setText(Const.SERVER_HOST_CTC);
					}
				}});
			
			// 显示缓存大小
			showCacheSize();
			
			// 清空缓存
			btnClearCache.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						AlertDialog.Builder dialog = new AlertDialog.Builder(ConfigActivity.this);
						dialog.setIcon(android.R.drawable.ic_dialog_info);
						dialog.setTitle("确认");
						dialog.setMessage("确认清除缓存内容吗？");
						// Cancelable, so the back key dismisses it just like "否", without clearing
						// anything.
						dialog.setCancelable(true);

						// 　“是”
						dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// The size label is refreshed only after clearing, so it shows
									// what remains.
									Utils.clearFiles(ConfigActivity.this, pref);
									showCacheSize();
								} catch (Exception ex) {
									Log.e("TrainClassLookActivity", ex.getMessage(), ex);
								}
							}
						});

						// “否”
						dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});

						dialog.show();
					}
					catch (Exception ex) {
						Log.e("ConfigActivity", ex.getMessage(), ex);
					}
				}});
		}
		catch (Exception ex) {
			Log.e("ConfigActivity", ex.getMessage(), ex);
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		try {
    		switch(item.getItemId()) {
	    		case android.R.id.home:
					finish();
	    			return true;
    		}
        }
		catch (Exception ex) {
			Log.e("ConfigActivity", ex.getMessage(), ex);
		}
        // Only the home arrow is handled here; every other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

	/**
	 * 显示缓存大小
	 */
	private void showCacheSize() {
		// Utils.cacheSize returns a BigInteger, which commons-io formats in the largest whole
		// unit: 512 becomes "512 字节" and 1536000 becomes "1 MB". Only the bytes suffix is
		// translated, so KB, MB and GB labels stay in English.
		BigInteger cacheSize = Utils.cacheSize(ConfigActivity.this, pref);
		String cacheSizeDesc = FileUtils.byteCountToDisplaySize(cacheSize).replace("bytes","字节");
		cacheSizeDesc = "缓存：" + cacheSizeDesc;
		tvCacheSize.setText(cacheSizeDesc);
	}
}
