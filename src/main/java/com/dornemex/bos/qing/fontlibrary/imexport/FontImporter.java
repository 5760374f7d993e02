/*
 * Reads an uploaded font package, a zip opened through QingEncryptedStreamUtil, in two passes over
 * separate streams, because a ZipInputStream only moves forward. The first pass, loadFontEntities,
 * finds the package-meta.xml entry and turns it into ImExportFontEntity objects. The second,
 * unzipFontFiles, takes those same objects, copies each entry whose file name matches a QING or
 * PRESET resource path into a new upload temp file, and rewrites that resource's path to the temp
 * file's name. Callers therefore load first and unzip second. Each public method has one form that
 * opens a named upload file and one that wraps a stream the caller supplies.
 */
package com.dornemex.bos.qing.fontlibrary.imexport;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.filesystem.stream.QingEncryptedStreamUtil;
import com.dornemex.bos.qing.fontlibrary.exception.CreateZipInputStreamException;
import com.dornemex.bos.qing.fontlibrary.exception.NoFoundImportFileException;
import com.dornemex.bos.qing.fontlibrary.exception.ParsePackageMetaException;
import com.dornemex.bos.qing.fontlibrary.model.FontPackageMeta;
import com.dornemex.bos.qing.fontlibrary.model.FontResourcePo;
import com.dornemex.bos.qing.fontlibrary.model.ImExportFontEntity;
import com.dornemex.bos.qing.imagelibrary.util.ImExportUtil;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.CollectionUtils;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FontImporter {

    /**
     * Looks the name up among upload temp files and throws NoFoundImportFileException before any
     * stream is opened when the file is absent.
     */
    private InputStream getFileInputStream(String fileName) throws NoFoundImportFileException, IOException {
        IQingFileVisitor fileVisitor = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, fileName);
        if (!fileVisitor.exists()) {
            throw new NoFoundImportFileException();
        }
        return fileVisitor.getInputStream();
    }

    /**
     * Any Throwable from the wrapper, errors included, becomes a CreateZipInputStreamException,
     * and the original cause is not attached.
     */
    public ZipInputStream createZipInputStream(InputStream in) throws CreateZipInputStreamException {
        try {
            return QingEncryptedStreamUtil.createZipInputStream(in);
        } catch (Throwable e) {
            throw new CreateZipInputStreamException();
        }
    }

    /**
     * Not-found and zip-creation failures pass through unchanged so callers can tell them apart.
     * Every other failure, such as an I/O error, malformed XML, a missing required attribute or a
     * non-numeric pathType or order, is wrapped in ParsePackageMetaException.
     */
    public List<ImExportFontEntity> loadFontEntities(String fileName) throws ParsePackageMetaException,
            NoFoundImportFileException, CreateZipInputStreamException {
        InputStream importFileInputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            importFileInputStream = getFileInputStream(fileName);
            zipInputStream = createZipInputStream(importFileInputStream);
            return loadFontEntities(zipInputStream);

        } catch (NoFoundImportFileException e) {
            throw e;
        }
        catch (CreateZipInputStreamException e) {
            throw  e;
        } catch (Exception e) {
            throw new ParsePackageMetaException(e);
        } finally {
            // The zip wrapper is closed before the raw upload stream it reads from.
            CloseUtil.close(new Closeable[]{zipInputStream, importFileInputStream});
        }
    }

    /**
     * Unlike the file-name form, this overload lets reading and XML exceptions propagate
     * unwrapped, and it closes only the zip wrapper it created.
     */
    public List<ImExportFontEntity> loadFontEntities(InputStream inputStream) throws CreateZipInputStreamException,
            XmlParsingException, IOException, XmlUtil.NullException {
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = createZipInputStream(inputStream);
            return loadFontEntities(zipInputStream);
        } finally {
            CloseUtil.close(new Closeable[]{zipInputStream});
        }
    }

    /**
     * Returns an empty list only when no meta entry exists. Otherwise it returns whatever the new
     * FontPackageMeta holds after fromXml, which is null when the meta has no Fonts element or
     * that element has no children.
     */
    private List<ImExportFontEntity> loadFontEntities(ZipInputStream zipInputStream) throws XmlParsingException,
            IOException, XmlUtil.NullException {
        IXmlElement packageMetaXML = readXml(zipInputStream);
        if (packageMetaXML != null) {
            FontPackageMeta meta = new FontPackageMeta();
            meta.fromXml(packageMetaXML);
            return meta.getFonts();
        }
        return Collections.emptyList();
    }

    /**
     * A null or empty entity list returns before the upload is opened. Here the file is wrapped by
     * createZipInputStream.
     */
    public void unzipFontFiles(String importFileName, List<ImExportFontEntity> fontEntities)
            throws NoFoundImportFileException, IOException {
        if (CollectionUtils.isEmpty(fontEntities)) {
            return;
        }
        InputStream importFileInputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            importFileInputStream = getFileInputStream(importFileName);
            try {
                zipInputStream = createZipInputStream(importFileInputStream);
            } catch (CreateZipInputStreamException e) {
                throw new IOException(e);
            }
            unzipFontFiles(zipInputStream, fontEntities);
        } finally {
            CloseUtil.close(new Closeable[]{zipInputStream, importFileInputStream});
        }
    }

    public void unzipFontFiles(InputStream inputStream, List<ImExportFontEntity> fontEntities)
            throws CreateZipInputStreamException, IOException {
        if (CollectionUtils.isEmpty(fontEntities)) {
            return;
        }
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = createZipInputStream(inputStream);
            unzipFontFiles(zipInputStream, fontEntities);
        } finally {
            CloseUtil.close(new Closeable[]{zipInputStream});
        }
    }

    /**
     * Entries are matched by their last path segment only, so the folder inside the zip does not
     * matter: an entry resources/fonts/a.ttf matches a resource whose path is a.ttf. If the same
     * file name occurs in two entries, both are copied and the resource ends up pointing at the
     * later temp file.
     */
    private void unzipFontFiles(ZipInputStream zipInputStream, List<ImExportFontEntity> fontEntities)
            throws IOException {
        Map<String, FontResourcePo> unzipFileModels = buildUnzipFileModels(fontEntities);
        Set<String> unzipFileNames = unzipFileModels.keySet();
        ZipEntry zipEntry;
        while((zipEntry = zipInputStream.getNextEntry()) != null) {
            String fullPath = zipEntry.getName();
            String[] pathGroup = ImExportUtil.parseEntryNameToList(fullPath);
            String fileName = pathGroup[pathGroup.length - 1];
            if (unzipFileNames.contains(fileName)) {
                unzipFile(zipInputStream, unzipFileModels.get(fileName));
            }
        }
    }

    /**
     * Reading a ZipInputStream yields only the current entry's bytes, so the copy stops at the end
     * of that entry. Afterwards the resource's path names the temp file instead of the package
     * entry.
     */
    private void unzipFile(InputStream zipInputStream, FontResourcePo resourcePo) throws IOException {
        IQingFile tempFile = FileFactory.newTempFile(QingTempFileType.UPLOAD);
        tempFile.write(new CopyWriteCall(zipInputStream, false), true);
        resourcePo.setPath(tempFile.getName());
    }

    /**
     * Keys are resource paths, so when two resources share a path the later one replaces the
     * earlier and only it receives the temp file name. LOCAL and OTHER resources are left out and
     * their files are never extracted. Each resource needs a pathType from 0 to 3, because convert
     * returns null otherwise and a switch on null throws NullPointerException.
     */
    private Map<String, FontResourcePo> buildUnzipFileModels(List<ImExportFontEntity> fontEntities) {
        Map<String, FontResourcePo> unzipFileModels = new HashMap<>(16);
        for (ImExportFontEntity fontEntity : fontEntities) {
            List<FontResourcePo> resourcePos = fontEntity.getFontResourcePos();
            for (FontResourcePo resourcePo : resourcePos) {
                switch (resourcePo.getPathTypeEnum()) {
                    case QING:
                    case PRESET:
                        unzipFileModels.put(resourcePo.getPath(), resourcePo);
                }
            }
        }
        return unzipFileModels;
    }

    /**
     * Compares whole entry names, so only a meta file at the zip root is found. The stream is left
     * positioned inside that entry, which loadXmlElement then reads.
     */
    private IXmlElement readXml(ZipInputStream zipInputStream) throws IOException, XmlParsingException {
        for (ZipEntry zipEntry = zipInputStream.getNextEntry();
                zipEntry != null; zipEntry = zipInputStream.getNextEntry()) {
            if (FontPackageMeta.FONT_PACKAGE_META_FILE_NAME.equals(zipEntry.getName())) {
                return loadXmlElement(zipInputStream);
            }
        }
        return null;
    }

    /**
     * The entry is read fully into memory first and then parsed from a byte array.
     */
    private IXmlElement loadXmlElement(ZipInputStream xmlInputStream) throws IOException, XmlParsingException {
        byte[] bytes = ImExportUtil.parseInputStream2Bytes(xmlInputStream);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        return XmlUtil.loadRootElement(byteArrayInputStream);
    }
}
