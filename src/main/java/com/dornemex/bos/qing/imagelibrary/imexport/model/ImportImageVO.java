package com.dornemex.bos.qing.imagelibrary.imexport.model;

/**
 * One picture of a package as the client selects it for import. imageFileName is the file name
 * the package was exported with; conflictStrategy is a ConflictStrategyEnum value.
 */
public class ImportImageVO {
    private String nameSpace;
    private String imageName;
    private String imageFileName;
    private String categoryName;
    private boolean isPreset;
    private int conflictStrategy;

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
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

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isPreset() {
        return isPreset;
    }

    public int getConflictStrategy() {
        return conflictStrategy;
    }
}
