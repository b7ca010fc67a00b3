/*
 * Lets the user draw semi-transparent red strokes over an image file, then either wipe the strokes
 * or save and upload the result. After the first layout pass, the container's size is passed to an
 * ImageLoader, which loads the file. The loaded bitmap becomes the drawing surface of a Canvas,
 * and an immutable copy of it is kept for clearing. Touch events draw line segments on that canvas
 * and set hasModified. Saving overwrites the same path with a JPEG and then uploads it with the
 * entity parameters. A non-empty server reply is returned to the caller as "urlPath".
 */
package com.lordedex.hwa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.ImageLoader;
import com.lordedex.hwa.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ImageEditActivity extends BaseActivity implements
		View.OnTouchListener {

	private LinearLayout ivContainer;
	private ImageView ivPictureEdit;

	/**
	 * Created once in the layout callback and released through clearEx in onDestroy.
	 */
	private ImageLoader il = null;
	/**
	 * This path is read on load, overwritten on save and sent as the upload file.
	 */
	private String fileName = "";
	/**
	 * This is the bitmap the canvas draws on; it stays null until loading succeeds, and while
	 * null, save just finishes.
	 */
	private Bitmap bmp = null;
	/**
	 * Copied before any stroke is drawn, so clearing can paint the original pixels back over bmp.
	 */
	private Bitmap bak = null;
	private Canvas canvas = null;
	private Paint paint = null;
	/**
	 * Container size; zero in both means nothing has been loaded yet.
	 */
	private int cw = 0 ;
	private int ch = 0 ;
	/**
	 * Last touch point, used as the start of the next drawn segment.
	 */
	private float x0 = 0.0f;
	private float y0 = 0.0f;
	/**
	 * Sent with the upload; if any of these is empty, no upload happens.
	 */
	private String entityName = "";
	private String entityField = "";
	private String entityId = "";
	/**
	 * Set by the first move, up or cancel event, and required for the upload.
	 */
	private boolean hasModified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_image_edit);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			ivContainer = (LinearLayout) findViewById(R.id.ivContainer);
			ivPictureEdit = (ImageView) findViewById(R.id.ivPictureEdit);
			
			// A missing key becomes "", which later skips loading (fileName) or the upload (entity
			// fields).
			Intent i = getIntent();
			Bundle bundle = i.getExtras();
			fileName = bundle.getString("fileName","");
			entityName =  bundle.getString("entityName","");
			entityField = bundle.getString("entityField","");
			entityId = bundle.getString("entityId","");
			String title = bundle.getString("title","");
			if( !Utils.isEmpty(title) ){
				setTitle(title);
			}
			
			// Without a file name no bitmap, canvas or touch listener is ever set up.
			if(!Utils.isEmpty(fileName)){

				// The container only has a size after layout, so loading waits for this callback.
				ivContainer.getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						try {
							// The listener is never removed and fires on every layout pass; this
							// guard makes it load once. A 0x0 first pass simply retries on the
							// next pass.
							if (cw == 0 && ch == 0) {
								cw = ivContainer.getWidth();
								ch = ivContainer.getHeight();

								il = new ImageLoader(ImageEditActivity.this, cw, ch, true);
								il.loadFile(ivPictureEdit, fileName);
								
								// The touch listener is attached only if isLoaded is true right
								// after loadFile; otherwise the image cannot be drawn on.
								if (il.isLoaded(ivPictureEdit)) {
									bmp = il.getBitmap(ivPictureEdit);
									if(bmp != null){
										// false makes the copy immutable; it is only ever used as
										// a source for drawBitmap.
										bak = bmp.copy(bmp.getConfig(), false);
										canvas = new Canvas(bmp);
										paint = new Paint();
										// Red at alpha 128 on a 15 px stroke gives a
										// half-transparent marker line.
										paint.setColor(Color.RED);
										paint.setAlpha(128);
										paint.setStrokeWidth(15.0f);
										ivPictureEdit.setOnTouchListener(ImageEditActivity.this);
									}
								}
							}
						} catch (Exception e) {
							Log.e("TrainWorkCorrectActivity", e.getMessage(), e);
						}

					}
				});
			}
		}catch(Exception e){
			Log.e("TrainWorkCorrectActivity", e.getMessage(), e );
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			getMenuInflater().inflate(R.menu.image_edit, menu);
		}catch(Exception e){
			Log.e("TrainWorkCorrectActivity", e.getMessage(), e );
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			switch (item.getItemId()) {
			// The up arrow leaves without saving or setting a result.
			case android.R.id.home:
				this.finish();
				return true;
			case R.id.action_clear:
				doActionClear();
				return true;
			case R.id.action_save:
				doActionSave();
				return true;
			}
		}catch(Exception e){
			Log.e("TrainWorkCorrectActivity", e.getMessage(), e );
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Recycles the backup, detaches the canvas from bmp, and lets the loader clear its own
		// state.
		super.onDestroy();
		
		try{
			if(bak != null){
				bak.recycle();
				bak = null;
			}
			
			if(canvas != null){
				canvas.setBitmap(null);
			}

			if( il != null ){
				il.clearEx();
			}
		}catch(Exception e){
			Log.e("TrainWorkCorrectActivity", e.getMessage(), e );
		}
	}

	/**
	 * Drawing the backup at (0,0) erases all strokes; hasModified stays true afterwards.
	 */
	private void doActionClear(){
		if( canvas != null && bak != null ){
			canvas.drawBitmap(bak, 0, 0, null);
			ivPictureEdit.invalidate();
		}

	}

	/**
	 * JPEG quality is 100, and the stream is closed even if compress throws. An IOException
	 * reaches onOptionsItemSelected, which only logs it, and the upload runs only after a
	 * successful write.
	 */
	private void doActionSave() throws IOException{

		// Overwrites the source file in place; without a loaded bitmap the file is kept.
		if( bmp == null ){
			this.finish();
			return;
		}
		File f = new File(fileName);
		if( f.exists() ){
			f.delete();
		}

		f.createNewFile();
		FileOutputStream fos = new FileOutputStream(f);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} finally {
			fos.close();
		}
		savePicture();
		
	}
	
	private void savePicture() {
		// Unmodified images or a missing field close the screen without a result; the file has
		// already been rewritten by then.
		if( !hasModified 
				|| Utils.isEmpty( fileName ) 
				|| Utils.isEmpty( entityName ) 
				|| Utils.isEmpty( entityField ) 
				|| Utils.isEmpty( entityId )
				){
			this.finish();
			return;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entityName", entityName));
		params.add(new BasicNameValuePair("entityField", entityField));
		params.add(new BasicNameValuePair("entityId", entityId));
		
		HttpUtil.doUpload( this, "保存中", "/hw/fileService/upload.action", params, fileName , new HttpUtilListener() {
			
			// Any non-empty reply is treated as the stored path and returned with RESULT_OK; an
			// empty reply shows an alert and keeps the screen open.
			@Override
			public void onFinish(String result) {
				try{
					if( !Utils.isEmpty( result ) ){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("urlPath", result);
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}else{
						Utils.alert(ImageEditActivity.this, "提示", "保存失败");
					}
				}catch(Exception e){
					Log.e("TrainWorkCorrectActivity", e.getMessage(), e );
					Utils.alert(ImageEditActivity.this
							, "错误", "保存失败：" + e.getMessage() );
				}
			}
			
			@Override
			public void onError(Exception e) {
				Log.e("TrainWorkCorrectActivity", e.getMessage(), e );
				
				// Connection errors are only logged here; other errors also show an alert.
				if( !Utils.isConnectError(e) ){
					Utils.alert(ImageEditActivity.this
							, "服务端错误", "保存失败：" + e.getMessage() );
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try{
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x0 = x;
				y0 = y;
				break;
			// Each move draws from the previous point to the current one, then advances the
			// previous point, so strokes are chains of short segments.
			case MotionEvent.ACTION_MOVE:
				if( !hasModified ){
					hasModified = true;
				}
				canvas.drawLine(x0, y0, x, y, paint);
				ivPictureEdit.invalidate();
				x0 = x;
				y0 = y;
				break;
			case MotionEvent.ACTION_CANCEL:
			// Up and cancel draw a closing segment; a plain tap draws a zero-length line at the
			// touch point.
			case MotionEvent.ACTION_UP:
				if( !hasModified ){
					hasModified = true;
				}
				canvas.drawLine(x0, y0, x, y, paint);
				ivPictureEdit.invalidate();
				break;
			}
		}catch(Exception e){
			Log.e("TrainWorkCorrectActivity", e.getMessage(), e );
		}

		return true;
	}
}
