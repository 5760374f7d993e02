/*
 * Wraps a list of image categories; nothing here assigns the field, so it stays null unless filled
 * from outside.
 */
package com.dornemex.bos.qing.imagelibrary.model;

import java.util.List;

public class ImageCategoryList {
	private List<ImageCategory> imageCategories;

	public List<ImageCategory> getImageCategories() {
		return this.imageCategories;
	}

}
