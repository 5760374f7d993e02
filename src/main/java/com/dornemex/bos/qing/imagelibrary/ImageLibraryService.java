/*
 * Supplies the image library domain lazily. The first call builds one domain wired to this
 * service's context, transaction and database executor, and later calls return that same instance.
 */
package com.dornemex.bos.qing.imagelibrary;

import com.dornemex.bos.qing.imagelibrary.domian.ImageLibraryDomain;

/**
 * The image library service the start creates for /qing/ImageLibraryService/&lt;method&gt;.
 */
public class ImageLibraryService extends AbstractImageLibraryService {

    @Override
    protected ImageLibraryDomain getImageLibraryDomain() {
        if (imageLibraryDomain == null) {
            imageLibraryDomain = new ImageLibraryDomain();
            imageLibraryDomain.setQingContext(context);
            imageLibraryDomain.setTx(tx);
            imageLibraryDomain.setDbExcuter(dbExcuter);
        }
        return imageLibraryDomain;
    }
}
