/*
 * Starts the app's launcher activity under Robolectric with native graphics, lists the buttons in
 * its window and saves a picture of it. startLauncher asks the package manager for the package's
 * MAIN and LAUNCHER activity rather than naming a class, so it follows whatever the manifest
 * declares. buttons walks the view tree, and screenshot draws the decor view into a bitmap. The
 * test fails only when no button is found.
 */
package com.misatra.tarot;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way Robolectric runs it: the activity the manifest names as launcher, laid
 * out on a phone-sized screen. Prints the menu's button titles and writes
 * target/screens/main-menu.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** Starts the launcher activity and returns it once its layout has run. */
	static android.app.Activity startLauncher() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
		// Uses the first match; if the manifest declares no launcher, the empty list throws here.
		Class<?> launcher = Class.forName(found.get(0).activityInfo.name);
		ActivityController<?> controller = Robolectric.buildActivity(
				launcher.asSubclass(android.app.Activity.class)).setup().visible();
		// Runs work posted to the main thread so that layout has finished before the activity is
		// returned.
		ShadowLooper.idleMainLooper();
		return (android.app.Activity) controller.get();
	}

	static void buttons(View view, List<Button> out) {
		// Depth first; a Button is kept and its children are not searched.
		if (view instanceof Button)
			out.add((Button) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				buttons(((ViewGroup) view).getChildAt(i), out);
	}

	static void screenshot(android.app.Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size; with a width or height of 0, createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, so the folder lands under the working directory the tests run in.
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void start() throws Exception {
		android.app.Activity menu = startLauncher();
		List<Button> found = new ArrayList<Button>();
		buttons(menu.getWindow().getDecorView(), found);
		for (Button b : found)
			System.out.println("Menu button: " + b.getText());
		screenshot(menu, "main-menu.png");
		assertFalse("the menu shows no button", found.isEmpty());
	}
}
