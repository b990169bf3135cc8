/*
 * Builds the launcher's main screen, lets it load from the local backend, and prints every visible
 * non-empty text in view-tree order. Only when Robolectric's graphics mode is NATIVE does it also
 * draw the screen into a bitmap and save it as a PNG.
 */
package com.evvaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): runs the launcher under Robolectric with the backend replacement, prints what the main
 * screen shows and, where native graphics run, saves a picture of it to target/start/main.png.
 * Not a test of its own: it runs only when asked for (./start).
 */
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Built directly rather than through start(), so this screen is not in the list closed
		// after the test.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View root = activity.getWindow().getDecorView();
		waitFor(() -> root.findViewById(R.id.refresh_lv) != null && ((ViewGroup) root.findViewById(R.id.refresh_lv)).isShown());
		// About 50 rounds of idling plus 20 ms sleeps give the later page loads time to arrive
		// before the screen is printed.
		for (int i = 0; i < 50; i++) {
			// A condition that is always true makes waitFor simply run the main looper once.
			waitFor(() -> true);
			Thread.sleep(20);
		}
		print(root);
		// Only native graphics draw real pixels, so the picture is skipped in any other mode.
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/start/main.png");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("picture: " + file.getAbsolutePath());
		}
	}

	private static void print(View view) {
		// Views not shown, or clipped entirely off screen, are skipped along with their children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
