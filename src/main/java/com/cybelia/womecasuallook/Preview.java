/*
 * The constructor registers this object on the SurfaceView's holder. When the surface is created,
 * the current camera's preview is pointed at it and started, and a failure there is only printed.
 * setCamera just swaps the camera that later surfaceCreated calls use, and surface changes and
 * destruction are ignored. The two size finders depend only on the list and the screen size passed
 * in, and both return null for an empty list.
 */
package com.cybelia.womecasuallook;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Shows the camera's preview on a SurfaceView once its surface exists, and chooses the preview
 * size for a screen. The preview is shown turned by 90 degrees, so a size's width runs along the
 * screen's height.
 */
public final class Preview implements SurfaceHolder.Callback {
	SurfaceHolder holder;
	private Camera camera;

	public Preview(Context context, SurfaceView surfaceView, Camera camera) {
		this.camera = camera;
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	void setCamera(Camera camera) {
		this.camera = camera;
	}

	/**
	 * The size whose shape is closest to the screen's.
	 */
	Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
		// The screen is taken as height over width and each size as width over height, to match
		// the turned preview. A 480x800 screen gives 1.667, so 1600x960 and 800x480 (both 1.667)
		// beat 640x480 (1.333). The strict < keeps the earlier of tied sizes.
		double screenRatio = (double) height / width;
		Camera.Size optimal = null;
		for (Camera.Size size : sizes) {
			if (optimal == null || Math.abs((double) size.width / size.height - screenRatio)
					< Math.abs((double) optimal.width / optimal.height - screenRatio)) {
				optimal = size;
			}
		}
		return optimal;
	}

	/**
	 * The largest size that fits the screen when turned, or the smallest size when none fits.
	 */
	Camera.Size findOrderedPreviewSize(List<Camera.Size> sizes, int width, int height) {
		Camera.Size largest = null;
		Camera.Size smallest = null;
		for (Camera.Size size : sizes) {
			if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
				smallest = size;
			}
			// A size fits when its height is within the screen width and its width within the
			// screen height. On 480x800, 800x480 fits and 1600x960 does not. On 100x100 nothing
			// fits, so the smallest area, 320x240, is returned.
			if (size.height <= width && size.width <= height && (largest == null
					|| size.width * size.height > largest.width * largest.height)) {
				largest = size;
			}
		}
		return largest != null ? largest : smallest;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
