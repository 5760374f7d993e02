package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * The module a file resource row comes from; name() is stored in FFROMTYPE.
 */
public enum ResourceFromType {
    FONTLIBRARY, IMAGELIBRARY, MACRO
}
