/*
 * Moves macros in and out of zip packages and imports them into storage. An export has the manage
 * domain describe the chosen macros in a PackageMeta and logs the action. It then writes that meta
 * as a single package-meta.xml entry in a temporary export file and returns the file name. Reading
 * an uploaded zip collects the macros listed in its package-meta.xml entries and deletes the
 * upload afterwards. Importing saves the chosen macros inside one transaction: duplicate uids are
 * replaced or reported depending on the strategy, and duplicate names are renamed. Helper domains
 * are created lazily and share this instance's executor, context and transaction.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileUpdater;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.macro.exception.MacroDuplicateNameException;
import com.dornemex.bos.qing.macro.exception.MacroDuplicateUidException;
import com.dornemex.bos.qing.macro.exception.NoMacroManagePermException;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.PackageMeta;
import com.dornemex.bos.qing.macro.model.vo.ImportResult;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.oplog.MacroOpLog;
import com.dornemex.bos.qing.macro.oplog.MacroOpLogParam;
import com.dornemex.bos.qing.macro.oplog.MacroOpLogScene;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.oplog.model.OpLogBO;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.OpLogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class MacroExportDomain {

    private IDBExcuter dbExcuter;

    private QingContext qingContext;

    private ITransactionManagement tx;

    private MacroCommonDomain macroCommonDomain;

    private MacroManageDomain macroManageDomain;

    /**
     * Only this exact strategy string turns on replacing macros whose uid already exists; any
     * other value, including null, reports them as conflicts instead.
     */
    private static final String CONFLICT_STRATEGY_OVERWRITE = "overwrite";

    public MacroExportDomain(IDBExcuter dbExcuter, QingContext qingContext, ITransactionManagement tx) {
        this.dbExcuter = dbExcuter;
        this.qingContext = qingContext;
        this.tx = tx;
    }

    /**
     * Created on first use and then reused for the life of this instance.
     */
    private MacroManageDomain getMacroManageDomain() {
        if (macroManageDomain == null) {
            macroManageDomain = new MacroManageDomain(dbExcuter, qingContext, tx);
        }
        return macroManageDomain;
    }

    private MacroCommonDomain getMacroCommonDomain() {
        if (macroCommonDomain == null) {
            macroCommonDomain = new MacroCommonDomain(dbExcuter, qingContext);
        }
        return macroCommonDomain;
    }

    /**
     * Asks the register for a new handler for the given type each time; the register's constructor
     * order is executor, transaction, context.
     */
    private AbstractMacroDomain getMacroDomain(MacroType macroType) throws QingMacroException {
        AbstractMacroDomain macroDomain = MacroDomainRegister.getMacroDomain(macroType, dbExcuter,
                tx, qingContext);
        return macroDomain;
    }

    public String doExport(List<String> macroIds) throws Exception {
        PackageMeta packageMeta = new PackageMeta();
        // packageMacros fills packageMeta as a side effect, and the zip written below is built
        // from that filled meta.
        String displayName = getMacroManageDomain().packageMacros(macroIds, packageMeta);
        try {
            List<String> params = new ArrayList<String>(2);
            MacroOpLog opLog = MacroOpLog.EMPTY_DIR;
            // The log descriptor is a shared constant whose fields are set here and then read when
            // the log entry is built, so the lock keeps concurrent exports from mixing single and
            // multi descriptions.
            synchronized (opLog) {
                params.add(displayName);
                // One macro gives params [displayName]; three macros give [displayName, "3"] with
                // the multi-macro description.
                if (macroIds.size() > 1) {
                    opLog.setParamsDesc(MacroOpLogParam.MULTI_PARAM);
                    params.add(macroIds.size() + "");
                } else {
                    opLog.setParamsDesc(MacroOpLogParam.SINGLE_PARAM);
                }
                opLog.setLogScene(MacroOpLogScene.MACRO);
                OpLogUtil.addLog(new OpLogBO(OpLogActionType.EXPORT, opLog, params));
            }
        } catch (Exception e) {
            // 日志添加不影响正常流程
        }
        return writeToZip(packageMeta);
    }

    /**
     * 获取可选的待导入宏。
     * 
     * @param filePath
     * @return 待导入宏集合
     * @throws QingMacroException
     */
    public List<Macro> getOptionalImportMacro(String filePath) throws QingMacroException {
        IQingFileVisitor zipFile = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, filePath);
        List<Macro> optionalMacros = new ArrayList<Macro>(10);

        InputStream in = null;
        ZipInputStream zis = null;
        try {
            in = zipFile.getInputStream();
            zis = new ZipInputStream(in);
            ZipEntry zipEntry = null;
            // Every entry whose name ends with package-meta.xml is parsed, including entries in
            // subfolders, and the macros from all of them are combined into one list.
            while ((zipEntry = zis.getNextEntry()) != null) {
                String zipEntryName = zipEntry.getName();
                if (zipEntryName.endsWith("package-meta.xml")) {
                    // 将zip条目内容读入内存后再解析
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    byte[] buffer = new byte[1024];
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies only this entry's bytes.
                    while ((len = zis.read(buffer)) > -1) {
                        baos.write(buffer, 0, len);
                    }

                    baos.flush();
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                            baos.toByteArray());
                    IXmlElement rootElement = XmlUtil.loadRootElement(byteArrayInputStream);
                    String version = rootElement.getAttribute("version");
                    IXmlElement resourceElement = rootElement
                            .getChild("Resources");
                    // An entry without a Resources or Macros element adds nothing; continue moves
                    // on to the next zip entry.
                    if (resourceElement == null) {
                        continue;
                    }

                    // 获取 Macros 信息
                    IXmlElement macrosElement = resourceElement
                            .getChild("Macros");
                    if (macrosElement == null) {
                        continue;
                    }

                    // The whole Resources element is passed, not just Macros, together with the
                    // package's version attribute.
                    List<Macro> macros = getMacroManageDomain().getMacrosFromXML(resourceElement,
                            version);
                    if (CollectionUtils.isNotEmpty(macros)) {
                        optionalMacros.addAll(macros);
                    }
                }
            }
        } catch (Exception e) {
            throw new QingMacroException(e);
        } finally {
            // The upload is deleted whether parsing succeeds or fails, so the same file path
            // cannot be read a second time.
            CloseUtil.close(new Closeable[] { zis });
            /**
             * 清理上传的临时文件
             */
            IQingFileUpdater fileUpdater = FileFactory.newFileUpdater(qingContext,
                    QingTempFileType.UPLOAD, filePath);
            fileUpdater.delete();
        }
        return optionalMacros;
    }

    /**
     * 导入宏
     * 
     * @param macrosList
     * @param strategy
     * @return
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     * @throws QingMacroException
     * @throws NoMacroManagePermException
     */
    public ImportResult importMacros(List<Macro> macrosList, String strategy) throws AbstractQingIntegratedException, SQLException,
            QingMacroException, NoMacroManagePermException {
        ImportResult result = new ImportResult();
        // Computed once, so every conflicting macro in this batch is handled the same way.
        boolean overwrite = CONFLICT_STRATEGY_OVERWRITE.equals(strategy);
        try {
            // The save and delete calls use their WithoutTx variants so they all run in this one
            // transaction. Any QingMacroException, integrated exception or SQLException marks it
            // for rollback, and none of the batch is kept.
            tx.beginRequired();
            for (Macro macro : macrosList) {
                AbstractMacroDomain macroDomain = getMacroDomain(macro.getType());
                try {
                    macroDomain.saveMacroWithoutTx(macro, false);
                    result.addSuccessUid(macro.getUid());
                } catch (MacroDuplicateUidException e) {
                    if (overwrite) {
                        String uid = macro.getUid();
                        MacroType oldMacroType = getMacroCommonDomain().getMacroTypeByUid(uid);
                        AbstractMacroDomain oldMacroDomain = getMacroDomain(oldMacroType);
                        oldMacroDomain.deleteMacroByUidWithoutTx(uid);
                        String name = macro.getName();
                        // After the delete, the name can still clash with a different macro, so it
                        // is renamed until it is free.
                        if (macroDomain.isMacroNameExist(name)) {
                            name = rename(name);
                            while (macroDomain.isMacroNameExist(name)) {
                                name = rename(name);
                            }
                            macro.setName(name);
                        }
                        macroDomain.saveMacroWithoutTx(macro, false);
                        result.addSuccessUid(macro.getUid());
                    } else {
                        // A conflicting macro is not saved and is not counted as a success, so
                        // allSuccess ends up false.
                        result.addConflictUid(macro.getUid());
                    }
                } catch (MacroDuplicateNameException e) {
                    String name = macro.getName();
                    name = rename(name);
                    while (macroDomain.isMacroNameExist(name)) {
                        name = rename(name);
                    }
                    macro.setName(name);
                    macroDomain.saveMacroWithoutTx(macro, false);
                    result.addSuccessUid(macro.getUid());
                }
            }
        } catch (QingMacroException e) {
            tx.markRollback();
            throw e;
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
        // True only when every macro in the list was saved, so a single reported uid conflict
        // makes it false.
        boolean allSuccess = result.getSuccessUids().size() == macrosList.size();
        result.setAllSuccess(allSuccess);
        return result;
    }

    /**
     * On failure the partly written temporary file is cleared and the exception is rethrown. The
     * writer is closed with that exception, or with null on success.
     */
    private String writeToZip(PackageMeta packageMeta) throws Exception {
        IQingFileWriter zipFileWriter = null;
        OutputStream fos = null;
        ZipOutputStream zos = null;
        IQingFile exportFile = null;
        Exception exception = null;
        try {
            exportFile = FileFactory.newTempFile(QingTempFileType.EXPORT);
            zipFileWriter = exportFile.createWriter();
            fos = zipFileWriter.getOutputStream();
            zos = new ZipOutputStream(fos);

            // This meta entry is the only entry written, and it is the one getOptionalImportMacro
            // looks for.
            zos.putNextEntry(new ZipEntry("package-meta.xml"));
            XmlUtil.save(packageMeta.toXml(), zos);
            return exportFile.getName();
        } catch (Exception e) {
            exception = e;
            FileFactory.clearFile(exportFile);
            throw e;
        } finally {
            // The zip stream is closed first so it can finish the archive before the underlying
            // output stream is closed.
            CloseUtil.close(new Closeable[] { zos });
            CloseUtil.close(new Closeable[] { fos });
            if (zipFileWriter != null) {
                zipFileWriter.close(exception);
                zipFileWriter = null;
            }
        }
    }

    /**
     * 重命名
     * 
     * @param name
     * @return
     */
    private static String rename(String name) {
        // Raises a numeric suffix after the last underscore, or adds "_1" if there is none.
        // "Report" becomes "Report_1" and "Report_3" becomes "Report_4". "Q1_total" becomes
        // "Q1_total_1" because "total" is not a number, and "Report_" becomes "Report__1" because
        // the empty suffix fails to parse.
        String newName = null;
        // A leading underscore at index 0 does not count, so "_abc" becomes "_abc_1".
        if (name.lastIndexOf("_") > 0) {
            String indexStr = name.substring(name.lastIndexOf("_") + 1);
            newName = name.substring(0, name.lastIndexOf("_"));
            try {
                Integer index = Integer.parseInt(indexStr);
                newName = newName + '_' + (++index);
            } catch (NumberFormatException e) {
                newName = name + "_1";
            }
        } else {
            newName = name + "_1";
        }
        return newName;
    }
}
