/*
 * ImageCache.display sets the ratio before any bitmap arrives, so a grid cell can take its final
 * height from the start.
 */
package com.cybelia.womecasuallook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width divided by the aspect ratio of its image.
 */
public final class ListImageView extends ImageView {
	private float aspectRatio = 1;

	public ListImageView(Context context) {
		super(context);
	}

	public ListImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
		// requestLayout makes a changed ratio take effect at the next measure pass.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// heightMeasureSpec is ignored. Width 300 with ratio 1.5 gives height 200, and the ratio
		// must be positive.
		setMeasuredDimension(width, (int) (width / aspectRatio));
	}
}
