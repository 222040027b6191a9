/*
 * Models one draggable, rotatable and scalable bitmap drawn onto a canvas, and composites a second
 * sticker and an owner view's layer on top of it. draw rotates and scales the image about its
 * centre and may outline it with a dashed border and corner boxes. Then, depending on the selected
 * frame and the "clickValue" and "CHOICE" preferences, it draws stickerView's sticker, or it maps
 * ownerView's layer into this image's coordinates once and afterwards redraws the mapped copy.
 * hitTest must succeed before dragX and dragY, because it stores the touch point they measure
 * movement from. draw records the canvas size that the drag methods clamp against.
 */
package com.cybelia.womecasuallook;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

public final class StickerImage {
	Context context;
	private float rotation = 0;
	private float deltaX = 0;
	private float deltaY = 0;
	/**
	 * Centre of the image in canvas coordinates. Rotation, scaling, hit testing and drawing all
	 * work about this point.
	 */
	float centerY, centerX;
	float scale = 1;
	float scaleY = 1;
	int bitmapWidth;
	int bitmapHeight;
	/**
	 * Last touch position. hitTest sets it and each drag call advances it, and the drag deltas are
	 * measured from it.
	 */
	float lastTouchX = 0, lastTouchY = 0;
	/**
	 * Canvas size from the most recent draw. The drag methods clamp the centre to 0..these values,
	 * so before the first draw both are 0 and any drag pins the centre to 0.
	 */
	float canvasWidth, canvasHeight;
	Canvas canvas;
	float screenWidth;
	float screenHeight;
	Paint paint = new Paint();
	boolean showBorder = true;
	Bitmap bitmap, boxBitmap;
	boolean active = true;
	float boxWidth;
	float boxHeight;
	SharedPreferences prefs;
	public Bitmap scaledBitmap;
	CustomImageView1 ownerView, stickerView;
	/**
	 * Set once ownerView's layer has been rescaled into this image's space. From then on, draw
	 * reuses scaledBitmap instead of rescaling.
	 */
	private boolean surfaceApplied;
	/**
	 * Top-left of the sticker's unscaled bitmap, recomputed on every draw from the sticker's
	 * centre.
	 */
	int cropLeft, cropTop;
	private float startX, startY;

	public StickerImage(Bitmap bitmap, Context context, CustomImageView1 stickerView) {
		prefs = context.getSharedPreferences("Fashion", Context.MODE_PRIVATE);
		boxBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.box);
		boxWidth = boxBitmap.getWidth();
		boxHeight = boxBitmap.getHeight();
		// The context must be a MyFragmentActivity, for both the display size here and
		// getSelectedFrame.
		screenWidth = ((MyFragmentActivity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		screenHeight = ((MyFragmentActivity) context).getWindowManager()
				.getDefaultDisplay().getHeight();
		// A null bitmap leaves the centre, size and stickerView unset, so draw and hitTest need
		// this to be constructed with a bitmap.
		if (bitmap != null) {
			this.bitmap = bitmap;
			centerX = bitmap.getWidth() * 0.5f;
			centerY = bitmap.getHeight() * 0.5f;
			// With no frame selected (-1) and clickValue false, the image starts at the screen's
			// centre instead of its own. For example, a 1080 by 1920 display puts the centre at
			// 540, 960.
			if (((MyFragmentActivity) context).getSelectedFrame() == -1
					&& !prefs.getBoolean("clickValue", false)) {
				centerX = screenWidth * 0.5f;
				centerY = screenHeight * 0.5f;
			}
			bitmapWidth = bitmap.getWidth();
			this.stickerView = stickerView;
			bitmapHeight = bitmap.getHeight();
		}
		this.context = context;
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint.setColor(Color.TRANSPARENT);
	}

	/**
	 * Wraps the bitmap in a Canvas so that drawing goes into the bitmap itself. If that throws,
	 * for example because the bitmap is immutable, the error is printed and the previous canvas,
	 * possibly null, is returned.
	 */
	Canvas createCanvas() {
		Log.d("error`", "image: " + bitmap);
		try {
			canvas = new Canvas(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Runtime.getRuntime().gc();
		return canvas;
	}

	void draw(Canvas canvas) {
		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		// save and restore bracket this image's rotate and scale so they do not carry into the
		// sticker drawing below.
		canvas.save();
		canvas.rotate(rotation, centerX, centerY);
		canvas.scale(scale, scale, centerX, centerY);
		// This top-left centres the unscaled bitmap on centerX, centerY, and the canvas transform
		// then scales and rotates it about that same point.
		float x = centerX - bitmap.getWidth() * 0.5f;
		float y = centerY - bitmap.getHeight() * 0.5f;
		// The border appears only outside camera mode, when the stored choice is "Camera" and
		// clickValue is false.
		if (!MyFragmentActivity.cameraMode
				&& prefs.getString("CHOICE", "Gallery").equals("Camera")
				&& !prefs.getBoolean("clickValue", false)) {
			drawBorderFrame(canvas, x, y, bitmap);
		}
		canvas.drawBitmap(bitmap, x, y, null);
		Log.i("touch", "image ondraw centerx " + centerX + " centerY" + centerY);
		canvas.restore();
		// Compositing happens only when a frame is selected or clickValue is set. It is skipped
		// when the choice is "Camera" while clickValue is false.
		if (stickerView.sticker != null && (((MyFragmentActivity) context)
				.getSelectedFrame() != -1
				|| prefs.getBoolean("clickValue", false))) {
			if (!(prefs.getString("CHOICE", "null").equals("Camera") && !prefs
					.getBoolean("clickValue", false))) {
				Log.d("image", "if frame==-1");
				cropLeft = (int) (stickerView.sticker.centerX - (stickerView.sticker.bitmapWidth * 0.5f));
				cropTop = (int) (stickerView.sticker.centerY - (stickerView.sticker.bitmapHeight * 0.5f));
				canvas.save();
				// Only the sticker's scale is applied, about its own centre; its rotation is not
				// used here.
				canvas.scale(stickerView.sticker.scale,
						stickerView.sticker.scale, stickerView.sticker.centerX,
						stickerView.sticker.centerY);
				Log.d("Sticker", "after......centerX:"
						+ stickerView.sticker.centerX + "      centerY: "
						+ stickerView.sticker.centerY);
				// With clickValue false, the sticker itself is drawn, with a border unless its own
				// surfaceApplied is set. With clickValue true, ownerView's layer is drawn instead.
				if (!prefs.getBoolean("clickValue", false)) {
					Log.d("image", "Ix1: " + startX + "  Iy1:" + startY);
					if (!MyFragmentActivity.cameraMode) {
						Log.d("irritaed", "sticker:"
								+ stickerView.sticker.surfaceApplied);
						if (!stickerView.sticker.surfaceApplied)
							drawBorderFrame(canvas, cropLeft, cropTop,
									stickerView.sticker.bitmap);
					}
					canvas.drawBitmap(stickerView.sticker.bitmap, cropLeft,
							cropTop, null);
				} 
				else {
					Log.d("image", "Ix: " + startX + "  Iy:" + startY);
					// The first pass converts the layer into this image's space and overwrites the
					// layer's bitmap, centre and scale with the converted values. It then sets
					// surfaceApplied, so the conversion runs only once. Later passes take the else
					// branch and draw scaledBitmap with the layer's current rotation and scale.
					if (!surfaceApplied) {
						if (ownerView != null) {
							// map the owner's layer from surface size to this image's size
							DisplayMetrics metrics = new DisplayMetrics();
							((MyFragmentActivity) context).getWindowManager()
									.getDefaultDisplay().getMetrics(metrics);
							// When Wsurface or Hsurface was never stored, the display size is used
							// in its place.
							int surfaceWidth = prefs
									.getInt("Wsurface",
											metrics.widthPixels);
							int surfaceHeight = prefs.getInt("Hsurface",
									metrics.heightPixels);
							// widthRatio and heightRatio are the surface size divided by this
							// image's displayed size. Dividing the layer's size and centre by them
							// converts surface coordinates to image coordinates. With a 1080-wide
							// surface and a 540-wide bitmap at scale 1, widthRatio is 2, so a
							// 300-wide layer becomes 150 and a centre at 600 becomes 300.
							float widthRatio = surfaceWidth
									/ (bitmap.getWidth() * scale);
							float heightRatio = surfaceHeight
									/ (bitmap.getHeight() * scale);
							Log.d("scale",
									"sf1: "
											+ (bitmap.getWidth() * scale)
											/ surfaceWidth + "    sf2: "
											+ (bitmap.getHeight() * scale)
											/ surfaceHeight);
							// For example, a 200-high layer at scale 1.5 with a heightRatio of 2
							// becomes 150 pixels high.
							int hscaled = (int) ((ownerView.layer.bitmap
									.getHeight() * ownerView.layer.scale) / heightRatio);
							int wscaled = (int) ((ownerView.layer.bitmap
									.getWidth() * ownerView.layer.scale) / widthRatio);
							Log.d("bit", "surfaceWidth: " + surfaceWidth
									+ "   surfaceHeight: " + surfaceHeight
									+ "   w:" + wscaled + "   widthRatio:" + widthRatio
									+ "    heightRatio:" + heightRatio
									+ "  imagewidth:" + bitmap.getWidth());
							float cenX = ownerView.layer.centerX / widthRatio;
							float cenY = ownerView.layer.centerY / heightRatio;
							Log.d("bit", "cenX:" + cenX + "    centerY: "
									+ cenY);
							scaledBitmap = Bitmap.createScaledBitmap(
									ownerView.layer.bitmap, wscaled, hscaled,
									true);
							canvas.save();
							canvas.rotate(ownerView.layer.rotation, cenX, cenY);
							ownerView.layer.centerX = cenX;
							ownerView.layer.centerY = cenY;
							float x1 = cenX
									- scaledBitmap.getWidth() * 0.5f;
							float y1 = cenY
									- scaledBitmap.getHeight() * 0.5f;
							canvas.drawBitmap(scaledBitmap, x1, y1, null);
							ownerView.layer.bitmap = scaledBitmap;
							canvas.restore();
							// The size change now lives in the bitmap, so scale resets to 1;
							// otherwise the later redraws would apply it twice.
							ownerView.layer.scale = 1;
							surfaceApplied = true;
						}
					} else {
						// This branch reads ownerView and scaledBitmap, which only the first pass
						// above sets.
						canvas.save();
						canvas.rotate(ownerView.layer.rotation,
								ownerView.layer.centerX, ownerView.layer.centerY);
						canvas.scale(ownerView.layer.scale,
								ownerView.layer.scale, ownerView.layer.centerX,
								ownerView.layer.centerY);
						canvas.drawBitmap(
								scaledBitmap,
								ownerView.layer.centerX
										- scaledBitmap.getWidth() * 0.5f,
								ownerView.layer.centerY
										- scaledBitmap.getHeight() * 0.5f,
								null);
						canvas.restore();
					}
				}
				// Matches the save made before the sticker scale, so the next draw starts from an
				// untransformed canvas.
				canvas.restore();
			}
		}

	}

	/**
	 * Tests the axis-aligned box of the scaled bitmap around its centre and ignores rotation. For
	 * example, a 200-wide bitmap at scale 1.5 centred at 300 accepts x from 150 to 450. A hit also
	 * stores the point as the drag origin.
	 */
	public boolean hitTest(float x, float y) {
		double minX = centerX - bitmap.getWidth() * scale / 2;
		double maxX = centerX + bitmap.getWidth() * scale / 2;
		double minY = centerY - bitmap.getHeight() * scale / 2;
		double maxY = centerY + bitmap.getHeight() * scale / 2;
		if (minX <= x
				&& x <= maxX
				&& minY <= y
				&& y <= maxY) {
			lastTouchX = x;
			lastTouchY = y;
			Log.d("testing", "image touched");
			return true;
		}
		return false;
	}

	/**
	 * Moves the centre by the finger's movement since the last event, then clamps it to
	 * 0..canvasWidth. For example, going from lastTouchX 100 to x 130 gives a deltaX of -30, so
	 * centerX grows by 30.
	 */
	public void dragX(MotionEvent event) {
		float x = event.getX();
		deltaX = lastTouchX - x;
		centerX -= deltaX;
		if (centerX > 0 && centerX < canvasWidth)
			centerX = centerX;
		else if (centerX < 0)
			centerX = 0;
		else
			centerX = canvasWidth;
		lastTouchX = x;
	}

	/**
	 * Works like dragX on the vertical axis, clamped to 0..canvasHeight.
	 */
	public void dragY(MotionEvent event) {
		float y = event.getY();
		deltaY = lastTouchY - y;
		centerY -= deltaY;
		if (centerY > 0 && centerY < canvasHeight)
			centerY = centerY;
		else if (centerY < 0)
			centerY = 0;
		else
			centerY = canvasHeight;
		lastTouchY = y;
	}

	/**
	 * Steps larger than 20 degrees in either direction are dropped, not clipped: 25 leaves
	 * rotation unchanged, while 20 is added in full.
	 */
	public void rotate(float rot) {
		if (rot > 20 || rot < -20)
			return;
		rotation += rot;
	}

	public void setScale(float scale) {
		Log.i("tag", "ar for image " + bitmap + " " + scale);
		this.scale = scale;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	/**
	 * Outlines the image at x, y with a grey dashed rectangle (10 on, 20 off). It draws the box
	 * bitmap at six handle points: the four corners and the middles of the left and right edges.
	 * Each box's top-left is offset by half the box size, so the box sits centred on its point.
	 */
	void drawBorderFrame(Canvas canvas, float x, float y, Bitmap image) {
		// A local Paint is used, so the CLEAR transfer mode set on the field paint does not affect
		// the border.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#aeaeae"));
		paint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
		float x1 = x - boxWidth * 0.5f;
		float y1 = y - boxHeight * 0.5f;
		float x2 = x1 + image.getWidth();
		float y2 = y1 + image.getHeight();
		float x3 = x1;
		float y3 = y1 + image.getHeight() * 0.5f;
		float x4 = x2;
		float y4 = y1 + image.getHeight() * 0.5f;
		canvas.drawRect(x, y, x + image.getWidth(), y + image.getHeight(),
				paint);
		canvas.drawBitmap(boxBitmap, x1, y1, null);
		canvas.drawBitmap(boxBitmap, x2, y1, null);
		canvas.drawBitmap(boxBitmap, x3, y3, null);
		canvas.drawBitmap(boxBitmap, x4, y4, null);
		canvas.drawBitmap(boxBitmap, x1, y2, null);
		canvas.drawBitmap(boxBitmap, x2, y2, null);
	}
}
