/*
 * Persistent form of an entity macro: the base macro fields plus the entity path and the selected
 * property names stored as one comma-separated string. toEntityMacro builds the view object,
 * splitting that string back into an array of names and turning each timestamp into epoch
 * milliseconds plus formatted text.
 */
package com.dornemex.bos.qing.macro.model.po;

import com.dornemex.bos.qing.macro.model.vo.EntityMacro;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.Date;

public class EntityMacroPO extends MacroPO {

    /**
     * Selected property names joined by commas, e.g. "a,b,c"; toEntityMacro splits them back into
     * an array.
     */
    private String properties;

    private String entityPath;

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getEntityPath() {
        return entityPath;
    }

    public void setEntityPath(String entityPath) {
        this.entityPath = entityPath;
    }

    public EntityMacro toEntityMacro() {
        EntityMacro entityMacro = new EntityMacro();
        entityMacro.setFid(getFid());
        entityMacro.setUid(getUid());
        entityMacro.setCreatorId(getCreatorId());
        entityMacro.setModifierId(getModifierId());
        entityMacro.setName(getName());
        entityMacro.setDesc(getDesc());
        entityMacro.setType(getType());
        entityMacro.setMultiValued(isMultiValued());
        entityMacro.setEntityPath(getEntityPath());
        // Split on the same comma that EntityMacro.toEntityMacroPO joins with, so names keep their
        // order.
        entityMacro.setSelectedPropertyNames(StringUtils.split(getProperties(), ','));

        // Each time is optional; when null, neither the millisecond field nor the formatted field
        // is set on the view object.
        Date createTime = getCreateTime();
        if (createTime != null) {
            entityMacro.setCreateTime(createTime.getTime());
            entityMacro.setCreateFormatTime(IntegratedHelper.formatDateTime(createTime));
        }
        Date modifyTime = getModifyTime();
        if (modifyTime != null) {
            entityMacro.setModifyTime(modifyTime.getTime());
            entityMacro.setModifyFormatTime(IntegratedHelper
                    .formatDateTime(modifyTime));
        }
        return entityMacro;
    }

}
