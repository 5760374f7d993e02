/*
 * Holds one image category row and the views derived from it. getCategoryTypeEnum combines the
 * gallery and public flags into one of four types. getNameSpace maps the preset flag, or failing
 * that the type, to a persisted namespace string. The children list stays null until addChild is
 * first called while a tree is built.
 */
package com.dornemex.bos.qing.imagelibrary.model;

import com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of T_QING_IMGLIB_CATEGORY; children are filled only when the tree is built.
 */
public class ImageCategory {
    private String id;
    private String name;
    private String userId;
    private String parentId;
    private int order;
    private boolean isPublic;
    private boolean isGallery;
    private boolean isPreset;
    /**
     * A category that never gets a child keeps this null, so readers must treat null as no
     * children.
     */
    private List<ImageCategory> children;

    public ImageCategory() {
    }

    /**
     * Leaves parentId, userId and order unset, and gallery and preset false.
     */
    public ImageCategory(String id, String name, boolean isPublic) {
        this.id = id;
        this.name = name;
        this.isPublic = isPublic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isGallery() {
        return isGallery;
    }

    public void setGallery(boolean isGallery) {
        this.isGallery = isGallery;
    }

    public boolean isPreset() {
        return isPreset;
    }

    public void setPreset(boolean isPreset) {
        this.isPreset = isPreset;
    }

    /**
     * Creates the list on the first child with room for four, so leaf categories never allocate
     * one.
     */
    public void addChild(ImageCategory child) {
        if (children == null) {
            children = new ArrayList<ImageCategory>(4);
        }
        children.add(child);
    }

    public CategoryTypeEnum getCategoryTypeEnum() {
        // The gallery flag splits first and public second: isGallery=true with isPublic=false
        // gives PRIVATEGALLERY, and both false gives PRIVATE.
        if (isGallery) {
            return isPublic ? CategoryTypeEnum.PUBLICGALLERY : CategoryTypeEnum.PRIVATEGALLERY;
        }
        return isPublic ? CategoryTypeEnum.PUBLIC : CategoryTypeEnum.PRIVATE;
    }

    /**
     * The persisted "$x$" form; a preset category is always in the system namespace.
     */
    public String getNameSpace() {
        // Preset takes precedence over the type, so a preset public gallery category still gets
        // the system namespace.
        if (isPreset) {
            return NameSpace.system.toPersistance();
        }
        switch (getCategoryTypeEnum()) {
            case PUBLIC:
                return NameSpace.common.toPersistance();
            case PRIVATEGALLERY:
                return NameSpace.gallery_user.toPersistance();
            case PUBLICGALLERY:
                return NameSpace.gallery_common.toPersistance();
            // getCategoryTypeEnum returns only the four values, so only PRIVATE reaches here and
            // it maps to the user namespace.
            default:
                return NameSpace.user.toPersistance();
        }
    }
}
