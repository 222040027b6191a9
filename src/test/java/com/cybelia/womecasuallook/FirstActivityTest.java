/*
 * Checks FirstActivity's two ways in. The camera button writes "Camera" under CHOICE in the
 * "Fashion" preferences and starts MyFragmentActivity, and a gallery pick that comes back
 * cancelled starts no further activity.
 */
package com.cybelia.womecasuallook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
	@Test
	public void cameraButtonStartsTheFrameScreenInCameraMode() {
		FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
		activity.findViewById(R.id.camera).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyFragmentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Camera", activity.getSharedPreferences("Fashion", Context.MODE_PRIVATE)
				.getString("CHOICE", null));
	}

	@Test
	public void cancelledGalleryPickStartsNothing() {
		FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
		activity.findViewById(R.id.gallery).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The null data intent is safe here only because the result code is checked first, so a
		// cancelled pick never reaches data.getData().
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
