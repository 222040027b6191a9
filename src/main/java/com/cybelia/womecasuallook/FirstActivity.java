/*
 * Starts the photo flow. The camera button and an OK gallery pick both write the choice under
 * CHOICE in the "Fashion" preferences and open MyFragmentActivity, and the gallery path also
 * passes the picked image's URI as the "URI" extra. onCreate also makes a fresh shared ImageCache
 * and, on a background thread, fetches the apps URL through JsonFetcher and parses it with
 * parseCategories. The result is then swapped into the static categories list on the UI thread.
 */
package com.cybelia.womecasuallook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The start screen: the photo comes from the camera or from the gallery. It also loads the side
 * menu's list of other apps.
 */
public class FirstActivity extends Activity {
	static final int PICK_GALLERY_IMAGE = 1;
	static ImageCache imageCache;
	static final ArrayList<Category> categories = new ArrayList<Category>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first);
		// Each onCreate replaces the static cache, so any images cached so far are dropped.
		imageCache = new ImageCache();
		final String url = getString(R.string.apps_url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Category> fetched = parseCategories(JsonFetcher
						.fetchJson(FirstActivity.this, url));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clear and addAll both run on the main thread, so a reader there never
						// sees a half-filled list. A fetch that gives null or malformed JSON
						// leaves the list empty.
						categories.clear();
						categories.addAll(fetched);
					}
				});
			}
		}).start();
		findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFrames("Camera", null);
			}
		});
		findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_GALLERY_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for this request code opens the frame screen, so a cancelled pick
		// starts nothing and its data intent is never read.
		if (requestCode == PICK_GALLERY_IMAGE && resultCode == RESULT_OK) {
			startFrames("Gallery", data.getData().toString());
		}
	}

	private void startFrames(String choice, String uri) {
		// commit() writes synchronously, so the choice is stored before startActivity runs.
		getSharedPreferences("Fashion", MODE_PRIVATE).edit()
				.putString("CHOICE", choice).commit();
		Intent intent = new Intent(this, MyFragmentActivity.class);
		if (uri != null) {
			intent.putExtra("URI", uri);
		}
		startActivity(intent);
	}

	/**
	 * The server's answer is a JSON array of apps, each with its package, image URL and the
	 * image's width and height. No answer or a malformed one gives an empty list.
	 */
	static ArrayList<Category> parseCategories(String json) {
		ArrayList<Category> parsed = new ArrayList<Category>();
		if (json != null) {
			try {
				JSONArray apps = new JSONArray(json);
				for (int i = 0; i < apps.length(); i++) {
					JSONObject app = apps.getJSONObject(i);
					parsed.add(new Category(app.getString("package"), app
							.getString("image"), app.getInt("width"), app
							.getInt("height")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A bad entry partway through also drops the entries already parsed, so the result
				// is all or nothing. For example, three entries where the second lacks "width"
				// give an empty list.
				parsed.clear();
			}
		}
		return parsed;
	}
}
