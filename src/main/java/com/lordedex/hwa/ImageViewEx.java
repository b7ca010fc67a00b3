/*
 * An ImageView that is dragged and pinch-zoomed by changing its own layout frame, not an image
 * matrix. It records its first layout bounds and derives size limits from each bitmap set. One
 * finger drags it only along axes where the frame covers the size given to setScreen. Two fingers
 * grow or shrink the frame around its center. Lifting one finger after a zoom-out that left
 * neither axis covering the screen starts an AsyncTask that steps the frame back toward the
 * recorded bounds. That task posts through the Activity given to setActivity, so setActivity and
 * setScreen must be called first.
 */
package com.lordedex.hwa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint({ "FloatMath", "ClickableViewAccessibility" })
public class ImageViewEx extends ImageView {

	private Activity activity; // 当前Activity的引用。
	private int screenW; // 屏幕的宽度。
	private int screenH; // 屏幕的高度。
	// Raw screen coordinates of the latest touch.
	private int currX, currY; // 活动中的当前位置。
	// Touch offset inside the view at ACTION_DOWN, kept constant while dragging.
	private int startX, startY;
	private int bitmapW, bitmapH; // bitmap的宽高。
	// -1 means no layout has been recorded yet.
	private int startTop = -1, startRight = -1, startBottom = -1, startLeft = -1; // 初始化后的上 右 下 左位置
	private float beforeLength, afterLength; // 两触点距离。
	private int currLeft, currTop, currRight, currBottom; // 当前的左上右下坐标。
	// setScale only compares the current width against MAX_W and MIN_W.
	private int MAX_W, MIN_W, MAX_H, MIN_H; // MAX_W，最大宽度； MIN_W，最小宽度； MAX_H，最大高度；
											// MIN_H，最小高度。
	private float scaleTemp; // 临时记录缩放值。
	private enum MODE {
		NONE, DRAG, ZOOM
	}; // 模式。
	private MODE mode = MODE.NONE;
	// True while the frame spans the full screen height, which enables vertical dragging.
	private boolean isControlV = false; // 判断是否垂直控制。
	private boolean isControlH = false; // 判断是否水平控制。
	// Set when a zoom-out leaves neither axis covering the screen, and consumed by doScaleAnim.
	private boolean isScaleAnim = false; // 判断是否执行缩放动画。
	private MyAsyncTask myAsyncTask; // 缩放动画。

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);

		if (bitmap != null) {
			try {
				bitmapW = bitmap.getWidth();
				bitmapH = bitmap.getHeight();
				
				MAX_W = bitmapW * 3;
				MAX_H = bitmapH * 3;
				MIN_W = bitmapW / 2;
				MIN_H = bitmapH / 2;
			} catch (Exception e) {
				Log.e("ImageViewEx", e.getMessage(), e);
			}
		}
	}

	public ImageViewEx(Context context) {
		super(context);
	}

	public ImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setScreen(int width, int height) {
		screenW = width;
		screenH = height;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		try {
			// Only the first layout is recorded, so later frame changes do not move the
			// animation's target bounds.
			if (startTop == -1) {
				startTop = top;
				startLeft = left;
				startBottom = bottom;
				startRight = right;
			}
		} catch (Exception e) {
			Log.e("ImageViewEx", e.getMessage(), e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// The mask strips the pointer index bits, so second-finger down and up events match
			// their cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// 第一个点被按下。
				onTouchDown(event);
				break;
			// A full lift only ends the mode; the return animation starts only on
			// ACTION_POINTER_UP.
			case MotionEvent.ACTION_UP:
				mode = MODE.NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// 第二个点被按下。
				onPointerDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// 手指移动的时候。
				onTouchMove(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// 有手指离开屏幕，但屏幕还有触点。
				mode = MODE.NONE;
				if (isScaleAnim) {// 图片回复异步缩放动画。
					doScaleAnim();
				}
				break;
			}
		} catch (Exception e) {
			Log.e("ImageViewEx", e.getMessage(), e);
		}
		return true;
	}

	/** 第一个手指被按下。 */
	private void onTouchDown(MotionEvent event) {
		mode = MODE.DRAG;
		currX = (int) event.getRawX();
		currY = (int) event.getRawY();
		startX = (int) event.getX();
		// The view's top is subtracted from the raw Y, while X uses the view-relative value
		// directly.
		startY = currY - getTop();
	}

	/** 第二个手指被按下。 */
	private void onPointerDown(MotionEvent event) {
		if (event.getPointerCount() == 2) {
			mode = MODE.ZOOM;
			beforeLength = getDistance(event);
		}
	}

	/** 手指移动的时候。 */
	private void onTouchMove(MotionEvent event) {
		
		// Example: raw x 500 with startX 100 and width 1200 gives left 400 and right 1600. With
		// horizontal control, left >= 0 snaps the frame to 0..1200, so no gap opens at the screen
		// edge.
		if (mode == MODE.DRAG) { // 拖拽。
			currX = (int) event.getRawX();
			currY = (int) event.getRawY();
			int left = currX - startX;
			int right = currX + this.getWidth() - startX;
			int top = currY - startY;
			int bottom = currY - startY + this.getHeight();

			if (isControlH) {// 水平容许拖拽。
				if (left >= 0) {
					left = 0;
					right = this.getWidth();
				}
				if (right <= screenW) {
					left = screenW - this.getWidth();
					right = screenW;
				}
			} else {
				left = this.getLeft();
				right = this.getRight();
			}

			if (isControlV) {// 垂直容许拖拽。
				if (top >= 0) {
					top = 0;
					bottom = this.getHeight();
				}
				if (bottom <= screenH) {
					top = screenH - this.getHeight();
					bottom = screenH;
				}
			} else {
				top = this.getTop();
				bottom = this.getBottom();
			}

			if (isControlH || isControlV) {// 水平或者垂直拖拽需要重新设置位置。
				setPosition(left, top, right, bottom);
			}
		} else if (mode == MODE.ZOOM) { // 缩放。
			afterLength = getDistance(event); // 双指距离。
			float gapLength = afterLength - beforeLength; // 双指滑动的偏差。
			// Changes of 5 px or less are ignored as jitter. Each accepted step scales by the
			// ratio to the last accepted distance, not the starting distance.
			if (Math.abs(gapLength) > 5f) {
				scaleTemp = afterLength / beforeLength;
				setScale(scaleTemp); // 设置图片缩放。
				beforeLength = afterLength;
			}
		}
	}

	private void setPosition(int left, int top, int right, int bottom) {
		this.layout(left, top, right, bottom);
	}

	/** 设置是否缩放的范围。 */
	private void setScale(float temp) {
		// The cast happens before the integer division. Example: width 1000 and temp 1.2 give 200
		// / 4 = 50 per side, so the new width is 1100.
		int disX = (int) (this.getWidth() * Math.abs(1 - temp)) / 4;
		int disY = (int) (this.getHeight() * Math.abs(1 - temp)) / 4;

		if (temp > 1 && this.getWidth() <= MAX_W) { // 放大。
			currLeft = this.getLeft() - disX;
			currTop = this.getTop() - disY;
			currRight = this.getRight() + disX;
			currBottom = this.getBottom() + disY;

			this.setFrame(currLeft, currTop, currRight, currBottom);

			// Each axis gains drag control only when the enlarged frame reaches or passes both
			// screen edges.
			if (currTop <= 0 && currBottom >= screenH) {
				isControlV = true;
			} else {
				isControlV = false;
			}
			if (currLeft <= 0 && currRight >= screenW) {
				isControlH = true;
			} else {
				isControlH = false;
			}
		} else if (temp < 1 && this.getWidth() >= MIN_W) { // 缩小。
			currLeft = this.getLeft() + disX;
			currTop = this.getTop() + disY;
			currRight = this.getRight() - disX;
			currBottom = this.getBottom() - disY;

			// While covering the screen, one edge is pinned and the other shrinks by twice disX.
			// Once the frame can no longer cover that axis, it is pinned to the screen size and
			// control is dropped.
			if (isControlV && currTop > 0) { // 垂直容许缩小。
				currTop = 0;
				currBottom = this.getBottom() - disY * 2;
				if (currBottom < screenH) {
					currBottom = screenH;
					isControlV = false;
				}
			}
			if (isControlV && currBottom < screenH) {
				currBottom = screenH;
				currTop = this.getTop() + disY * 2;
				if (currTop > 0) {
					currTop = 0;
					isControlV = false;
				}
			}
			if (isControlH && currLeft >= 0) { // 控制水平在最终状态下不能再缩小。
				currLeft = 0;
				currRight = this.getRight() - disX * 2;
				if (currRight <= screenW) {
					currRight = screenW;
					isControlH = false;
				}
			}
			if (isControlH && currRight <= screenW) {
				currRight = screenW;
				currLeft = this.getLeft() + disX * 2;
				if (currLeft >= 0) {
					currLeft = 0;
					isControlH = false;
				}
			}
			// Both branches set the frame; only a frame that covers neither axis arms the return
			// animation.
			if (isControlH || isControlV) {
				this.setFrame(currLeft, currTop, currRight, currBottom);
			} else {
				this.setFrame(currLeft, currTop, currRight, currBottom);
				isScaleAnim = true;
			}
		}
	}

	/** 异步执行缩放的动画。 */
	public void doScaleAnim() {
		try {
			// The task takes a snapshot of the current frame; clearing isScaleAnim makes each
			// arming run the animation once.
			myAsyncTask = new MyAsyncTask(screenW, this.getWidth(),
					this.getHeight());
			myAsyncTask.setLTRB(this.getLeft(), this.getTop(), this.getRight(),
					this.getBottom());
			myAsyncTask.execute();
			isScaleAnim = false;
		} catch (Exception e) {
			Log.e("ImageViewEx", e.getMessage(), e);
		}
	}

	/** 获取两个触点的距离。 */
	private float getDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 将图片逐步缩放回初始位置的动画任务。
	 */
	class MyAsyncTask extends AsyncTask<Void, Integer, Void> {

		private int screenW; // 屏幕宽度
		private int currWidth; // 当前图片宽度
		private int left, right, top, bottom; // 当前的左上右下坐标
		/**
		 * Vertical steps scale with the aspect ratio. Example: a 600x400 frame gives stepH 8 and
		 * stepV about 5.33.
		 */
		private float STEP = 8f; // 每步水平移动的像素数
		private float scaleWH; // 宽高比例
		private float stepH, stepV; // 水平垂直步骤（像素）

		public void setLTRB(int left, int top, int right, int bottom) {
			try {
				this.left = left;
				this.top = top;
				this.right = right;
				this.bottom = bottom;
			} catch (Exception e) {
				Log.e("ImageViewEx", e.getMessage(), e);
			}
		}

		public MyAsyncTask(int screenW, int currWidth, int currHeight) {
			try {
				this.screenW = screenW;
				this.currWidth = currWidth;
				scaleWH = (float) currHeight / currWidth;
				stepH = STEP;
				stepV = scaleWH * STEP;
			} catch (Exception e) {
				Log.e("ImageViewEx", e.getMessage(), e);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The compound float assignments truncate to int; for example, top 100 minus 5.33
				// becomes 94. Each side is clamped to the recorded start bounds, and the loop
				// stops once the width exceeds screenW.
				while (currWidth <= screenW) {
					left -= stepH;
					top -= stepV;
					right += stepH;
					bottom += stepV;
					currWidth += stepH * 2;

					left = Math.max(left, startLeft);
					top = Math.max(top, startTop);
					right = Math.min(right, startRight);
					bottom = Math.min(bottom, startBottom);

					// This is called directly on the background thread, not through
					// publishProgress, which is why the update below hops to the UI thread through
					// the activity.
					onProgressUpdate(left, top, right, bottom);

					try {
						Thread.sleep(10);
					} catch (Exception e) {
					}
				}

				// A final snap puts the frame exactly on the recorded bounds if the steps stopped
				// short.
				if (left != startLeft || top != startTop || right != startRight
						|| bottom != startBottom) {
					onProgressUpdate(startLeft, startTop, startRight,
							startBottom);
				}
			} catch (Exception e) {
				Log.e("ImageViewEx", e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);

			try {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							setFrame(values[0], values[1], values[2], values[3]);
						} catch (Exception e) {
							Log.e("ImageViewEx", e.getMessage(), e);
						}
					}
				});
			} catch (Exception e) {
				Log.e("ImageViewEx", e.getMessage(), e);
			}
		}
	}

}
