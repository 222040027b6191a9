/*
 * Returns the Resources of another installed package so its resources can be read, or null if the
 * package is missing or cannot be resolved. The install check runs first, and when it fails the
 * user sees a toast.
 */
package com.cybelia.womecasuallook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.Toast;

public final class ResourceLoader {
	public static Resources loadResources(Context context, String packageName) {
		Resources resources = null;
		if (isPackageInstalled(packageName, context)) {
			try {
				resources = context.getPackageManager()
						.getResourcesForApplication(packageName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "Install Package First", Toast.LENGTH_LONG)
					.show();
		}
		return resources;
	}

	private static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// Only whether the lookup throws matters; the returned info is discarded.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
}
