package com.dornemex.bos.qing.publish.domain;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.model.AbstractPublishSourceModel;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Operations on publish records and the sources they publish. Most methods declare SQLException or
 * AbstractQingIntegratedException, so callers must handle storage and integration failures
 * separately from PublishException. The source type is a String in some methods and an int in
 * getAllSchemaAttrs. confirmSourceTypeByPublishInfo returns it as a PublishSourceEnum.
 */
public interface IPublishSourceDomain {
    /**
     * 解析对应的发布xml的数据
     * @param xml
     * @return
     */
    AbstractPublishSourceModel parsePublishSourceModel(String xml);

    /**
     * 保存发布，提供供外部调用的方法
     * @param dirId 发布目录的Id
     * @param dirPermType 发布目录的权限
     * @param publicPO 需要存储的公共数据
     * @param sourceModels 需要发布的数据
     * @param files 要发布对应的文件
     * @return 已经创建好的PO
     * @throws PublishException
     */
    public PublishPO savePublish(String dirId, String dirPermType, PublishPO publicPO,
            List<AbstractPublishSourceModel> sourceModels, List<IQingFile> files) throws PublishException, AbstractQingIntegratedException;

    /**
     * 删除一个发布
     * @param publicQO
     * @throws AbstractQingIntegratedException
     * @throws PublishException 
     */
    public void deletePublish(PublishPO publicQO) throws PublishException, AbstractQingIntegratedException;

    /**
     * 更新一个发布
     * @param id 该条发布记录原来的id
     * @param updatePO 原来的发布对象
     * @param newPublicPO 新数据的发布对象
     * @param sourceList 
     * @throws AbstractQingIntegratedException
     * @throws PublishException 
     */
    public void updatePublish(int id, PublishPO updatePO, PublishPO newPublicPO, List<AbstractPublishSourceModel> sourceList) throws PublishException, AbstractQingIntegratedException;

    /**
     * 覆盖发布
     * @param oldQingFileId 原始发布目录对应的QingFileId
     * @param sourcePublish 原先的发布记录
     * @param updatePublish 新的发布记录
     * @param updateSourceList sourceXml
     * @param files 要存储的文件作为附件进行覆盖操作
     * @throws AbstractQingIntegratedException
     * @throws PublishException 
     */
    void overwritePublish(String oldQingFileId, PublishPO sourcePublish, PublishPO updatePublish,
            List<AbstractPublishSourceModel> updateSourceList, List<IQingFile> files) throws AbstractQingIntegratedException,
            PublishException;

    /**
     * 把需要再前台显示多表合并，重分组，主题自定义输入等参数对当前的数据进行添加
     * @param publishSourceInfos
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    void addPublicSchemaInfo(Map<String, String> publishSourceInfos) throws AbstractQingIntegratedException,
            SQLException;

    /**
     * 获取对应的发布源对象的名称
     * @param sourceId
     * @param sourceType
     * @return
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    String getPublishSourceName(String sourceId, String sourceType) throws SQLException, AbstractQingIntegratedException;

    /**
     * 获取对应的发布源对象的分组名称
     * @param groupId
     * @param groupType
     * @return
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    String getPublishSourceGroupName(String groupId, String groupType) throws SQLException, AbstractQingIntegratedException;

    /**
     * 确认一个发布对应的发布源类型
     * @param publishInfo
     * @return
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    public PublishSourceEnum confirmSourceTypeByPublishInfo(PublishPO publishInfo) throws AbstractQingIntegratedException, SQLException;

    /**
     * 获取对应源的Xml数据
     * @param id
     * @return
     */
    public byte[] getAllSchemaAttrs(String id, int sourceType, String groupId, boolean isCard);

    /**
     * @param schemaParam
     * @return
     */
    byte[] setPublicPlanDefaultAttr(String type, String schemaParam, String schemaId);

    /**
     * 获取对应的发布了一次Source的Xml
     * @param publishId
     * @return
     */
    byte[] getSchemaAttrByPublishId(String id, String sourceType, int publishId);

    /**
     * Returns names only, not ids. Unlike the check and save methods it declares no
     * PublishException, so failures surface only as SQLException or
     * AbstractQingIntegratedException.
     */
    List<String> getPublishedRecordNameByInputText(String dirId, String sourceType, String inputText, String parentName)
            throws AbstractQingIntegratedException, SQLException;


    /**
     * 
     * @param recordPublicPO
     * @param updateSourceList
     * @return
     */
    boolean checkBeforeEditAndPublishInfo( PublishPO recordPublicPO,  List<AbstractPublishSourceModel> updateSourceList) throws SQLException,
    PublishException, AbstractQingIntegratedException;
    /**
     * 
     * @param sourcePublic
     * @param updateSourceList
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     * @throws PublishException
     */
    boolean checkBeforeMovingRight(PublishPO sourcePublic, List<AbstractPublishSourceModel> updateSourceList)
                throws AbstractQingIntegratedException,
                SQLException, PublishException;

    /**
     * Returns nothing, so a failed existence check can only be reported by throwing one of the
     * declared exceptions.
     */
    void checkPublishSourceExist(PublishPO publish) throws AbstractQingIntegratedException,
            SQLException, PublishException;
}
