/*
 * Names where a font resource file is kept, each paired with the integer index stored in resources
 * and in the package XML.
 */
package com.dornemex.bos.qing.fontlibrary.model;

public enum FontPathTypeEnum {

    QING(0),
    LOCAL(1),
    OTHER(2),
    PRESET(3),
    ;

    final int index;

    private FontPathTypeEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Reverses getIndex for 0 to 3. Any other index, such as 4 or -1, yields null instead of
     * throwing.
     */
    static public FontPathTypeEnum convert(int index) {
        switch (index) {
            case 0:
                return FontPathTypeEnum.QING;
            case 1:
                return FontPathTypeEnum.LOCAL;
            case 2:
                return FontPathTypeEnum.OTHER;
            case 3:
                return FontPathTypeEnum.PRESET;
            default:
                return null;
        }
    }
}
