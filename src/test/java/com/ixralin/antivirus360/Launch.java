/*
 * Starts whatever activity the manifest marks as launcher, prints its title and the text of each
 * visible text view, and renders the window's decor view to a 480×800 PNG in native graphics mode.
 */
package com.ixralin.antivirus360;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher does, prints the texts on its first screen and writes a picture of
 * it to target/launch.png. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Loads the class named in the launcher intent, so the run follows the manifest rather
		// than a fixed activity.
		Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Started " + cls.getSimpleName() + ", title: " + activity.getTitle());
		printTexts(root);

		// A view drawn offscreen has no size until it is measured and laid out, so both steps must
		// come before draw. EXACTLY fixes the size at 480 by 800 pixels, matching the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream does not create directories, so the target directory must already
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/launch.png");
	}

	static void printTexts(View view) {
		// Checks only the view's own visibility flag; the recursion below still visits every child
		// of a group.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
