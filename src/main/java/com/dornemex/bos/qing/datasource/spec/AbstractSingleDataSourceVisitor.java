/*
 * Single-source visitor that checks fields against its MetaInfo and collects distinct value
 * combinations. collectDistinctValue decides whether fields are matched by full name or by
 * property name, sets missing fields to null in the caller's list and keeps the found ones. It
 * then calls doCollectDistinctValue, which opens iterator() and hands it to the static row loop.
 * The loop turns each row into a DistinctCompositeKey over the non-null fields. It passes the
 * key's dims to the collector until the collector asks to stop, then closes the iterator.
 */
package com.dornemex.bos.qing.datasource.spec;

import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.meta.DSFieldKey;
import com.dornemex.bos.qing.datasource.meta.MetaInfo;
import com.dornemex.bos.qing.datasource.model.DistinctCompositeKey;
import com.dornemex.bos.qing.datasource.model.filter.IPushdownFilter;
import com.dornemex.bos.qing.util.CloseUtil;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractSingleDataSourceVisitor extends AbstractDataSourceVisitor {

    public abstract MetaInfo getMetaInfo();

    @Override
    public boolean isFieldsExisted(Collection<String> searchFields) {
        MetaInfo metaInfo = getMetaInfo();
        for (String fieldKey : searchFields) {
            if (metaInfo.getFieldNameIndex(fieldKey) == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 收集字段当中不同的值,查重时在使用到该方法
     *
     * @param valueCollecter 值收集器
     * @param fields 查重字段，元数据中不存在的字段会被置为null
     * @param filters
     * @throws InterruptedException
     */
    public void collectDistinctValue(IDistinctValueCollecter valueCollecter, List<DSFieldKey> fields,
            Set<IPushdownFilter> filters) throws AbstractDataSourceException, InterruptedException {
        // A null collector or an empty field list means there is nothing to do, so the iterator is
        // never opened.
        if (valueCollecter == null) {
            return;
        }
        if (fields == null || fields.isEmpty()) {
            return;
        }

        // The combined list is used only to decide whether the fields span entities; the metadata
        // lookup below loops over fields alone.
        List<DSFieldKey> newFields = new ArrayList<DSFieldKey>();
        newFields.addAll(fields);
        if (filters != null) {
            // 如果有筛选条件，那么筛选条件里的字段也是需要包含的
            for (IPushdownFilter filter : filters) {
                newFields.addAll(filter.getAssociatedFields());
            }
        }

        // Example: fields a.x and a.y with a filter on b.z give differentEntity true, so names are
        // matched by full name. Without the filter they are matched by bare property name.
        boolean differentEntity = false;// 字段是否跨实体的标志
        String firstEntityName = null;
        for (int index = 0; index < newFields.size(); index++) {// 判断字段是否跨实体
            DSFieldKey field = newFields.get(index);
            String entityName = field.getEntityName();
            if (firstEntityName == null) {
                firstEntityName = entityName;
            } else if (!firstEntityName.equals(entityName)) {
                differentEntity = true;
                break;
            }
        }

        List<DSFieldKey> exsitField = new ArrayList<DSFieldKey>();
        boolean hasFieldExsit = false;
        String fieldName;
        MetaInfo metaInfo = getMetaInfo();
        for (int index = 0; index < fields.size(); index++) {
            DSFieldKey field = fields.get(index);
            fieldName = null;
            // A source spanning entities names its columns by full name; a single-entity source
            // names them by property name alone.
            if (differentEntity) {
                fieldName = field.toFullName();
            } else {
                fieldName = field.getPropertyName();
            }
            int fieldNameIndex = metaInfo.getFieldNameIndex(fieldName);
            if (fieldNameIndex < 0) {
                // Changes the caller's list in place and keeps positions, so null slots mark
                // missing fields. ListSingleDataSourceVisitor passes a copy for this reason.
                fields.set(index, null);//元数据中不存在的字段置空
            } else {
                hasFieldExsit = true;
                // Only these found fields are later handed to the iterator as the columns to read.
                exsitField.add(field);//获取存在元数据的字段=>过滤后存在的
            }
        }

        // When no field is found, the source is never read.
        if (!hasFieldExsit) {
            return;//如果查重字段都不存在直接返回,不需要执行后续操作
        }

        doCollectDistinctValue(valueCollecter, fields, exsitField, filters);
    }

    public void doCollectDistinctValue(IDistinctValueCollecter valueCollecter, List<DSFieldKey> fields,
            List<DSFieldKey> exsitField, Set<IPushdownFilter> filters) throws AbstractDataSourceException,
            InterruptedException {
        // Reads through this visitor's own iterator; subclasses can override to collect by other
        // means.
        collectDistinctValueWithIterator(iterator(), valueCollecter, fields, exsitField, filters);
    }

    public static void collectDistinctValueWithIterator(IDataIterator iterator, IDistinctValueCollecter valueCollecter,
            List<DSFieldKey> fields, List<DSFieldKey> exsitField, Set<IPushdownFilter> filters)
            throws AbstractDataSourceException, InterruptedException {
        // The request context is fetched once and checked before each row, so an interrupt can
        // stop a long scan.
        ServerRequestInvokeContext serverRequestInvokeContext = ServerRequestInvokeContext.get();
        try {
            HashSet<DSFieldKey> keys = new HashSet<DSFieldKey>();
            keys.addAll(exsitField);
            // A set removes duplicate field keys; a null cache key is passed, so no row cache is
            // requested.
            iterator.init(keys, filters, null);
            while (iterator.hasNextRow()) {
                ServerRequestInvokeContext.staticCheckInterrupt(serverRequestInvokeContext);
                DistinctCompositeKey distinctCompositeKey = new DistinctCompositeKey();
                Map<String, ?> row = iterator.nextRow();
                // Fields set to null earlier are skipped. Values are read by full name, and each
                // key is added under that name.
                for (DSFieldKey field : fields) {
                    if(field != null) {
                        String fieldKey = field.toFullName();
                        Object member = row.get(fieldKey);
                        distinctCompositeKey.addMember(fieldKey, member);
                    }
                }
                valueCollecter.collect(distinctCompositeKey.getDims());
                // Checked after each collect, so the row that made the collector stop has already
                // been delivered.
                if (valueCollecter.isBreak()) {
                    break;
                }
            }
        } finally {
            // Runs after normal end, after a break and after an exception, so the iterator is
            // closed in every case.
            CloseUtil.close(new Closeable[]{iterator});
        }
    }

}
