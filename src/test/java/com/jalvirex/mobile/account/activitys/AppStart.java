/*
 * Starts the app the way a user does, under Robolectric, and checks that MyApplication is the
 * Application in use. It then lays the launcher window out at a fixed 480x800, draws it into a
 * bitmap and saves that as a PNG. Finally it prints the URL the web view last loaded, next to the
 * file path. The only assertion is on the application type.
 */
package com.jalvirex.mobile.account.activitys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the app as its user does (MyApplication, then the launcher
 * HomeActivity) under Robolectric and writes a screenshot of its screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void startLauncher() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

		View screen = home.getWindow().getDecorView();
		// EXACTLY specs force the size; without measure and layout the decor view stays 0x0 and
		// draws nothing.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, and FileOutputStream fails if target does
		// not exist there.
		File png = new File("target/home.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("HomeActivity shows " + shadowOf(home.getAppView()).getLastLoadedUrl()
				+ "; screenshot: " + png);
	}
}
