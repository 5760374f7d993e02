/*
 * Wraps a list of image models; nothing here assigns the field, so it stays null unless filled
 * from outside.
 */
package com.dornemex.bos.qing.imagelibrary.model;

import java.util.List;

public class ImageList {
	private List<ImageModel> images;

	public List<ImageModel> getImages() {
		return this.images;
	}

}
