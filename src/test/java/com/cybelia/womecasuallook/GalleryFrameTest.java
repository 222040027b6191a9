/*
 * Tests of the gallery path. A picked photo is framed, the photo is dragged through the frame's
 * clear room, and the composition is saved, while the frame and the photo each keep their own
 * touch rules. pickPhoto goes through FirstActivity's gallery button, registers a 300x400 JPEG
 * under a content URI so ShadowMediaImages decodes it, and builds the frame screen from the intent
 * FirstActivity started. framedPhoto adds the first Done.
 */
package com.cybelia.womecasuallook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaImages.class)
public class GalleryFrameTest {
	static MyFragmentActivity pickPhoto() {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		first.findViewById(R.id.gallery).performClick();
		Intent pick = shadowOf(first).getNextStartedActivity();
		// The URI only has to match the stream registered for it just below, and the shadow
		// resolver serves that stream.
		Uri uri = Uri.parse("content://com.example.photos/photo/7");
		shadowOf(first.getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(CameraFrameTest.jpeg(300, 400)));
		shadowOf(first).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		return Robolectric.buildActivity(MyFragmentActivity.class,
				shadowOf(first).getNextStartedActivity()).setup().get();
	}

	/** The photo after the first Done: the visible frame is composed over it and laid out. */
	static MyFragmentActivity framedPhoto() {
		MyFragmentActivity activity = pickPhoto();
		activity.doneButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void photoIsFramedDraggedAndSaved() {
		MyFragmentActivity activity = framedPhoto();
		CustomImageView1 view = activity.customImageView;
		assertEquals(view, activity.frameContainer.getChildAt(0));
		// Drawing before the touches gives the view the canvas size that bounds a photo drag.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888)));
		float x = view.layer.centerX;
		float y = view.layer.centerY;
		float frameTop = view.sticker.centerY - view.sticker.bitmapHeight * 0.5f;
		// The touch lands where the frame is clear, on the photo's centre line, so it reaches the
		// photo. The move of (30, 20) then shifts the photo's centre by the same amount.
		touch(view, MotionEvent.ACTION_DOWN, x, frameTop + 10);
		touch(view, MotionEvent.ACTION_MOVE, x + 30, frameTop + 30);
		touch(view, MotionEvent.ACTION_UP, x + 30, frameTop + 30);
		assertEquals(x + 30, view.layer.centerX, 0.01);
		assertEquals(y + 20, view.layer.centerY, 0.01);

		activity.doneButton.performClick();
		assertEquals(View.VISIBLE, activity.finalFooter.getVisibility());
		activity.saveButton.performClick();
		File saved = activity.getSavedFile();
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(view.getWidth(), jpeg.getWidth());
		assertEquals(view.getHeight(), jpeg.getHeight());
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		// Until the next Done, a save writes nothing new.
		saved.setLastModified(1000);
		ShadowToast.reset();
		activity.saveButton.performClick();
		// The same file, with its time still at 1000 ms, shows the second save rewrote nothing.
		assertEquals(saved, activity.getSavedFile());
		assertEquals(1000, saved.lastModified());
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		// A save whose file can't be opened, as with storage gone, says nothing.
		ShadowToast.reset();
		// With storage pointed under a regular file, the save cannot open its file.
		ShadowEnvironment.setExternalStorageDirectory(new File(saved, "gone").toPath());
		activity.saveButton.performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void framePagesOutliveAMissingFramePackageAndARebuiltView() {
		// A PACKAGE preference naming an uninstalled package must still give page 0 the built-in
		// frame 0.
		RuntimeEnvironment.getApplication().getSharedPreferences("Fashion", 0).edit()
				.putString("PACKAGE", "com.example.removed").commit();
		MyFragmentActivity activity = pickPhoto();
		ImageFragment page = activity.pagerAdapter.fragments[0];
		ChangeFrameTest.assertFrame(0, page.imageView.upBitmap);
		// Detaching and reattaching rebuilds the page's view. The kept imageView must end up
		// inside the new view's frames container.
		activity.getSupportFragmentManager().beginTransaction().detach(page).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.getSupportFragmentManager().beginTransaction().attach(page).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertSame(page.getView().findViewById(R.id.frames), page.imageView.getParent());
	}

	@Test
	public void frameAndPhotoFollowTheirTouchRules() {
		MyFragmentActivity activity = framedPhoto();
		CustomImageView1 view = activity.customImageView;
		Sticker sticker = view.sticker;
		// left and top are the frame bitmap's top-left corner on screen, taken without scale, so
		// the offsets below are bitmap pixels.
		float left = sticker.centerX - sticker.bitmapWidth * 0.5f;
		float top = sticker.centerY - sticker.bitmapHeight * 0.5f;
		// The frame takes a touch on its body only, and only when it lies on an image.
		assertFalse(sticker.hitTest(left + 120, top + 60));
		// The point 60 below the top is a clear pixel, and 5 left of the frame lies outside the
		// bitmap, so neither is a hit.
		assertFalse(sticker.hitTest(left - 5, top + 200));
		assertFalse(new Sticker(activity, sticker.bitmap, sticker.centerX, sticker.centerY, null)
				.hitTest(left + 120, top + 200));
		assertTrue(sticker.hitTest(left + 120, top + 200));
		// After the hit at (left+120, top+200), moving to (left+130, top+215) shifts the centre by
		// (10, 15).
		sticker.moveTo(left + 130, top + 215);
		assertEquals(left + sticker.bitmapWidth * 0.5f + 10, sticker.centerX, 0.01);
		assertEquals(top + sticker.bitmapHeight * 0.5f + 15, sticker.centerY, 0.01);

		// A photo drag stops at the edges of the canvas it was last drawn on.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888)));
		StickerImage photo = view.layer;
		// A point 200 right of the photo's centre lies off the photo as last drawn, while its
		// centre is a hit.
		assertFalse(photo.hitTest(photo.centerX + 200, photo.centerY));
		assertTrue(photo.hitTest(photo.centerX, photo.centerY));
		long now = SystemClock.uptimeMillis();
		// Drags far past both edges clamp the centre to the view-sized canvas, so x becomes 0 and
		// y becomes the view's height.
		photo.dragX(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, -1000, 0, 0));
		photo.dragY(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 5000, 0));
		assertEquals(0, photo.centerX, 0);
		assertEquals(view.getHeight(), photo.centerY, 0);
	}
}
