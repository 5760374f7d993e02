/*
 * Fixed set of temporary file kinds, each with its sub-folder, that can be looked up again from a
 * sub-folder name.
 */
package com.dornemex.bos.qing.filesystem.manager.model;

public final class QingTempFileType extends AbstractQingFileType {

    public static final QingTempFileType UPLOAD = new QingTempFileType("upload");
    public static final QingTempFileType EXPORT = new QingTempFileType("export");
    public static final QingTempFileType TEMP_QS = new QingTempFileType("temp_qs");

    /**
     * Must list every constant, since getInstanceBySubFolder searches only this array.
     */
    private static final QingTempFileType[] VALUES = {UPLOAD, EXPORT, TEMP_QS};

    private QingTempFileType(String subFolder) {
        super(subFolder);
    }

    /**
     * Null for an unknown sub-folder.
     */
    public static QingTempFileType getInstanceBySubFolder(String subFolder) {
        for (QingTempFileType type : VALUES) {
            // Exact, case-sensitive match; a null argument finds nothing and returns null.
            if (type.getSubFolder().equals(subFolder)) {
                return type;
            }
        }
        return null;
    }
}
