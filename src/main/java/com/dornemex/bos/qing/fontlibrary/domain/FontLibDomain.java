/*
 * Manages a per-account font library: adding, updating, removing, exporting and importing fonts.
 * Font rows live in the database behind FontLibDao, and QING and PRESET resource files are copied
 * from temporary uploads into the persistent file store. Each add, update, remove and import takes
 * the account's operation lock, runs inside tx, and ends by regenerating a CSS file of @font-face
 * rules and a JS registration script, storing both in the database and evicting their cached
 * copies. Readers fetch those generated files in 64 kB slices from the global session cache,
 * reloading them from the database under a separate reload lock when the cache is empty. On
 * failure, files persisted so far are deleted and the transaction is marked for rollback; files of
 * replaced fonts are deleted only after success.
 */
package com.dornemex.bos.qing.fontlibrary.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.common.lock.QingLockRequireException;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.api.IWriteCall;
import com.dornemex.bos.qing.filesystem.manager.model.DynamicFileTypeEnum;
import com.dornemex.bos.qing.filesystem.manager.model.QingFileResourceInfo;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.filesystem.manager.model.ResourceFromType;
import com.dornemex.bos.qing.filesystem.stream.QingInputStream;
import com.dornemex.bos.qing.fontlibrary.dao.FontLibDao;
import com.dornemex.bos.qing.fontlibrary.exception.CreateZipInputStreamException;
import com.dornemex.bos.qing.fontlibrary.exception.FontCodeDuplicatedException;
import com.dornemex.bos.qing.fontlibrary.exception.FontDisplayNameDuplicatedException;
import com.dornemex.bos.qing.fontlibrary.exception.FontDuplicatedException;
import com.dornemex.bos.qing.fontlibrary.exception.FontFilePersistentException;
import com.dornemex.bos.qing.fontlibrary.exception.FontLibException;
import com.dornemex.bos.qing.fontlibrary.exception.FontNoExistException;
import com.dornemex.bos.qing.fontlibrary.exception.NoExportPermissionForPresetFont;
import com.dornemex.bos.qing.fontlibrary.exception.NoFoundImportFileException;
import com.dornemex.bos.qing.fontlibrary.exception.NoRemovePermissionForPresetFont;
import com.dornemex.bos.qing.fontlibrary.exception.ParsePackageMetaException;
import com.dornemex.bos.qing.fontlibrary.exception.ReadDynamicFileException;
import com.dornemex.bos.qing.fontlibrary.exception.UpdateDynamicFileException;
import com.dornemex.bos.qing.fontlibrary.exception.UploadFileNoExistException;
import com.dornemex.bos.qing.fontlibrary.imexport.FontExporter;
import com.dornemex.bos.qing.fontlibrary.imexport.FontImporter;
import com.dornemex.bos.qing.fontlibrary.lplog.FontOpLog;
import com.dornemex.bos.qing.fontlibrary.lplog.FontOpLogParamDesc;
import com.dornemex.bos.qing.fontlibrary.model.FontEntity;
import com.dornemex.bos.qing.fontlibrary.model.FontPathTypeEnum;
import com.dornemex.bos.qing.fontlibrary.model.FontPo;
import com.dornemex.bos.qing.fontlibrary.model.FontResourcePo;
import com.dornemex.bos.qing.fontlibrary.model.FontVo;
import com.dornemex.bos.qing.fontlibrary.model.HandleConflictFontStrategy;
import com.dornemex.bos.qing.fontlibrary.model.ImExportFontEntity;
import com.dornemex.bos.qing.fontlibrary.model.ImportFontVo;
import com.dornemex.bos.qing.fontlibrary.model.UploadFileInfo;
import com.dornemex.bos.qing.fontlibrary.util.FontLibUtils;
import com.dornemex.bos.qing.imagelibrary.util.ImExportUtil;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.oplog.model.OpLogBO;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.OpLogUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.pagination.PaginationRequestData;
import com.dornemex.bos.qing.util.pagination.PaginationUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class FontLibDomain {

	private final QingContext qingContext;
	private final IDBExcuter dbExecutor;
	private FontLibDao _fontLibDao;
	/**
	 * Slice size shared by readDynamicFile and readFontFile; each call returns at most this many
	 * bytes.
	 */
	private static final int BLOCK_SIZE = 65536; // 64kB
	/**
	 * Filled lazily by getCssFileTemplate; a String.format pattern with two %s slots, the family
	 * name first and the src list second.
	 */
	private String cssFileTemplate;
	/**
	 * Filled lazily by getJsFileTemplate; its #1 marker is replaced with the font array literal.
	 */
	private String jsFileTemplate;
	/**
	 * Base URL for QING and PRESET font files in the generated CSS, already including the
	 * font-file endpoint.
	 */
	private final String prefixPath;
	/**
	 * Shared transaction manager; each beginRequired in this class is paired with tx.end in a
	 * finally block.
	 */
	private final ITransactionManagement tx;

	/**
	 * Stores the collaborators; prefixPath gets the font-file endpoint appended once here, so
	 * convertIntoQing only has to add the query string.
	 */
	public FontLibDomain(QingContext qingContext, IDBExcuter dbExecutor,
			ITransactionManagement tx, String prefixPath) {
		this.qingContext = qingContext;
		this.dbExecutor = dbExecutor;
		this.tx = tx;
		this.prefixPath = prefixPath + "/qing/loadFontFile.do";
	}

	/**
	 * 获取指定用户的该类型文件内容。requestIndex的剂量单位为字节
	 * 
	 * 注：此方法的读取文件时没有按二进制读取文件内容的base64字符串，而是直接读取 文件字符串（js和css字符串）的 byte[]
	 */
	public byte[] readDynamicFile(DynamicFileTypeEnum filetype, int requestIndex)
			throws QingLockRequireException, InterruptedException,
			AbstractQingIntegratedException, SQLException {
		// The cache key depends on the account id, so each account reads only its own generated
		// CSS or JS.
		String key = filetype.getKey(qingContext.getAccountId());
		String str = QingSessionUtil.getGlobalQingSessionImpl().get(key);
		// An empty cache entry means it was evicted by updateDynamicGenerateFileWithNoTx or has
		// expired; the reload repopulates it under a lock.
		if (StringUtils.isEmpty(str)) {
			str = reloadFromDbAndGetFileContent(filetype);
		}
		byte[] totalBytes = StringUtils.getBytes(str);
		int fileSize = totalBytes.length;
		// Example: for 100000 bytes of content, requestIndex 0 gives endIndex 65536 and returns
		// bytes 0 to 65535; requestIndex 65536 gives endIndex 131072, which is not below the size,
		// so the last 34464 bytes are returned.
		int endIndex = requestIndex + BLOCK_SIZE;
		if (endIndex < fileSize) {
			return Arrays.copyOfRange(totalBytes, requestIndex, endIndex);
		}
		// Final slice, copied up to the end; a requestIndex equal to the content length yields an
		// empty array.
		return Arrays.copyOfRange(totalBytes, requestIndex, fileSize);
	}

	/**
	 * Reads one slice of a persisted font file: it seeks to requestIndex and does a single read
	 * into a BLOCK_SIZE buffer, so the result can be shorter than a block.
	 */
	public byte[] readFontFile(String fileName, int requestIndex)
			throws ReadDynamicFileException {

		IQingFileVisitor qingFileVisitor = FileFactory.newFileVisitor(
				QingPersistentFileType.FONT_LIB, fileName);

		QingInputStream inputStream = null;
		try {
			inputStream = qingFileVisitor.getInputStream();
			inputStream.seek(requestIndex);

			byte[] result = new byte[BLOCK_SIZE];

			int len = inputStream.read(result);
			// No bytes at this offset, so null is returned instead of an empty array to mark the
			// end of the file.
			if (len <= 0) {
				return null;
			}
			// Trims the buffer to the bytes actually read; e.g. a 70000-byte file read at 65536
			// yields at most 4464 bytes.
			return Arrays.copyOf(result, len);

		} catch (IOException e) {
			throw new ReadDynamicFileException(e);
		} finally {
			CloseUtil.close(inputStream);
		}

	}

	/**
	 * 从数据库重新加载文件内容，并更新缓存。持有并发锁，等待10秒仍未获得锁则抛出异常
	 *
	 * @return 指定的动态资源文件的内容
	 * @throws QingLockRequireException
	 * @throws InterruptedException
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	private String reloadFromDbAndGetFileContent(DynamicFileTypeEnum fileType)
			throws QingLockRequireException, InterruptedException,
			AbstractQingIntegratedException, SQLException {
		// Uses the reload lock key, which differs from the operation lock key, so reloads do not
		// queue behind add, update, remove or import operations.
		ILock lock = LockFactory
				.createLock(getFontLibReLoadFileContentLockKey());
		try {
			boolean isSucceed = lock.tryLock(10000);
			if (!isSucceed) {
				throw new QingLockRequireException(
						"Failed to reload dynamically generated file from db to cache.");
			}

			String accountId = qingContext.getAccountId();
			String str = QingSessionUtil.getGlobalQingSessionImpl().get(
					fileType.getKey(accountId));
			// The cache is checked again once the lock is held: another thread may have reloaded
			// it while this one waited, and then no database read is needed.
			if (StringUtils.isEmpty(str)) {
				Map<String, byte[]> fontDatas = getFontDao()
						.getDynamicFileContent();
				// Every dynamic file the DAO returns is cached for seven days, not only the
				// requested type, so one reload serves both CSS and JS readers.
				for (Map.Entry<String, byte[]> entry : fontDatas.entrySet()) {
					String sValue = StringUtils.decode(entry.getValue());
					QingSessionUtil
							.getGlobalQingSessionImpl()
							.set(entry.getKey(), sValue, 7, TimeUnit.DAYS);
					// Picks out the requested type's content; if no database entry has this key,
					// str keeps the empty value read from the cache and that is returned.
					if (fileType.getKey(accountId).equals(entry.getKey())) {
						str = sValue;
					}
				}
			}
			return str;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Created on first use and reused for the rest of this object's life.
	 */
	protected FontLibDao getFontDao() {
		if (_fontLibDao == null) {
			_fontLibDao = new FontLibDao(dbExecutor, qingContext);
		}
		return _fontLibDao;
	}

	/**
	 * Updates a font's code and display name. Only when its resource list differs from the stored
	 * one does it replace the resource rows and move newly uploaded QING files into persistent
	 * storage. The existence and name checks run before the operation lock is taken. The database
	 * writes, the regeneration and the old-file deletion run under the lock inside tx.
	 */
	public FontVo updateFont(FontVo newFontVo) throws Exception {
		FontLibDao fontLibDao = getFontDao();
		String fontId = newFontVo.getId();
		String code = newFontVo.getCode();
		String displayName = newFontVo.getDisplayName();

		// 判断字体id是否存在
		if (!isFontExist(fontId)) {
			throw new FontNoExistException();
		}

		// 检测重名
		checkDuplicatedName(fontId, code, displayName);

		// 列出老的和新的 resource
		List<FontResourcePo> newResourcePoList = newFontVo.getFontResourcePos();
		// Stored resources, used both to detect a change and to find persisted files the new list
		// no longer references.
		List<FontResourcePo> oldResourcePoList = fontLibDao
				.loadFontResources(fontId);

		// 存储失败时，需要删除名单
		List<String> successPersistentFileNames = new LinkedList<String>();

		ILock updateLock = LockFactory.createLock(getFontLibOperationLockKey());
		updateLock.lock();
		try {
			// 判断是否有文件改变
			int listSize = newResourcePoList.size();
			// Different sizes already mean a change; otherwise both lists are sorted by order and
			// compared pairwise, stopping at the first mismatch.
			boolean isChange = listSize != oldResourcePoList.size();
			if (!isChange) {
				// Sorting mutates both lists in place, and batchAddFontResource later receives the
				// new list in this sorted order.
				Collections.sort(newResourcePoList,
						FontResourceComparator.getInstance());
				Collections.sort(oldResourcePoList,
						FontResourceComparator.getInstance());
				for (int i = 0; i < listSize; i++) {
					FontResourcePo newPo = newResourcePoList.get(i);
					FontResourcePo oldPo = oldResourcePoList.get(i);
					isChange = !newPo.compare(oldPo);
					if (isChange) {
						break;
					}
				}

			}
			// The transaction starts only after the lock is held, and the finally block ends it
			// before the lock is released.
			tx.beginRequired();
			// 更新字体基本信息
			fontLibDao.updateFontInfo(fontId, code, displayName,
					qingContext.getUserId());
			// 需要删除的旧文件
			List<String> fileNeedDelete = new LinkedList<String>();
			// With no change, resource rows and files stay as they are; only the basic info is
			// written and the generated files are rebuilt.
			if (isChange) {
				List<String> newQingTypePaths = new LinkedList<String>();
				List<String> oldQingTypePaths = new LinkedList<String>();
				// 取出更新列表中qing类型的文件
				for (FontResourcePo newPo : newResourcePoList) {
					if (newPo.getPathTypeEnum() == FontPathTypeEnum.QING) {
						newQingTypePaths.add(newPo.getPath());
					}
				}
				// 取出旧列表中qing类型的文件
				for (FontResourcePo oldPo : oldResourcePoList) {
					if (oldPo.getPathTypeEnum() == FontPathTypeEnum.QING) {
						oldQingTypePaths.add(oldPo.getPath());
					}
				}
				// 更新列表减去旧列表剩下的为新增文件
				List<String> fileNeedAdd = new LinkedList<String>(
						newQingTypePaths);
				// Example: old QING paths [a, b] and new [b, c] give fileNeedAdd [c] and
				// fileNeedDelete [a]; b is untouched because the retained resource still carries
				// its persisted file name.
				fileNeedAdd.removeAll(oldQingTypePaths);
				// 旧文件减去新列表剩下的为删除文件
				fileNeedDelete.addAll(oldQingTypePaths);
				// fileNeedDelete is acted on only after the rows and generated files have been
				// updated, so a failure before that point leaves the old files in place.
				fileNeedDelete.removeAll(newQingTypePaths);
				// 删除旧资源字体
				fontLibDao.deleteFontResourcesByFontId(fontId);
				// 保存新的资源信息
				for (FontResourcePo newResourcePo : newResourcePoList) {
					String resourceId = newResourcePo.getId();
					// A resource without an id gets a fresh UUID before transferTempToPersistent,
					// which records the id as the source of the persisted file.
					if (StringUtils.isEmpty(resourceId)) { // 如果是新增文件
						newResourcePo.setId(UUID.randomUUID().toString());
					}
					newResourcePo.setFontId(fontId);
					// update : 更新表中的path
					String path = newResourcePo.getPath();
					// Only paths in fileNeedAdd are treated as temporary upload names; QING paths
					// already stored keep their persisted name, and LOCAL, OTHER and PRESET paths
					// are stored as given.
					if (newResourcePo.getPathType() == FontPathTypeEnum.QING
							.getIndex() && fileNeedAdd.contains(path)) {
						// 操作qing文件系统中，把新的文件移进去
						String fileName = transferTempToPersistent(newResourcePo);
						// Recorded right after each transfer, so a failure on a later resource
						// still cleans up the files written so far.
						successPersistentFileNames.add(fileName);
						newResourcePo.setPath(fileName);
					}
				}
				fontLibDao.batchAddFontResource(newResourcePoList);
			}

			// 删除缓存并且重新生成css,js文件
			updateDynamicGenerateFileWithNoTx();

			// 删除不再引用的旧文件
			FontLibUtils.deleteFontFiles(qingContext, fileNeedDelete);
			return newFontVo;
		} catch (Exception e) {
			// Rolls back the info and resource changes and deletes only the newly persisted files;
			// the old files are still referenced by the rolled-back rows.
			tx.markRollback();
			// 删除新的文件
			FontLibUtils.deleteFontFiles(qingContext,
					successPersistentFileNames);
			throw e;
		} finally {
			tx.end();
			updateLock.unlock();
		}
	}

	/**
	 * Checks code and display name separately through checkNameAvailable and reports which one
	 * clashes; an empty fontId passes null as the third argument, otherwise the font's own id is
	 * passed.
	 */
	private void checkDuplicatedName(String fontId, String code,
			String displayName) throws AbstractQingIntegratedException,
			SQLException, FontDuplicatedException {
		FontLibDao fontLibDao = getFontDao();

		boolean isCodeDuplicated;
		boolean isDisplayNameDuplicated;

		if (StringUtils.isEmpty(fontId)) {
			isCodeDuplicated = !fontLibDao.checkNameAvailable(code, true, null);
			isDisplayNameDuplicated = !fontLibDao.checkNameAvailable(
					displayName, false, null);
		} else {
			isCodeDuplicated = !fontLibDao.checkNameAvailable(code, true,
					fontId);
			isDisplayNameDuplicated = !fontLibDao.checkNameAvailable(
					displayName, false, fontId);
		}

		// Both flags are computed before any throw, so a clash on both names yields
		// FontDuplicatedException rather than the code-only or name-only exception.
		if (isCodeDuplicated && isDisplayNameDuplicated) {
			throw new FontDuplicatedException();
		}
		if (isCodeDuplicated) {

			throw new FontCodeDuplicatedException();
		}
		if (isDisplayNameDuplicated) {

			throw new FontDisplayNameDuplicatedException();
		}
	}

	/**
	 *
	 * 批量删除字体 删除失败时，抛出异常，并且事物回滚
	 *
	 * @param fontIds
	 *            字体id
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws UpdateDynamicFileException
	 * @throws NoRemovePermissionForPresetFont
	 */
	private void batchRemove(List<String> fontIds)
			throws AbstractQingIntegratedException, SQLException,
			UpdateDynamicFileException, NoRemovePermissionForPresetFont {
		FontLibDao fontLibDao = getFontDao();
		// 权限控制
		boolean isHavePresetFontId = false;
		// For any user other than the preset user, preset font ids are stripped from fontIds,
		// which mutates the caller's list; the flag records whether anything was stripped.
		if (!qingContext.getUserId().equals(IntegratedHelper.getPresetUserId())) {
			List<String> presetIds = fontLibDao.loadAllPresetFontId();
			isHavePresetFontId = fontIds.removeAll(presetIds);
		}
		// 记录需要删除的文件名
		List<String> fontFileNames = fontLibDao
				.loadUploadFileNameByFontIds(fontIds);
		// 删除字体
		fontLibDao.batchRemoveFonts(fontIds);
		// 更新缓存
		updateDynamicGenerateFileWithNoTx();
		// 删除字体文件
		FontLibUtils.deleteFontFiles(qingContext, fontFileNames);
		// The permission error is raised only after the remaining fonts were removed, the
		// generated files rebuilt and their files deleted, so a mixed batch still removes its
		// custom fonts while reporting the preset ones.
		if (isHavePresetFontId) {
			throw new NoRemovePermissionForPresetFont();
		}
	}

	/**
	 * 重新生成js、css文件内容，并清除其缓存
	 */
	private void updateDynamicGenerateFileWithNoTx()
			throws AbstractQingIntegratedException, SQLException,
			UpdateDynamicFileException {

		// Writes the regenerated content to the database first; evicting the cache afterwards
		// makes the next readDynamicFile call reload the new content.
		updateDynamicGenerateFileWithNoDeleteCache();

		String accountId = qingContext.getAccountId();
		QingSessionUtil.getGlobalQingSessionImpl().remove(
				DynamicFileTypeEnum.CSS.getKey(accountId));
		QingSessionUtil.getGlobalQingSessionImpl().remove(
				DynamicFileTypeEnum.JS.getKey(accountId));
	}

	/**
	 * Loads the whole library and builds two maps keyed by font code: resource lists for the CSS
	 * and display names for the JS.
	 */
	private void updateDynamicGenerateFileWithNoDeleteCache()
			throws UpdateDynamicFileException,
			AbstractQingIntegratedException, SQLException {
		// 获取css信息和js信息的Map
		List<FontVo> cssAndJsVoList = getFontDao().loadFontLib();
		Map<String, List<FontResourcePo>> mapForCss = new HashMap<String, List<FontResourcePo>>(
				cssAndJsVoList.size());
		Map<String, String> mapForJs = new HashMap<String, String>(
				cssAndJsVoList.size());

		// Both maps are keyed by code, so fonts sharing a code would collapse to the last one
		// loaded.
		for (FontVo vo : cssAndJsVoList) {
			String code = vo.getCode();
			mapForCss.put(code, vo.getFontResourcePos());
			mapForJs.put(code, vo.getDisplayName());
		}

		// 根据map的内容写css和js文件
		try {
			doUpdateCss(mapForCss);
			doUpdateJs(mapForJs);
		} catch (IOException e) {
			throw new UpdateDynamicFileException(e);
		}
	}

	private void doUpdateCss(Map<String, List<FontResourcePo>> map)
			throws AbstractQingIntegratedException, SQLException, IOException {
		StringBuilder allFontFaces = new StringBuilder();
		for (Map.Entry<String, List<FontResourcePo>> entry : map.entrySet()) {
			String oneFontFace = generateOneFontFace(entry.getKey(),
					entry.getValue());
			allFontFaces.append(oneFontFace).append("\n");
		}
		getFontDao().updateDynamicGenerateContent(DynamicFileTypeEnum.CSS,
				StringUtils.getBytes(allFontFaces.toString()));

	}

	private String generateOneFontFace(String familyName,
			List<FontResourcePo> fontResourcePos) {
		String url;
		// Sorts the caller's resource list in place by order value.
		Collections.sort(fontResourcePos, FontResourceComparator.getInstance());

		final StringBuilder src = new StringBuilder("\n");
		for (FontResourcePo fontResourcePo : fontResourcePos) {
			FontPathTypeEnum type = fontResourcePo.getPathTypeEnum();
			// QING and PRESET resources are both stored in the persistent file store, so both
			// point at the font-file endpoint.
			if (type == FontPathTypeEnum.QING || type == FontPathTypeEnum.PRESET) {
				url = convertIntoQing(fontResourcePo.getPath());
			} else if (type == FontPathTypeEnum.LOCAL) {
				url = convertIntoLocal(fontResourcePo.getPath());
			} else if (type == FontPathTypeEnum.OTHER) {
				url = convertIntoOther(fontResourcePo.getPath());
			} else {
				// Any other path type stops generation with an unchecked exception, which the
				// callers' catch blocks handle like any other failure.
				throw new RuntimeException();
			}
			src.append("\t").append(url).append(",").append("\n");
		}

		// Each source adds a tab, the url, a comma and a newline; deleting the range len-2 to
		// len-1 removes only the final comma and keeps the last newline before the closing of src.
		int len = src.length();
		// 删掉最后一个逗号别漏了
		src.delete(len - 2, len - 1);
		// The family name is escaped for a double-quoted string before filling the first %s; the
		// source list fills the second.
		return String.format(getCssFileTemplate(), escapeQuotedString(familyName), src);
	}

	/**
	 * Wraps the name in a CSS local() source.
	 */
	private String convertIntoLocal(String name) {
		return "local(\"" + name + "\")";
	}

	/**
	 * Points at the font-file endpoint with the persisted file name as the fileName query
	 * parameter.
	 */
	private String convertIntoQing(String name) {
		return "url(\"" + prefixPath + "?fileName=" + name + "\")";
	}

	/**
	 * Uses the stored path directly as the url.
	 */
	private String convertIntoOther(String name) {
		return "url(\"" + name + "\")";
	}

	/**
	 * Replaces the #1 marker in the JS template with the font array and stores the result as the
	 * JS content.
	 */
	private void doUpdateJs(Map<String, String> map) throws IOException,
			AbstractQingIntegratedException, SQLException {
		String jsContent = getJsFileTemplate().replace("#1",
				convertIntoArrays(map));
		getFontDao().updateDynamicGenerateContent(DynamicFileTypeEnum.JS,
				StringUtils.getBytes(jsContent));
	}

	/**
	 * Builds a JavaScript array literal of [code, displayName] pairs sorted by display name with a
	 * Chinese-locale collator; e.g. a single entry a to Arial gives [["a", "Arial"]], and an empty
	 * map gives [].
	 */
	private String convertIntoArrays(Map<String, String> names) {
		StringBuilder template = new StringBuilder();
		template.append("[");
		// The size check keeps the trailing-separator removal from running on the bare opening
		// bracket.
		if (names.size() > 0) {
			List<Map.Entry<String, String>> entities = new ArrayList<Map.Entry<String, String>>(
					names.entrySet());
			// getInstance sets the collator before the sort uses it.
			Collections.sort(entities,
					FontDisplayNameComparator.getInstance(Locale.CHINA));
			for (Map.Entry<String, String> nameEntry : entities) {
				template.append("[\"").append(escapeQuotedString(nameEntry.getKey()))
						.append("\", \"").append(escapeQuotedString(nameEntry.getValue()))
						.append("\"").append("]").append(", ");// 要给字符串加双引号
			}
			// 删掉最后多出来的", "
			template.delete(template.length() - 2, template.length());
		}

		template.append("]");
		return template.toString();
	}

	/**
	 * Escapes backslash first, then double quote, carriage return and line feed, so the value can
	 * sit inside a double-quoted CSS or JS string; null stays null. Backslash goes first,
	 * otherwise the backslashes added for quotes would be doubled again.
	 */
	private static String escapeQuotedString(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * Builds the CSS rule pattern on first use and returns the same string afterwards.
	 */
	private String getCssFileTemplate() {

		if (cssFileTemplate == null) {
			cssFileTemplate = "@font-face\n{\n\tfont-family: \"%s\";\n\tsrc: %s;\n}";
		}

		return cssFileTemplate;
	}

	/**
	 * Builds the JS registration pattern on first use and returns the same string afterwards.
	 */
	private String getJsFileTemplate() {

		if (jsFileTemplate == null) {
			jsFileTemplate = "(function()\n{\n\tvar arrAll = #1;\n\tcom.kingdee.bos.qing.framework.common.FontProvider.register(arrAll);\n})()";
		}

		return jsFileTemplate;
	}

	public boolean isFontExist(String fontId)
			throws AbstractQingIntegratedException, SQLException {
		return getFontDao().isFontExist(fontId);
	}

	/**
	 * Adapter that copies a source stream into the output stream supplied by IQingFile.write; it
	 * does not close the source, which transferTempToPersistent closes in its finally block.
	 */
	private static class FontFileWriteCall implements IWriteCall {

		private final InputStream inputStream;

		public FontFileWriteCall(InputStream inputStream) {
			super();
			this.inputStream = inputStream;
		}

		@Override
		public void call(OutputStream globalOutputStream) throws IOException {
			IOUtil.copy(inputStream, globalOutputStream);
		}

	}

	/**
	 * Orders resources by ascending order value by subtraction; a single shared instance is used
	 * because it holds no state.
	 */
	private static class FontResourceComparator implements
			Comparator<FontResourcePo> {

		private static final FontResourceComparator instance = new FontResourceComparator();

		public static FontResourceComparator getInstance() {
			return instance;
		}

		@Override
		public int compare(FontResourcePo o1, FontResourcePo o2) {
			return o1.getOrder() - o2.getOrder();
		}

	}

	/**
	 * Compares map entries by value, the display name, through collation keys. The collator is a
	 * static field replaced on each getInstance call, so getInstance must run before sorting, and
	 * the last locale passed applies to the shared instance.
	 */
	private static class FontDisplayNameComparator implements
			Comparator<Map.Entry<String, String>> {

		private static Collator collator;

		private static final FontDisplayNameComparator instance = new FontDisplayNameComparator();

		public static FontDisplayNameComparator getInstance(Locale locale) {
			collator = Collator.getInstance(locale);
			return instance;
		}

		@Override
		public int compare(Map.Entry<String, String> o1,
				Map.Entry<String, String> o2) {
			CollationKey key1 = collator.getCollationKey(o1.getValue());
			CollationKey key2 = collator.getCollationKey(o2.getValue());
			return key1.compareTo(key2);
		}

	}

	/**
	 * Per-account lock key that serialises add, update, remove and import operations.
	 */
	protected String getFontLibOperationLockKey() {
		return "Qing.FontLib.operate.Lock." + qingContext.getAccountId();
	}

	/**
	 * Per-account lock key used only while reloading generated files into the cache.
	 */
	protected String getFontLibReLoadFileContentLockKey() {
		return "Qing.FontLib.reload.lock." + qingContext.getAccountId();
	}

	/**
	 * An empty path returns null without a database call.
	 */
	public UploadFileInfo getFileInfo(String path)
			throws AbstractQingIntegratedException, SQLException {
		return StringUtils.isNotEmpty(path) ? getFontDao().getFileInfo(path)
				: null;
	}

	public List<String> loadFontLibIds(String searchContent)
			throws AbstractQingIntegratedException, SQLException {
		return getFontDao().loadFontLibIds(searchContent);
	}

	public FontVo loadFontInfo(String fontLibId)
			throws AbstractQingIntegratedException, SQLException {
		return getFontDao().loadFont(fontLibId);
	}

	/**
	 * 分页获取字体列表，预制字体排在非预制字体之前
	 *
	 * @param pageSize
	 * @param targetPage
	 * @param searchContent
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public Map<String, Object> loadFontLibInfos(int targetPage, int pageSize,
			String searchContent) throws AbstractQingIntegratedException,
			SQLException {
		FontLibDao fontLibDao = getFontDao();
		// 分页参数正规化
		int totalRow = fontLibDao.getFontTotalRows(searchContent);
		// Normalises page and size against the total row count; the result supplies the offset and
		// page size used below.
		PaginationRequestData paginationRequestData = PaginationUtil
				.getCorrectRequestData(totalRow, targetPage, pageSize);
		List<FontPo> fontPos = new LinkedList<FontPo>();
		// With no rows, the result carries totalRow 0 and an empty list without further queries.
		if (totalRow > 0) {
			int paginationPageSize = paginationRequestData.getPageSize();
			int presetCount = getFontDao().getPresetFontTotalRows(searchContent);
			int offset = paginationRequestData.getOffSet();
			// Example: with 3 preset fonts, page size 10 and offset 0, presets are loaded first
			// and the offset resets to 0 for non-preset fonts; at offset 10, 3 is not above 10, so
			// the offset becomes 7 into the non-preset fonts.
			if (presetCount > offset) {
				fontPos = getFontDao().loadAllPresetFonts(offset,
						paginationPageSize,searchContent);
				offset = 0;
			} else {
				offset -= presetCount;
			}
			int presetFontCountCurrentPage = fontPos.size();

			// The rest of the page is filled with non-preset fonts, starting at the offset shifted
			// past the presets.
			if (paginationPageSize > presetFontCountCurrentPage) {
				paginationRequestData
						.setPageSize(paginationPageSize
								- presetFontCountCurrentPage);
				paginationRequestData.setOffSet(offset);
				fontPos.addAll(loadFontLibNoPresetInfos(paginationRequestData,
						searchContent));
			}
		}
		// The caller receives the totalRow and fonts keys.
		Map<String, Object> result = new HashMap<String, Object>(2);
		result.put("totalRow", totalRow);
		result.put("fonts", fontPos);
		return result;
	}

	/**
	 * 获取所有非预制字体
	 *
	 * @param paginationRequestData
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	private List<FontPo> loadFontLibNoPresetInfos(
			PaginationRequestData paginationRequestData, String searchContent)
			throws AbstractQingIntegratedException, SQLException {
		List<FontPo> fontPos = getFontDao().loadAllNoPresetFonts(
				paginationRequestData.getOffSet(),
				paginationRequestData.getPageSize(),searchContent);
		// Only non-preset fonts get creator and modifier names resolved; preset entries are
		// returned as the DAO loaded them.
		for (FontPo fontPo : fontPos) {
			fontPo.setCreatorName(IntegratedHelper.getUserName(fontPo
					.getCreatorId()));
			fontPo.setModifierName(IntegratedHelper.getUserName(fontPo
					.getModifierId()));
		}
		return fontPos;
	}

	/**
	 * Adds a new font under the operation lock through addFontWithTx, then writes an operation log
	 * entry with the code and display name after the lock is released; a log failure is only
	 * warned about and does not undo the add.
	 */
	public FontVo addFont(FontVo fontVo) throws Exception {
		ILock addLock = null;
		FontVo newFontVo;
		try {
			addLock = LockFactory.createLock(getFontLibOperationLockKey());
			addLock.lock();

			newFontVo = addFontWithTx(fontVo);
		} finally {
			if (addLock != null) {
				addLock.unlock();
			}
		}
		try {
			List<String> params = new ArrayList<String>(1);
			// FontOpLog.EMPTY_DIR is a shared object whose params description is set before
			// logging, so setting it and calling addLog run synchronized on it to keep concurrent
			// callers from mixing descriptions.
			FontOpLog fontOpLog = FontOpLog.EMPTY_DIR;
			params.add(fontVo.getCode());
			params.add(fontVo.getDisplayName());
			synchronized (fontOpLog) {
				fontOpLog.setParamsDesc(FontOpLogParamDesc.SINGLE_NAME.getValue());
				OpLogUtil.addLog(new OpLogBO(OpLogActionType.NEW, fontOpLog,
						params));
			}
		} catch (Exception e) {
			LogUtil.warn("新增字体后添加上机日志失败。\n" + e.getMessage());
		}
		return newFontVo;
	}

	/**
	 * Runs the duplicate-name check, id assignment, file persistence, row inserts and regeneration
	 * in one transaction. A duplicate-name failure only rolls back, because it happens before any
	 * file is persisted; any other failure also deletes the files persisted so far.
	 */
	private FontVo addFontWithTx(FontVo fontVo) throws Exception {
		List<String> successPersistentFileNames = new LinkedList<String>();

		try {
			tx.beginRequired();
			checkDuplicatedName(null, fontVo.getCode(),
					fontVo.getDisplayName());
			fixReferences(fontVo);
			saveFontEntity(fontVo, successPersistentFileNames);
			updateDynamicGenerateFileWithNoTx();
			return fontVo;
		} catch (FontDuplicatedException e) {
			tx.markRollback();
			throw e;
		} catch (Exception e) {
			FontLibUtils.deleteFontFiles(qingContext,
					successPersistentFileNames);
			tx.markRollback();
			throw e;
		} finally {
			tx.end();
		}
	}

	/**
	 * Assigns fresh UUIDs to the font and to each of its resources, overwriting incoming ids, and
	 * links each resource to the font id; transferTempToPersistent relies on resource ids being
	 * set.
	 */
	private void fixReferences(FontVo fontVo) {
		String fontId = UUID.randomUUID().toString();
		fontVo.setId(fontId);
		for (FontResourcePo resourcePo : fontVo.getFontResourcePos()) {
			resourcePo.setId(UUID.randomUUID().toString());
			resourcePo.setFontId(fontId);
		}
	}

	/**
	 * Persists the entity's QING and PRESET files first, then inserts the basic info row and the
	 * resource rows, so the rows store persisted file names rather than temporary ones.
	 */
	private void saveFontEntity(FontEntity fontEntity,
			List<String> successPersistentFileNames)
			throws FontFilePersistentException, UploadFileNoExistException,
			SQLException, AbstractQingIntegratedException {

		FontPo fontPo = buildFontBasicInfo(fontEntity);
		List<FontResourcePo> resourcePoList = buildFontResourceInfo(
				fontEntity.getFontResourcePos(), successPersistentFileNames);

		FontLibDao fontLibDao = getFontDao();
		fontLibDao.saveFontBasicInfo(fontPo);
		fontLibDao.batchAddFontResource(resourcePoList);
	}

	/**
	 * Stamps the current user as both creator and modifier, and one timestamp as both create and
	 * modify time.
	 */
	private FontPo buildFontBasicInfo(FontEntity fontEntity) {
		String userId = qingContext.getUserId();
		Date date = new Date();

		FontPo fontPo = new FontPo();
		fontPo.setId(fontEntity.getId());
		fontPo.setCode(fontEntity.getCode());
		fontPo.setDisplayName(fontEntity.getDisplayName());
		fontPo.setCreatorId(userId);
		fontPo.setModifierId(userId);
		fontPo.setCreateTime(date);
		fontPo.setModifyTime(date);

		return fontPo;
	}

	/**
	 * Replaces each QING or PRESET path, a temporary upload name, with the persisted file name in
	 * place and returns the same list; LOCAL and OTHER paths are kept as given.
	 */
	private List<FontResourcePo> buildFontResourceInfo(
			List<FontResourcePo> resourcePoList,
			List<String> successPersistentFileNames)
			throws FontFilePersistentException, UploadFileNoExistException {
		String fileName;
		for (FontResourcePo fontResource : resourcePoList) {
			FontPathTypeEnum pathType = fontResource.getPathTypeEnum();
			if (pathType == FontPathTypeEnum.QING
					|| pathType == FontPathTypeEnum.PRESET) {// 预制字体也进入 qing 文件系统
				fileName = transferTempToPersistent(fontResource);
				// Each name is recorded immediately, so the caller can delete it if a later
				// resource fails.
				successPersistentFileNames.add(fileName);
				fontResource.setPath(fileName);
			}
		}
		return resourcePoList;
	}

	/**
	 * Copies the temporary upload named by the resource's path into a new persistent font-library
	 * file and returns the new file's name. The persistent file records the resource id as its
	 * source, so ids must be assigned before this call.
	 */
	private String transferTempToPersistent(FontResourcePo fontResource)
			throws FontFilePersistentException, UploadFileNoExistException {
		QingInputStream inputStream = null;
		try {
			QingFileResourceInfo fileResourceInfo = new QingFileResourceInfo();
			fileResourceInfo.setFromId(fontResource.getId());
			fileResourceInfo.setFromType(ResourceFromType.FONTLIBRARY);
			fileResourceInfo.setDisplayName(fontResource.getFileDisplayName());

			String tempFileName = fontResource.getPath();

			IQingFileVisitor tempFileVisitor = FileFactory.newFileVisitor(
					QingTempFileType.UPLOAD, tempFileName);

			IQingFile newPersistentFile = FileFactory
					.newPersistentFile(qingContext, fileResourceInfo,
							QingPersistentFileType.FONT_LIB);
			// A missing upload is reported after the persistent file object is created but before
			// anything is written to it.
			if (!tempFileVisitor.exists()) {
				throw new UploadFileNoExistException();
			}

			inputStream = tempFileVisitor.getInputStream();
			newPersistentFile.write(new FontFileWriteCall(inputStream), true);

			return newPersistentFile.getName();
		} catch (IOException e) {
			throw new FontFilePersistentException(e);
		} finally {
			CloseUtil.close(inputStream);
		}
	}

	/**
	 * An empty list is a no-op, with no lock, transaction or log.
	 */
	public void batchRemoveFonts(List<String> fontIds) throws Exception {
		if (fontIds.size() > 0) {

			ILock removeLock = LockFactory
					.createLock(getFontLibOperationLockKey());
			try {
				removeLock.lock();
				batchRemoveWithTX(fontIds);
			} finally {
				removeLock.unlock();
			}
			// Logged only when removal returned normally; fontIds here is the list as batchRemove
			// left it.
			try {
				FontOpLog fontOpLog = FontOpLog.EMPTY_DIR;
				// Same shared-log synchronization as in addFont, with a description built from the
				// number of ids.
				synchronized (fontOpLog) {
					fontOpLog.setParamsDesc(FontOpLogParamDesc
							.createMultiFontCodes(fontIds.size()));
					OpLogUtil.addLog(new OpLogBO(OpLogActionType.DELETE,
							fontOpLog, fontIds));
				}
			} catch (Exception e) {
				LogUtil.warn("删除字体后添加上机日志失败。\n" + e.getMessage());
			}
		}
	}

	/**
	 * NoRemovePermissionForPresetFont is rethrown without markRollback, so the custom fonts
	 * removed in the same batch are committed; SQL errors roll back and are wrapped in
	 * FontLibException, and other errors roll back unchanged.
	 */
	private void batchRemoveWithTX(List<String> fontIds) throws Exception {
		try {
			tx.beginRequired();
			batchRemove(fontIds);
		} catch (NoRemovePermissionForPresetFont e) {
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw new FontLibException(e);
		} catch (Exception e) {
			tx.markRollback();
			throw e;
		} finally {
			tx.end();
		}
	}

	/**
	 * Maps the given codes to preset font ids and removes those fonts through the same locked path
	 * as any other removal.
	 */
	public void batchRemovePresetFonts(List<String> fontCodes) throws Exception {
		if (CollectionUtils.isNotEmpty(fontCodes)) {
			List<String> presetFontIds = getFontDao()
					.batchLoadPresetFontIds(fontCodes);
			batchRemoveFonts(presetFontIds);
		}
	}

	/**
	 * 导入预制字体包，库中已存在的字体一律覆盖
	 *
	 * @param targetFontFile
	 *            目标预制字体配置文件
	 */
	public void presetFonts(IQingFile targetFontFile) throws Exception {
		// Reads the package metadata from the stream, forces overwrite on codes already in the
		// library, unzips the font files, then imports under the operation lock.
		FontImporter fontImporter = new FontImporter();
		InputStream inputStream = null;
		try {
			// 从targetFontFile中读取字体元信息，并绑定处理策略
			inputStream = targetFontFile.getInputStream();
			List<ImExportFontEntity> fontEntities = fontImporter
					.loadFontEntities(inputStream);
			bindHandleStrategy(fontEntities);
			fontImporter.unzipFontFiles(targetFontFile.getName(), fontEntities);
			importFontsWithLock(fontEntities);
		} finally {
			CloseUtil.close(inputStream);
		}
	}

	/**
	 * 绑定效验策略（即，若字体已存在则无论如何都覆盖）
	 */
	private void bindHandleStrategy(List<ImExportFontEntity> fontEntities)
			throws AbstractQingIntegratedException, SQLException {
		// Codes are gathered in entity order, and the DAO returns those already present in the
		// library.
		List<String> codeContainer = fetchFontCodes(fontEntities);
		// 找出库中存在的code
		List<String> duplicatedCodes = getFontDao().filterOutDuplicatedCode(
				codeContainer);

		// Fonts whose codes are not yet in the library keep the strategy loaded from the package.
		for (ImExportFontEntity font : fontEntities) {
			if (duplicatedCodes.contains(font.getCode())) {
				// 强制载入覆盖策略
				font.setHandleStrategyEnum(HandleConflictFontStrategy.OVERWRITE);
			}
		}
	}

	/**
	 * Collects codes in entity order; codes repeated within the package stay repeated.
	 */
	private List<String> fetchFontCodes(List<ImExportFontEntity> fontEntities) {
		List<String> codeContainer = new ArrayList<String>(16);
		for (ImExportFontEntity font : fontEntities) {
			codeContainer.add(font.getCode());
		}
		return codeContainer;
	}

	/*************************************************************************************************************/
	/*************************************************************************************************************/
	/*************************************************************************************************************/
	/************************************ 字体导入导出功能 ********************************************/
	/*************************************************************************************************************/
	/*************************************************************************************************************/
	/*************************************************************************************************************/

	/**
	 * 根据字体id，导出字体zip文件
	 *
	 * @param selectedFontIds
	 * @return
	 * @throws Exception
	 */
	public String exportFonts(List<String> selectedFontIds) throws Exception {
		// An empty selection returns null without querying or exporting.
		if (CollectionUtils.isEmpty(selectedFontIds)) {
			return null;
		}

		List<ImExportFontEntity> exportFonts = collectExportFonts(selectedFontIds);

		FontExporter fontExporter = new FontExporter();

		return fontExporter.doExport(exportFonts);
	}

	private List<ImExportFontEntity> collectExportFonts(
			List<String> selectedFontIds)
			throws AbstractQingIntegratedException, SQLException,
			NoExportPermissionForPresetFont {
		FontLibDao fontLibDao = getFontDao();

		List<String> presetIds = fontLibDao.loadAllPresetFontId();
		// removeAll both strips preset ids from the caller's list and reports whether any were
		// present; a single preset id rejects the whole export.
		if (selectedFontIds.removeAll(presetIds)) {
			throw new NoExportPermissionForPresetFont();
		}
		return fontLibDao.loadFontVoByIds(selectedFontIds);
	}

	/**
	 * 解析导入包中的字体信息
	 *
	 * @param fileName
	 *            字体导入压缩包路径
	 * @return
	 * @throws FontLibException
	 */
	public List<ImportFontVo> parseImportFile(String fileName)
			throws FontLibException {
		List<ImExportFontEntity> fontEntities = loadFontEntitiesFromFile(fileName);

		// Only code and display name are exposed, for picking fonts from the package.
		return convertVo(fontEntities);
	}

	/**
	 * Maps each package entity to its code and display name; an empty input gives an immutable
	 * empty list.
	 */
	private List<ImportFontVo> convertVo(List<ImExportFontEntity> fontEntities) {
		if (CollectionUtils.isEmpty(fontEntities)) {
			return Collections.emptyList();
		}
		List<ImportFontVo> fontEntitiesForImport = new ArrayList<ImportFontVo>(
				fontEntities.size());
		for (ImExportFontEntity font : fontEntities) {
			ImportFontVo importFontVo = new ImportFontVo(font.getCode(),
					font.getDisplayName());
			fontEntitiesForImport.add(importFontVo);
		}
		return fontEntitiesForImport;
	}

	/**
	 * 解析字体压缩包，返回其中的全部字体实体
	 *
	 * @param fileName
	 *            字体导入压缩包
	 * @return
	 */
	public List<ImExportFontEntity> loadFontEntitiesFromFile(String fileName)
			throws ParsePackageMetaException, NoFoundImportFileException,
			CreateZipInputStreamException {
		// Each call builds a new importer and reads the package named by fileName again.
		FontImporter fontImporter = new FontImporter();
		return fontImporter.loadFontEntities(fileName);
	}

	/**
	 * 从字体压缩包中，解压出字体文件
	 *
	 * @param fileName
	 *            字体导入压缩包
	 * @param fontEntities
	 *            字体实体集
	 */
	private void unzipFontFiles(String fileName,
			List<ImExportFontEntity> fontEntities)
			throws NoFoundImportFileException, IOException {
		// Extracts the files of the given entities from the package named by fileName.
		FontImporter fontImporter = new FontImporter();
		fontImporter.unzipFontFiles(fileName, fontEntities);
	}

	/**
	 * 导入字库中相应字体记录和相应的字体文件
	 *
	 * @param fileName
	 *            字体的导入压缩包路径
	 * @param importFontCodes
	 *            导入的字体编号列表
	 * @return
	 * @throws Exception
	 */
	public List<String> importFonts(String fileName,
			List<String> importFontCodes) throws Exception {
		// Nothing selected returns an empty list with no lock or transaction.
		if (CollectionUtils.isEmpty(importFontCodes)) {
			return Collections.emptyList();
		}

		List<ImExportFontEntity> fontEntities = collectFontByCodes(fileName,
				importFontCodes);

		// 去除掉库中已存在编号的字体，并记录其编号
		List<String> conflictFontCodes = new ArrayList<String>(16);
		// Conflicting fonts are removed before unzipping, so only the fonts imported now have
		// their files extracted; their codes are returned so they can be resolved through
		// importConflictFonts.
		filterCodeDuplicatedFonts(fontEntities, conflictFontCodes);

		unzipFontFiles(fileName, fontEntities);

		importFontsWithLock(fontEntities);

		// 返回编号冲突的字体
		return conflictFontCodes;
	}

	/**
	 * Imports the conflicting fonts with the strategy chosen per code, and returns true when a
	 * requested overwrite ended up under a different code because the existing font was a preset
	 * one.
	 */
	public boolean importConflictFonts(String importFileName,
			List<ImportFontVo> conflictFonts) throws Exception {
		if (CollectionUtils.isEmpty(conflictFonts)) {
			return false;
		}
		List<ImExportFontEntity> fontEntities = collectConflictFonts(
				importFileName, conflictFonts);
		unzipFontFiles(importFileName, fontEntities);

		importFontsWithLock(fontEntities);
		return isOverwritePresetFont(conflictFonts, fontEntities);
	}

	/**
	 * Example: overwrite is requested for code A; if the existing A is a preset font and the user
	 * is not the preset user, fixCode renames the entity, so its OVERWRITE code no longer matches
	 * A and this returns true.
	 */
	private boolean isOverwritePresetFont(List<ImportFontVo> importFontVos,
			List<ImExportFontEntity> imExportFontEntities) {
		List<String> oldCodes = new ArrayList<String>(16);
		for (ImportFontVo importFontVo : importFontVos) {
			if (importFontVo.getHandleStrategy() == HandleConflictFontStrategy.OVERWRITE
					.getIndex()) {
				oldCodes.add(importFontVo.getCode());
			}
		}
		for (ImExportFontEntity imExportFontEntity : imExportFontEntities) {
			String newCode = imExportFontEntity.getCode();
			if (imExportFontEntity.getHandleStrategyEnum() == HandleConflictFontStrategy.OVERWRITE
					&& !oldCodes.contains(newCode)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 收集字体文件
	 *
	 * @param fileName
	 * @param conflictFonts
	 * @return
	 */
	private List<ImExportFontEntity> collectConflictFonts(String fileName,
			List<ImportFontVo> conflictFonts) throws ParsePackageMetaException,
			NoFoundImportFileException, CreateZipInputStreamException {
		// Codes and chosen strategy indexes are gathered side by side; a code repeated in
		// conflictFonts keeps its last strategy.
		List<String> codeContainer = new ArrayList<String>(16);
		Map<String, Integer> handleStrategyMapping = new HashMap<String, Integer>(
				16);
		for (ImportFontVo fontVo : conflictFonts) {
			String code = fontVo.getCode();
			codeContainer.add(code);
			handleStrategyMapping.put(code, fontVo.getHandleStrategy());
		}
		List<ImExportFontEntity> fontEntities = collectFontByCodes(fileName,
				codeContainer);

		fillHandleStrategy(fontEntities, handleStrategyMapping);

		return fontEntities;
	}

	/**
	 * Copies the chosen strategy index onto each collected entity by its code.
	 */
	private void fillHandleStrategy(List<ImExportFontEntity> fontEntities,
			Map<String, Integer> handleStrategyMapping) {
		for (ImExportFontEntity fontEntity : fontEntities) {
			String code = fontEntity.getCode();
			fontEntity.setHandleStrategy(handleStrategyMapping.get(code));
		}
	}

	/**
	 * 持有字体操作的互斥锁
	 *
	 * @param importFontEntities
	 * @throws Exception
	 */
	private void importFontsWithLock(List<ImExportFontEntity> importFontEntities)
			throws Exception {

		// An empty list returns before any lock is created.
		if (CollectionUtils.isEmpty(importFontEntities)) {
			return;
		}
		ILock lock = null;
		try {
			lock = LockFactory.createLock(getFontLibOperationLockKey());
			lock.lock();
			importFontsWithTX(importFontEntities);
		} finally {
			if (lock != null) {
				lock.unlock();
			}
		}
	}

	/**
	 * 在事务中导入字体，并更新字体缓存文件。 成功：字体导入完成 失败：回滚事务，抛异常
	 *
	 * @param importFontEntities
	 * @throws Exception
	 */
	private void importFontsWithTX(List<ImExportFontEntity> importFontEntities)
			throws Exception {
		// Any failure in doImport marks the transaction for rollback before it ends, and the
		// exception is rethrown.
		try {
			tx.beginRequired();
			doImport(importFontEntities);
		} catch (Exception e) {
			tx.markRollback();
			throw e;
		} finally {
			tx.end();
		}
	}

	/**
	 * 导入文件。 如失败，删除已写入qing文件系统中的文件，抛异常出去
	 *
	 * @param importFonts
	 * @throws Exception
	 */
	private void doImport(List<ImExportFontEntity> importFonts) throws Exception {
		// Two lists: files newly persisted, deleted if anything fails, and files of overwritten
		// fonts, deleted only after every font and the regenerated files succeed.
		List<String> successPersistentFileNames = new ArrayList<String>(16);
		List<String> fileNamesToDelete = new ArrayList<String>(16);
		try {
			for (ImExportFontEntity fontEntity : importFonts) {
				switch (fontEntity.getHandleStrategyEnum()) {
				case NONE:
					importFontDirect(fontEntity, successPersistentFileNames);
					break;
				case OVERWRITE:
					overwriteFont(fontEntity, successPersistentFileNames,
							fileNamesToDelete);
					break;
				case RENAME:
					renameFont(fontEntity, successPersistentFileNames);
					break;
				// Any other strategy leaves the entity unimported.
				default:
					break;
				}
			}
			// Regenerates once for the whole batch rather than once per font.
			updateDynamicGenerateFileWithNoTx();
			if (CollectionUtils.isNotEmpty(fileNamesToDelete)) {
				FontLibUtils.deleteFontFiles(qingContext, fileNamesToDelete);
			}
		} catch (Exception e) {
			// Old files are left alone on failure because the rollback restores the rows that
			// still reference them.
			FontLibUtils.deleteFontFiles(qingContext,
					successPersistentFileNames);
			throw e;
		}
	}

	/**
	 * 无重复直接新增，displayName重复时换用可用名称
	 *
	 * @param fontEntity
	 * @param successPersistentFileNames
	 * @throws FontFilePersistentException
	 * @throws UploadFileNoExistException
	 * @throws SQLException
	 * @throws AbstractQingIntegratedException
	 */
	private void importFontDirect(ImExportFontEntity fontEntity,
			List<String> successPersistentFileNames) throws SQLException,
			AbstractQingIntegratedException, FontFilePersistentException,
			UploadFileNoExistException {

		// 直接新增，只有显示名称可能重复
		String newDisplayName = getAvailableName(fontEntity.getDisplayName(),
				false);
		// The code was checked against the library before this strategy was chosen, so only the
		// display name is made unique here.
		fontEntity.setDisplayName(newDisplayName);

		saveFontEntity(fontEntity, successPersistentFileNames);
	}

	/**
	 * 重复覆盖。 若被覆盖的是自定义字体，或由预制角色操作，则沿用旧字体id，删除旧字体后新增；
	 * 否则（非预制角色覆盖预制字体）保留旧字体，以修复后的名称新增
	 *
	 * @param fontEntity
	 * @param successPersistentFileNames
	 * @param fileNamesToDelete
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws FontFilePersistentException
	 * @throws UploadFileNoExistException
	 */
	private void overwriteFont(ImExportFontEntity fontEntity,
			List<String> successPersistentFileNames,
			List<String> fileNamesToDelete)
			throws AbstractQingIntegratedException, SQLException,
			FontFilePersistentException, UploadFileNoExistException {

		// 修复名称；若旧字体是预制字体，修复掉无权使用的名称
		FontPo oldFont = getFontDao().loadFontInfoByCode(fontEntity.getCode());
		// Names are fixed before the branch below, since fixCode can give the entity a new code
		// that the saved font then uses.
		fixName(fontEntity, oldFont);

		String presetUserId = IntegratedHelper.getPresetUserId();
		boolean isPresetFont = presetUserId.equals(oldFont.getCreatorId());
		boolean isPresetRole = presetUserId.equals(qingContext.getUserId());

		// A custom font, or any font when the current user is the preset user, is replaced: the
		// entity takes the old id, the old rows are removed and its files queued for deletion. A
		// preset font overwritten by another user stays, and the entity is saved beside it under
		// its fixed code and name.
		if (!isPresetFont || isPresetRole) {

			String derivatedFontId = oldFont.getId();

			// 保留derivatedFontId引用
			reservedFontIdReference(derivatedFontId, fontEntity);
			// 删除库中旧字体及其资源信息
			removeOldFont(derivatedFontId, fileNamesToDelete);
		}
		// 导入字体
		saveFontEntity(fontEntity, successPersistentFileNames);
	}

	/**
	 * 重复重命名。 对于Code和displayName进行名称修复后新增
	 *
	 * @param fontEntity
	 * @param successPersistentFileNames
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws FontFilePersistentException
	 * @throws UploadFileNoExistException
	 */
	private void renameFont(ImExportFontEntity fontEntity,
			List<String> successPersistentFileNames)
			throws AbstractQingIntegratedException, SQLException,
			FontFilePersistentException, UploadFileNoExistException {

		// Both code and display name are made unique, so the import does not collide with existing
		// fonts.
		String newCode = getAvailableName(fontEntity.getCode(), true);
		String newDisplayName = getAvailableName(fontEntity.getDisplayName(),
				false);
		fontEntity.setCode(newCode);
		fontEntity.setDisplayName(newDisplayName);

		saveFontEntity(fontEntity, successPersistentFileNames);
	}

	/**
	 * 名称修复 <颗粒度：资源>
	 *
	 * @param newFont
	 */
	private void fixName(FontEntity newFont, FontPo oldFont)
			throws AbstractQingIntegratedException, SQLException {
		// Code first, then display name; both may rename the entity depending on who owns the old
		// font and who is importing.
		fixCode(newFont, oldFont);
		fixDisplayName(newFont, oldFont);
	}

	/**
	 * 名称修复。（保证都不是预制字体(在预制角色除外)的 code都没有重复）
	 *
	 * @param oldFont
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	private void fixCode(FontEntity newFont, FontPo oldFont)
			throws AbstractQingIntegratedException, SQLException {
		String presetUserId = IntegratedHelper.getPresetUserId();
		String currentUserId = qingContext.getUserId();
		// Only a preset font overwritten by a non-preset user needs a new code, because that old
		// font stays in the library.
		if (presetUserId.equals(oldFont.getCreatorId())) {// 待被覆盖的是预制字体
			if (!presetUserId.equals(currentUserId)) {// 不是预制角色在操作，需要修复code
				// 如果库中已经存在 code，那么需要生成可用的 code
				String newCode = getAvailableName(newFont.getCode(), true);
				newFont.setCode(newCode);
			}
		}
	}

	/**
	 * 修复displayName
	 *
	 * @param newFont
	 * @param oldFont
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	private void fixDisplayName(FontEntity newFont, FontPo oldFont)
			throws AbstractQingIntegratedException, SQLException {
		String presetUserId = IntegratedHelper.getPresetUserId();
		String newDisplayName;
		String oldDisplayName;

		newDisplayName = newFont.getDisplayName();
		oldDisplayName = oldFont.getDisplayName();

		// For the preset user, a new name is made unique only when the old font is preset and the
		// package name differs from the old name; an equal name is kept because the old font will
		// be removed.
		if (presetUserId.equals(qingContext.getUserId())) {// 预制角色主动将displayName
															// 更改
			if (presetUserId.equals(oldFont.getCreatorId())
					&& !newDisplayName.equals(oldDisplayName)) { // 造成修改的不能是预制字体

				newDisplayName = getAvailableName(newFont.getDisplayName(),
						false);
			}
		} else {
			// For other users, a name that differs from the old font's could clash with another
			// font, so it is made unique.
			if (!newDisplayName.equals(oldDisplayName)) { // 原file中携带的displayName与旧字体不同
				newDisplayName = getAvailableName(newFont.getDisplayName(),
						false);
			} else {
				// An equal name is kept for a custom font, which will be removed, but made unique
				// for a preset font, which stays.
				if (presetUserId.equals(oldFont.getCreatorId())) { // 造成displayName重复的是预制字体
					newDisplayName = getAvailableName(newFont.getDisplayName(),
							false);
				}

			}
		}

		newFont.setDisplayName(newDisplayName);
	}

	/**
	 * 给定重命名方案，获得一个可用的名称
	 *
	 * @param oldName
	 * @param isCode
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	private String getAvailableName(String oldName, boolean isCode)
			throws AbstractQingIntegratedException, SQLException {
		FontLibDao fontLibDao = getFontDao();
		String newName = oldName;
		// Uses the same null third argument as the check for a brand-new font.
		boolean isAvailable = fontLibDao
				.checkNameAvailable(newName, isCode, null);
		// Applies ImExportUtil.rename to the latest candidate until the DAO reports it available;
		// the loop ends only once a generated name is free.
		while (!isAvailable) {
			newName = ImExportUtil.rename(newName);
			isAvailable = fontLibDao.checkNameAvailable(newName, isCode, null);
		}
		return newName;
	}

	/**
	 * 将旧字体删除
	 *
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	private void removeOldFont(String oldFontId, List<String> fileNameToDelete)
			throws AbstractQingIntegratedException, SQLException {
		FontLibDao fontLibDao = getFontDao();
		// File names are read before the font is removed; they are only queued here and deleted
		// after the whole import succeeds.
		fileNameToDelete.addAll(fontLibDao.loadUploadFileNameByFontId(oldFontId));
		fontLibDao.removeFont(oldFontId);
	}

	/**
	 * 沿用旧字体id，并同步更新资源实体中的字体id引用
	 */
	private void reservedFontIdReference(String oldFontId,
			ImExportFontEntity fontEntity) {
		// The replacing font takes the old font's id, and every resource is relinked to it before
		// saving.
		fontEntity.setId(oldFontId);
		for (FontResourcePo resourcePo : fontEntity.getFontResourcePos()) {
			resourcePo.setFontId(oldFontId);
		}
	}

	/**
	 * 找出库中编号已存在的字体，记录其编号到conflictFontCodes，并从fontEntities中移除
	 *
	 * @param fontEntities
	 * @param conflictFontCodes
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	private void filterCodeDuplicatedFonts(
			List<ImExportFontEntity> fontEntities,
			List<String> conflictFontCodes)
			throws AbstractQingIntegratedException, SQLException {

		// 找出库中存在的code
		List<String> codeContainer = fetchFontCodes(fontEntities);
		// The DAO returns which of the package codes already exist in the library.
		List<String> duplicatedCodes = getFontDao().filterOutDuplicatedCode(
				codeContainer);

		List<ImExportFontEntity> duplicatedFontVos = new ArrayList<ImExportFontEntity>(
				16);
		for (ImExportFontEntity font : fontEntities) {
			String code = font.getCode();
			if (duplicatedCodes.contains(code)) {
				conflictFontCodes.add(code);
				duplicatedFontVos.add(font);
			}
		}
		// Removal runs after the loop, so fontEntities is not modified while it is being iterated.
		fontEntities.removeAll(duplicatedFontVos);
	}

	/**
	 * 根据字体编号，从字体压缩包中，收集字体实体
	 *
	 * @param fileName
	 *            字体导入压缩包路径
	 * @param fontCodes
	 *            所需的字体编号
	 * @return 收集到的字体实体队列
	 */
	private List<ImExportFontEntity> collectFontByCodes(String fileName,
			List<String> fontCodes) throws ParsePackageMetaException,
			NoFoundImportFileException, CreateZipInputStreamException {
		List<ImExportFontEntity> allFontEntities = loadFontEntitiesFromFile(fileName);
		List<ImExportFontEntity> importFontEntities = new ArrayList<ImExportFontEntity>(
				16);

		// The result keeps package order; requested codes missing from the package are ignored.
		for (ImExportFontEntity font : allFontEntities) {
			String fontCode = font.getCode();
			if (fontCodes.contains(fontCode)) {
				importFontEntities.add(font);
			}
		}
		return importFontEntities;
	}

}
