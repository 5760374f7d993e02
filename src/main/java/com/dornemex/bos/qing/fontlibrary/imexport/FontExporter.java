/*
 * Builds a zip export of fonts in a temporary file and returns that file's name. The public
 * doExport opens the temp file writer and a ZipOutputStream, then the private overload writes a
 * package-meta.xml entry built by FontPackageMeta, followed by one entry for each font resource
 * whose path type is QING, copied through IOUtil.writeZipEntry from the FONT_LIB persistent file
 * type. On failure the temp file is deleted and the exception rethrown. The finally block closes
 * the streams and hands the writer any failure.
 */
package com.dornemex.bos.qing.fontlibrary.imexport;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.fontlibrary.model.FontPackageMeta;
import com.dornemex.bos.qing.fontlibrary.model.FontPathTypeEnum;
import com.dornemex.bos.qing.fontlibrary.model.FontResourcePo;
import com.dornemex.bos.qing.fontlibrary.model.ImExportFontEntity;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 
 * 导出功能执行类
 *
 */
public class FontExporter {

    public String doExport(List<ImExportFontEntity> exportFonts) throws Exception {
            
            // A null or empty list yields null rather than an empty archive, so callers must
            // handle a null name.
            if (CollectionUtils.isEmpty(exportFonts)) {
                return null;
            }
            
            IQingFile exportFile = null;
            IQingFileWriter fileWriter = null;
            OutputStream exportFileOutputStream = null;
            ZipOutputStream zipOutputStream = null;
            Exception exception = null;
            try {
                exportFile = FileFactory.newTempFile(QingTempFileType.EXPORT);
                fileWriter = exportFile.createWriter();
                exportFileOutputStream = fileWriter.getOutputStream();
                zipOutputStream = new ZipOutputStream(exportFileOutputStream);
                doExport(exportFonts, zipOutputStream);
                // The name is evaluated here, but the finally block still runs before the method
                // returns, so the zip is finished and closed by the time the caller sees the name.
                return exportFile.getName();
            } catch (Exception e) {
                exception = e;
                // exportFile is still null if newTempFile itself threw, and deleteFile tolerates
                // that.
                deleteFile(exportFile);
                throw e;
            } finally {
                // The zip stream comes first so it can write its trailing central directory
                // through the underlying stream. Closing the underlying stream first would cut the
                // archive off.
                CloseUtil.close(new Closeable[]{zipOutputStream, exportFileOutputStream});
                if (fileWriter != null) {
                    // The writer gets the caught exception, or null on success, so it can tell a
                    // failed export from a finished one.
                    fileWriter.close(exception);
                }
            }

    }

    /**
     * The meta entry is written before any font file, so package-meta.xml is always the archive's
     * first entry.
     */
    private void doExport(List<ImExportFontEntity> exportFonts, ZipOutputStream zipOutputStream) throws IOException {
        // 遍历创建meta xml文件
        IXmlElement metaXml = createMetaXML(exportFonts);
        
        // zip package-meta.xml
        writeMetaXml(metaXml, zipOutputStream);

        // 遍历字体资源，找出需要zip的文件列表
        List<FontResourcePo> fileTypeResources = collectFileTypeResources(exportFonts);
        
        // zip字体文件
        writeFontResources(fileTypeResources, zipOutputStream);
    }

    private IXmlElement createMetaXML(List<ImExportFontEntity> exportFonts) {
        FontPackageMeta fontPackageMeta = new FontPackageMeta();
        fontPackageMeta.setFonts(exportFonts);
        
        return fontPackageMeta.toXml();
    }

    private List<FontResourcePo> collectFileTypeResources(List<ImExportFontEntity> exportFonts) {
        // 遍历字体 & 字体格式资源，找出需要zip的文件列表
        List<FontResourcePo> fileTypeResources = new ArrayList<>(16);
        for (ImExportFontEntity font : exportFonts) {
            List<FontResourcePo> resourcePos = font.getFontResourcePos();
            for (FontResourcePo resourcePo : resourcePos) {
                // Only resources of the QING path type get a zip entry, and resources of other
                // path types add no file to the archive.
                if (resourcePo.getPathTypeEnum() == FontPathTypeEnum.QING) {
                    fileTypeResources.add(resourcePo);
                }
            }
            
        }
        return fileTypeResources;
    }

    private void writeFontResources(List<FontResourcePo> fileTypeResources, ZipOutputStream zipOutputStream) throws IOException {
        for (FontResourcePo fileTypeResource : fileTypeResources) {
            String fontFileName = fileTypeResource.getPath();
            zipFontFile(fontFileName, zipOutputStream);
        }
    }

    private void writeMetaXml(IXmlElement packageMetaXML, ZipOutputStream zipOutputStream) throws IOException {
        // PackageMetaZipEntry fixes the entry name to package-meta.xml at the archive root.
        zipOutputStream.putNextEntry(new PackageMetaZipEntry());
        XmlUtil.save(packageMetaXML, zipOutputStream);
        zipOutputStream.flush();
    }

    /**
     * The bare file name locates the source in FONT_LIB storage, while the prefixed path becomes
     * the entry name inside the archive.
     */
    private void zipFontFile(String fontFileName, ZipOutputStream zipOutputStream) throws IOException {
        String zipDir = getZipEntryPath(fontFileName);
        IOUtil.writeZipEntry(zipOutputStream, QingPersistentFileType.FONT_LIB, fontFileName, zipDir);
    }

    /**
     * 
     * 获取字体文件在zip包里的路径（相对路径）
     *
     * @param entryName zip文件名
     * @return 相对路径
     */
    private String getZipEntryPath(String entryName) {
        // For example, "a.ttf" becomes "resources/fonts/a.ttf".
        return FontPackageMeta.FONT_FILE_ENTRY_PATH + "/" + entryName;
    }

    /**
     * Cleanup is best effort: a failed delete is only logged, so the original export exception is
     * the one that propagates.
     */
    private void deleteFile(IQingFile file) {
        if (file != null && file.exists()) {
            if (!file.delete()) {
                LogUtil.warn("Qing.Font.export: delete file failed. FileType = QingTempFileType.EXPORT, FileName" + file.getName());
            }
        }
    }

    /**
     * Exists only to give the meta entry its fixed name and adds no behavior.
     */
    private static class PackageMetaZipEntry extends ZipEntry {
        public PackageMetaZipEntry() {
            super("package-meta.xml");
        }
    }
    
}
