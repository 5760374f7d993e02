/*
 * Serves font-library requests: each public request method reads string keys from a parameter map,
 * delegates to a FontLibDomain, and returns a ResponseUtil output as bytes. Subclasses supply the
 * storage prefix path and the permission decision for an app id. Every request method except
 * readPartialFile and checkFontLibManagePermission runs checkFontPermission first. A denial
 * exception is output as it is, and any other exception is wrapped in ResponseErrorWrap. The
 * domain is built lazily from the injected context, executor and transaction, so the setters must
 * run before the first request that reaches it.
 */
package com.dornemex.bos.qing.fontlibrary.service;

import com.alibaba.fastjson.JSON;
import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.filesystem.manager.model.DynamicFileTypeEnum;
import com.dornemex.bos.qing.fontlibrary.domain.FontLibDomain;
import com.dornemex.bos.qing.fontlibrary.exception.NoFontLibManagePermissionException;
import com.dornemex.bos.qing.fontlibrary.model.FontVo;
import com.dornemex.bos.qing.fontlibrary.model.ImportFontVo;
import com.dornemex.bos.qing.fontlibrary.model.UploadFileInfo;
import com.dornemex.bos.qing.response.ResponseErrorWrap;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义字体库抽象service
 */
public abstract class AbstractFontLibService implements IQingContextable, IDBAccessable {

    protected QingContext qingContext;
    protected IDBExcuter dbExecutor;
    protected ITransactionManagement tx;
    /**
     * Built once by getFontLibDomain and then reused; it keeps the context, executor, transaction
     * and prefix that were set at that moment, so later setter calls do not reach it.
     */
    protected FontLibDomain fontLibDomain;

    /**
     * The logger is named after this abstract class, not the subclass, and only readPartialFile
     * writes to it.
     */
    protected Logger logger = LoggerFactory.getLogger(AbstractFontLibService.class.getName());

    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExecutor = dbExcuter;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public FontLibDomain getFontLibDomain() {
        if (fontLibDomain == null) {
            fontLibDomain = new FontLibDomain(qingContext, dbExecutor, tx, getPrefixPath());
        }
        return fontLibDomain;
    }

    /**
     * Subclass-supplied path prefix, read only once, when the domain is first created.
     */
    public abstract String getPrefixPath();

    /**
     * Decides whether the app id taken from the "appID" parameter, which may be null if the key is
     * absent, may manage the font library.
     */
    protected abstract boolean checkFontLibManagePermissionImpl(String appId);

    /**
     * Reports the decision as a success response carrying true or false instead of failing on
     * denial; only an exception thrown by the check yields an error response.
     */
    public byte[] checkFontLibManagePermission(Map<String, String> params) {
        try {
            String appId = params.get("appID");
            boolean hasPermission = checkFontLibManagePermissionImpl(appId);
            return ResponseUtil.output(new ResponseSuccessWrap(hasPermission));
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    /**
     * Shared guard for the request methods: on denial it throws
     * NoFontLibManagePermissionException, which each caller catches first and outputs directly
     * rather than wrapping.
     */
    private void checkFontPermission(Map<String, String> parameterMap) throws NoFontLibManagePermissionException {
        String appId = parameterMap.get("appID");
        if (!checkFontLibManagePermissionImpl(appId)) {
            throw new NoFontLibManagePermissionException();
        }
    }

    /**
     * 分片读取文件
     */
    public byte[] readPartialFile(Map<String, String> parameterMap) {
        String fileType = parameterMap.get("fileType");
        // The offset is parsed before the try, so a missing or non-numeric value throws
        // NumberFormatException to the caller instead of being logged.
        int offset = Integer.parseInt(parameterMap.get("offset"));
        DynamicFileTypeEnum fileTypeEnum = DynamicFileTypeEnum.convert(fileType);
        try {
            // FONT reads the named font file, while CSS and JS read the dynamic file of that type
            // without a name. Any other type, or a read failure (which is logged), ends in the
            // null return below.
            if (fileTypeEnum == DynamicFileTypeEnum.FONT) {
                String fileName = parameterMap.get("fileName");
                return getFontLibDomain().readFontFile(fileName, offset);
            } else if (fileTypeEnum == DynamicFileTypeEnum.CSS || fileTypeEnum == DynamicFileTypeEnum.JS) {
                return getFontLibDomain().readDynamicFile(fileTypeEnum, offset);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 新增字体
     */
    public byte[] addFont(Map<String, String> parameterMap) {
        String fontInfo = parameterMap.get("fontInfo");
        // The JSON is parsed before the try, so malformed fontInfo escapes as an exception instead
        // of an error response, even when permission would then be denied.
        FontVo fontVo = JSON.parseObject(fontInfo, FontVo.class);
        try {
            checkFontPermission(parameterMap);
            // The response carries the FontVo returned by the domain, not the parsed input.
            FontVo newFontInfo = getFontLibDomain().addFont(fontVo);
            return ResponseUtil.output(new ResponseSuccessWrap(newFontInfo));
        } catch (NoFontLibManagePermissionException e) {
            return ResponseUtil.output(e);
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }

    }

    /**
     * 更改字体信息
     */
    public byte[] updateFont(Map<String, String> parameterMap) {
        String fontInfo = parameterMap.get("fontInfo");
        FontVo fontVo = JSON.parseObject(fontInfo, FontVo.class);
        try {
            checkFontPermission(parameterMap);
            // As in addFont, the client gets back the domain's updated FontVo.
            FontVo newFontVo = getFontLibDomain().updateFont(fontVo);
            return ResponseUtil.output(new ResponseSuccessWrap(newFontVo));
        } catch (NoFontLibManagePermissionException e) {
            return ResponseUtil.output(e);
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    /**
     * 查询字体信息（分页）
     */
    public byte[] loadAllFonts(Map<String, String> parameterMap) {
        String searchContent = parameterMap.get("searchContent");
        // Both paging numbers are parsed outside the try and before the permission check, so a
        // missing value throws NumberFormatException to the caller.
        int targetPage = Integer.parseInt(parameterMap.get("targetPage"));
        int pageSize = Integer.parseInt(parameterMap.get("pageSize"));
        try {
            checkFontPermission(parameterMap);
            Map<String, Object> result = getFontLibDomain().loadFontLibInfos(targetPage, pageSize, searchContent);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (NoFontLibManagePermissionException e) {
            return ResponseUtil.output(e);
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    /**
     * 查询指定id字体
     */
    public byte[] loadFontInfo(Map<String, String> parameterMap) {
        String fontId = parameterMap.get("fontId");
        try {
            checkFontPermission(parameterMap);
            FontVo fontVo = getFontLibDomain().loadFontInfo(fontId);
            return ResponseUtil.output(new ResponseSuccessWrap(fontVo));
        } catch (NoFontLibManagePermissionException e) {
            return ResponseUtil.output(e);
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    /**
     * 批量删除字体
     */
    public byte[] batchRemoveFonts(Map<String, String> parameterMap) {
        String fontIdsStr = parameterMap.get("fontIds");
        // fontIds must be a JSON array. It is decoded outside the try and before the permission
        // check, so an exception from decoding does not become an error response.
        List<String> fontIds = JsonUtil.decodeFromString(fontIdsStr, List.class);
        try {
            checkFontPermission(parameterMap);
            getFontLibDomain().batchRemoveFonts(fontIds);
            // The domain call returns nothing, so success is reported as a plain true.
            return ResponseUtil.output(new ResponseSuccessWrap(true));
        } catch (NoFontLibManagePermissionException e) {
            return ResponseUtil.output(e);
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    /**
     * 获取上传文件信息
     */
    public byte[] getUploadFileInfo(Map<String, String> parameterMap) {
        String fileName = parameterMap.get("fileName");
        try {
            checkFontPermission(parameterMap);
            UploadFileInfo uploadFileInfo = getFontLibDomain().getFileInfo(fileName);
            return ResponseUtil.output(new ResponseSuccessWrap(uploadFileInfo));
        } catch (NoFontLibManagePermissionException e) {
            return ResponseUtil.output(e);
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    /**
     * 查询所有字体id
     */
    public byte[] loadAllFontIds(Map<String, String> parameterMap) {
        String searchContent = parameterMap.get("searchContent");
        try {
            checkFontPermission(parameterMap);
            List<String> ids = getFontLibDomain().loadFontLibIds(searchContent);
            return ResponseUtil.output(new ResponseSuccessWrap(ids));
        } catch (NoFontLibManagePermissionException e) {
            return ResponseUtil.output(e);
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    /**
     * 判断字体是否存在
     */
    public byte[] isFontExist(Map<String, String> parameterMap) {
        String fontId = parameterMap.get("fontId");
        try {
            checkFontPermission(parameterMap);
            // The existence check's boolean is the success payload.
            return ResponseUtil.output(new ResponseSuccessWrap(getFontLibDomain().isFontExist(fontId)));
        } catch (NoFontLibManagePermissionException e) {
            return ResponseUtil.output(e);
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    /**
     * 判断当前用户是否有权限
     */
    public byte[] isPermitted(Map<String, String> parameterMap) {
        try {
            checkFontPermission(parameterMap);
            // Reaching this line means the guard passed, so the payload is always true; a denial
            // goes to the first catch.
            return ResponseUtil.output(new ResponseSuccessWrap(true));
        } catch (NoFontLibManagePermissionException e) {
            return ResponseUtil.output(e);
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    /**
     * 导出字体
     */
    public byte[] exportFonts(Map<String, String> parameterMap) {
        // The key is "selectedFontId" but holds a JSON array of ids. Unlike in batchRemoveFonts,
        // it is decoded inside the try, so decoding failures become error responses.
        String selectedFontIds = parameterMap.get("selectedFontId");
        try {
            checkFontPermission(parameterMap);
            List<String> fontIds = JsonUtil.decodeFromString(selectedFontIds, List.class);
            String exportFileName = getFontLibDomain().exportFonts(fontIds);
            // The name is wrapped in a map under "exportFileName" so the client receives an object
            // rather than a bare string.
            Map<String, String> result = new HashMap<>();
            result.put("exportFileName", exportFileName);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (NoFontLibManagePermissionException e) {
            return ResponseUtil.output(e);
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    /**
     * Returns the fonts found in the named import file as ImportFontVo entries; the file name is
     * read only after the permission check passes.
     */
    public byte[] parseImportFile(Map<String, String> parameterMap) {
        try {
            checkFontPermission(parameterMap);
            String importFileName = parameterMap.get("importFileName");
            List<ImportFontVo> importFontVos = getFontLibDomain().parseImportFile(importFileName);
            return ResponseUtil.output(new ResponseSuccessWrap(importFontVos));
        } catch (NoFontLibManagePermissionException e) {
            return ResponseUtil.output(e);
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    /**
     * Imports the fonts whose codes are listed from the named file and responds with the ids the
     * domain reports as conflicting.
     */
    public byte[] importSelectedFonts(Map<String, String> parameterMap) {
        String importFileName = parameterMap.get("fileName");
        String codesJson = parameterMap.get("selectedFontCodes");
        try {
            checkFontPermission(parameterMap);
            // Unlike the other list parameters, the codes are decoded with an explicit String
            // element type.
            List<String> selectedFontCodes = JsonUtil.decodeFromStringToList(codesJson, String.class);
            List<String> conflictImportFontIds = getFontLibDomain().importFonts(importFileName, selectedFontCodes);
            return ResponseUtil.output(new ResponseSuccessWrap(conflictImportFontIds));
        } catch (NoFontLibManagePermissionException e) {
            return ResponseUtil.output(e);
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    public byte[] importConflictFonts(Map<String, String> parameterMap) {
        String fileName = parameterMap.get("fileName");
        // conflictFonts is a JSON array whose elements are themselves JSON strings;
        // parseObjectJson decodes each one into an ImportFontVo.
        String conflictFontsJson = parameterMap.get("conflictFonts");
        try {
            checkFontPermission(parameterMap);
            List<ImportFontVo> conflictFonts = parseObjectJson(conflictFontsJson);
            boolean isOverwritePresetFont = getFontLibDomain().importConflictFonts(fileName, conflictFonts);
            // This map holds a single entry, hence the initial capacity of 1; "isOverwritePreset"
            // carries the boolean returned by the domain.
            Map<String, Object> result = new HashMap<>(1);
            result.put("isOverwritePreset", isOverwritePresetFont);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (NoFontLibManagePermissionException e) {
            return ResponseUtil.output(e);
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    /**
     * Decodes in two stages: the outer array gives strings, and each string is decoded again. For
     * example, ["{...}","{...}"] yields two ImportFontVo objects in the same order, and [] yields
     * an empty list. An element that is not a string fails the String cast in the loop.
     */
    private List<ImportFontVo> parseObjectJson(String conflictFontsJson) {
        List<String> conflictFontJsons = JsonUtil.decodeFromString(conflictFontsJson, List.class);
        List<ImportFontVo> importFontVos = new ArrayList<>(16);
        for (String json : conflictFontJsons) {
            ImportFontVo importFontVo = JsonUtil.decodeFromString(json, ImportFontVo.class);
            importFontVos.add(importFontVo);
        }
        return importFontVos;
    }
}
