/*
 * Checks the wallpaper's service registration and what its frames draw. WallpaperHost's attach
 * brings up an engine at a given screen size, and drawn reads, then clears, the shadow canvas's
 * text record of draw calls. Helpers build the expected bitmap lines and the mask positions
 * expected for the current UTC minute. Timer tests move Robolectric's main looper forward by hand.
 * Every test calls drawn first to discard earlier frames before it asserts that nothing new was
 * drawn.
 */
package com.zennelin.wallpaper.earth_day_night;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.zennelin.wallpaper.earth_day_night.WallpaperHost.attach;
import static com.zennelin.wallpaper.earth_day_night.WallpaperHost.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EarthWallpaperTest {
	/**
	 * Robolectric's shadow canvas names a resource bitmap with this prefix in its description;
	 * image appends the draw position and size after it.
	 */
	private static final String DRAWABLE = "Bitmap for resource:com.zennelin.wallpaper.earth_day_night:drawable/";
	/**
	 * Captures the left edge of each mask drawn at the full 1440 by 800 size; the edge is negative
	 * when the mask starts left of the screen.
	 */
	private static final Pattern MASK = Pattern.compile("drawable/mask\\d+ at \\((-?\\d+),0\\) with height=800 and width=1440");

	/**
	 * The left edges of the masks on a 480 x 800 screen scrolled by shift in this UTC minute: the
	 * 1440 px image moves them a pixel a minute, left as the day goes on.
	 */
	private static Set<Integer> masks(long minute, int shift) {
		// Worked: at UTC midnight the minute of the day is 0, so x is 720 and the second copy sits
		// at -720. At noon x is 0 and only one copy is expected. At minute 1000 x is -280 and the
		// second copy is at 1160.
		int x = 720 - (int) (minute % 1440);
		Set<Integer> edges = new HashSet<>(List.of(x + shift));
		if (x != 0)
			edges.add(x + shift + (x > 0 ? -1440 : 1440));
		return edges;
	}

	private static void assertMasks(long before, String frame, int shift) {
		Set<Integer> found = new HashSet<>();
		for (Matcher m = MASK.matcher(frame); m.find();)
			found.add(Integer.parseInt(m.group(1)));
		long after = System.currentTimeMillis() / 60000;
		// The minute is read before and after the draw, so a frame drawn as the minute turns over
		// still matches one of them; passing the frame as the message shows the whole description
		// on failure.
		assertTrue(frame, found.equals(masks(before, shift)) || found.equals(masks(after, shift)));
	}

	private static String image(String name, int x, int width, int height) {
		return DRAWABLE + name + " at (" + x + ",0) with height=" + height + " and width=" + width;
	}

	@Test
	public void registersAsLiveWallpaper() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();
		// Robolectric resolves this against the app's merged manifest, so exactly one service must
		// declare the wallpaper action.
		List<ResolveInfo> found = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(EarthWallpaper.class.getName(), found.get(0).serviceInfo.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		// WallpaperInfo parses the service's wallpaper meta-data, so the description and thumbnail
		// checked below come from that resource.
		WallpaperInfo info = new WallpaperInfo(context, found.get(0));
		assertEquals(context.getString(R.string.description), info.loadDescription(pm));
		assertEquals(R.drawable.thumbnail, shadowOf(info.loadThumbnail(pm)).getCreatedFromResId());
	}

	@Test
	public void drawsMaskThenDayThenNightImage() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// the frame reckons in UTC; local time in these zones puts the mask right of the image's
			// edge, then left of it, at any hour, so the second copy fills either side
			for (String local : new String[] {"GMT+11:59", "GMT-12:00"}) {
				TimeZone.setDefault(TimeZone.getTimeZone(local));
				long before = System.currentTimeMillis() / 60000;
				String frame = drawn(attach(480, 800));
				assertMasks(before, frame, 0);
				// endsWith requires the day image and then the night image to be the last two
				// draws, after every mask.
				assertTrue(frame, frame.endsWith(image("day_480", 0, 1440, 800) + "\n" + image("night_480", 0, 1440, 800)));
			}
		} finally {
			// The default zone is global to the JVM, so it is restored even when an assertion
			// fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void shorterSidePicksImageSet() {
		// 280, 540 and 670 are the widest shorter sides for the 320, 480 and 1024 sets, and one
		// pixel more picks the next set; 800 by 480 shows that the shorter side decides, not the
		// width.
		int[][] sizes = {{280, 800}, {281, 800}, {540, 800}, {541, 800}, {670, 800}, {671, 800}, {800, 480}};
		String[] sets = {"320", "480", "480", "1024", "1024", "1232", "480"};
		for (int i = 0; i < sizes.length; i++) {
			String frame = drawn(attach(sizes[i][0], sizes[i][1]));
			// The trailing space keeps a longer name that starts the same way from matching.
			assertTrue(frame, frame.contains("/day_" + sets[i] + " ") && frame.contains("/night_" + sets[i] + " "));
		}
	}

	@Test
	public void portraitScrollsWithOffsetAndLandscapeStays() {
		long before = System.currentTimeMillis() / 60000;
		WallpaperService.Engine engine = attach(480, 800);
		assertTrue(drawn(engine).contains(image("day_480", 0, 1440, 800)));
		// Halfway with quarter steps; the -480 below matches half of the 960 px by which the 1440
		// px image exceeds a 480 px screen.
		engine.onOffsetsChanged(0.5F, 0, 0.25F, 0, 0, 0);
		String frame = drawn(engine);
		assertMasks(before, frame, -480);
		assertTrue(frame, frame.contains(image("day_480", -480, 1440, 800)));

		engine = attach(800, 480);
		engine.onOffsetsChanged(0.5F, 0, 0.25F, 0, 0, 0);
		// In landscape the day image is drawn at the screen's own 800 by 480 size, and the offset
		// leaves it at 0.
		assertTrue(drawn(engine).contains(image("day_480", 0, 800, 480)));
	}

	@Test
	public void redrawsEvery67SecondsOnlyWhileVisible() {
		WallpaperService.Engine engine = attach(480, 800);
		engine.onVisibilityChanged(true);
		engine.onOffsetsChanged(0, 0, 0.25F, 0, 0, 0);
		// Clears the frames drawn by attach, visibility and offset, so later checks see only timer
		// draws.
		drawn(engine);
		ShadowLooper.idleMainLooper(67499, TimeUnit.MILLISECONDS);
		// One millisecond short of 67.5 s, nothing has been drawn yet.
		assertEquals("", drawn(engine));
		for (int run = 0; run < 2; run++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
			// One occurrence of the day image splits the description into two parts, so exactly
			// one frame was drawn; the second pass shows that the timer repeats.
			assertEquals(1, drawn(engine).split("/day_").length - 1);
			ShadowLooper.idleMainLooper(67499, TimeUnit.MILLISECONDS);
		}
		for (int stop = 0; stop < 3; stop++) {
			engine = attach(480, 800);
			engine.onVisibilityChanged(true);
			if (stop == 0)
				engine.onVisibilityChanged(false);
			else if (stop == 1)
				engine.onSurfaceDestroyed(engine.getSurfaceHolder());
			else
				engine.onDestroy();
			// Discards the draws made before stopping, so only a later timer draw could appear.
			drawn(engine);
			ShadowLooper.idleMainLooper(67500, TimeUnit.MILLISECONDS);
			assertEquals("", drawn(engine));
		}
	}

	@Test
	public void touchesDrawNothingAndStopNothing() {
		WallpaperService.Engine engine = attach(480, 800);
		engine.onVisibilityChanged(true);
		drawn(engine);
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 200, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 200, 0));
		// Move and up events bring no frame.
		assertEquals("", drawn(engine));
		ShadowLooper.idleMainLooper(67500, TimeUnit.MILLISECONDS);
		// The redraw timer still fires 67.5 s on, so the touches did not cancel it.
		assertTrue(drawn(engine).contains("/day_480 "));
	}
}
