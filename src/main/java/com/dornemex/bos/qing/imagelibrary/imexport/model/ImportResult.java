/*
 * Holds the outcome of an image import: a success flag, the images that hit conflicts and the IDs
 * that were stored. Fields stay false or null until the setters fill them.
 */
package com.dornemex.bos.qing.imagelibrary.imexport.model;

import java.util.List;

/**
 * 导入图片的结果。
 */
public class ImportResult {
    private boolean allSuccess; //是否全部成功
    private List<ImportImageVO> conflictImages; //存在冲突的图片
    private List<String> successfulIds; //成功的图片ID

    public boolean isAllSuccess() {
        return allSuccess;
    }

    public void setAllSuccess(boolean allSuccess) {
        this.allSuccess = allSuccess;
    }

    public List<ImportImageVO> getConflictImages() {
        return conflictImages;
    }

    public void setConflictImages(List<ImportImageVO> conflictImages) {
        this.conflictImages = conflictImages;
    }

    public List<String> getSuccessfulIds() {
        return successfulIds;
    }

    public void setSuccessfulIds(List<String> successfulIds) {
        this.successfulIds = successfulIds;
    }
}
