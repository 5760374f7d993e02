/*
 * Describes a data set as a list of data source visitors plus the set of field keys chosen from
 * them. The plain constructor keeps the caller's visitor list and field set by reference. When no
 * fields are given, it builds them from the properties of the first entity of the first visitor.
 * The comparator constructor runs the plain one first, then marks the comparison field as sorted.
 * createDataSetModel builds a one-entity model from a MultiDataSourceWrap. getModelDesc turns
 * entities and fields into a JSON string whose content does not depend on set iteration order.
 */
package com.dornemex.bos.qing.datasource.model;

import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.join.util.RowValueComparator;
import com.dornemex.bos.qing.datasource.meta.DSFieldKey;
import com.dornemex.bos.qing.datasource.meta.DSMeta;
import com.dornemex.bos.qing.datasource.meta.DSMetaEntity;
import com.dornemex.bos.qing.datasource.meta.DSMetaProperty;
import com.dornemex.bos.qing.datasource.meta.DataType;
import com.dornemex.bos.qing.datasource.meta.MetaInfo;
import com.dornemex.bos.qing.datasource.spec.IDataSourceVisitor;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据集模型，包含多个visitor的结果
 */
public class DataSetModel extends AbstractDataSetModel {
    /**
     * Kept by reference, so later changes to the caller's list show through the read-only view
     * that getDataSourceVisitors returns.
     */
    private final List<IDataSourceVisitor> dataSourceVisitors;
    private final Set<DSFieldKey> selectedFields;

    /**
     * 一般情况下使用的构造函数
     * 
     * @param selectedFields 选中的字段，为null时取第一个visitor元数据的全部字段
     */

    public DataSetModel(Set<String> entityNames, MetaInfo metaInfo, Set<DSFieldKey> selectedFields,
                        List<IDataSourceVisitor> dataSourceVisitors) {
        super(metaInfo);
        this.entityNames.addAll(entityNames);
        // Needs at least one visitor whose meta has at least one entity. The keys built here come
        // from the one-argument DSFieldKey constructor, which gets no entity name, unlike the
        // entity-qualified keys that createDataSetModel builds.
        if (selectedFields == null) {
            DSMetaEntity dsMetaEntity = (DSMetaEntity) dataSourceVisitors.get(0).getMeta().getEntities().get(0);
            // Sized to the property count, since exactly one key is added per property.
            this.selectedFields = new HashSet<DSFieldKey>(dsMetaEntity.getProperties().size());
            for (DSMetaProperty metaProperty : dsMetaEntity.getProperties()) {
                this.selectedFields.add(new DSFieldKey(metaProperty.getName()));
            }
        } else {
            // A caller-supplied set is used as is; an empty set stays empty and is not widened to
            // all fields.
            this.selectedFields = selectedFields;
        }
        this.dataSourceVisitors = dataSourceVisitors;
    }

    /**
     * 带行值比较器的构造函数，比较字段会被标记为已排序
     */

    public DataSetModel(Set<String> entityNames, MetaInfo metaInfo, Set<DSFieldKey> selectedFields,
                        List<IDataSourceVisitor> dataSourceVisitors, RowValueComparator rowValueComparator) {
        this(entityNames, metaInfo, selectedFields, dataSourceVisitors);
        // A null comparator leaves the inherited comparator as it was and marks no field as
        // sorted.
        if(rowValueComparator != null) {
            this.rowValueComparator = rowValueComparator;
            markSortedField(rowValueComparator.getComparisonField());
        }
    }

    /**
     * Read-only view of the same list, not a snapshot.
     */
    public List<IDataSourceVisitor> getDataSourceVisitors() {
        return Collections.unmodifiableList(dataSourceVisitors);
    }

    /**
     * Read-only view, so callers such as getModelDesc cannot change the selection through it.
     */
    public Set<DSFieldKey> getSelectedFields() {
        return Collections.unmodifiableSet(selectedFields);
    }

    public static DataSetModel createDataSetModel(MultiDataSourceWrap multiDataSourceWrap, String entityName,
            Set<String> selectedFields) throws AbstractDataSourceException {
        // Null is treated like an empty set, and an empty set below means that every property is
        // selected.
        if (selectedFields == null) {
            selectedFields = new HashSet<>();
        }
        Set<String> entityNames = new HashSet<String>();
        entityNames.add(entityName);
        // The lookup key is a set holding only this entity name, so the visitor must be registered
        // under exactly that one-element set. If it is not, get returns null and getMeta on the
        // next line throws.
        IDataSourceVisitor dataSourceVisitor = multiDataSourceWrap.get(entityNames);
        DSMeta dSMeta = dataSourceVisitor.getMeta();
        DSMetaEntity dsMetaEntity = (DSMetaEntity) dSMeta.getEntities().get(0);
        List<DSMetaProperty> dsMetaProperties = dsMetaEntity.getProperties();
        MetaInfo metaInfo = new MetaInfo();
        Set<DSFieldKey> selectedFieldKeys = new HashSet<DSFieldKey>();
        for (int columnIndex = 0; columnIndex < dsMetaProperties.size(); columnIndex++) {
            DSMetaProperty property = dsMetaProperties.get(columnIndex);
            String fieldName = property.getName();
            // Example: properties x and y with requested names {"x", "_ROWID_"} select only x
            // here; y is skipped, and _ROWID_ is handled after the loop.
            if (selectedFields.isEmpty() || selectedFields.contains(fieldName)) {
                DSFieldKey fieldKey = new DSFieldKey(entityName, fieldName);
                selectedFieldKeys.add(fieldKey);
                String displayName = property.getDisplayName();
                DataType dataType = property.getDataType();
                // The metadata is keyed by the entity-qualified full name, and the property's hide
                // flag is carried over unchanged.
                metaInfo.addField(fieldKey.toFullName(), displayName, dataType, property.isHide());
            }
        }
        // _ROWID_ is added only when it is named explicitly, so an empty selection never includes
        // it. It is registered as a hidden INT field.
        if (selectedFields.contains("_ROWID_")) {
            DSFieldKey fieldKey = new DSFieldKey(entityName, "_ROWID_");
            selectedFieldKeys.add(fieldKey);
            metaInfo.addField(fieldKey.toFullName(), "_ROWID_", DataType.INT, true);
        }

        List<IDataSourceVisitor> dataSourceVisitors = new ArrayList<IDataSourceVisitor>();
        dataSourceVisitors.add(dataSourceVisitor);
        return new DataSetModel(entityNames, metaInfo, selectedFieldKeys, dataSourceVisitors);
    }

    @Override
    public String getModelDesc() {
        // Sorting both lists makes equal models give the same string even though entity names and
        // fields come from hash sets.
        List<String> leftOrderedEntityNames = new ArrayList<String>(getEntityNames());
        Collections.sort(leftOrderedEntityNames);
        List<String> leftOrderedFields = new ArrayList<String>(10);
        Set<DSFieldKey> leftSelectedFields = getSelectedFields();
        for (DSFieldKey dsFieldKey : leftSelectedFields) {
            leftOrderedFields.add(dsFieldKey.toFullName());
        }
        Collections.sort(leftOrderedFields);
        // LinkedHashMap keeps the three keys in insertion order, so the encoded JSON keeps a fixed
        // layout. The keys, colons included, are part of that string.
        Map<String, String> desc = new LinkedHashMap<String, String>();
        desc.put("ModelType:", "SimpleType");
        desc.put("entities", leftOrderedEntityNames.toString());
        desc.put("fields:", leftOrderedFields.toString());
        return JsonUtil.encodeToString(desc);
    }
}
