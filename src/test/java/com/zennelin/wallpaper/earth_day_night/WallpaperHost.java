/*
 * Brings up an EarthWallpaper engine through the callbacks a host sends, in this order: onCreate,
 * drawing allowed, surface created, then surface changed with the screen size. Frames are read
 * back by locking and posting the holder's canvas, whose shadow keeps a text record of draws. The
 * tests import attach and drawn, while run strings them together with visibility, an offset and
 * one timer period before tearing the engine down.
 */
package com.zennelin.wallpaper.earth_day_night;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the wallpaper host's part in Robolectric, which cannot run the framework's
 * own attach path at SDK 35, and prints what each frame drew. It asserts nothing.
 * mvn -q test -Dtest=WallpaperHost -Dwidth=480 -Dheight=800 -Doffset=0.5
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
	/** Creates the wallpaper and its engine, as the host does, and hands it a surface of this size. */
	static WallpaperService.Engine attach(int width, int height) {
		WallpaperService.Engine engine = Robolectric.setupService(EarthWallpaper.class).onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// the framework allows drawing once the window's surface exists
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// The size reaches the engine only here, after the surface exists; the tests expect this
		// call to draw a first frame.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		return engine;
	}

	/** What the surface's canvas has been drawn with since last asked. */
	static String drawn(WallpaperService.Engine engine) {
		Canvas canvas = engine.getSurfaceHolder().lockCanvas();
		engine.getSurfaceHolder().unlockCanvasAndPost(canvas);
		// Reading the history and then resetting it makes each call return only what was drawn
		// since the previous call; an empty string means no draw.
		String drawn = shadowOf(canvas).getDescription();
		shadowOf(canvas).resetCanvasHistory();
		return drawn;
	}

	@Test
	public void run() {
		// Without -Dwidth or -Dheight the surface is 480 by 800, the size most tests use.
		WallpaperService.Engine engine = attach(Integer.getInteger("width", 480), Integer.getInteger("height", 800));
		System.out.println("surface changed:\n" + drawn(engine));
		engine.onVisibilityChanged(true);
		System.out.println("visible:\n" + drawn(engine));
		// a launcher with five pages: steps of a quarter
		engine.onOffsetsChanged(Float.parseFloat(System.getProperty("offset", "0")), 0, 0.25F, 0, 0, 0);
		System.out.println("offset:\n" + drawn(engine));
		// 67.5 s is one redraw period, so one timer frame should print.
		ShadowLooper.idleMainLooper(67500, TimeUnit.MILLISECONDS);
		System.out.println("67.5 s on:\n" + drawn(engine));
		// Hidden, then surface gone, then destroyed, which the tests show stops the redraw timer.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
	}
}
