/*
 * Needs a writable target folder and the image folder stubs/appserver/apps, both relative to the
 * working directory.
 */
package com.cybelia.womecasuallook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import appserver.AppServer;

/**
 * The app's start under Robolectric, not a test: it starts the stand-in server of other apps, then
 * the manifest's launcher activity as Android does, and writes its first screen to
 * target/first-screen.png. Native graphics draw it, on Linux x86_64 only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		HttpServer server = AppServer.start(new File("stubs/appserver/apps"), 8642);
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(context.getPackageName());
			// Asks the package manager for the launcher activity instead of naming a class, so a
			// change of launcher in the manifest is followed here.
			String name = context.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
			Activity activity = Robolectric.buildActivity(
					Class.forName(name).asSubclass(Activity.class), launch).setup().get();
			// Runs the work already posted to the main thread before the screen is drawn; it does
			// not wait for loads still running elsewhere.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			View screen = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size; Android's createBitmap throws if
			// either side is zero.
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
					Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			// FileOutputStream throws if the target folder does not exist.
			FileOutputStream out = new FileOutputStream("target/first-screen.png");
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} finally {
			server.stop(0);
		}
	}
}
