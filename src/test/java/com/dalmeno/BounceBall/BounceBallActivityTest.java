/*
 * Drives the game activity through Robolectric and checks each of its jobs from the outside. Each
 * test starts it with launch(), then reads and writes its private fields by name through
 * ReflectionHelpers. The game's tick is advanced by idling the main looper in 50 ms steps. Results
 * are read from what the game leaves behind: the shadow media player, the vibrator, the latest
 * dialog or toast, and the shared preferences file. Field names, method names and preference keys
 * must match the activity's own, because reflection only finds a mismatch when the test runs.
 */
package com.dalmeno.BounceBall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import com.google.ads.AdView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Each job of the game through the activity as Robolectric runs it; the host's part is done as a device would. */
@RunWith(RobolectricTestRunner.class)
public class BounceBallActivityTest {
	/**
	 * Item ids passed to performIdentifierAction and findItem; each must equal the id the activity
	 * gives that menu item, since the tests find items only by these numbers.
	 */
	private static final int MENU_RESET = 1, MENU_SOUND = 2, MENU_VIBRATE = 3, MENU_BESTSCORE = 5,
			MENU_MODE = 6, MENU_CAMERA = 7, MENU_CHANGEBALL = 8;

	/**
	 * Kept after launch() so a test can drive the same activity through pause, resume, stop and
	 * destroy.
	 */
	private ActivityController<BounceBallActivity> controller;
	/**
	 * Set by launch(); every reflection helper below reads and writes this instance, so they need
	 * launch() first, and a second launch() points them at the new activity.
	 */
	private BounceBallActivity game;

	@Before
	public void clipsCanPlay() {
		// The shadow player needs media info for a data source before it will take one. Here each
		// clip lasts 300 ms with no preparation delay, so a clip started in a tick is still
		// STARTED when clipPlaying() checks it straight after.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	private BounceBallActivity launch() {
		// setup() takes the activity through create, start, resume and being made visible, so its
		// views, menu and first tick exist before the test touches it.
		controller = Robolectric.buildActivity(BounceBallActivity.class).setup();
		return game = controller.get();
	}

	@SuppressWarnings("unchecked")
	private <T> T get(String field) {
		// The cast is unchecked: the type comes from the caller, so asking for the wrong type
		// fails with ClassCastException where the result is assigned, not here.
		return (T) ReflectionHelpers.getField(game, field);
	}

	private void set(String field, Object value) {
		ReflectionHelpers.setField(game, field, value);
	}

	/**
	 * Float fields come back boxed; the cast unboxes them, and a field of any other type throws
	 * here.
	 */
	private float f(String field) {
		return (Float) get(field);
	}

	private static void ticks(int count) {
		// idleFor moves the paused main looper's clock 50 ms per tick and runs whatever falls due.
		// For example, ticks(42) is 2100 ms, which is two game seconds at 21 ticks each. ticks(0)
		// only runs work already posted, such as a dialog or a menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50L * count));
	}

	/** One game second is 21 ticks; the counter is set so that the next tick moves the clock, with the ball at rest where a tick neither shoots nor scores. */
	private void nextSecond() {
		set("timeCounter", 20);
		set("ballX", 100f);
		set("ballY", 100f);
		set("ballVX", 0f);
		set("ballVY", 0f);
		ticks(1);
	}

	private int clipPlaying() {
		MediaPlayer player = get("mpSound");
		// Checked before the id is read, so a clip that was made but never started fails here
		// instead of passing on its resource id alone.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		return shadowOf(player).getSourceResId();
	}

	private long vibration() {
		// The length of the last vibration the shadow recorded, 0 when none was asked for.
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	private Menu menu() {
		game.openOptionsMenu();
		// The idle lets the menu be built before the shadow is asked for it.
		ticks(0);
		return shadowOf(game).getOptionsMenu();
	}

	private void choose(int item) {
		// The idle after the action runs any dialog or toast that it posted.
		menu().performIdentifierAction(item, 0);
		ticks(0);
	}

	/** Chooses a menu item and presses a button of the dialog that it opens. */
	private void answer(int item, int button) {
		choose(item);
		press(button);
	}

	private CharSequence title(int item) {
		return menu().findItem(item).getTitle();
	}

	private static AlertDialog dialog() {
		// The most recently created dialog, so message() and press() always act on the last one
		// the game opened.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private static void press(int button) {
		// Clicks the button as a user would, then idles so the click listener's work runs before
		// the test looks again.
		dialog().getButton(button).performClick();
		ticks(0);
	}

	private String saved(String key) {
		// Reads the activity's own preference file. Values are kept as strings such as "59" or
		// "false", and a key never written gives null.
		return game.getSharedPreferences("DALMENO_BOUNCEBALL", Context.MODE_PRIVATE).getString(key, null);
	}

	private View child(int layout) {
		// DrawLayout, AdLayout and preview are containers the activity fills with one view each,
		// found here at index 0.
		return ((ViewGroup) game.findViewById(layout)).getChildAt(0);
	}

	private String label() {
		// Calls the private sec2min on the current time; for example, time -5 gives Lv1:(3), and
		// in free mode 3600 gives 60:00.
		return ReflectionHelpers.callInstanceMethod(game, "sec2min", ClassParameter.from(int.class, (int) get("time")));
	}

	private void openPreview() {
		// Does the device's part: the surface is created for every callback the activity
		// registered, then sized 320 by 470, Robolectric's default screen. The camera tests need
		// this to have run before game.camera is read.
		FakeSurfaceHolder holder = shadowOf((SurfaceView) child(R.id.preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 320, 470);
	}

	/** Drops the ball straight down onto the rim line at x. */
	private void dropAt(float x) {
		set("ballX", x);
		set("ballY", f("goalY") - 2);
		set("ballVX", 0f);
		set("ballVY", 3f);
		// A speed of 3 from two pixels above goalY carries the ball from above goalY to below it
		// within the one tick.
		ticks(1);
	}

	@Test
	public void launchStartsAGameWithItsViewsAndTick() {
		launch();
		assertEquals(1, ((ViewGroup) game.findViewById(R.id.DrawLayout)).getChildCount());
		assertTrue(child(R.id.AdLayout) instanceof AdView);
		assertTrue(child(R.id.preview) instanceof SurfaceView);
		// The later tests build on 53: a reshot ball starts 53 outside the screen, and a new ball
		// picture is 106 square.
		assertEquals(53f, f("ballRadius"), 0);
		assertEquals(53f * 2.4f, f("goalW"), 0.001);
		// A new game starts its countdown at -5; 42 ticks are two game seconds, so the clock then
		// reads -3.
		assertEquals(-5, (int) get("time"));
		ticks(42);
		assertEquals(-3, (int) get("time"));
	}

	@Test
	public void theBallFliesWithGravityAndIsShotAgainOffScreen() {
		launch();
		set("ballX", 100f);
		set("ballY", 50f);
		set("ballVX", 2f);
		set("ballVY", 0f);
		// One tick adds vx to x and 1 of gravity to vy: x goes from 100 to 102, and vy from 0 to
		// 1.
		ticks(1);
		assertEquals(102f, f("ballX"), 0);
		assertEquals(1f, f("ballVY"), 0);

		set("ballX", -60f);
		set("ballVX", -1f);
		// Past the left edge and moving away, the ball counts as off screen and is shot again
		// within this tick.
		ticks(1);
		// Either side is accepted: the new shot starts one radius outside the 320-wide screen, at
		// -53 or 373.
		assertTrue(f("ballX") == -53f || f("ballX") == 320 + 53f);
		// Compares two booleans: a ball starting left of the screen must fly right, and one
		// starting right must fly left.
		assertTrue(f("ballX") < 0 == f("ballVX") > 0);
		assertEquals(f("goalY") + 53, f("ballY"), 0);
		// The upward launch speed is only bounded, between 22 and 32, so no exact value is tested.
		assertTrue(f("ballVY") <= -22 && f("ballVY") >= -32);
		assertEquals(R.raw.shoot2cut, clipPlaying());
	}

	@Test
	public void aCleanDropScoresThreeAndARimDropOneWithABounce() {
		launch();
		float goalX = f("goalX");
		// The centre of the basket is goalX + 63.6, half of goalW 127.2.
		dropAt(goalX + f("goalW") / 2);
		assertEquals(3, (int) get("score"));
		assertEquals(R.raw.getscore, clipPlaying());
		dropAt(goalX + f("goalW") / 2);
		assertEquals("one check a shot", 3, (int) get("score"));

		// shootBall begins a new shot, arming the score check again; dropAt then replaces the
		// place and speed it gave.
		ReflectionHelpers.callInstanceMethod(game, "shootBall");
		// Twenty pixels in from the left end lands on the rim. It scores one point, vibrates for
		// 100 ms and sets the ball to goalX + 53, one radius right of that end.
		dropAt(goalX + 20);
		assertEquals(4, (int) get("score"));
		assertEquals(goalX + 53, f("ballX"), 0);
		assertEquals(100, vibration());
		assertEquals(R.raw.hitbasket, clipPlaying());
	}

	@Test
	public void theBasketMovesSidewaysByLevel() {
		launch();
		float goalX = f("goalX");
		// At level 1 the basket stands still.
		ticks(3);
		assertEquals(goalX, f("goalX"), 0);
		// Pairs of level and expected step per tick. Each step is measured from the launch x, so
		// setGoal must put the basket back there before it moves.
		for (int[] levelSpeed : new int[][] { { 2, 3 }, { 3, 3 }, { 6, 6 } }) {
			set("level", levelSpeed[0]);
			ReflectionHelpers.callInstanceMethod(game, "setGoal");
			set("ballY", -100f); // out of the basket's way
			ticks(1);
			assertEquals(goalX + levelSpeed[1], f("goalX"), 0.001);
		}
		set("goalX", 320 - f("goalW") + 1);
		ticks(1);
		assertEquals(-6f, f("goalVX"), 0);
	}

	@Test
	public void timedModeCountsDownThenLevelsUpOrEndsTheGame() {
		launch();
		String labels = "";
		// Reads the label once every 21 ticks, one game second: -5 to -2 show the countdown and
		// GO!, -1 shows 01:00 and 0 shows 00:59.
		for (int i = 0; i < 6; i++) {
			labels += label() + " ";
			ticks(21);
		}
		assertEquals("Lv1:(3) Lv1:(2) Lv1:(1) Lv1:GO! 01:00 00:59 ", labels);

		set("time", 0);
		set("score", 30);
		// At time 0 of level 1 a score of 30 is enough: the game moves to level 2, restarts the
		// countdown at -5 and sets the basket's speed to level 2's 3.
		nextSecond();
		assertEquals(2, (int) get("level"));
		assertEquals(-5, (int) get("time"));
		assertEquals(3f, f("goalVX"), 0);
		assertEquals(R.raw.levelup, clipPlaying());

		set("time", 0);
		set("score", 59);
		// At level 2 a score of 59 ends the game: the label shows OVER, and the score enters the
		// best score table at first place and is saved.
		nextSecond();
		assertEquals("Lv2:OVER", label());
		assertEquals(R.raw.gameovercut, clipPlaying());
		assertEquals("Best score", shadowOf(dialog()).getTitle());
		assertTrue(message().startsWith("1 - 59(Your score)\n"));
		assertEquals("59", saved("BOUNCEBALL_BESTSCORE1"));
		// The game second after OVER puts the clock at -1.
		nextSecond();
		assertEquals(-1, (int) get("time"));
	}

	@Test
	public void theBestScoreTablePlacesTiesShiftsAndMisses() {
		launch();
		// getField hands back the activity's own array, so the arraycopy below fills the game's
		// table in place.
		int[] best = get("bestScore");
		System.arraycopy(new int[] { 50, 30, 10 }, 0, best, 0, 3);
		// A score equal to one in the table goes above it: 30 takes second place, the old 30 moves
		// to third and 10 drops out.
		ReflectionHelpers.callInstanceMethod(game, "showBestScore", ClassParameter.from(int.class, 30));
		assertEquals("1 - 50\n2 - 30(Your score)\n3 - 30\n", message());
		// A score under all three is not placed and is listed after them, with no newline at the
		// end.
		ReflectionHelpers.callInstanceMethod(game, "showBestScore", ClassParameter.from(int.class, 5));
		assertEquals("1 - 50\n2 - 30\n3 - 30\nYour score - 5", message());
		// 60 heads the table and the rest shift down; the table is saved too, with 30 in third
		// place.
		ReflectionHelpers.callInstanceMethod(game, "showBestScore", ClassParameter.from(int.class, 60));
		assertEquals("[60, 50, 30]", Arrays.toString(best));
		assertEquals("30", saved("BOUNCEBALL_BESTSCORE3"));
	}

	@Test
	public void freeModeCountsUpToSixtyMinutes() {
		// Written before launch so the activity reads free mode when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("DALMENO_BOUNCEBALL", Context.MODE_PRIVATE)
				.edit().putString("BOUNCEBALL_MODE", "false").commit();
		launch();
		String labels = "";
		// Each time gains one second: -2 shows 00:00, 0 shows 00:01, 599 shows 10:00 and 3599
		// shows 60:00, while 3600 stays at 60:00.
		for (int time : new int[] { -2, 0, 599, 3599, 3600 }) {
			set("time", time);
			nextSecond();
			labels += label() + " ";
		}
		assertEquals("00:00 00:01 10:00 60:00 60:00 ", labels);
	}

	/** A 320x240 NV21 frame of Y luma, with Y 200 on odd 8x8 blocks when checkered, and the odd blocks from redX, redY on red. */
	private static byte[] frame(int luma, boolean checkered, int redX, int redY) {
		// NV21 holds a 320x240 Y plane, then a half-size plane of interleaved V and U bytes,
		// 115200 bytes in all; 128 leaves the colour neutral wherever it is not set.
		byte[] nv21 = new byte[320 * 240 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 320; x++) {
				// Blocks alternate by the parity of their 8-pixel column plus row; for example, x
				// 8, y 0 is block 1 + 0, which is odd.
				boolean odd = (x / 8 + y / 8) % 2 == 1;
				nv21[y * 320 + x] = (byte) (checkered && odd ? 200 : luma);
				if (odd && x >= redX && y >= redY) {
					// Each V,U pair covers 2x2 pixels, at row y/2 of 320 bytes and x/2 pairs in.
					// The even byte is V, and 220 there leans the block to red. Red is written
					// whether or not checkered is set, and redX 320, redY 240 leave no red at all.
					nv21[320 * 240 + y / 2 * 320 + x / 2 * 2] = (byte) 220;
				}
			}
		}
		return nv21;
	}

	/** Places the ball at rest at 160, 235: edge cells 11 to 19 across, 16 to 20 down. */
	private ShadowCamera ballAt160x235() {
		set("ballX", 160f);
		set("ballY", 235f);
		set("ballVX", 0f);
		set("ballVY", 0f);
		// game.camera is read directly, so openPreview() must have opened it before this is
		// called.
		return shadowOf(game.camera);
	}

	@Test
	public void cameraFramesMakeEdgesThatPushTheBallWhileThePhoneIsStill() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Added before launch so the activity finds an accelerometer to listen to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		launch();
		openPreview();
		ShadowCamera camera = ballAt160x235();
		assertTrue(camera.isPreviewing());
		assertEquals(90, camera.getDisplayOrientation());
		// The preview is turned 90 degrees and is 320 wide, the size frame() builds.
		assertEquals(320, game.camera.getParameters().getPreviewSize().width);
		// A flat frame for the later frames to be compared with.
		camera.invokePreviewCallback(frame(100, false, 320, 240));

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 5, 0, 9 }).setTimestamp(1).build());
		ticks(1);
		// The ball is put back after each tick, so gravity does not shift it off the cells named
		// for it.
		ballAt160x235();
		camera.invokePreviewCallback(frame(100, true, 320, 240));
		assertEquals("no edge while the phone moves", 0f, f("ballVY"), 0);

		ticks(1);
		ballAt160x235();
		// A flat frame first: coming after the checkered frame above, a second checkered one would
		// bring no new colour.
		camera.invokePreviewCallback(frame(100, false, 320, 240));
		camera.invokePreviewCallback(frame(100, true, 320, 240));
		// 22 edge cells around and above the ball, 44 cell rows above its centre in all
		assertEquals(0f, f("ballVX"), 0);
		// Each of the 44 rows is worth 4200 over the radius squared, so 44 × 4200 / 2809 ≈ 65.79,
		// positive the way gravity pulls. Pushes to the left and right cancel, leaving vx at 0.
		assertEquals(44 * 4200f / (53 * 53), f("ballVY"), 0.01);
		// The vibration lasts 3 ms per edge cell, 66 ms for 22.
		assertEquals(22 * 3, vibration());
		assertEquals(R.raw.pat, clipPlaying());
	}

	@Test
	public void anEdgeIsWhereANewColourComesIn() {
		launch();
		openPreview();
		ShadowCamera camera = shadowOf(game.camera);
		set("bDetect", true);
		camera.invokePreviewCallback(frame(100, true, 160, 120)); // the first frame has nothing to compare with
		boolean[][] edges = get("edgeData"); // the picture's lower right is the screen's lower left
		assertFalse(edges[5][30]);
		// The frame after this is compared with this flat one.
		camera.invokePreviewCallback(frame(100, false, 320, 240));
		camera.invokePreviewCallback(frame(160, false, 160, 120)); // brighter, red checks in the lower right quarter
		// Only the red quarter is marked; each of the two false cells differs from the marked one
		// in a single index.
		assertTrue(edges[5][30]);
		assertFalse(edges[5][10]);
		assertFalse(edges[25][30]);
		camera.invokePreviewCallback(frame(120, false, 320, 240));
		camera.invokePreviewCallback(frame(135, false, 160, 120)); // Y rises 15, past 127
		assertFalse(edges[5][30]);
	}

	private static boolean shows(Bitmap shot, int color, int left, int top, int right, int bottom) {
		// Scans from left, top up to but not including right, bottom, and stops at the first pixel
		// of exactly that colour.
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				if (shot.getPixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theScreenDrawsBasketBallFrontScoreAndClock() {
		launch();
		int x = (int) (f("goalX") + f("goalW") / 2), goalY = (int) f("goalY");
		set("ballX", (float) x);
		set("ballY", goalY + 60f);
		set("score", 12);
		Bitmap shot = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		// Only the game view is drawn, into a bitmap the size of the default screen.
		child(R.id.DrawLayout).draw(new Canvas(shot));
		assertEquals("back rim", Color.rgb(80, 80, 80), shot.getPixel(x, goalY + 3));
		assertEquals("ball over the back", Color.rgb(255, 140, 0), shot.getPixel(x, goalY + 25));
		assertEquals("front over the ball", Color.rgb(220, 30, 30), shot.getPixel(x, goalY + 15));
		// Score and clock are found by colour within their boxes, not by text.
		assertTrue("score", shows(shot, Color.BLUE, 40, 5, 90, 40));
		assertTrue("clock", shows(shot, Color.LTGRAY, 150, 5, 280, 40));
	}

	@Test
	public void liftingAFingerOpensTheMenu() {
		launch();
		View screen = child(R.id.DrawLayout);
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertNull(shadowOf(game).getOptionsMenu());
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		ticks(0);
		Menu menu = shadowOf(game).getOptionsMenu();
		String titles = "";
		for (int i = 0; i < menu.size(); i++) {
			titles += menu.getItem(i).getTitle() + ", ";
		}
		// The titles follow the current settings, so with the defaults they read Timed mode, Sound
		// on and Vibrate on.
		assertEquals("Reset, Change ball, Best score, Timed mode, Sound on, Vibrate on, Switch camera, ", titles);
	}

	@Test
	public void resetStartsAgainAtLevelOne() {
		launch();
		set("level", 3);
		set("time", 20);
		set("score", 40);
		set("ballX", 100f);
		choose(MENU_RESET);
		assertEquals(1, (int) get("level"));
		assertEquals(-5, (int) get("time"));
		assertEquals(0, (int) get("score"));
		// More than 160 from the centre of the 320 screen means the ball starts outside it, on the
		// left or the right.
		assertTrue("a new shot from a side", Math.abs(f("ballX") - 160) > 160);
	}

	/**
	 * Registered under the media authority only in the photo test; call gives an empty Bundle
	 * rather than null, and every other operation reports nothing found or changed.
	 */
	public static class MediaProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoBecomesTheRoundBallAndAnUnreadableOneIsIgnored() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		launch();
		// The positive button asks for a new photo; the negative, in the next test, picks one from
		// the gallery.
		answer(MENU_CHANGEBALL, AlertDialog.BUTTON_POSITIVE);
		Intent capture = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The file the capture was told to write, named by the activity's cameraFile under
		// external storage.
		File photo = new File(Environment.getExternalStorageDirectory(), (String) get("cameraFile"));
		assertTrue(photo.getName().matches("BounceBall\\d{16,}\\.jpg"));

		// 200x100, with red in the 50 columns on the left and green elsewhere, so the middle 100
		// columns, 50 to 149, are all green.
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 50; x++) {
				picture.setPixel(x, y, Color.RED);
			}
		}
		try (FileOutputStream out = new FileOutputStream(photo)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// No data comes back with the result; the ball is read from the file written above.
		shadowOf(game).receiveResult(capture, Activity.RESULT_OK, null);
		Bitmap ball = get("bitmapBall");
		// 106 is twice the radius of 53.
		assertEquals(106, ball.getWidth());
		assertEquals(106, ball.getHeight());
		// The corner lies outside the circle, so it is transparent.
		assertEquals(Color.TRANSPARENT, ball.getPixel(0, 0));
		assertEquals(Color.GREEN, ball.getPixel(53, 53));
		// Pixel 2,53 is 51 from the centre, inside the radius, so it shows the picture; green
		// there means the red columns are not in the ball.
		assertEquals("the red side is cut off", Color.GREEN, ball.getPixel(2, 53));

		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A file that does not decode leaves the ball as it was, the very same bitmap.
			out.write("not a picture".getBytes());
		}
		shadowOf(game).receiveResult(capture, Activity.RESULT_OK, null);
		assertSame(ball, get("bitmapBall"));
	}

	@Test
	public void aPickedPictureBecomesTheBallAndACancelKeepsIt() {
		launch();
		answer(MENU_CHANGEBALL, AlertDialog.BUTTON_NEGATIVE);
		Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		Bitmap before = get("bitmapBall");
		shadowOf(game).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertSame(before, get("bitmapBall"));
		shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Bitmap ball = get("bitmapBall");
		assertNotSame(before, ball);
		assertEquals(106, ball.getWidth());
	}

	@Test
	public void bestScoreShowsTheTopThree() {
		launch();
		choose(MENU_BESTSCORE);
		assertEquals("Best score", shadowOf(dialog()).getTitle());
		// A fresh table holds three zeros, and showing it saves them.
		assertEquals("1 - 0\n2 - 0\n3 - 0\n", message());
		assertEquals("0", saved("BOUNCEBALL_BESTSCORE1"));
	}

	@Test
	public void modeIsSavedAndRestartsTheGame() {
		launch();
		set("score", 9);
		// The negative button chooses free mode; changing the mode restarts the game, so the score
		// drops back to 0.
		answer(MENU_MODE, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(false, get("bMode"));
		assertEquals(0, (int) get("score"));
		assertEquals("false", saved("BOUNCEBALL_MODE"));
		assertEquals("Free mode", title(MENU_MODE));
		answer(MENU_MODE, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Timed mode", title(MENU_MODE));
		assertEquals("true", saved("BOUNCEBALL_MODE"));
	}

	@Test
	public void soundOffIsSavedAndPlaysNoClip() {
		launch();
		answer(MENU_SOUND, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Sound off", title(MENU_SOUND));
		assertEquals("false", saved("BOUNCEBALL_SOUND"));
		MediaPlayer clip = get("mpSound");
		// With sound off no player is made, so mpSound keeps the same object.
		ReflectionHelpers.callInstanceMethod(game, "shootBall");
		assertSame(clip, get("mpSound"));
		answer(MENU_SOUND, AlertDialog.BUTTON_POSITIVE);
		// With sound on again, the shot brings a new MediaPlayer.
		ReflectionHelpers.callInstanceMethod(game, "shootBall");
		assertNotSame(clip, get("mpSound"));
		assertEquals("Sound on", title(MENU_SOUND));
	}

	@Test
	public void vibrateOffIsSavedAndARimHitStaysStill() {
		launch();
		answer(MENU_VIBRATE, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Vibrate off", title(MENU_VIBRATE));
		assertEquals("false", saved("BOUNCEBALL_VIBRATE"));
		// The launch shot has not scored yet, so this rim drop scores one, with no vibration.
		dropAt(f("goalX") + 20);
		assertEquals(1, (int) get("score"));
		assertEquals(0, vibration());
		answer(MENU_VIBRATE, AlertDialog.BUTTON_POSITIVE);
		assertEquals("true", saved("BOUNCEBALL_VIBRATE"));
	}

	@Test
	public void switchingCameraSavesTheChoiceForTheNextPreview() {
		launch();
		// With no camera info registered, the game answers with this toast and opens no dialog.
		choose(MENU_CAMERA);
		assertEquals("This device has only one camera", ShadowToast.getTextOfLatestToast());

		// Two registered infos make the shadow report two cameras, so the choice dialog opens.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		answer(MENU_CAMERA, AlertDialog.BUTTON_POSITIVE);
		assertEquals("true", saved("BOUNCEBALL_FRONTCAMERA"));
		assertEquals("The camera changes when the preview opens again", ShadowToast.getTextOfLatestToast());
		openPreview();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		answer(MENU_CAMERA, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("false", saved("BOUNCEBALL_FRONTCAMERA"));
	}

	@Implements(Camera.class)
	public static class CameraInUse extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("in use");
		}
	}

	@Test
	@Config(shadows = CameraInUse.class)
	public void aCameraThatCannotOpenClosesTheGame() {
		launch();
		// Opening the preview meets the throw: no camera is kept, a toast says so and the activity
		// finishes.
		openPreview();
		assertNull(game.camera);
		assertEquals("The camera cannot be opened", ShadowToast.getTextOfLatestToast());
		assertTrue(game.isFinishing());
	}

	@Test
	public void backAsksBeforeClosing() {
		launch();
		// The call returns true because the key is taken and a dialog asks first.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Quit the game?", message());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void pauseStopsClipAndTickResumeRestartsAndDestroyEnds() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		launch();
		// The accelerometer listener is registered at launch and removed by destroy.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		MediaPlayer clip = get("mpSound");
		controller.pause();
		// Pausing releases the player, which the shadow shows as END, and clears the field.
		assertNull(get("mpSound"));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(clip).getState());
		int time = get("time");
		// Sixty ticks, three game seconds, pass with no change while paused.
		ticks(60);
		assertEquals(time, (int) get("time"));
		controller.resume();
		// After resume the tick runs again: 42 ticks make two seconds.
		ticks(42);
		assertEquals(time + 2, (int) get("time"));
		controller.pause().stop().destroy();
		// Destroy calls the banner's destroy, and the AdView here hides itself there.
		assertEquals(View.GONE, ((View) get("adView")).getVisibility());
		assertTrue("the accelerometer is let go", shadowOf(sensors).getListeners().isEmpty());
		ticks(60);
		assertEquals(time + 2, (int) get("time"));
	}

	@Test
	public void settingsComeBackAtTheNextStart() {
		launch();
		// Defaults on a first start: sound, vibration and timed mode on, and the back camera.
		assertEquals(Arrays.asList(true, true, true, false),
				Arrays.asList(get("bSound"), get("bVibrate"), get("bMode"), get("bFrontCamera")));
		game.getSharedPreferences("DALMENO_BOUNCEBALL", Context.MODE_PRIVATE).edit()
				.putString("BOUNCEBALL_SOUND", "false").putString("BOUNCEBALL_VIBRATE", "false")
				.putString("BOUNCEBALL_MODE", "false").putString("BOUNCEBALL_FRONTCAMERA", "true")
				.putString("BOUNCEBALL_BESTSCORE1", "7").putString("BOUNCEBALL_BESTSCORE2", "5")
				.putString("BOUNCEBALL_BESTSCORE3", "3").commit();
		// A second launch builds a new activity, which reads the saved strings; the best scores
		// come back as numbers.
		launch();
		assertEquals(Arrays.asList(false, false, false, true),
				Arrays.asList(get("bSound"), get("bVibrate"), get("bMode"), get("bFrontCamera")));
		assertEquals("[7, 5, 3]", Arrays.toString((int[]) get("bestScore")));
	}
}
