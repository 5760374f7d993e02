package com.dornemex.bos.qing.imagelibrary.oplog;

/**
 * 图片库记录日志参数值
 */
public class ImageLibOpLogParam {

    //单个参数。如：当前目录“父目录名/当前目录名”
    public static final String SINGLE_PARAM = "“$param”";

}
