/*
 * Shows one grid cell per Category and sizes each cell's image from the category's width-to-height
 * ratio before the ImageCache loads it. getView computes the ratio and applies it to the cell's
 * ListImageView. It then passes the adapter, URL, view and ratio to loader.display. A null list
 * yields an empty grid.
 */
package com.cybelia.womecasuallook;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class GridImageAdapter extends BaseAdapter {
	ArrayList<Category> items;
	Context context;
	private ImageCache loader;
	ListImageView placeholderView;
	int selectedIndex = 0;
	float screenWidth;

	public GridImageAdapter(ImageCache loader, Context context,
			ArrayList<Category> array) {
		this.context = context;
		items = array;
		this.loader = loader;
		placeholderView = new ListImageView(context);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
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
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, because the recycled view argument is never used.
		View rowView = inflater.inflate(R.layout.grieditem, parent, false);
		Category cat = items.get(position);
		float imageWidth = cat.getWidth();
		float imageHeight = cat.getHeight();
		// For example, a 600 by 800 category gives 0.75. This is float division, so a zero height
		// gives Infinity or NaN rather than an exception.
		float aspectRatio = imageWidth / imageHeight;
		Log.d("tag", "Adapter ar:  " + aspectRatio);
		ListImageView placeHolder = (ListImageView) rowView
				.findViewById(R.id.item);
		placeHolder.setAspectRatio(aspectRatio);
		placeHolder.invalidate();
		Log.i("tag", "Listimageview  imagewidth" + imageWidth + "image  height "
				+ imageHeight);
		this.loader.display(this, items.get(position).getImageUrl(),
				placeHolder, aspectRatio);
		return rowView;
	}
}
