/*
 * Declares a lookup that returns an integer reference count for a given image id.
 */
package com.dornemex.bos.qing.imagelibrary.domian;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.sql.SQLException;

public interface IImageRefTimeAvailable {
    int refTime(String imageId) throws AbstractQingIntegratedException, SQLException;
}
