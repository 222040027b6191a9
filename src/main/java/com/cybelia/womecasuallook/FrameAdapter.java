/*
 * Supplies a fixed set of 26 frame thumbnails to a list or grid view and marks at most one of them
 * with a tick. The caller sets selectedPosition and then has the view redraw. getView compares
 * each row's position with it, so only the matching row shows the tick. Rows are inflated from the
 * hosting activity's inflater and are reused when the view passes one back.
 */
package com.cybelia.womecasuallook;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class FrameAdapter extends BaseAdapter {
	Context context;
	/**
	 * -1 means no frame is ticked. Any value outside 0..25 has the same effect, because no
	 * position equals it.
	 */
	int selectedPosition = -1;

	public FrameAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A frame's index in this array is the position used by getView and selectedPosition, so
	 * reordering entries changes which frame a stored position refers to.
	 */
	int frameResources[] = { R.drawable.thumb_frame_a,
			R.drawable.thumb_frame_b, R.drawable.thumb_frame_c,
			R.drawable.thumb_frame_d, R.drawable.thumb_frame_e,
			R.drawable.thumb_frame_f, R.drawable.thumb_frame_g,
			R.drawable.thumb_frame_h, R.drawable.thumb_frame_i,
			R.drawable.thumb_frame_j, R.drawable.thumb_frame_k,
			R.drawable.thumb_frame_l, R.drawable.thumb_frame_m,
			R.drawable.thumb_frame_n, R.drawable.thumb_frame_o,
			R.drawable.thumb_frame_p, R.drawable.thumb_frame_q,
			R.drawable.thumb_frame_r, R.drawable.thumb_frame_s,
			R.drawable.thumb_frame_t, R.drawable.thumb_frame_u,
			R.drawable.thumb_frame_v, R.drawable.thumb_frame_w,
			R.drawable.thumb_frame_x, R.drawable.thumb_frame_y,
			R.drawable.thumb_frame_z };

	@Override
	public int getCount() {
		return frameResources.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// The context must be a ChangeFrameActivity, since the inflater comes from it; any
			// other context type fails with a ClassCastException on the first new row.
			LayoutInflater inflater = ((ChangeFrameActivity) context)
					.getLayoutInflater();
			view = inflater.inflate(R.layout.item_layout, parent, false);
		}
		ImageView sourceImage = (ImageView) view.findViewById(R.id.source);
		ImageView tickImage = (ImageView) view.findViewById(R.id.tick);
		// Both branches set visibility and background, because a recycled row may still carry the
		// tick from the position it showed before.
		if (position == selectedPosition) {
			tickImage.setVisibility(View.VISIBLE);
			tickImage.setBackgroundResource(R.drawable.check_button);
		} 
		else {
			tickImage.setVisibility(View.GONE);
			tickImage.setBackgroundResource(0);
		}
		sourceImage.setBackgroundResource(frameResources[position]);
		Log.d("adapter", "position: " + position + "  frame"
				+ frameResources[position]);
		return view;
	}

}
