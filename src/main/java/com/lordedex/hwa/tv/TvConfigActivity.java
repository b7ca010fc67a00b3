/*
 * Settings screen for the TV side. onCreate reads the default shared preferences into three check
 * boxes, a file-directory field and a two-choice network radio group. It then attaches listeners
 * that write each change back under the same key with commit(). Some listeners also change running
 * state: the music box starts or stops music on the TV root activity, the radio group overwrites
 * HttpUtil.SERVER_HOST, and the directory button calls Utils.setFileDir. The cache label is filled
 * by showCacheSize at start and again after a confirmed clear.
 */
package com.lordedex.hwa.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordedex.hwa.ActivityCollector;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.Utils;

import java.math.BigInteger;

import org.apache.commons.io.FileUtils;

public class TvConfigActivity extends TvBaseActivity {
    
	/**
	 * Default shared preferences, loaded once in onCreate and read by every listener below.
	 */
	private SharedPreferences pref;
    /**
     * Taken afresh from pref.edit() in each listener before writing, so it carries nothing from
     * one change to the next.
     */
    private SharedPreferences.Editor editor;
    private CheckBox cbxPlayMusic;
    private CheckBox cbxAcceptMsg;
    private CheckBox cbxAutoUpdate;
    private EditText editFileDir;
	private Button btnFileDir;
	private RadioGroup rgNetwork;
	private TextView tvCacheSize;
	private Button btnClearCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_tv_config);
			
			pref = PreferenceManager.getDefaultSharedPreferences(this);
			cbxPlayMusic = (CheckBox)this.findViewById(R.id.cbxPlayMusic);
			cbxAcceptMsg = (CheckBox)this.findViewById(R.id.cbxAcceptMsg);
			cbxAutoUpdate = (CheckBox)this.findViewById(R.id.cbxAutoUpdate);
			editFileDir = (EditText)this.findViewById(R.id.editFileDir);
			btnFileDir = (Button)this.findViewById(R.id.btnFileDir);
			rgNetwork = (RadioGroup)this.findViewById(R.id.rgNetwork);
			tvCacheSize = (TextView)this.findViewById(R.id.tvCacheSize);
			btnClearCache = (Button)this.findViewById(R.id.btnClearCache);
			

			// Each flag defaults to true when its key has never been stored.
			cbxPlayMusic.setChecked(pref.getBoolean("playMusic", true));
			cbxAcceptMsg.setChecked(pref.getBoolean(
					"acceptMsg", true));
			cbxAutoUpdate.setChecked(pref.getBoolean("autoUpdate", true));
			
			// An absent key defaults to the CTC host, and any stored value other than exactly
			// SERVER_HOST_CTC selects CNC. The change listener is attached further down, so this
			// initial check() writes nothing back.
			String serverHost = pref.getString("serverHost", Const.SERVER_HOST_CTC);
		    if (serverHost.equals(Const.SERVER_HOST_CTC)) {
		    	rgNetwork.check(R.id.rbCTC);
		    } else {
		    	rgNetwork.check(R.id.rbCNC);
		    }
			
			String fileDir = pref.getString("fileDir", "");
			editFileDir.setText(fileDir);
			
			cbxPlayMusic.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	try {
		        		boolean playMusic = cbxPlayMusic.isChecked();
	                    editor=pref.edit();
	                    editor.putBoolean("playMusic", playMusic);
	                    editor.commit();
	                    
	                    // The preference is committed first, so it is saved even when no TV root
	                    // is registered (null) and no music action runs. The cast assumes the root
	                    // is a TvMainActivity; any exception is caught and logged.
	                    Activity root = ActivityCollector.getTvRoot();
	    				if(root!=null){
	    					TvMainActivity tvRoot = (TvMainActivity)root;
	    					if (playMusic)
		    					tvRoot.playMusic();
	    					else
	    						tvRoot.stopMusic();
	    				}
	                    
		        	} catch(Exception ex) {
						Log.e("TvConfigActivity", ex.getMessage(), ex);
					}
				}
		    });
			
			cbxAcceptMsg.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	try {
	                    editor=pref.edit();
	                    editor.putBoolean("acceptMsg", cbxAcceptMsg.isChecked());
	                    editor.commit();
		        	} catch(Exception ex) {
						Log.e("TvConfigActivity", ex.getMessage(), ex);
					}
				}
		    });
			
			cbxAutoUpdate.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	try {
	                    editor=pref.edit();
	                    editor.putBoolean("autoUpdate", cbxAutoUpdate.isChecked());
	                    editor.commit();
		        	} catch(Exception ex) {
						Log.e("TvConfigActivity", ex.getMessage(), ex);
					}
				}
		    });
			
			btnFileDir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		        	try {
		        		// The typed text is stored as-is with no check. Utils.setFileDir is called
		        		// only after commit, so it is handed pref already holding the new value.
		        		String fileDir = editFileDir.getText().toString();
		                editor=pref.edit();
		                editor.putString("fileDir", fileDir);
		                editor.commit();
		                
		                Utils.setFileDir(TvConfigActivity.this, pref);
		                
		        		Utils.alert(TvConfigActivity.this, "提示", "文件目录设置成功");
		        	} catch(Exception ex) {
						Log.e("TvConfigActivity", ex.getMessage(), ex);
					}
				}
			});
			
			// Writes both the preference and the static HttpUtil.SERVER_HOST, so later requests
			// use the new host without a restart. Ids other than the two buttons are ignored.
			rgNetwork.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.rbCNC) {
	                    editor=pref.edit();
	                    editor.putString("serverHost", Const.SERVER_HOST_CNC);
	                    HttpUtil.SERVER_HOST = Const.SERVER_HOST_CNC;
	                    editor.commit();
					} else if (checkedId == R.id.rbCTC) {
	                    editor=pref.edit();
	                    editor.putString("serverHost", Const.SERVER_HOST_CTC);
	                    HttpUtil.SERVER_HOST = Const.SERVER_HOST_CTC;
	                    editor.commit();
					}
				}
			});
			
			// Filled before the clear button is wired, so the label is set even if the user never
			// clears.
			showCacheSize();
			btnClearCache.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	try {
		                AlertDialog.Builder dialog = new AlertDialog.Builder(TvConfigActivity.this);
		        		dialog.setIcon(android.R.drawable.ic_dialog_info);   
		        		dialog.setTitle("确认");   
		        		dialog.setMessage("确认清除缓存内容吗？");   
		        		dialog.setCancelable(true);   
		        		dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {   
		        			public void onClick(DialogInterface dialog, int which) {
		        				try {
		        		        	// Clears first, then recomputes, so the label shows what
		        		        	// remains after the clear.
		        		        	Utils.clearFiles(TvConfigActivity.this, pref);
		        		        	showCacheSize();

		        				} catch (Exception ex) {
		        					Log.e("TrainClassLookActivity", ex.getMessage(), ex);
		        				}
		        			}
		        		});   
		        		dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {   
		        			public void onClick(DialogInterface dialog, int which) {   
		        			}   
		        		}); 
		        		dialog.show();
		        		
		        	} catch(Exception ex) {
		        		Log.e("ConfigActivity", ex.getMessage(), ex);
					}
				}
		    });
			
		} catch(Exception ex) {
			Log.e("TvConfigActivity", ex.getMessage(), ex);
		}
	}

	/**
	 * Utils.cacheSize gives a BigInteger that commons-io formats, rounding down to whole units:
	 * 1536 bytes shows as "1 KB" and 500 as "500 bytes". Only values under 1 KB carry the English
	 * "bytes" suffix, which is replaced by the Chinese word before the prefix is added.
	 */
	private void showCacheSize() {
		BigInteger cacheSize = Utils.cacheSize(this, pref);
		String cacheSizeDesc = FileUtils.byteCountToDisplaySize(cacheSize).replace("bytes", "字节");
		cacheSizeDesc = "缓存：" + cacheSizeDesc;
		tvCacheSize.setText(cacheSizeDesc);
	}

}
