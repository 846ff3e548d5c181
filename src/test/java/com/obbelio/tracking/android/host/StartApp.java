/*
 * Runs as a single Robolectric test with native graphics, so the screen can be drawn into a
 * bitmap. start() points HTTP at a local port and lets settle() follow the splash screen into
 * whatever screens it opens. It then taps each named view in turn, taking the first shown view
 * with that id, and settles again after every tap. The newest activity settle() built is the one
 * whose texts are printed and whose screen is written.
 */
package com.obbelio.tracking.android.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelio.tracking.android.activity.splash.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part: starts the launcher activity under Robolectric, follows the screens it
 * opens, taps the views named in -Dtap (comma separated id names), then prints the visible texts
 * and writes the screen to target/screen.png. -Dbackend.port points the app at the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ImageContent.install();
		// A plain HTTP proxy on the local host sends every request the app makes to the given
		// port, or 8089 if none is given, without changing its URLs.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", System.getProperty("backend.port", "8089"));
		Activity activity = settle(Robolectric.buildActivity(SplashActivity.class).setup().get());
		for (String name : System.getProperty("tap", "").split(",")) {
			// An empty -Dtap splits into one empty name, which is skipped here, as are the names
			// between doubled commas.
			if (name.isEmpty()) continue;
			int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
			find(activity.getWindow().getDecorView(), id).performClick();
			activity = settle(activity);
		}
		System.out.println("== " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The latest dialog created is printed only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			printTexts(dialog.getWindow().getDecorView());
		}
		// The bitmap takes the decor view's laid-out size. Quality 100 has no effect on PNG, which
		// is lossless.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Lets the screen's threads and messages run, and opens each screen it starts. */
	private Activity settle(Activity activity) throws Exception {
		// Each screen followed resets the 4-second deadline, so a chain of screens gets 4 quiet
		// seconds after the last one opens.
		long end = System.currentTimeMillis() + 4000;
		while (System.currentTimeMillis() < end) {
			shadowOf(activity.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Only intents that name a component are built as the next activity; others are just
			// printed.
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, next).setup().get();
				end = System.currentTimeMillis() + 4000;
			} else if (next != null) {
				System.out.println("== opens " + next);
			}
			// Gives background threads time to post their replies before the next idle.
			Thread.sleep(100);
		}
		return activity;
	}

	private static View find(View view, int id) {
		// Depth-first, and the first shown match wins, so a hidden view with the same id is passed
		// over.
		if (view.getId() == id && view.isShown()) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void printTexts(View view) {
		// Hidden views are skipped with all their children. A TextView with text is printed and
		// not searched further.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
