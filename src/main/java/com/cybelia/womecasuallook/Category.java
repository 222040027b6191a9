/*
 * Immutable value built by FirstActivity.parseCategories from one JSON entry. Each field is set
 * once in the constructor and afterwards only read through its getter, and width and height are
 * kept as given, without checks.
 */
package com.cybelia.womecasuallook;

/**
 * One app of the side menu: its package and the URL and size of its image.
 */
public final class Category {
	private final String packageName;
	private final String imageUrl;
	private final int width;
	private final int height;

	public Category(String packageName, String imageUrl, int width, int height) {
		this.packageName = packageName;
		this.imageUrl = imageUrl;
		this.width = width;
		this.height = height;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
