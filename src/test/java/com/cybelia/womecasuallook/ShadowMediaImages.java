/*
 * Replaces MediaStore.Images.Media.getBitmap in tests that name it in @Config, decoding whatever
 * stream the shadow content resolver has registered for the URI.
 */
package com.cybelia.womecasuallook;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * MediaStore's image loading as the device does it: Robolectric's own getBitmap answers a blank
 * 100x100 bitmap whatever the content, so a test's photo would never reach the app.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {
	@Implementation
	protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
		// A stream that holds no image decodes to null, and that null is returned as the bitmap.
		return BitmapFactory.decodeStream(resolver.openInputStream(uri));
	}
}
