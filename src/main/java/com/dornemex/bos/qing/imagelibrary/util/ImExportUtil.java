/*
 * Static helpers for image import and export. They name zip entries for pictures, split entry
 * paths, read streams or temp files fully into memory, stage bytes in export temp files, copy
 * those files into a zip and delete temp files. writeBytesToExportTempFile returns the generated
 * temp name, which is the handle that exportFile and deleteFile take along with the EXPORT file
 * type.
 */
package com.dornemex.bos.qing.imagelibrary.util;

import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileUpdater;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.imagelibrary.imexport.model.Picture;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 导入导出工具类
 */
public class ImExportUtil {

	/**
	 * Package-private constructor; every helper is static.
	 */
	ImExportUtil() {
	}

	public static String getExportEntryName(Picture picture) {
		String imageName = picture.getImageName();
		// The entry name is the picture id plus the extension with its dot, e.g. id "42" and image
		// name "logo.png" give "42.png". An image name with no dot makes lastIndexOf return -1,
		// and substring then throws.
		return picture.getId() + imageName.substring(imageName.lastIndexOf('.'));
	}

	/**
	 * 清理文件
	 * 
	 * @return void
	 */
	public static void clearFiles(IQingFileUpdater... files) {
		// Null entries are skipped, so callers can pass files that were never created.
		for (IQingFileUpdater file : files) {
			if (file != null) {
				file.delete();
			}
		}
	}

	public static String[] parseEntryNameToList(String zipEntryName) {
		String[] zipEntryPath = null;
		// Backslash is checked first, so a name with both separators splits only on backslashes:
		// "a\b/c" gives ["a", "b/c"]. The regex "\\\\" matches one backslash, and split drops
		// trailing empty parts.
		if (zipEntryName.contains("\\")) {
			zipEntryPath = zipEntryName.split("\\\\");
		}
		else if (zipEntryName.contains("/")) {
			zipEntryPath = zipEntryName.split("/");
		}
		else {
			// A name with no separator becomes a single-element path.
			zipEntryPath = new String[] { zipEntryName };
		}

		return zipEntryPath;
	}

	/**
	 * 清理文件
	 * @param fileName
	 * @return void
	 */
	public static void deleteFile(String fileName, QingTempFileType fileType) {
		// Blank names are ignored, so no temp-file lookup is made for them.
		if (StringUtils.isBlank(fileName)) {
			return;
		}
		FileFactory.clearTempFile(fileType, fileName);
	}

	/**
	 * 解析zip输入流为字节输入流
	 * 
	 * @param inputStream
	 * @return ByteArrayInputStream
	 * @throws IOException
	 */
	public static ByteArrayInputStream getInputStreamFromZipInputStream(InputStream inputStream) throws IOException {
		return new ByteArrayInputStream(parseInputStream2Bytes(inputStream));
	}

	/**
	 * 字节输入流中读取字节 <br>
	 * 用于从zip中读取entry的字节
	 * 
	 * @param inputStream
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] parseInputStream2Bytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Reads in 1 KB chunks until read returns -1 and buffers the whole stream in memory. The
		// caller keeps ownership of the stream and must close it.
		while ((len = inputStream.read(buffer)) > -1) {
			baos.write(buffer, 0, len);
		}
		baos.flush();
		return baos.toByteArray();
	}

	public static InputStream getInputStreamByFileName(String filename, AbstractQingFileType fileType) throws IOException {
		IQingFileVisitor fileVisitor = FileFactory.newFileVisitor(fileType, filename);
		// A null visitor means no file could be opened for this name and type, and the caller gets
		// null instead of an exception.
		if (fileVisitor == null) {
			return null;
		}
		return fileVisitor.getInputStream();
	}

	public static byte[] getBytesByFileName(String filename, AbstractQingFileType fileType) throws IOException {
		InputStream inputStream = getInputStreamByFileName(filename, fileType);
		if (inputStream == null) {
			return null;
		}
		// This method opened the stream, so it closes it here even when reading fails.
		try {
			return parseInputStream2Bytes(inputStream);
		}
		finally {
			CloseUtil.close(inputStream);
		}
	}

	/**
	 * 重命名文件，末尾的"_序号"加一，没有则追加"_1"
	 * 
	 * @param name
	 *            文件名
	 * @return String
	 */
	public static String rename(String name) {
		String newName = null;
		// Only an underscore after position 0 counts as a suffix: "img_3" becomes "img_4", "img_a"
		// becomes "img_a_1", "img_" becomes "img__1", and "_5" or "img" just get "_1" appended.
		// "img_2147483647" wraps to "img_-2147483648" when the boxed int is incremented.
		if (name.lastIndexOf('_') > 0) {
			String indexStr = name.substring(name.lastIndexOf('_') + 1, name.length());
			newName = name.substring(0, name.lastIndexOf('_'));
			try {
				Integer index = Integer.parseInt(indexStr);
				newName = newName + '_' + (++index);
			}
			catch (NumberFormatException e) {
				newName = name + "_1";
			}
		}
		else
			newName = name + "_1";
		return newName;
	}

	/**
	 * 暂时保存字节到导出temp文件夹
	 * 
	 * @param bookBytes
	 * @return 临时文件名
	 * @throws IOException
	 */
	public static String writeBytesToExportTempFile(byte[] bookBytes) throws IOException {
		IQingFile tempFile = FileFactory.newTempFile(QingTempFileType.EXPORT);
		// The bytes go to a new file in the EXPORT temp area, and the generated name returned
		// below is the only handle to it.
		tempFile.write(new CopyWriteCall(new ByteArrayInputStream(bookBytes), false), true);
		return tempFile.getName();
	}

	/**
	 * 将导出临时文件写入zipOutputStream
	 * 
	 * @param zos
	 * @param exportFileName
	 * @param zipFilePath
	 * @throws IOException
	 *             void
	 */
	public static void exportFile(ZipOutputStream zos, String exportFileName, String zipFilePath) throws IOException {

		InputStream is = null;
		try {
			// When the temp file is missing, no entry is added and the zip is left unchanged.
			// Entries are not closed here; ZipOutputStream closes the open entry when the next
			// putNextEntry or finish is called.
			IQingFileVisitor file = FileFactory.newFileVisitor(QingTempFileType.EXPORT, exportFileName);
			if (file.exists()) {
				zos.putNextEntry(new ZipEntry(zipFilePath));
				is = file.getInputStream();
				IOUtil.copy(is, zos);
				zos.flush();
			}
		}
		finally {
			// Only the input stream is closed; the zip stream stays open for further entries.
			CloseUtil.close(is);
		}
	}
}
