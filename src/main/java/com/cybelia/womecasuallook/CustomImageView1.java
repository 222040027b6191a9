/*
 * A View that composes a background layer (a StickerImage built from downBitmap) and a movable
 * Sticker (built from upBitmap) into the offscreen layerBitmap, and lets the user drag,
 * pinch-scale and two-finger rotate them. redraw() clears that buffer and paints either the frame
 * border plus downBitmap or the scaled sticker, then hands the buffer to layer.bitmap so that
 * onDraw can delegate to layer.draw. onTouch and ScaleListener choose their target from the
 * "clickValue" preference, MyFragmentActivity.frameApplied, whether a layer exists, and the
 * stickerTouched and bgTouched flags set on ACTION_DOWN. When "clickValue" is set, grabbing a spot
 * that is also inside partnerView's layer moves and scales that partner layer instead. Each
 * constructor initialises a different subset of these fields.
 */
package com.cybelia.womecasuallook;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class CustomImageView1 extends View implements View.OnTouchListener {
	/**
	 * Background image; when it is non-null, redraw paints it at the buffer's origin.
	 */
	Bitmap downBitmap;
	Bitmap sizedBitmap;
	Bitmap upBitmap, capturedBitmap;
	Sticker sticker;
	Canvas drawCanvas, bufferCanvas, layerCanvas;
	float touchX, touchY;
	/**
	 * Last two-finger angle in degrees; each move rotates by the difference from it.
	 */
	float previousAngle = 0, angle;
	/**
	 * Set by the ACTION_DOWN hit tests and cleared on ACTION_UP; they decide what later moves,
	 * pinches and rotations act on.
	 */
	boolean stickerTouched, bgTouched, captured;
	private static final String TAG = "eve";
	StickerImage layer;
	float screenWidth, screenHeight;
	/**
	 * Another instance whose layer is dragged and scaled from here when the "clickValue"
	 * preference is set.
	 */
	CustomImageView1 partnerView;
	
	/**
	 * Running product of pinch factors, e.g. 1.0 × 1.5 × 1.5 = 2.25, kept between 0.1 and 10.
	 */
	private float scaleFactor = 1.0f;
    private ScaleGestureDetector scaleDetector;
    
	/**
	 * ARGB_8888 buffer the same size as layer.bitmap; bufferCanvas draws into it and redraw swaps
	 * it into the layer.
	 */
	private Bitmap layerBitmap;
	/**
	 * Starts at 1 so that the first-measure setup in onMeasure runs once only.
	 */
	int measureCount = 1, measuredHeight, measuredWidth;
	ImageFragment overlay;
	
	/**
	 * Holds a resource id in the first constructor but the activity's selected frame index in the
	 * four-argument one.
	 */
	int frame = -1;
	float zoom = 1.f;
	String packageName;
	/**
	 * The CLEAR transfer mode wipes pixels to transparent instead of painting over them.
	 */
	private Paint clearPaint;
	Context context;
	SharedPreferences prefs;

	/**
	 * The frame is decoded from the package stored under "PACKAGE", defaulting to this app. If
	 * decoding fails, the stack trace is printed and the frame is decoded from this app.
	 */
	public CustomImageView1(Context context, int frameResId) {
		super(context);
		this.context = context;
		prefs = context.getSharedPreferences("Fashion", Context.MODE_PRIVATE);
		this.setOnTouchListener(this);
		packageName = prefs.getString("PACKAGE",
				context.getPackageName());
		this.scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

		// the frame resource is loaded from the package stored in the preferences
		try {
			upBitmap = BitmapFactory.decodeResource(
					ResourceLoader.loadResources(context, packageName), frameResId);
			Log.d("error", "current package:" + packageName + "   resource:"
					+ ResourceLoader.loadResources(context, packageName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also catches the case where the stored package yields a null bitmap without throwing.
		if (upBitmap == null)
			upBitmap = BitmapFactory.decodeResource(context.getResources(), frameResId);
		Log.d("tag", "cusImg (3): upbitmap" + upBitmap);
		// A fresh instance has no downBitmap yet, so the frame bitmap serves as both the
		// background and the sticker.
		if (downBitmap == null) {
			downBitmap = upBitmap;
		}
		layer = new StickerImage(downBitmap, context, this);
		Log.d("error", "image:...." + layer + "  downbitmap:" + downBitmap + "  upbitmap:" + upBitmap);
		layerCanvas = layer.createCanvas();
		Log.d("error", "imagecanvas:...." + layerCanvas);
		layerBitmap = Bitmap.createBitmap(layer.bitmap.getWidth(),
				layer.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(layerBitmap);
		// Placed at (200, 200) with no owning layer; onMeasure later recenters it on the view.
		sticker = new Sticker(context, upBitmap, 200.0f, 200.0f, null);

		clearPaint = new Paint();
		clearPaint.setColor(Color.TRANSPARENT);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		this.frame = frameResId;
		// The context must be a MyFragmentActivity. With no frame selected (-1), the buffer is
		// composed right away; otherwise the layer and buffer are rebuilt from upBitmap.
		if (((MyFragmentActivity) context).getSelectedFrame() == -1) {
			Log.d("cam", "frame -1");
			redraw();
			invalidate();
		} else {
			Log.d("cam", "inside else getframe()");
			downBitmap = upBitmap;
			layer = new StickerImage(upBitmap, context, this);
			layerCanvas = layer.createCanvas();
			layerBitmap = Bitmap.createBitmap(layer.bitmap.getWidth(),
					layer.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(layerBitmap);
			this.setOnTouchListener(this);
			this.scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		}
	}

	/**
	 * Sets only prefs, the background layer and its buffer; it registers no sticker, touch
	 * listener or context field.
	 */
	public CustomImageView1(Context context,  Bitmap downBitmap) {
		super(context);
		prefs = context.getSharedPreferences("Fashion", Context.MODE_PRIVATE);
		Log.d("tag", "cusImg (2)");
		this.downBitmap = downBitmap;
		layer = new StickerImage(this.downBitmap, context, this);
		Log.d("error", "constructor  image: " + layer);
		layerCanvas = layer.createCanvas();
		layerBitmap = Bitmap.createBitmap(layer.bitmap.getWidth(),
				layer.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(layerBitmap);

	}


	public CustomImageView1(Context context, Bitmap upBitmap,
			Bitmap downBitmap, CustomImageView1 partnerView) {
		super(context);
		this.setOnTouchListener(this);
		prefs = context.getSharedPreferences("Fashion", Context.MODE_PRIVATE);
		packageName = prefs.getString("PACKAGE",
				context.getPackageName());
		 
		screenWidth = ((MyFragmentActivity)context).getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = ((MyFragmentActivity)context).getWindowManager().getDefaultDisplay().getHeight();
		Log.d("tag", "cusImg (1)");
		this.partnerView = partnerView;

		clearPaint = new Paint();
		clearPaint.setColor(Color.TRANSPARENT);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		overlay = null;
		this.scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		
		this.context = context;
		this.downBitmap = downBitmap;
		this.upBitmap = upBitmap;

		// The layer, the sticker and the buffer are built only when a background is given. The
		// sticker starts at half the layer width on both axes.
		if (this.downBitmap != null) {
			Log.d("image", "downbitmap not NULL");
			layer = new StickerImage(this.downBitmap, this.context, this);
			// Links the layer to the partner view passed in.
			layer.ownerView = partnerView;
			layerCanvas = layer.createCanvas();
			sticker = new Sticker(context, upBitmap,
			layer.bitmap.getWidth() * 0.5f,
			layer.bitmap.getWidth() * 0.5f, layer);
			
			Log.d("image", "upbitmap:" + this.upBitmap + "  image: " + layer);

			layerBitmap = Bitmap
					.createBitmap(layer.bitmap.getWidth(), layer.bitmap
							.getHeight(), Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(layerBitmap);
		} 
		frame = ((MyFragmentActivity) context).getSelectedFrame();

	}
	
	void setBitmap(Bitmap downBitmap) {
		this.downBitmap = downBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Kept so that getCanvas can return the last canvas drawn on.
		drawCanvas = canvas;
		Log.d("test", "image: " + layer + "touchedSticker: " + sticker);
		if (layer != null) {
			if (sticker != null)
				Log.d("image", "imageCanvas: " + layerCanvas);
			layer.draw(canvas);
		}

		else
			canvas.drawBitmap(layerBitmap, sticker.centerX, sticker.centerY,
					null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A zero spec size falls back to the current width, and likewise for the height below.
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getSize(widthMeasureSpec) == 0)
			measuredWidth = getWidth();
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (MeasureSpec.getSize(heightMeasureSpec) == 0)
			measuredHeight = getHeight();

		// Only on the first pass: the sticker is centred, e.g. 1080×1920 gives (540, 960).
		if (measureCount == 1) {
			if (measuredWidth > 0 && measuredHeight > 0) {
				if (sizedBitmap != null)
					sizedBitmap = Bitmap.createBitmap(measuredWidth,
							measuredHeight, Bitmap.Config.ARGB_8888);
			}

			if (sticker != null) {
				sticker.centerX = measuredWidth * 0.5f;
				sticker.centerY = measuredHeight * 0.5f;
			}
			measureCount++;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Overrides whatever super stored with the spec sizes worked out above.
		setMeasuredDimension(measuredWidth, measuredHeight);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		float x1, x2, y1, y2;

		Log.d("cam", "ontouch");
		float da;
		Log.d("Sticker", "centerX:" + sticker.centerX + "      centerY: "
				+ sticker.centerY);

		// When "clickValue" is unset (the default), the sticker and the own layer are the targets.
		if (!(prefs.getBoolean("clickValue", false))) {
			if (layer != null && MyFragmentActivity.frameApplied) {
				if (event.getPointerCount() == 1) {
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						x1 = event.getX();
						y1 = event.getY();

						// The sticker is tested before the layer, so it wins where the two
						// overlap.
						if (sticker.hitTest(x1, y1)) {
							stickerTouched = true;
							sticker.moveTo(x1, y1);
							Log.d("touched", "BG::::::::::::::: " + bgTouched + "  Sticker: " + stickerTouched);
							redraw();
							this.invalidate();
							((MyFragmentActivity)context).pagerAdapter.notifyDataSetChanged();
							return true;
						} else if (layer.hitTest(x1, y1)) {
							bgTouched = true;
							Log.d("touched1", "BG: " + bgTouched + "  Sticker: " + stickerTouched);
							redraw();
							this.invalidate();
							Log.d("check", "context: " + context + " adapter:" + ((MyFragmentActivity)context).pagerAdapter);
							((MyFragmentActivity)context).pagerAdapter.notifyDataSetChanged();
							return true;
						}

						redraw();
						this.invalidate();
					    ((MyFragmentActivity)context).pagerAdapter.notifyDataSetChanged();
						// Returning false reports this touch as not consumed.
						return false;

					case MotionEvent.ACTION_MOVE:
						x2 = event.getX();
						y2 = event.getY();
						Log.d("action", "move");
						// In camera mode drags are ignored, but the view still redraws.
						if (!MyFragmentActivity.cameraMode) {
							if (bgTouched) {
								layer.dragX(event);
								layer.dragY(event);
							}
							else if (stickerTouched)
								sticker.moveTo(x2, y2);
						}
						redraw();
						this.invalidate();
						return true;

					case MotionEvent.ACTION_UP:
						touchX = event.getX();
						touchY = event.getY();
						stickerTouched = false;
						bgTouched = false;
						redraw();
						this.invalidate();
					    ((MyFragmentActivity)context).pagerAdapter.notifyDataSetChanged();
						break;

					default:
						break;
					}
				} else {
					// Every multi-finger event feeds the scale detector first; rotation applies
					// only while the background is grabbed.
					scaleDetector.onTouchEvent(event);
					if (bgTouched) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						previousAngle = angleBetween(event);
						return true;

					case MotionEvent.ACTION_MOVE:
						angle = angleBetween(event);
						da = angle - previousAngle;
						// Jumps above 20° are dropped, e.g. atan2 wrapping from 179° to -179°
						// gives -358°, which becomes 0.
						if (Math.abs(da) > 20)
							da = 0;
						previousAngle = angle;
						layer.rotate(da);
						this.invalidate();
						break;
					}
					}
				}
			}
			else if (layer == null) {
				
				if (event.getPointerCount() == 1) {

					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						x1 = event.getX();
						y1 = event.getY();

						if (sticker.hitTest(x1, y1)) {
							stickerTouched = true;
							sticker.moveTo(x1, y1);
							Log.d("irritated", "BG: " + bgTouched + "  Sticker: " + stickerTouched);
							redraw();
							this.invalidate();
							 ((MyFragmentActivity)context).pagerAdapter.notifyDataSetChanged();
							redraw();
							this.invalidate();
						    ((MyFragmentActivity)context).pagerAdapter.notifyDataSetChanged();
							return true;
						}
						return false;

					case MotionEvent.ACTION_MOVE:
						x2 = event.getX();
						y2 = event.getY();

						if (stickerTouched)
							sticker.moveTo(x2, y2);
						redraw();
						this.invalidate();
						return true;

					case MotionEvent.ACTION_UP:
						touchX = event.getX();
						touchY = event.getY();
						Log.d("cam", "x1: "+touchX + "  y1:" +touchY);
						stickerTouched = false;
						redraw();
						this.invalidate();
					    ((MyFragmentActivity)context).pagerAdapter.notifyDataSetChanged();
						break;

					default:
						break;

					}
				} else {
					scaleDetector.onTouchEvent(event);
					if (stickerTouched) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							previousAngle = angleBetween(event);
							return true;

						case MotionEvent.ACTION_MOVE:
							angle = angleBetween(event);
							da = angle - previousAngle;
							if (Math.abs(da) > 20)
								da = 0;

							previousAngle = angle;

							// rotate the sticker around its position on the scaled image
							float startX = sticker.centerX * sticker.image.scale
									+ (int) (sticker.image.centerX - sticker.image.bitmap.getWidth() * 0.5 * sticker.image.scale);
							float startY = sticker.centerY * sticker.image.scale
									+ (int) (sticker.image.centerY - sticker.image.bitmap.getHeight() * 0.5 * sticker.image.scale);
							// The sticker's angle accumulates the change in this atan2 value
							// between moves.
							float stickerAngle = (float) Math.toDegrees(Math.atan2(startY - da, startX - da));
							float deltaAngle = stickerAngle - sticker.lastAngle;
							sticker.lastAngle = stickerAngle;
							sticker.angle += deltaAngle;
							Log.i("setangle", "angle " + sticker.angle + " da " + deltaAngle);
							this.invalidate();

							break;
							
						case MotionEvent.ACTION_UP:
							touchX = event.getX();
							touchY = event.getY();
							Log.d("cam", "x2: "+touchX + "  y2:" +touchY);
							break;
						}
						}
					}
			}
		}
		
		else {
			// In "clickValue" mode, touches act only once a frame is applied.
			if (MyFragmentActivity.frameApplied) {
				if (event.getPointerCount() == 1) {

					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						x1 = event.getX();
						y1 = event.getY();

						if (layer.hitTest(x1, y1)) {
							bgTouched = true;
							Log.d("touched2", "BG: " + bgTouched + "  Sticker: " + stickerTouched);

							// A touch inside both layers flags the sticker, so the drag goes to
							// the partner's layer.
							if (partnerView != null && partnerView.layer.hitTest(x1, y1)) {
								stickerTouched = true;
								Log.d("touched3", "BG: " + bgTouched + "  Sticker: " + stickerTouched);
							}
							return true;
						}
						return false;

					case MotionEvent.ACTION_MOVE:
						
						x2 = event.getX();
						y2 = event.getY();
						 if (bgTouched) {
						if (!stickerTouched) {
							layer.dragX(event);
							layer.dragY(event);
						} else {
							// The partner layer's centre snaps to the finger instead of moving by
							// a delta.
							partnerView.layer.centerX = x2;
							partnerView.layer.centerY = y2;
						}
						 }

						redraw();
						this.invalidate();
						return true;

					case MotionEvent.ACTION_UP:
						touchX = event.getX();
						touchY = event.getY();
						stickerTouched = false;
						bgTouched = false;
						break;

					default:
						break;
					}
				} else {
					scaleDetector.onTouchEvent(event);
					if (bgTouched) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						previousAngle = angleBetween(event);
						return true;

					case MotionEvent.ACTION_MOVE:
						angle = angleBetween(event);
						da = angle - previousAngle;
						if (Math.abs(da) > 20)
							da = 0;
						previousAngle = angle;
						layer.rotate(da);
						this.invalidate();
						break;
					}
					}
				}
			}
		}
		
		// Events not returned above fall through to View.onTouchEvent, and its result is returned.
		return super.onTouchEvent(event);
	}

	public Canvas getCanvas() {
		return drawCanvas;
	}

	/**
	 * Stores the captured bitmap and marks the view as captured.
	 */
	void setCapture(Bitmap capture) {
		capturedBitmap = capture;
		captured = true;
	}

	final void redraw() {
		// Clearing the whole buffer first stops earlier sticker positions from leaving trails.
		bufferCanvas.drawRect(0.0f, 0.0f, layerBitmap.getWidth(),  layerBitmap.getHeight(),
		clearPaint);
		if (downBitmap != null) {
			Log.d("iamge", "draw 0,0  bgtouched:" + bgTouched + "     stickertouched: " + stickerTouched  + "      frame:" + 
		((MyFragmentActivity)context).getSelectedFrame());
			// The border is drawn only for the "Gallery" choice (the default), outside camera mode
			// and while the background is not being dragged; downBitmap is then painted over it.
			if(prefs.getString("CHOICE","Gallery").equals("Gallery") && ! bgTouched && !MyFragmentActivity.cameraMode){
			Log.d("iamge", "draw 0,0 inside");
			layer.drawBorderFrame(bufferCanvas, 0.0f, 0.0f, sticker.bitmap);
					}
			bufferCanvas.drawBitmap(downBitmap, 0.0f, 0.0f, null);

		} else {
		
			// Top-left corner from centre minus half size, e.g. centre (540, 960) with size
			// 200×100 gives (440, 910).
			int sx = (int) (sticker.centerX - sticker.bitmapWidth * 0.5f);
			int sy = (int) (sticker.centerY - sticker.bitmapHeight * 0.5f);
			bufferCanvas.scale(sticker.scale, sticker.scale, sticker.centerX, sticker.centerY);

				// && binds before ||, so the sticker is drawn when no frame is selected and the
				// background is not grabbed, or when a frame is selected and the sticker is
				// grabbed.
				if(!bgTouched && ((MyFragmentActivity)context).getSelectedFrame() == -1 ||  (((MyFragmentActivity)context).getSelectedFrame()!=-1 && stickerTouched))
					{
						bufferCanvas.drawBitmap(sticker.bitmap, sx, sy, new Paint());
						}
		}

		if (sticker.touched) {
			Log.i("touch", "istoucjed true");
			bufferCanvas.save();
			bufferCanvas.scale(1.0f/layer.scale, 1.0f /layer.scale, sticker.centerX, sticker.centerY);

			bufferCanvas.restore();			
		}
		
		// Handing the buffer to the layer makes the next onDraw show this composition.
		if (layer != null)
			layer.bitmap = layerBitmap;
		
		System.gc();
	}

	/**
	 * Angle of the line from pointer 1 to pointer 0, from -180° to 180°; e.g. dx = 10, dy = 10
	 * gives 45°.
	 */
	private static float angleBetween(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}
	
    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
        	// Multiplies in this gesture step, then clamps; e.g. 8 × 1.5 = 12 is cut to 10.
        	scaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 10.0f));
           
            // Chooses the target with the same preference and flags as onTouch; only this branch
            // redraws the buffer.
            if(!(prefs.getBoolean("clickValue", false))){
            	 if(layer!=null){
  	               if(stickerTouched)
  	            	   sticker.scale = scaleFactor;
  	               else if(bgTouched){
  	            	   layer.setScale(scaleFactor);
  	               }
            }
  	               else{
                          if(stickerTouched)
  		            		  sticker.scale = scaleFactor;
  	               }
            	 redraw();
               		}
            else{
	                if(stickerTouched){
	            		 	 // A grab on the partner's layer scales that layer, not the sticker.
	            		 	 partnerView.layer.setScale(scaleFactor);
	               }
	               else if(bgTouched){
	            	   layer.setScale(scaleFactor);
	               }
            }
            
            invalidate();
            // Returning true tells the detector the step was used, so its next factor is relative
            // to this one.
            return true;
        }
    }

}
