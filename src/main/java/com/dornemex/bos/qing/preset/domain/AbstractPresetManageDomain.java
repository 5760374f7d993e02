/*
 * Imports preset resources found on the classpath and records which version of each file has been
 * imported. parseConfig loads every config.xml for a directory through the registered
 * IQingPresetStrategy and validates all of them. It then walks their package nodes, and handleFile
 * imports a node only when its version is missing from the stored versions or newer than the
 * stored one. Each import first calls revokeItems, then the import hook for the preset type, and
 * after success writes the version inside a transaction. Subclasses supply the DAO, the revocation
 * and the hooks, and tx must be set before any version is written.
 */
package com.dornemex.bos.qing.preset.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.preset.dao.PresetManageDao;
import com.dornemex.bos.qing.preset.strategy.IQingPresetStrategy;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.PresetUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractPresetManageDomain {
	
    /**
     * Stripped by getPureDirectoryName, so "com/dornemex/bos/qing/configuration/preset/subject/"
     * is stored through the DAO as "subject/".
     */
    public static final String PATH_PREFIX = "com/dornemex/bos/qing/configuration/preset/";
    
    public static final String CONFIG_FILE_NAME = "config.xml";
    
    /**
     * These four presetType values choose which revokeItem attributes checkConfigXml requires and
     * which import hook handleFile calls. Any other type skips revoke checks and imports nothing.
     */
    public static final String EMBEDDED_PKG     = "embedded";
    
    public static final String SUBJECT_PKG     = "subject";
    
    public static final String EXTREPORT_RPT     = "extreport";
    
    public static final String MODELER_PKG     = "modeler";
    
    /**
     * Set through the setters below; updateRecord and insertRecord use tx without a null check.
     */
    public QingContext qingContext;
    public IDBExcuter dbExcuter;
    public ITransactionManagement tx;
    public IScheduleEngine scheduleEngine;

    public void setQingContext(QingContext qingContext){
        this.qingContext = qingContext;
    }
    
    public void setDbExcuter(IDBExcuter dbExcuter){
        this.dbExcuter = dbExcuter;
    }
    
    public void setScheduleEngine(IScheduleEngine scheduleEngine){
        this.scheduleEngine = scheduleEngine;
    }
    
    public void setTx(ITransactionManagement tx){
        this.tx = tx;
    }    
    
    /**
     * Looks the strategy up in CustomStrategyRegistrar on every call and throws a RuntimeException
     * when none is registered, so loading and parsing both need a registration.
     */
    public static IQingPresetStrategy getPresetResourceStrategyImpl() {
        IQingPresetStrategy presetResourceStrategy = (IQingPresetStrategy) CustomStrategyRegistrar.getStrategy(IQingPresetStrategy.class);
        if(presetResourceStrategy == null){
            throw new RuntimeException("cannot found the implement of IPresetResourceStrategy.");
        }
        return presetResourceStrategy;
    }

    /**
     * 从规定配置目录，如：embedded目录，subject目录、extreport目录、 解析配置文件
     * @throws SQLException
     * @throws IOException
     * @throws AbstractQingException
     * @throws InterruptedException
     */
    public abstract void importFiles() throws SQLException, IOException, AbstractQingException, InterruptedException;
    
    /**
     * All config roots are validated before any import, so one bad package node in any config.xml
     * stops the whole directory before anything is imported; when no config is found the method
     * returns without doing anything.
     */
    public void parseConfig(String directoryName, String presetType) throws IOException {
        List<IXmlElement> configRoots = loadConfigXml(directoryName);
        if (configRoots.isEmpty()) {
            return;
        }

        for (IXmlElement configRoot : configRoots) {
            checkConfigXml(configRoot, presetType);
        }

        parseConfigXml(directoryName, configRoots, presetType);
    }


    /**
     * Builds one root element per URL the strategy returns for directory plus config.xml, since
     * several jars may each hold one; any open or parse failure is rethrown unchecked.
     */
    public List<IXmlElement> loadConfigXml(String directoryName) throws IOException {//加载config文件
        String filePath = directoryName + CONFIG_FILE_NAME;
        IQingPresetStrategy presetResourceStrategy = getPresetResourceStrategyImpl();
        List<URL> urls = presetResourceStrategy.getJarUrls(filePath);
        List<IXmlElement> configXmlList = new ArrayList<IXmlElement>(8);
        for (URL url : urls) {
            InputStream in = null;
            try {
                in = url.openStream();
                configXmlList.add(XmlUtil.loadRootElement(in));
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                // Runs on both success and failure, so each stream is closed before the next URL
                // is tried.
                CloseUtil.close(in);
            }
        }
        return configXmlList;
    }

    /**
     * Each direct child counts as a package node and needs a non-blank fileName and a version that
     * parses as a long; any failed check throws a RuntimeException.
     */
    public void checkConfigXml(IXmlElement configRoot, String presetType) {
        List<IXmlElement> children = configRoot.getChildren();

        for (IXmlElement packageNode : children) {
            String fileName = packageNode.getAttribute("fileName"); //$NON-NLS-1$

            String versionStr = packageNode.getAttribute("version");//获取version属性

            if (fileName == null || "".equals(fileName.trim()) || versionStr == null || "".equals(versionStr.trim())) { //$NON-NLS-1$ //$NON-NLS-2$

                throw new RuntimeException("fileName,version error");
            }

            try {

                // This only checks the value, and handleFile parses it again; a value such as
                // "1.0" or one beyond long range fails here.
                Long.parseLong(versionStr);//校验版本字符串能否转化为long型

            } catch (Exception e) {

                throw new RuntimeException("version parse int error", e);
            }

            // A package without a revoke child passes; only revokeItem entries that are present
            // get checked.
            IXmlElement revoke = packageNode.getChild("revoke"); //$NON-NLS-1$

            if (revoke != null) {

                List<IXmlElement> elementList = revoke.searchChildren("revokeItem"); //$NON-NLS-1$

                Iterator<IXmlElement> revokeItemIt = elementList.iterator();

                // Subject and extreport items need groupName, name and type, embedded items need
                // groupName, cardName and publishTargetType, and modeler items need only
                // modelSetName.
                if (presetType.equals(SUBJECT_PKG)||presetType.equals(EXTREPORT_RPT)) {

                    while (revokeItemIt.hasNext()) {

                        IXmlElement revokeItem = revokeItemIt.next();

                        String groupName = revokeItem.getAttribute("groupName");

                        String name = revokeItem.getAttribute("name");

                        String type = revokeItem.getAttribute("type");

                        if (groupName == null || "".equals(groupName.trim()) || name == null //$NON-NLS-1$

                                || "".equals(name.trim()) || type == null || "".equals(type.trim())) { //$NON-NLS-1$ //$NON-NLS-2$

                            throw new RuntimeException("groupName,name,type error");//$NON-NLS-1$
                        }
                    }
                } else if(presetType.equals(EMBEDDED_PKG)) {

                    while (revokeItemIt.hasNext()) {

                        IXmlElement revokeItem = revokeItemIt.next();

                        String groupName = revokeItem.getAttribute("groupName");

                        String cardName = revokeItem.getAttribute("cardName");

                        String publishTargetType = revokeItem.getAttribute("publishTargetType");//发布到管理端

                        if (groupName == null || "".equals(groupName.trim()) || cardName == null//$NON-NLS-1$

                                || "".equals(cardName.trim()) || publishTargetType == null //$NON-NLS-1$

                                || "".equals(publishTargetType.trim())) { //$NON-NLS-1$

                            throw new RuntimeException("groupName,cardName,publishTargetType error");//$NON-NLS-1$
                        }
                    }
                } else if (presetType.equals(MODELER_PKG)) {
                    while (revokeItemIt.hasNext()) {
                        IXmlElement revokeItem = revokeItemIt.next();
                        String modelSetName = revokeItem.getAttribute("modelSetName");
                        if (modelSetName == null || "".equals(modelSetName.trim())) { //$NON-NLS-1$ //$NON-NLS-2$
                            throw new RuntimeException("modelSetName error");//$NON-NLS-1$
                        }
                    }
                }
            }
        }
    }

    /**
     * Stored versions for the prefix-stripped directory are fetched once and shared by all config
     * roots. handleFile updates that map after each successful import, so a file listed twice is
     * imported again only at a higher version. Any exception, including SQL and import failures,
     * is wrapped in a RuntimeException and stops the remaining nodes.
     */
    public void parseConfigXml(String directoryName, List<IXmlElement> configRoots, String presetType) {
        try {

            Map<String, Long> dbVersionMap = getPresetManageDao().getVersions(getPureDirectoryName(directoryName));
            IQingPresetStrategy presetResourceStrategy = getPresetResourceStrategyImpl();
            for (IXmlElement configRoot : configRoots) {

                List<IXmlElement> children = configRoot.getChildren();

                for (IXmlElement childNode : children) { //<package fileName="xxxx.xr" version="1">

                    boolean verifyProductNameSuccess = true;
                    String productName = childNode.getAttribute("productName");
                    // A node without a productName is always handled; when one is given, the
                    // strategy decides, and a false result skips the node silently.
                    if (StringUtils.isNotBlank(productName)) {
                    	verifyProductNameSuccess = presetResourceStrategy.verifyProductName(productName);
					}
                    if (verifyProductNameSuccess) {
                    	 handleFile(directoryName, dbVersionMap, childNode, presetType);
					}
                }
            }
        } catch (Exception e) {

            throw new RuntimeException(e);
        }
    }

    public void handleFile(String directoryName, Map<String, Long> dbVersionMap, IXmlElement childNode,
                    String presetType) throws SQLException, AbstractQingException {
        String fileName = childNode.getAttribute("fileName"); //$NON-NLS-1$

        String versionStr = childNode.getAttribute("version");//版本号 //$NON-NLS-1$

        long version = Long.parseLong(versionStr);//版本

        // Example: stored 2 and config 3 imports; stored 3 and config 3 does not; a file with no
        // stored row always imports.
        if (!dbVersionMap.containsKey(fileName) || dbVersionMap.get(fileName) < version) {//不包含或者版本小于新版本

            // This message goes to the current user before revocation, even if the import later
            // fails.
            PresetUtil.publishPresettingMsg(QingContext.getCurrent().getUserId());//推送正预置部署的消息

            // Runs before the import hook for every type, whether or not that hook later succeeds.
            revokeItems(childNode, presetType);//先撤销对象(也会对数据库进行操作)

            boolean isSucceeded = false;

            // An unrecognised type leaves isSucceeded false, so no version is recorded for the
            // file.
            if(presetType.equals(EXTREPORT_RPT)){

                isSucceeded = importRpt(directoryName, fileName, presetType, version);//导入rpt文件

            }else if(presetType.equals(MODELER_PKG)){
                
                isSucceeded = importQM(directoryName, fileName, presetType, version);//导入模型
                
            }else if (presetType.equals(EMBEDDED_PKG)||presetType.equals(SUBJECT_PKG)) {
                
                isSucceeded = importPkg(directoryName, fileName, presetType);//导入pkg语义

            } 

            // A version is written only after a successful import. The map is updated after
            // updateVersion because updateVersion checks the map to choose between update and
            // insert, so a later node with the same file gets an update.
            if (isSucceeded) {
                updateVersion(directoryName, dbVersionMap, fileName, version);//更新预制包版本信息(也会对数据库进行操作)
                dbVersionMap.put(fileName, version);
            }
        }
    }
    
    /**
     * Default hooks return false, so a type whose hook the subclass does not override imports
     * nothing and records no version.
     */
    public boolean importPkg(String directoryName, String fileName, String type) throws AbstractQingException{
        // 导入方法由子类实现
        return false;
    }

    /**
     * Unlike importPkg, this hook and importQM also receive the parsed version.
     */
    public boolean importRpt(String directoryName, String fileName, String type, Long version) throws AbstractQingException{
        // 导入方法由子类实现
        return false;
    }
    
    public boolean importQM(String directoryName, String fileName, String type, Long version) throws AbstractQingException{
        // 导入方法由子类实现
        return false;
    }

    /**
     * The map chooses the statement: a file with a stored version gets an UPDATE, a new one gets
     * an INSERT, both under the prefix-stripped directory name.
     */
    public void updateVersion(String directoryName, Map<String, Long> dbVersionMap, String fileName, long version)
                    throws AbstractQingIntegratedException, SQLException {
        directoryName=getPureDirectoryName(directoryName);
        if (dbVersionMap.containsKey(fileName)) {
            updateRecord(directoryName, fileName, version);
        } else {
            insertRecord(directoryName, fileName, version);
        }
    }

    /**
     * Removes every occurrence of PATH_PREFIX, not only a leading one; a name without the prefix
     * comes back unchanged.
     */
    public String getPureDirectoryName(String directoryName) {
        return directoryName.replace(PATH_PREFIX, "");
    }

    /**
     * Joins or starts a transaction, marks it for rollback and rethrows on either checked failure,
     * and ends it in finally; an unchecked exception ends it without a rollback mark.
     */
    public void updateRecord(String directoryName, String fileName, long version)
                    throws AbstractQingIntegratedException, SQLException {
        try {
            tx.beginRequired();
            getPresetManageDao().update(directoryName, fileName, version);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Uses the same transaction handling as updateRecord around the DAO insert.
     */
    public void insertRecord(String directoryName, String fileName, long version)
                    throws AbstractQingIntegratedException, SQLException {
        try {
            tx.beginRequired();
            getPresetManageDao().insert(directoryName, fileName, version);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Called before each import hook with the package node, whose revoke items checkConfigXml has
     * already validated for this presetType.
     */
    public abstract void revokeItems(IXmlElement childNode, String presetType) throws SQLException, AbstractQingException;

    /**
     * Called again at each use here, both to read stored versions and to write records.
     */
    public abstract PresetManageDao getPresetManageDao();
}
