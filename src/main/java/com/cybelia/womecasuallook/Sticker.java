/*
 * Hit testing and dragging for one overlay bitmap. hitTest maps a screen point back to bitmap
 * pixels and, on a hit, records that point. moveTo then shifts the centre by each step of the
 * finger, so it depends on a prior hit having set lastTouchX and lastTouchY.
 */
package com.cybelia.womecasuallook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A bitmap laid over a StickerImage, centred on (centerX, centerY) and scaled by scale. Only its
 * opaque pixels take a touch, so a touch on the clear room of a frame reaches the image under it.
 * A sticker that lies on no image takes no touch.
 */
public final class Sticker {
	Bitmap bitmap;
	int bitmapWidth, bitmapHeight;
	float centerX, centerY;
	float scale = 1;
	float lastTouchX, lastTouchY;
	float angle, lastAngle;
	boolean touched, surfaceApplied;
	StickerImage image;

	public Sticker(Context context, Bitmap bitmap, float x, float y,
			StickerImage image) {
		this.bitmap = bitmap;
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		centerX = x;
		centerY = y;
		this.image = image;
	}

	/**
	 * A hit stores the touch as the starting point for moveTo.
	 */
	public boolean hitTest(float x, float y) {
		// This undoes the centring and the scale. With centre x 200, scale 2 and a bitmap 100
		// wide, x 260 gives px = 60/2 + 50 = 80. Rotation is not applied here.
		int px = (int) ((x - centerX) / scale + bitmapWidth * 0.5f);
		int py = (int) ((y - centerY) / scale + bitmapHeight * 0.5f);
		touched = image != null && px >= 0 && py >= 0 && px < bitmapWidth
				&& py < bitmapHeight && Color.alpha(bitmap.getPixel(px, py)) != 0;
		if (touched) {
			lastTouchX = x;
			lastTouchY = y;
		}
		return touched;
	}

	/**
	 * The centre moves by the finger's change since the last touch.
	 */
	public void moveTo(float x, float y) {
		centerX += x - lastTouchX;
		centerY += y - lastTouchY;
		lastTouchX = x;
		lastTouchY = y;
	}
}
