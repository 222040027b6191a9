/*
 * Tests of picking a frame in ChangeFrameActivity's grid and applying it in MyFragmentActivity.
 * The pick travels back as an activity result whose "currentFrame" extra holds the index. It is
 * applied to the composed view, or, before a capture, by moving the pager while keeping place,
 * scale and rotation. A cancelled result must change nothing. assertFrame tells frames apart by
 * one body pixel, and applyPick drives the round trip without building the grid.
 */
package com.cybelia.womecasuallook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaImages.class)
public class ChangeFrameTest {
	/** Frames differ by the colour of their body. */
	static void assertFrame(int frame, Bitmap bitmap) {
		// A bare Activity supplies Resources, and a constructed but never started
		// MyFragmentActivity supplies the frameResources table. The pixel at (120, 300) requires
		// both bitmaps to be at least 121 by 301.
		Bitmap expected = BitmapFactory.decodeResource(
				Robolectric.buildActivity(Activity.class).get().getResources(),
				new MyFragmentActivity().frameResources[frame]);
		assertEquals(expected.getPixel(120, 300), bitmap.getPixel(120, 300));
	}

	static void applyPick(MyFragmentActivity activity, int frame, int result) {
		ShadowActivity shadow = shadowOf(activity);
		activity.changeFrameButton.performClick();
		Intent grid = shadow.getNextStartedActivity();
		// The result goes back without building the grid, so only the index in the extra matters.
		// Idling lets any posted work finish before the checks.
		shadow.receiveResult(grid, result, new Intent().putExtra("currentFrame", frame));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickedFrameIsComposedOverThePhoto() {
		MyFragmentActivity activity = GalleryFrameTest.pickPhoto();
		activity.changeFrameButton.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		// The grid opens with the current frame under "frame", which is 0 for a fresh photo.
		assertEquals(0, open.getIntExtra("frame", -1));
		ChangeFrameActivity grid = Robolectric.buildActivity(ChangeFrameActivity.class, open)
				.setup().get();
		GridView cells = grid.gridView;
		// Only the cell of that index shows its tick.
		assertEquals(View.VISIBLE, cells.getChildAt(0).findViewById(R.id.tick).getVisibility());
		assertEquals(View.GONE, cells.getChildAt(1).findViewById(R.id.tick).getVisibility());
		// Clicking cell 3 sets an OK result. Fed back to the frame screen, it selects frame 3 and
		// rebuilds the composed view over it.
		cells.performItemClick(cells.getChildAt(3), 3, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
		shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
		assertEquals(3, activity.selectedFrame);
		assertSame(activity.customImageView, activity.frameContainer.getChildAt(0));
		assertFrame(3, activity.customImageView.sticker.bitmap);
	}

	@Test
	public void pickIsAppliedAsTheScreenStands() {
		// Gallery, after Done: the frame changes where it stands.
		MyFragmentActivity gallery = GalleryFrameTest.framedPhoto();
		Sticker before = gallery.customImageView.sticker;
		before.centerX = 150;
		before.scale = 2;
		applyPick(gallery, 5, Activity.RESULT_OK);
		Sticker after = gallery.customImageView.sticker;
		assertFrame(5, after.bitmap);
		assertEquals(150, after.centerX, 0);
		assertEquals(before.centerY, after.centerY, 0);
		assertEquals(2, after.scale, 0);
		// Backing out of the grid changes nothing.
		applyPick(gallery, 9, Activity.RESULT_CANCELED);
		assertSame(after, gallery.customImageView.sticker);

		// Camera, before a capture: the pager moves to the frame, which keeps the place.
		MyFragmentActivity camera = CameraFrameTest.openCamera(1);
		// Before a capture the frame lives in each page's layer. Place, scale and rotation set on
		// page 0 must reach page 4's layer after the pick.
		StickerImage layer = camera.pagerAdapter.fragments[0].imageView.layer;
		layer.centerX = 77;
		layer.setScale(1.5f);
		layer.setRotation(10);
		applyPick(camera, 4, Activity.RESULT_OK);
		assertEquals(4, ((ViewPager) camera.findViewById(R.id.pager)).getCurrentItem());
		StickerImage moved = camera.pagerAdapter.fragments[4].imageView.layer;
		assertEquals(77, moved.centerX, 0);
		assertEquals(layer.centerY, moved.centerY, 0);
		assertEquals(1.5f, moved.scale, 0);
		assertEquals(10, moved.getRotation(), 0);

		// Camera, after a capture: the composed view's frame changes.
		camera.captureButton.performClick();
		// After a capture the pick goes to customImageView and no longer to the pager.
		camera.jpegPictureCallback.onPictureTaken(CameraFrameTest.jpeg(320, 240),
				MyFragmentActivity.camera);
		applyPick(camera, 7, Activity.RESULT_OK);
		assertFrame(7, camera.customImageView.sticker.bitmap);
	}
}
