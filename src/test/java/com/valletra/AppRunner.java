package com.valletra;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import valletra.MainActivity;
import valletra.ValleTra;

/**
 * Starts the app on Robolectric, shows each tab in turn and writes a screenshot of each to
 * target/screens. Kept out of the test run: mvn -q test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void run() throws Exception {
		MainActivity main = AppHost.start().get();
		File dir = new File("screens");
		dir.mkdirs();
		for (int i = 0; i < ValleTra.ContentActivityname.length; i++) {
			main.getMainHandler().sendEmptyMessage(i);
			// Lets the pager's scroll to the page finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			View decor = main.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new android.graphics.Canvas(bitmap));
			File png = new File(dir, i + "-" + ValleTra.ContentActivityname[i] + ".png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + png.getAbsolutePath());
		}
	}
}
