/*
 * Builds the game from a launcher intent and fires the surface callbacks that open its preview. It
 * then lets the game run on the main looper's clock and saves the whole window as a PNG. Nothing
 * is asserted, so the run fails only if a step throws.
 */
package com.dalmeno.BounceBall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/**
 * The start, not a test: runs the game in Robolectric as the launcher would, does the device's
 * part (the preview surface created and sized), lets it play for a few seconds of its own ticks
 * and writes the screen to target/screen.png. Run it with: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		BounceBallActivity game = Robolectric.buildActivity(BounceBallActivity.class, launch).setup().get();

		View preview = ((ViewGroup) game.findViewById(R.id.preview)).getChildAt(0);
		FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) preview).getFakeSurfaceHolder();
		// Fired after setup(), once the activity has registered its callbacks on the holder.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Sized from the laid-out preview view rather than a fixed size.
		holder.emitSurfaceChanged(PixelFormat.OPAQUE, preview.getWidth(), preview.getHeight());

		// Six seconds of looper time run the game's own scheduled ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

		// The decor view covers the whole window, including the banner and preview containers, not
		// only the game view.
		View screen = game.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory and made absolute so the printed path is
		// complete.
		File png = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The screen: " + png);
	}
}
