/*
 * Tests of the final screen after the second Done: sharing to an installed or a missing app,
 * ShareHelper's chooser over every app that takes images, and leaving through Back or the back
 * icons. finalScreen reaches that screen from a framed gallery photo. packages returns the shadow
 * package manager, which installs apps or registers share targets.
 */
package com.cybelia.womecasuallook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaImages.class)
public class ShareExitTest {
	static MyFragmentActivity finalScreen() {
		MyFragmentActivity activity = GalleryFrameTest.framedPhoto();
		activity.doneButton.performClick();
		return activity;
	}

	static ShadowPackageManager packages() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	@Test
	public void shareButtonsSendTheSavedPhotoToAnInstalledApp() {
		// Only com.whatsapp is installed, so the WhatsApp button can share and the Facebook button
		// cannot.
		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		packages().installPackage(whatsapp);
		MyFragmentActivity activity = finalScreen();
		// The file must already exist when the chooser starts, because sharing saves the
		// composition first.
		activity.whatsappButton.performClick();
		File saved = activity.getSavedFile();
		assertTrue(saved.exists());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND aimed at the app's package. It carries the saved file's
		// file URI as the stream and a text that contains appUrl.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.appUrl));

		activity.facebookButton.performClick();
		// With the package absent, no activity starts and a toast says so.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("App not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOffersEveryAppThatTakesImages() {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		ShareHelper helper = new ShareHelper(context);
		File file = new File(context.getCacheDir(), "photo.jpg");
		// When no app resolves an image send, shareImage starts nothing, and the file need not
		// exist.
		helper.shareImage("link", file);
		assertNull(shadowOf(context).getNextStartedActivity());

		for (String name : new String[] { "com.first", "com.second" }) {
			ResolveInfo app = new ResolveInfo();
			app.activityInfo = new ActivityInfo();
			app.activityInfo.packageName = name;
			app.activityInfo.name = name + ".Share";
			packages().addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);
		}
		helper.shareImage("link", file);
		Intent chooser = shadowOf(context).getNextStartedActivity();
		Intent base = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The first app becomes the chooser's base intent and each later app an initial intent
		// with the same stream, so every target appears once.
		assertEquals("com.first", base.getPackage());
		Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(1, others.length);
		assertEquals("com.second", ((Intent) others[0]).getPackage());
		assertEquals(Uri.fromFile(file), ((Intent) others[0]).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backAndBackIconsLeaveTheScreen() {
		MyFragmentActivity activity = finalScreen();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Each icon gets a freshly built screen without a photo, because each click finishes its
		// own screen.
		for (int id : new int[] { R.id.back_icon, R.id.back_icon1 }) {
			MyFragmentActivity screen = Robolectric.buildActivity(MyFragmentActivity.class)
					.setup().get();
			screen.findViewById(id).performClick();
			assertTrue(screen.isFinishing());
		}
	}
}
