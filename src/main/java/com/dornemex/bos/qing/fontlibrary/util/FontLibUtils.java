/*
 * Deletes font-library files by name: each name is opened as a FONT_LIB file updater for the given
 * context and deleted only if it exists, so absent names are skipped and a null list does nothing.
 */
package com.dornemex.bos.qing.fontlibrary.util;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileUpdater;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;

import java.util.List;

public class FontLibUtils {

    /**
     * 删除文件
     */
    public static void deleteFontFiles(QingContext qingContext, List<String> fileNames) {
        if (fileNames != null) {
            for (String fileName : fileNames) {
                IQingFileUpdater file = FileFactory.newFileUpdater(
                        qingContext,
                        QingPersistentFileType.FONT_LIB,
                        fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
