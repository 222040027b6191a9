package com.cybelia.womecasuallook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public final class ImageFragment extends Fragment {
	int frameResId = 0;
	SharedPreferences prefs;
	CustomImageView1 imageView;

	/**
	 * The framework uses this constructor when it recreates the fragment. frameResId is then 0,
	 * because the id is not kept in the fragment's arguments.
	 */
	public ImageFragment() {
	}

	public ImageFragment(int frameResId) {
		this.frameResId = frameResId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("error", "fragment oncreate");
		// The view is created once per fragment instance and attached in onCreateView.
		imageView = new CustomImageView1(getActivity(), frameResId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences("Fashion",
				Context.MODE_PRIVATE);
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_screen_slide, container, false);
		RelativeLayout spot = ((RelativeLayout) rootView.findViewById(R.id.frames));
		// A view kept from an earlier onCreateView leaves its old parent first.
		if (imageView.getParent() != null)
			((ViewGroup) imageView.getParent()).removeView(imageView);
		spot.addView(imageView);
		((MyFragmentActivity) getActivity()).getGalleryBitmap();
		return rootView;
	}
	@Override
	public void onStart() 
	{
	    super.onStart();
	}
}
