package com.dornemex.bos.qing.imagelibrary.model;

/**
 * Image formats that are accepted, each one ImageIO can decode.
 */
public enum ImageType {
    JPG, PNG, GIF, BMP
}
