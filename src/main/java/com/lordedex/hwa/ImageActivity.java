/*
 * Runs a pick, copy and upload flow. On a fresh start it opens the system image picker. The chosen
 * stream is copied into a cache file, and that file is posted to the upload action with the entity
 * name, field and id taken from the intent extras. A non-empty reply is handed back to the caller
 * as the activity result and the screen closes. An empty reply or an error shows an alert and
 * keeps the screen open, so the button can start another pick.
 */
package com.lordedex.hwa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lets the user pick an image with the system's picker, copies it to a local file and uploads it
 * for an entity; returns the stored key as "urlPath".
 */
public class ImageActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult checks, so results from any other request are ignored.
	 */
	private final static int PICK_IMAGE = 0;

	private Button btnPick;

	/**
	 * These empty defaults stay in place if reading the extras fails, so the upload parameters are
	 * never null.
	 */
	private String entityName = "";
	private String entityField = "";
	private String entityId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_image);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			btnPick = (Button) findViewById(R.id.btnPick);

			Bundle bundle = getIntent().getExtras();
			entityName = bundle.getString("entityName","");
			entityField = bundle.getString("entityField","");
			entityId = bundle.getString("entityId","");
			String title = bundle.getString("title","");
			if( !Utils.isEmpty(title) ){
				setTitle(title);
			}

			btnPick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pickImage();
				}
			});
			// Only on a fresh start: after a recreation savedInstanceState is non-null, so the
			// picker is not opened a second time.
			if( savedInstanceState == null ){
				pickImage();
			}
		}catch(Exception e){
			Log.e("ImageActivity", e.getMessage(), e );
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if( item.getItemId() == android.R.id.home ){
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void pickImage(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	/**
	 * A cancelled pick closes the screen (RESULT_CANCELED); a picked image is copied and uploaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes leave the screen as it is.
		if( requestCode != PICK_IMAGE ){
			return;
		}
		if( resultCode != Activity.RESULT_OK || data == null || data.getData() == null ){
			this.finish();
			return;
		}
		try{
			// Every pick writes to the same cache file name, so each upload overwrites the
			// previous copy.
			File f = new File(getCacheDir(), "upload.jpg");
			InputStream in = getContentResolver().openInputStream(data.getData());
			// The finally closes the picker's stream even when the copy throws; the exception
			// still reaches the outer catch and its alert.
			try {
				FileUtils.copyInputStreamToFile(in, f);
			} finally {
				in.close();
			}
			// The absolute path of the cached copy is what savePicture sends as the file to
			// upload.
			savePicture(f.getAbsolutePath());
		}catch(Exception e){
			Log.e("ImageActivity", e.getMessage(), e );
			Utils.alert(this, "错误", "保存失败：" + e.getMessage() );
		}
	}

	private void savePicture(String fileName) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entityName", entityName));
		params.add(new BasicNameValuePair("entityField", entityField));
		params.add(new BasicNameValuePair("entityId", entityId));

		// The three entity parameters go with the file; the reply text becomes the urlPath
		// returned to the caller.
		HttpUtil.doUpload( this, "保存中", "/hw/fileService/upload.action", params, fileName , new HttpUtilListener() {

			@Override
			public void onFinish(String result) {
				try{
					// An empty result counts as failure; the screen stays so the user can pick again.
					if( !Utils.isEmpty( result ) ){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("urlPath", result);
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}else{
						Utils.alert(ImageActivity.this, "提示", "保存失败");
					}
				}catch(Exception e){
					Log.e("ImageActivity", e.getMessage(), e );
					Utils.alert(ImageActivity.this
							, "错误", "保存失败：" + e.getMessage() );
				}
			}

			@Override
			public void onError(Exception e) {
				Log.e("ImageActivity", e.getMessage(), e );

				// When Utils.isConnectError reports true, the error is only logged and no alert is
				// shown.
				if( !Utils.isConnectError(e) ){
					Utils.alert(ImageActivity.this
							, "服务端错误", "保存失败：" + e.getMessage() );
				}
			}
		});
	}
}
