/*
 * Draws a live wallpaper that blends a day image and a night image of the Earth through a
 * day/night mask. The mask is chosen by the date and slid sideways by the time of day. drawFrame
 * locks the surface, calls drawScreen, then reposts itself on the shared handler while the
 * wallpaper is visible. onSurfaceChanged stores the surface size and onOffsetsChanged stores the
 * launcher scroll; drawScreen reads both fields on its next pass, and each of these events also
 * triggers a redraw. In portrait the picture is three screens wide and scrolls with the launcher
 * pages, while in landscape it is one screen wide and fixed.
 */
package com.zennelin.wallpaper.earth_day_night;

import android.graphics.AvoidXfermode;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class EarthWallpaper extends WallpaperService {
	/**
	 * Shared by every engine this service creates; the redraw Runnable is posted to it and removed
	 * from it.
	 */
	private final Handler mHandler = new Handler();

	public void onCreate() {
		super.onCreate();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public WallpaperService.Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	class WallpaperEngine extends WallpaperService.Engine {
		private final Paint mPaint = new Paint();
		private long mStartTime;
		private float mCenterX;
		private float mCenterY;
		private float mTouchX = -1, mTouchY = -1;
		private boolean mVisible;
		/**
		 * Launcher offset, from 0 to 1, and the per-page step; drawScreen uses both to compute the
		 * scroll.
		 */
		private float mOffset;
		private float mStep;
		private int screenWidth;
		private int screenHeight;
		private int imageScreenWidth;
		
		WallpaperEngine() {
			super();
			mStartTime = SystemClock.elapsedRealtime();
		}

		public void onCreate(SurfaceHolder holder) {
			super.onCreate(holder);
			// Turns on touch events so that onTouchEvent receives finger moves.
			setTouchEventsEnabled(true);
			paint.setDither(true);
		}

		public void onDestroy() {
			super.onDestroy();
			// Drops any pending redraw so the handler does not call into a destroyed engine.
			mHandler.removeCallbacks(mDrawScreen);
		}

		/**
		 * Becoming visible draws at once, which also restarts the periodic repost; becoming hidden
		 * cancels it.
		 */
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawScreen);
			}
		}

		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mCenterX = width / 2.0F;
			mCenterY = height / 2.0F;
			screenWidth = width;
			screenHeight = height;
			drawFrame();
		}

		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Cleared so that a later drawFrame call does not schedule another redraw for a
			// surface that is gone.
			mVisible = false;
			mHandler.removeCallbacks(mDrawScreen);
		}

		/**
		 * Only the horizontal offset and step are kept, so vertical scrolling has no effect.
		 */
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			mOffset = xOffset;
			mStep = xStep;
			drawFrame();
		}

		/**
		 * Keeps the finger position only during a move; any other action resets both coordinates
		 * to -1.
		 */
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mTouchX = event.getX();
				mTouchY = event.getY();
			} else {
				mTouchX = -1;
				mTouchY = -1;
			}
			super.onTouchEvent(event);
		}

		private final Runnable mDrawScreen = new Runnable() {

			public void run() {
				drawFrame();
			}
		};

		/**
		 * lockCanvas may return null, in which case nothing is drawn. Unlocking sits in finally so
		 * the surface is released even if drawScreen throws.
		 */
		void drawFrame() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					drawScreen(c);
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}

			// Removing the callback before posting keeps at most one redraw queued, however many
			// events called drawFrame.
			mHandler.removeCallbacks(mDrawScreen);
			if (mVisible) {
				// While visible, the picture refreshes every 67.5 seconds so the mask follows the
				// clock.
				mHandler.postDelayed(mDrawScreen, 67500);
			}
		}

		Paint paint = new Paint();
		int screenMinSide;
		int screenShift;

		int dayImageResId;
		int nightImageResId;
		int maskId;
		Rect rect;
		Calendar calendar;
		int month;
		int day;

		/**
		 * Picks the mask from today's date and the bitmap size from the screen, then computes the
		 * shifts. It paints the mask, day and night layers in that order, and the order matters
		 * because each later layer is blended against what is already on the canvas.
		 */
		void drawScreen(Canvas c) {
			calendar = new GregorianCalendar();
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			maskId = R.drawable.mask0;

			// Each month is split into two to four date ranges. The mask index is 0 after 21 June,
			// climbs to mask19 for 14 to 22 December, then falls again. For example, 5 March gives
			// mask11 and 25 March gives mask9.
			switch (month) {
			case Calendar.JANUARY:
				if (day > 18) {
					if (day > 27) {
						maskId = R.drawable.mask14;
					} else {
						maskId = R.drawable.mask15;
					}
				} else if (day > 10) {
					maskId = R.drawable.mask16;
				} else {
					maskId = R.drawable.mask17;
				}
				break;
			case Calendar.FEBRUARY:
				if(day > 11){
					if(day > 20){
						maskId = R.drawable.mask12;
					}else{
						maskId = R.drawable.mask13;
					}
				}else{
					maskId = R.drawable.mask14;
				}
				break;
			case Calendar.MARCH:
				if(day > 11){
					if(day > 21){
						maskId = R.drawable.mask9;
					}else{
						maskId = R.drawable.mask10;
					}
				}else if(day > 1){
					maskId = R.drawable.mask11;
				}else{
					maskId = R.drawable.mask12;
				}
				break;
			case Calendar.APRIL:
				if(day > 10){
					if(day > 20){
						maskId = R.drawable.mask6;
					}else{
						maskId = R.drawable.mask7;
					}
				}else{
					maskId = R.drawable.mask8;
				}
				break;
			case Calendar.MAY:
				if(day > 11){
					if(day > 22){
						maskId = R.drawable.mask3;
					}else{
						maskId = R.drawable.mask4;
					}
				}else{
					maskId = R.drawable.mask5;
				}
				break;
			case Calendar.JUNE:
				if(day > 11){
					if(day > 21){
						maskId = R.drawable.mask0;
					}else{
						maskId = R.drawable.mask1;
					}
				}else if(day > 1){
					maskId = R.drawable.mask2;
				}else{
					maskId = R.drawable.mask3;
				}
				break;
			case Calendar.JULY:
				if(day > 18){
					if(day > 28){
						maskId = R.drawable.mask4;
					}else{
						maskId = R.drawable.mask3;
					}
				}else if(day > 9){
					maskId = R.drawable.mask2;
				}else{
					maskId = R.drawable.mask1;
				}
				break;
			case Calendar.AUGUST:
				if(day > 17){
					if(day > 26){
						maskId = R.drawable.mask7;
					}else{
						maskId = R.drawable.mask6;
					}
				}else if(day > 7){
					maskId = R.drawable.mask5;
				}else{
					maskId = R.drawable.mask4;
				}
				break;
			case Calendar.SEPTEMBER:
				if(day > 13){
					if(day > 21){
						maskId = R.drawable.mask10;
					}else{
						maskId = R.drawable.mask9;
					}
				}else if(day > 4){
					maskId = R.drawable.mask8;
				}else{
					maskId = R.drawable.mask7;
				}
				break;
			case Calendar.OCTOBER:
				if(day > 18){
					if(day > 27){
						maskId = R.drawable.mask14;
					}else{
						maskId = R.drawable.mask13;
					}
				}else if(day > 9){
					maskId = R.drawable.mask12;
				}else{
					maskId = R.drawable.mask11;
				}
				break;
			case Calendar.NOVEMBER:
				if(day > 14){
					if(day > 24){
						maskId = R.drawable.mask17;
					}else{
						maskId = R.drawable.mask16;
					}
				}else if(day > 5){
					maskId = R.drawable.mask15;
				}else{
					maskId = R.drawable.mask14;
				}
				break;
			case Calendar.DECEMBER:
				if(day > 13){
					if(day > 22){
						maskId = R.drawable.mask18;
					}else{
						maskId = R.drawable.mask19;
					}
				}else if(day > 4){
					maskId = R.drawable.mask18;
				}else{
					maskId = R.drawable.mask17;
				}
				break;
			// No Calendar month reaches this branch, so mask0 above is only a starting value.
			default:
				break;
			}
			
			if(screenWidth < screenHeight){
				imageScreenWidth = screenWidth * 3;
				// Worked example: with width 480, mStep 0.25 and mOffset 0.5, 480*5=2400, minus
				// 1440 gives 960, times 0.25 gives 240. Then 480-240=240, times 0.5/0.25=2 gives
				// 480, which is negated to -480. At offset 1 the result is -960, so the image's
				// right edge meets the screen's right edge.
				screenShift = (int) ((screenWidth - (screenWidth*(1/mStep+1) - imageScreenWidth) * mStep) * (mOffset/mStep));
				screenShift = screenShift * -1;
				screenMinSide = screenWidth;
			}else{
				// In landscape the image is exactly one screen wide and ignores the launcher
				// offset.
				imageScreenWidth = screenWidth;
				screenShift = 0;
				screenMinSide = screenHeight;
			}
			
			
			
			// The shorter screen side picks the bitmap set; for example, a 720-pixel side takes
			// the 1232 images and a 300-pixel side takes the 480 ones.
			if(screenMinSide > 670){
				dayImageResId = R.drawable.day_1232;
				nightImageResId = R.drawable.night_1232;
			}else if(screenMinSide > 540){
				dayImageResId = R.drawable.day_1024;
				nightImageResId = R.drawable.night_1024;
			}else if(screenMinSide > 280){
				dayImageResId = R.drawable.day_480;
				nightImageResId = R.drawable.night_480;
			}else{
				dayImageResId = R.drawable.day_320;
				nightImageResId = R.drawable.night_320;
			}
			
			// shift of the mask in pixels, from the UTC time of day
			int maskShift = calendar.get(Calendar.HOUR_OF_DAY);
			maskShift = maskShift - 12;
			maskShift = maskShift * 60;
			maskShift = maskShift + calendar.get(Calendar.MINUTE);
			// Local minutes since noon, minus the zone and daylight offsets, give minutes since
			// noon UTC.
			maskShift = maskShift - (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET))/60000;
			maskShift = maskShift * imageScreenWidth;
			// Scales the result so that 24 hours span one image width, with the mask moving left
			// as the day goes on. Example: 18:30 at UTC+2 without DST gives 6*60+30-120=270
			// minutes, and 270*1440/-24/60 gives -270 pixels for a 1440-wide image. Integer
			// division truncates at each step.
			maskShift = maskShift / -24;
			maskShift = maskShift / 60;
			maskShift = maskShift + screenShift;

			paint.setXfermode(null);
			
			//draw day night mask
			rect = new Rect(maskShift, 0, imageScreenWidth + maskShift, screenHeight);
			// The mask is decoded on every draw and stretched to the image width and the full
			// screen height.
			c.drawBitmap(BitmapFactory.decodeResource(getResources(), maskId),
					null, rect, paint);
			// If the mask starts right of the image's left edge, a copy fills the gap to its left,
			// so the mask wraps around the globe.
			if(maskShift - screenShift > 0){
				rect = new Rect(maskShift - imageScreenWidth, 0, maskShift, screenHeight);
				c.drawBitmap(BitmapFactory.decodeResource(getResources(), maskId),
						null, rect, paint);
			}
			// If the mask starts left of that edge, a copy placed after it covers the right side.
			if(maskShift - screenShift < 0){
				rect = new Rect(maskShift + imageScreenWidth, 0, imageScreenWidth * 2 + maskShift, screenHeight);
				c.drawBitmap(BitmapFactory.decodeResource(getResources(), maskId),
						null, rect, paint);
			}

			//draw day image
			paint.setXfermode(new AvoidXfermode(Color.WHITE, 192,
					AvoidXfermode.Mode.TARGET));
			rect = new Rect(screenShift, 0, imageScreenWidth + screenShift, screenHeight);
			// In TARGET mode, AvoidXfermode paints only over destination pixels near the given
			// colour, so with tolerance 192 the day image lands where the mask is light.
			c.drawBitmap(BitmapFactory.decodeResource(getResources(),dayImageResId),
					null, rect, paint);

			//draw night image
			paint.setXfermode(new AvoidXfermode(Color.BLACK, 128,
					AvoidXfermode.Mode.TARGET));
			rect = new Rect(screenShift, 0, imageScreenWidth + screenShift, screenHeight);
			// Likewise, the night image goes only onto pixels within tolerance 128 of black, which
			// covers the mask's dark part.
			c.drawBitmap(BitmapFactory.decodeResource(getResources(),nightImageResId),
					null, rect, paint);
		}
	}
}
