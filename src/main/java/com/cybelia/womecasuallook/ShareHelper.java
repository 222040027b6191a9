/*
 * Starts Android share flows for an image file in one of two ways: through a chooser built from
 * every app that accepts image sends, or through one named target app. Both ways attach the same
 * promotional text, built from the app_name string and the given appUrl. shareToTarget first
 * checks that the target's package is installed and shows a toast if it is not. shareImage does
 * nothing when no app handles image sends. Failures while building or starting intents are logged
 * and swallowed.
 */
package com.cybelia.womecasuallook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ShareHelper {
	public enum ShareTarget {
		FACEBOOK, GOOGLE_PLUS, WHATS_APP, INSTAGRAM
	}

	Context context;

	public ShareHelper(Context context) {
		this.context = context;
	}

	/**
	 * Maps the target to its package name and asks the package manager for it; a
	 * NameNotFoundException means the app is not installed. The same mapping appears in the switch
	 * in shareToTarget, so a new target needs a case in both places.
	 */
	private boolean isAppInstalled(ShareTarget shareTarget) {
		String appPackageName = null;
		try {
			switch (shareTarget) {
			case FACEBOOK:
				appPackageName = "com.facebook.katana";
				break;
			case GOOGLE_PLUS:
				appPackageName = "com.google.android.apps.plus";
				break;
			case WHATS_APP:
				appPackageName = "com.whatsapp";
				break;
			case INSTAGRAM:
				appPackageName = "com.instagram.android";
				break;
			}
			return context.getPackageManager().getApplicationInfo(
					appPackageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void shareImage(String appUrl, File filePath) {
		String message = "Share amazing photos using "
				+ context.getString(R.string.app_name) + "\n" + appUrl;
		try {
			// Builds one explicit intent for each resolved activity's package, each carrying the
			// subject, the message text and the file as a stream.
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			List<ResolveInfo> resolveList = context.getPackageManager()
					.queryIntentActivities(shareIntent, 0);
			// This check also guards remove(0) below, which would throw on an empty list.
			if (!resolveList.isEmpty()) {
				for (ResolveInfo resolveInfo : resolveList) {
					String packageName = resolveInfo.activityInfo.packageName;
					Intent targetedShareIntent = new Intent(
							Intent.ACTION_SEND);
					targetedShareIntent.setType("image/*");
					targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,
							"PhotoFun");
					targetedShareIntent.putExtra(Intent.EXTRA_TEXT, message);
					targetedShareIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(filePath));
					targetedShareIntent.setPackage(packageName);
					targetedShareIntents.add(targetedShareIntent);
				}
				// The first intent becomes the chooser's main intent and the rest go into
				// EXTRA_INITIAL_INTENTS. For example, with three matches one is removed and the
				// other two form the array.
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0), "Select app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[] {}));
				context.startActivity(chooserIntent);
			}
		} catch (Exception e) {
			Log.v("VM",
					"Exception while sending image on"
							+ context.getString(R.string.app_name) + " "
							+ e.getMessage());
			e.printStackTrace();
		}
	}

	public void shareToTarget(String caption, String appUrl, File filePath,
			ShareTarget shareTarget) {
		Log.d("shareapp", "start method filePath " + filePath);
		boolean isAppInstalled = isAppInstalled(shareTarget); 
		if (isAppInstalled) {
			try {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				switch (shareTarget) {
				case FACEBOOK:
					Log.d("shareapp", "start method");
					shareIntent.setPackage("com.facebook.katana");
					break;
				case GOOGLE_PLUS:
					shareIntent.setPackage("com.google.android.apps.plus");
					break;
				case WHATS_APP:
					shareIntent.setPackage("com.whatsapp");
					break;
				case INSTAGRAM:
					shareIntent.setPackage("com.instagram.android");
					break;
				}
				// With a file, the intent is typed as an image and carries the file as
				// EXTRA_STREAM. Without one, it becomes a plain-text share and the chooser title
				// changes to match.
				if (filePath != null) {
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(filePath));
				} else {
					shareIntent.setType("text/plain");
				}
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, caption);
				shareIntent.putExtra(Intent.EXTRA_TEXT,
						"Share amazing photos using "
								+ context.getString(R.string.app_name) + "\n"
								+ appUrl);
				context.startActivity(Intent.createChooser(shareIntent,
						filePath != null ? "Share" : "Share Text"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "App not available", Toast.LENGTH_LONG)
					.show();
		}
	}
}
