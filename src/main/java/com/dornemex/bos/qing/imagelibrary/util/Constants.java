/*
 * Shared names and limits for image import and export: the package meta file, the resource and
 * picture folder names, the thumbnail width cap and the image format.
 */
package com.dornemex.bos.qing.imagelibrary.util;

public class Constants {
    
    /**
     * meta file name
     */
    public static final String META_FILE_NAME = "package-meta.xml";
    
    public static final String RESOURCE_FOLDER = "resource";
    
    public static final String PICTURE_FOLDER = "picture";
    
    public static final int THUNBNAIL_MAX_WIDTH = 300;
    
    public static final String IMAGE_TYPE = "png";

}
