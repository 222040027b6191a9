/*
 * Robolectric tests of the camera path of MyFragmentActivity: capture and saving, a capture that
 * arrives while the pager moves, the buttons for zero, one or two cameras, and Preview's size
 * choice. openCamera registers shadow cameras, opens the frame screen through FirstActivity's
 * camera button and builds it from the started intent. jpeg makes a real JPEG of a flat colour,
 * which is handed to the picture callback by hand.
 */
package com.cybelia.womecasuallook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraFrameTest {
	/**
	 * Ids run from 0 with facing equal to the id, so with two cameras, id 0 faces back and id 1
	 * faces front under Camera.CameraInfo's constants.
	 */
	static MyFragmentActivity openCamera(int cameras) {
		for (int id = 0; id < cameras; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		// Going through FirstActivity stores CHOICE as "Camera" in the preferences, which building
		// MyFragmentActivity alone would not do.
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		first.findViewById(R.id.camera).performClick();
		Intent frames = shadowOf(first).getNextStartedActivity();
		return Robolectric.buildActivity(MyFragmentActivity.class, frames).setup().get();
	}

	static byte[] jpeg(int width, int height) {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.CYAN);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The byte length of this quality-90 JPEG is what the raw-copy check compares against.
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void captureIsFramedAndSavedWithItsRawCopy() {
		MyFragmentActivity activity = openCamera(1);
		assertEquals(View.GONE, activity.frontCamButton.getVisibility());
		activity.captureButton.performClick();
		// The shadow camera hands an empty picture at once: the test is the device.
		byte[] picture = jpeg(320, 240);
		activity.jpegPictureCallback.onPictureTaken(picture, MyFragmentActivity.camera);
		// Idling lets work posted to the main looper by the callback run before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		CustomImageView1 view = activity.customImageView;
		assertSame(view, activity.frameContainer.getChildAt(0));
		assertSame(activity.pagerAdapter.fragments[0].imageView, view.partnerView);
		assertEquals(View.GONE, activity.captureButton.getVisibility());
		assertEquals(View.VISIBLE, activity.doneButton.getVisibility());
		// The last file in name order under camtest must be exactly as long as the JPEG handed in,
		// which shows the raw capture is stored unchanged next to the framed one.
		File[] raw = new File(Environment.getExternalStorageDirectory(), "camtest").listFiles();
		Arrays.sort(raw);
		assertEquals(picture.length, raw[raw.length - 1].length());

		activity.doneButton.performClick();
		assertEquals(View.VISIBLE, activity.finalHeader.getVisibility());
		activity.saveButton.performClick();
		Bitmap saved = BitmapFactory.decodeFile(activity.getSavedFile().getPath());
		// The saved image keeps the composed view's width.
		assertEquals(view.getWidth(), saved.getWidth());
	}

	@Test
	public void captureTakesTheVisiblePageAndLeavesThePagesWhole() {
		MyFragmentActivity activity = openCamera(1);
		// The picture comes later, as on a device: the pages stay up meanwhile.
		Camera.PictureCallback picture = activity.jpegPictureCallback;
		// With the field null, the capture click gets no picture. The saved callback is called by
		// hand only after the pager has moved.
		activity.jpegPictureCallback = null;
		activity.captureButton.performClick();
		CustomImageView1 page = activity.pagerAdapter.fragments[0].imageView;
		// Drawing the first page twice and touching its layer exercise it while the capture is
		// still pending.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		page.draw(canvas);
		page.draw(canvas);
		GalleryFrameTest.touch(page, MotionEvent.ACTION_DOWN, page.layer.centerX, page.layer.centerY);

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Moving to page 5 and back to 4, idling after each, leaves page 4 visible when the
		// picture arrives. The composed view must then partner page 4 and share its upBitmap, not
		// page 0's.
		pager.setCurrentItem(5);
		shadowOf(Looper.getMainLooper()).idle();
		pager.setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		picture.onPictureTaken(jpeg(320, 240), MyFragmentActivity.camera);
		shadowOf(Looper.getMainLooper()).idle();
		CustomImageView1 view = activity.customImageView;
		assertSame(activity.pagerAdapter.fragments[4].imageView, view.partnerView);
		assertSame(view.partnerView.upBitmap, view.upBitmap);
		// Two draws must leave the save count unchanged, so each draw balances its own saves and
		// restores.
		int saves = canvas.getSaveCount();
		view.draw(canvas);
		view.draw(canvas);
		assertEquals(saves, canvas.getSaveCount());
	}

	@Test
	public void cameraButtonsFollowTheCamerasThereAre() {
		// With no camera, the capture and switch buttons are hidden and Done shows at once.
		MyFragmentActivity none = openCamera(0);
		assertEquals(View.GONE, none.captureButton.getVisibility());
		assertEquals(View.GONE, none.frontCamButton.getVisibility());
		assertEquals(View.VISIBLE, none.doneButton.getVisibility());

		// With two cameras, the switch toggles cameraId between 0 and 1 and opens a different
		// Camera object each time.
		MyFragmentActivity activity = openCamera(2);
		assertEquals(View.VISIBLE, activity.frontCamButton.getVisibility());
		Camera back = MyFragmentActivity.camera;
		activity.frontCamButton.performClick();
		assertEquals(1, activity.cameraId);
		assertNotNull(MyFragmentActivity.camera);
		assertNotSame(back, MyFragmentActivity.camera);
		activity.frontCamButton.performClick();
		assertEquals(0, activity.cameraId);
	}

	@Test
	public void previewSizeIsChosenForTheTurnedScreen() {
		// The sizes are listed out of size order, so each result must come from the rules and not
		// from position. 100x100 is a screen that no size fits.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Camera camera = Camera.open(0);
		Camera.Size large = camera.new Size(1600, 960);
		Camera.Size fits = camera.new Size(800, 480);
		Camera.Size square = camera.new Size(640, 480);
		Camera.Size small = camera.new Size(320, 240);
		Preview preview = new Preview(RuntimeEnvironment.getApplication(),
				new SurfaceView(RuntimeEnvironment.getApplication()), camera);
		java.util.List<Camera.Size> sizes = Arrays.asList(small, large, square, fits);
		assertSame(large, preview.getOptimalPreviewSize(sizes, 480, 800));
		assertSame(fits, preview.findOrderedPreviewSize(sizes, 480, 800));
		assertSame(small, preview.findOrderedPreviewSize(sizes, 100, 100));
	}
}
