/*
 * Carries one stored image's row: its category and owner ids, display name, stored and thumbnail
 * file names, pixel size, a content flag and the preset flag. It holds values only, with getters
 * and setters and no logic of its own. Callers fill it from the table row or before saving one.
 */
package com.dornemex.bos.qing.imagelibrary.model;

/**
 * A row of T_QING_IMGLIB_IMG_INFO. imageFileName is the stored file's name and serves as the id in
 * references.
 */
public class ImageModel {
    private String id;
    private String categoryId;
    private String userId;
    private String imageName;
    /**
     * References use this as the image's id, so changing it on an existing image changes what
     * those references point at.
     */
    private String imageFileName;
    private String thumbnailFileName;
    /**
     * Width and height in pixels; both stay 0 until set.
     */
    private int imageWidth;
    private int imageHeight;
    private boolean hasContent;
    private boolean isPreset;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public String getThumbnailFileName() {
        return thumbnailFileName;
    }

    public void setThumbnailFileName(String thumbnailFileName) {
        this.thumbnailFileName = thumbnailFileName;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    public boolean isPreset() {
        return isPreset;
    }

    public void setPreset(boolean isPreset) {
        this.isPreset = isPreset;
    }
}
