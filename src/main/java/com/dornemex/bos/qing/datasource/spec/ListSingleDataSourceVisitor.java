/*
 * Combines a list of single-source visitors and presents them as one source. iterator chains the
 * children that have data into a ListDataIterator, using the first child's MetaInfo for the column
 * order. Distinct values are collected from every child into one HashSet, so each combination is
 * passed on once. Date and number scopes take the smallest minimum and the largest maximum across
 * the children. Meta and MetaInfo come from the first child, so a visitor with an empty list fails
 * on those calls.
 */
package com.dornemex.bos.qing.datasource.spec;

import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.exception.DataSourceNoDataException;
import com.dornemex.bos.qing.datasource.meta.DSFieldKey;
import com.dornemex.bos.qing.datasource.meta.DSMeta;
import com.dornemex.bos.qing.datasource.meta.MetaInfo;
import com.dornemex.bos.qing.datasource.model.DistinctCompositeKey;
import com.dornemex.bos.qing.datasource.model.filter.IPushdownFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListSingleDataSourceVisitor extends AbstractSingleDataSourceVisitor {
    /**
     * Child visitors; their list order sets the order of rows in iterator().
     */
    private List<AbstractSingleDataSourceVisitor> singleDataSourceVisitors;

    public ListSingleDataSourceVisitor(List<AbstractSingleDataSourceVisitor> singleDataSourceVisitors) {
        this.singleDataSourceVisitors = singleDataSourceVisitors;
    }

    @Override
    public IDataIterator iterator() throws AbstractDataSourceException {
        // hasData is true if any child has data, so this throws only when all children are empty.
        if (!hasData()) {
            throw new DataSourceNoDataException("no data in datasource");
        }
        List<IDataIterator> dataIterators = new ArrayList<IDataIterator>();
        try {
            for (AbstractSingleDataSourceVisitor singleDataSourceVisitor : singleDataSourceVisitors) {
                // Children without data are skipped, so they never add an empty iterator to the
                // chain.
                if (singleDataSourceVisitor.hasData()) {
                    dataIterators.add(singleDataSourceVisitor.iterator());
                }
            }
        } catch (AbstractDataSourceException e) {
            // Child iterators opened before the failure are closed before rethrowing.
            for (IDataIterator dataIterator : dataIterators) {
                dataIterator.close();
            }
            throw e;
        }
        // Covers the case where no child reports data on this second pass, even though the check
        // at the top succeeded.
        if (dataIterators.isEmpty()) {
            throw new DataSourceNoDataException("no data in datasource");
        }
        // The first child's MetaInfo sets the column order the chained iterator uses for caching.
        return new ListDataIterator(dataIterators, getMetaInfo());
    }

    @Override
    public void collectDistinctValue(final IDistinctValueCollecter valueCollecter, List<DSFieldKey> field,
            Set<IPushdownFilter> filters) throws AbstractDataSourceException, InterruptedException {
        // Collecting into one set means a combination seen in two children is passed on once; this
        // relies on DistinctCompositeKey equality.
        final Set<DistinctCompositeKey> distinctValues = new HashSet<DistinctCompositeKey>();
        IDistinctValueCollecter newValueCollecter = new IDistinctValueCollecter() {
            // The inner collector never stops, so each child is read in full; the caller's isBreak
            // only limits the merged output.
            public boolean isBreak() {
                return false;
            }

            public void collect(Map<String, Object> value) {
                DistinctCompositeKey distinctCompositeKey = new DistinctCompositeKey();
                distinctCompositeKey.setDims(value);
                distinctValues.add(distinctCompositeKey);
            }
        };
        for (AbstractSingleDataSourceVisitor singleDataSourceVisitor : singleDataSourceVisitors) {
            // 每个子数据源使用字段副本，避免不存在的字段被置空后影响后续数据源
            List<DSFieldKey> subFields = field == null ? null : new ArrayList<DSFieldKey>(field);
            singleDataSourceVisitor.collectDistinctValue(newValueCollecter, subFields, filters);
        }
        // Output follows HashSet iteration order, not row order.
        for (DistinctCompositeKey distinctCompositeKey : distinctValues) {
            valueCollecter.collect(distinctCompositeKey.getDims());
            if (valueCollecter.isBreak()) {
                return;
            }
        }
    }

    @Override
    public Calendar[] getDateScope(DSFieldKey field) throws AbstractDataSourceException, InterruptedException {
        Calendar minValue = null;
        Calendar maxValue = null;
        for (AbstractSingleDataSourceVisitor singleDataSourceVisitor : singleDataSourceVisitors) {
            // A child giving null, or null ends, is skipped for that end. Example: [Jan, Mar] and
            // [Feb, May] give [Jan, May].
            Calendar[] subResult = singleDataSourceVisitor.getDateScope(field);
            Calendar minCalendar = null;
            Calendar maxCalendar = null;
            if (subResult != null) {
                minCalendar = subResult[0];
                maxCalendar = subResult[1];
            }
            if (minCalendar == null) {
                // ignore
            } else if (minValue == null) {
                minValue = minCalendar;
            } else if (minCalendar.compareTo(minValue) < 0) {
                minValue = minCalendar;
            }

            if (maxCalendar == null) {
                // ignore
            } else if (maxValue == null) {
                maxValue = maxCalendar;
            } else if (maxCalendar.compareTo(maxValue) > 0) {
                maxValue = maxCalendar;
            }
        }
        // Null only when no child gave either end; otherwise one end may still be null.
        if (minValue == null && maxValue == null) {
            return null;
        } else {
            return new Calendar[] { minValue, maxValue };
        }
    }

    @Override
    public BigDecimal[] getNumberScope(DSFieldKey field) throws AbstractDataSourceException, InterruptedException {
        BigDecimal minValue = null;
        BigDecimal maxValue = null;
        for (AbstractDataSourceVisitor singleDataSourceVisitor : singleDataSourceVisitors) {
            // Example: children giving [1, 5] and [3, 9] give [1, 9]; null results are skipped.
            BigDecimal[] subResult = singleDataSourceVisitor.getNumberScope(field);
            if (subResult == null) {
                continue;
            }
            BigDecimal minSubValue = subResult[0];
            BigDecimal maxSubValue = subResult[1];
            if (minValue == null) {
                minValue = minSubValue;
            } else {
                minValue = minValue.min(minSubValue);
            }
            if (maxValue == null) {
                maxValue = maxSubValue;
            } else {
                maxValue = maxValue.max(maxSubValue);
            }
        }

        if (minValue == null && maxValue == null) {
            return null;
        } else {
            return new BigDecimal[] { minValue, maxValue };
        }
    }

    @Override
    public boolean hasData() {
        // Stops at the first child with data.
        for (AbstractSingleDataSourceVisitor singleDataSourceVisitor : singleDataSourceVisitors) {
            if (singleDataSourceVisitor.hasData()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public DSMeta getMeta() {
        // The first child's meta stands for the whole list.
        return singleDataSourceVisitors.get(0).getMeta();
    }

    @Override
    public MetaInfo getMetaInfo() {
        return singleDataSourceVisitors.get(0).getMetaInfo();
    }
}
