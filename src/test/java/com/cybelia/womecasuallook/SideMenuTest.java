/*
 * Robolectric tests for the side menu of apps that MyFragmentActivity lists from the local
 * AppServer. The first test writes two PNGs into a temporary folder and serves them on port 8642.
 * It then lets FirstActivity fill its static categories list, opens MyFragmentActivity through the
 * camera button, and checks each row's image size and store link. The other tests check that
 * JsonFetcher.fetchJson gives null with no server or no network, and that parseCategories drops
 * bad answers. All of them rely on R.string.apps_url reaching that port.
 */
package com.cybelia.womecasuallook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
	/**
	 * JUnit makes a new folder for each test and deletes it afterwards, so every server start sees
	 * only the images written in that test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s), and idles the main looper each round so
	 * results posted from background loads get applied; it returns quietly on timeout, leaving the
	 * next assertion to fail.
	 */
	static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void menuShowsTheServersAppsAndOpensTheirStorePages() throws Exception {
		// The server reports each image's pixel size, so this app is 200 wide and 100 high, and
		// the next is 100 by 150.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png",
				new File(folder.getRoot(), "com.example.sunny.png"));
		ImageIO.write(new BufferedImage(100, 150, BufferedImage.TYPE_INT_RGB), "png",
				new File(folder.getRoot(), "com.example.rainy.png"));
		HttpServer server = AppServer.start(folder.getRoot(), 8642);
		try {
			FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
			// categories is static, so it is read here across activities once both served apps
			// have arrived.
			await(() -> FirstActivity.categories.size() == 2);
			first.findViewById(R.id.camera).performClick();
			// Builds the activity from the very intent the camera click started, so it gets
			// whatever extras FirstActivity put in.
			MyFragmentActivity activity = Robolectric.buildActivity(MyFragmentActivity.class,
					shadowOf(first).getNextStartedActivity()).setup().get();
			activity.slideButton.performClick();
			assertEquals(View.VISIBLE, activity.sideMenu.getVisibility());
			assertEquals(View.GONE, activity.noInternetText.getVisibility());
			await(() -> ((ListImageView) activity.listView.getChildAt(1)).getDrawable() != null);
			for (int i = 0; i < 2; i++) {
				ListImageView row = (ListImageView) activity.listView.getChildAt(i);
				Category app = FirstActivity.categories.get(i);
				assertEquals(app.getWidth(), row.getDrawable().getIntrinsicWidth());
				// Row height must follow the image's aspect ratio: a 400-wide row for the 200x100
				// app gives 400 * 100 / 200 = 200, and the delta of 1 absorbs integer truncation.
				assertEquals(row.getWidth() * app.getHeight() / app.getWidth(), row.getHeight(), 1);
				activity.listView.performItemClick(row, i, 0);
				Intent store = shadowOf(activity).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, store.getAction());
				assertTrue(store.getDataString().endsWith("?id=" + app.getPackageName()));
			}
			// With the menu open, back only hides the menu and leaves the activity running.
			activity.onBackPressed();
			assertEquals(View.INVISIBLE, activity.sideMenu.getVisibility());
			assertFalse(activity.isFinishing());
		} finally {
			// Stopping frees port 8642 so the next test can bind it again.
			server.stop(0);
		}
	}

	@Test
	public void fetchGivesNothingOfflineOrOnError() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Nothing listens on the port: the error gives null.
		assertNull(JsonFetcher.fetchJson(context, context.getString(R.string.apps_url)));
		// With no active network, fetchJson must give null even though the server below is up.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		HttpServer server = AppServer.start(folder.getRoot(), 8642);
		try {
			assertNull(JsonFetcher.fetchJson(context, context.getString(R.string.apps_url)));
			MyFragmentActivity activity = Robolectric.buildActivity(MyFragmentActivity.class)
					.setup().get();
			activity.slideButton.performClick();
			assertEquals(View.VISIBLE, activity.noInternetText.getVisibility());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void answerIsParsedIntoApps() {
		ArrayList<Category> apps = FirstActivity.parseCategories("[{\"package\":\"com.a\","
				+ "\"image\":\"http://host/a.png\",\"width\":20,\"height\":10}]");
		assertEquals(1, apps.size());
		assertEquals("com.a", apps.get(0).getPackageName());
		assertEquals("http://host/a.png", apps.get(0).getImageUrl());
		assertEquals(20, apps.get(0).getWidth());
		assertEquals(10, apps.get(0).getHeight());
		assertTrue(FirstActivity.parseCategories(null).isEmpty());
		assertTrue(FirstActivity.parseCategories("<html>").isEmpty());
		// An entry without image, width and height yields no app at all, not one with missing
		// fields.
		assertTrue(FirstActivity.parseCategories("[{\"package\":\"com.a\"}]").isEmpty());
	}
}
