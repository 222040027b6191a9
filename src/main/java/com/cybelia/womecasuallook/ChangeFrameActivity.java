/*
 * Shows a grid of frames from FrameAdapter with the frame passed in under the "frame" extra marked
 * as selected. A tap stores the tapped position on the adapter, returns it to the caller under
 * "currentFrame" with RESULT_OK and closes the activity.
 */
package com.cybelia.womecasuallook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class ChangeFrameActivity extends Activity implements Animation.AnimationListener{
	GridView gridView;
	Context context;
	FrameAdapter adapter;
	Animation zoomAnimation;
	int[] frames;
	/**
	 * Index of the chosen frame, where -1 means none; onCreate replaces it with the caller's
	 * "frame" extra.
	 */
	int selectedFrame = -1;
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)  {

			 ImageView tickView = (ImageView) view.findViewById(R.id.tick);
		
			 // The tapped position goes onto the adapter first, because the result extra below
			 // reads it back from there.
			 adapter.selectedPosition = position;
			tickView.startAnimation(zoomAnimation);
			selectedFrame = position;
			adapter.notifyDataSetChanged();
			
			Intent newIntent = new Intent();
			// A zero-based grid position, e.g. tapping the third cell returns 2.
			newIntent.putExtra("currentFrame", adapter.selectedPosition);
			setResult(RESULT_OK, newIntent);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Falls back to -1 when the caller sent no "frame" value.
		selectedFrame = getIntent().getExtras().getInt("frame", -1);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changeframe);
		gridView = (GridView) findViewById(R.id.grid_fashion);
    	adapter = new FrameAdapter(context);
    	gridView.setAdapter(adapter);
    	zoomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
    	zoomAnimation.setAnimationListener(this);
    	gridView.setOnItemClickListener(itemClickListener);
    	// The adapter must exist before this assignment, so this step has to follow its creation
    	// above.
    	adapter.selectedPosition = selectedFrame;
    	Log.d("change", "on create current selected: " + selectedFrame);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
