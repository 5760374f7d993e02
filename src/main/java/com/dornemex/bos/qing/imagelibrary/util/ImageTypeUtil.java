/*
 * Detects an image's format from at most its first four bytes and returns an ImageType, or null if
 * no signature matches. It reads from the stream but never resets or closes it.
 */
package com.dornemex.bos.qing.imagelibrary.util;

import com.dornemex.bos.qing.imagelibrary.model.ImageType;

import java.io.IOException;
import java.io.InputStream;

public class ImageTypeUtil {

    /**
     * Reads the leading magic bytes; null when they name no known image type. The caller closes
     * the stream.
     */
    public static ImageType getPicType(InputStream in) throws IOException {
        byte[] head = new byte[4];
        int len = 0;
        int n;
        // read may return fewer bytes than asked, so this loops until four bytes are in; end of
        // stream (-1) or a zero-length read stops it early.
        while (len < head.length && (n = in.read(head, len, head.length - len)) > 0) {
            len += n;
        }
        // A stream shorter than a signature cannot match it: with three bytes a JPEG can match,
        // but PNG and GIF cannot because they compare all four.
        if (len >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return ImageType.JPG;
        }
        if (len == 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return ImageType.PNG;
        }
        if (len == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return ImageType.GIF;
        }
        if (len >= 2 && head[0] == 'B' && head[1] == 'M') {
            return ImageType.BMP;
        }
        return null;
    }
}
