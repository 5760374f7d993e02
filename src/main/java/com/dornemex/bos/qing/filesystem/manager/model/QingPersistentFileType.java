/*
 * Fixed set of persistent file kinds, each naming the sub-folder its files use; the private
 * constructor keeps the set closed.
 */
package com.dornemex.bos.qing.filesystem.manager.model;

public final class QingPersistentFileType extends AbstractQingFileType {

    /**
     * Sub-folder names are used as path parts, so changing one leaves files already stored under
     * the old name unreachable.
     */
    public static final QingPersistentFileType FONT_LIB = new QingPersistentFileType("fontlib");
    public static final QingPersistentFileType IMAGE_LIBRARY = new QingPersistentFileType("imagelibrary");
    public static final QingPersistentFileType DATAMODELING_DS = new QingPersistentFileType("datamodeling_ds");
    public static final QingPersistentFileType MAP = new QingPersistentFileType("map");
    public static final QingPersistentFileType CARD_THUMBNAIL = new QingPersistentFileType("card_thumbnail");

    private QingPersistentFileType(String subFolder) {
        super(subFolder);
    }
}
