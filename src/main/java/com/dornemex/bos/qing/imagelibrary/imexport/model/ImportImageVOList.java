/*
 * Wraps a list of ImportImageVO objects in a single holder with a get/set pair.
 */
package com.dornemex.bos.qing.imagelibrary.imexport.model;

import java.util.List;

public class ImportImageVOList {

    private List<ImportImageVO> images;

    public List<ImportImageVO> getImages() {
        return images;
    }

    public void setImages(List<ImportImageVO> images) {
        this.images = images;
    }
}
