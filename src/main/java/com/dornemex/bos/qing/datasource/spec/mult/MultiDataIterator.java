/*
 * Produces rows for a query over several related entities by joining their data and then reading
 * from the join result. `init` checks that no invalid relation touches a requested entity and
 * drops fields of unknown entities. It then builds a main data set model, either from the request
 * or from a field history shared per box and owner under a lock. Next it reuses a visitor for that
 * model's entities or submits a join, and hands the request on to that visitor's iterator.
 * `setJoinOption`, `setAllFieldsNeeded` and `appointDimensions` only take effect if called before
 * `init`. Row reads and `close` delegate to the inner iterator.
 */
package com.dornemex.bos.qing.datasource.spec.mult;

import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.common.lock.QingLockRequireException;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.exception.DataSourceJoinException;
import com.dornemex.bos.qing.datasource.exception.DataSourceNoDataException;
import com.dornemex.bos.qing.datasource.exception.UnAnalysableException;
import com.dornemex.bos.qing.datasource.join.JoinOption;
import com.dornemex.bos.qing.datasource.join.cache.BoxTableFieldAnalysisHistory;
import com.dornemex.bos.qing.datasource.join.util.MainJoinDataSetModelInitializer;
import com.dornemex.bos.qing.datasource.meta.DSFieldKey;
import com.dornemex.bos.qing.datasource.meta.DSMetaEntity;
import com.dornemex.bos.qing.datasource.meta.DSMetaRelation;
import com.dornemex.bos.qing.datasource.meta.MetaInfo;
import com.dornemex.bos.qing.datasource.model.AbstractDataSetModel;
import com.dornemex.bos.qing.datasource.model.JoinDataSetModel;
import com.dornemex.bos.qing.datasource.model.MultiDataSourceWrap;
import com.dornemex.bos.qing.datasource.model.filter.IPushdownFilter;
import com.dornemex.bos.qing.datasource.spec.AbstractDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.AbstractSingleDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.IDataIterator;
import com.dornemex.bos.qing.datasource.spec.IPreAggDataIterator;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import java.io.Closeable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiDataIterator implements IPreAggDataIterator {

	private MultiDataSourceWrap multiDataSourceWrap;

	private List<DSMetaEntity> entities;
	private List<DSMetaRelation> relations;
	/**
	 * Set only by `init` when a model is built; while null (before `init`, after an empty request,
	 * or after `close`) `hasNextRow` returns false and `nextRow` returns null.
	 */
	private IDataIterator joinResultDataIterator;

	/**
	 * Read only in the tenant-property branch of `init`; the other branch always asks the
	 * initializer to join all fields.
	 */
	private boolean isAllFieldsNeeded = false;

	private JoinOption joinOption;

	/**
	 * Forwarded only if the join result iterator is an `IPreAggDataIterator`.
	 */
	private Set<Dimension> dimensions;

	public MultiDataIterator(MultiDataSourceWrap multiDataSourceWrap, List<DSMetaEntity> entities, List<DSMetaRelation> relations) {
		this.entities = entities;
		this.relations = relations;
		this.multiDataSourceWrap = multiDataSourceWrap;
	}

	private boolean needJoin(AbstractDataSourceVisitor visitor, AbstractDataSetModel mainDdataSetModel) {
		if (!(mainDdataSetModel instanceof JoinDataSetModel)) {
			return false;
		}

		// When this thread has flagged the join as finished, no join is submitted and `init` uses
		// whatever visitor `get` returned.
		if (MultiDataThreadLocalUtil.isJoinFinish()) {
			return false;
		}
		JoinDataSetModel joinModel = (JoinDataSetModel) mainDdataSetModel;
		return null == visitor || !visitor.isFieldsExisted(joinModel.getMetaInfo().getFieldNames());
	}

	/**
	 * Removes from the caller's set in place, e.g. with entities A and B, fields {A.x, C.y} become
	 * {A.x}.
	 */
	private void removeNotExistedEntityField(Set<DSFieldKey> fields) {
		Set<String> existedEntityNames = new HashSet<>(16);
		for (DSMetaEntity entity : this.entities) {
			existedEntityNames.add(entity.getName());
		}
		Iterator<DSFieldKey> iterator = fields.iterator();
		while (iterator.hasNext()) {
			DSFieldKey fieldKey = iterator.next();
			if (!existedEntityNames.contains(fieldKey.getEntityName())) {
				iterator.remove();
			}
		}
	}

	/**
	 * Looks up each entity on its own; an entity whose lookup throws is logged and left out, so
	 * the map can hold fewer entries than `entities`.
	 */
	private Map<String, MetaInfo> getSingleEntityMetaInfo() {
		Map<String, MetaInfo> entityMetas = new HashMap<>();
		for (DSMetaEntity entity : entities) {
			String entityName = entity.getName();
			Set<String> entityNameSet = new HashSet<>();
			entityNameSet.add(entityName);
			try {
				AbstractSingleDataSourceVisitor sourceVisitor = multiDataSourceWrap.get(entityNameSet);
				entityMetas.put(entityName, sourceVisitor.getMetaInfo());
			} catch (AbstractDataSourceException e) {
				LogUtil.error("", e);
			}
		}
		return entityMetas;
	}

	/**
	 * Merges the request into the shared history and returns the set the history yields; if the
	 * lock is not obtained within the wait or a caught exception occurs, the input set is returned
	 * unchanged.
	 */
	private Set<DSFieldKey> syncAndUpdateAnalysisField(Set<DSFieldKey> fields) {
		ILock lock = null;
		try {
			String boxId = multiDataSourceWrap.getBoxId();
			String ownerId = multiDataSourceWrap.getOwnerId();

			// Box "b1" and owner "u1" give "b1_u1_AnalysisFields", used both as the lock name and
			// as the cache key.
			String themeAnalysisFieldCacheKey = boxId + "_" + ownerId + "_AnalysisFields";
			ILock requiredLock = LockFactory.createLock(themeAnalysisFieldCacheKey);
			if (!requiredLock.tryLock(5000l)) {
				return fields;
			}
			// Assigned only after a successful `tryLock`, so `finally` unlocks only a lock this
			// call holds.
			lock = requiredLock;

			BoxTableFieldAnalysisHistory history = (BoxTableFieldAnalysisHistory) QingSessionUtil
					.getGlobalQingSessionImpl().getCache(themeAnalysisFieldCacheKey, BoxTableFieldAnalysisHistory.class);
			if (null == history) {
				history = new BoxTableFieldAnalysisHistory();
				history.setBoxId(boxId);
				history.setUserId(ownerId);
			}

			Set<DSFieldKey> updatedFields = history.refreshAnalysisFields(fields, getSingleEntityMetaInfo());
			// Written back while the lock is still held, so callers for the same box and owner
			// read and update the history one at a time.
			QingSessionUtil.getGlobalQingSessionImpl().setCache(history);
			return updatedFields;
		} catch (UnsupportedOperationException e) {
			LogUtil.warn("mutilsource map not supported get theme or ownerId");
		} catch (InterruptedException e) {
			// Restores the interrupt flag cleared by the caught exception.
			Thread.currentThread().interrupt();
			LogUtil.warn("lock failed for query analysis fields");
		} catch (QingLockRequireException e) {
			LogUtil.warn("lock failed for query analysis fields");
		} finally {
			if (null != lock) {
				lock.unlock();
			}
		}
		return fields;
	}

	@Override
	public void init(Set<DSFieldKey> fields, Set<IPushdownFilter> filters, String cacheKey)
			throws AbstractDataSourceException, InterruptedException {
		// Runs before pruning, so fields of unknown entities still take part in this check.
		if (existInvalidRelation(fields)) {
			throw new UnAnalysableException("relation referene a not existed property");
		}
		removeNotExistedEntityField(fields);
		// Leaves `joinResultDataIterator` null, so the iterator yields no rows.
		if (fields.isEmpty()) {
			return;
		}
		AbstractDataSetModel mainDataSetModel;
		Set<DSFieldKey> interestFields;
		// Only the exact string "true" enables this path; the model is built from the
		// history-expanded fields, but the inner iterator is initialized only with those the
		// caller asked for.
		if ("true".equals(SystemPropertyUtil.getTenantProperty("qing.only.join.part.fields"))) {
			Set<DSFieldKey> fieldKeysUseByModelInitialize = syncAndUpdateAnalysisField(fields);
			MainJoinDataSetModelInitializer dataSetModelInitializer = new MainJoinDataSetModelInitializer(this.entities,
					this.relations, this.multiDataSourceWrap);
			dataSetModelInitializer.setNeedJoinAllFields(this.isAllFieldsNeeded);
			mainDataSetModel = dataSetModelInitializer.initialize(fieldKeysUseByModelInitialize, filters);

			interestFields = getInterestInitializedFields(fieldKeysUseByModelInitialize, fields);
		} else {
			MainJoinDataSetModelInitializer dataSetModelInitializer = new MainJoinDataSetModelInitializer(this.entities,
					this.relations, this.multiDataSourceWrap);
			dataSetModelInitializer.setNeedJoinAllFields(true);
			mainDataSetModel = dataSetModelInitializer.initialize(fields, filters);
			interestFields = fields;
		}

		// A null model also leaves the iterator empty.
		if (mainDataSetModel != null) {
			// An existing visitor for the model's entity set is preferred; a join runs only when
			// `needJoin` says so.
			AbstractDataSourceVisitor visitor = multiDataSourceWrap.get(mainDataSetModel.getEntityNames());
			if (needJoin(visitor, mainDataSetModel)) {
				visitor = submitJoinTask(mainDataSetModel);
			}
			if (visitor == null) {
				throw new DataSourceJoinException("join result file not found");
			}
			// Both a missing visitor and an empty one abort `init` with distinct exceptions.
			if (!visitor.hasData()) {
				throw new DataSourceNoDataException("no data after join");
			}
			this.joinResultDataIterator = visitor.iterator();
			if (joinResultDataIterator instanceof IPreAggDataIterator) {
				((IPreAggDataIterator) joinResultDataIterator).appointDimensions(this.dimensions);
			}
			this.joinResultDataIterator.init(interestFields, filters, cacheKey);
		}
	}

	/**
	 * Uses `joinOption` as given to `setJoinOption`, or null if it was never called.
	 */
	protected AbstractDataSourceVisitor submitJoinTask(AbstractDataSetModel mainDataSetModel) {
		IDataJoinExecutor joinExecutor = JoinExecutorSelector.select(this.joinOption, multiDataSourceWrap);
		return joinExecutor.execute(mainDataSetModel);
	}

	/**
	 * Matches by full name but returns keys taken from `initializedFields`, e.g. request {A.x}
	 * with initialized {A.x, A.y, B.z} gives {A.x}.
	 */
	private Set<DSFieldKey> getInterestInitializedFields(Set<DSFieldKey> initializedFields,
			Set<DSFieldKey> fieldsBeforeInitialize) {
		Set<DSFieldKey> interestFields = new HashSet<>(fieldsBeforeInitialize.size());
		Set<String> interestFieldNames = new HashSet<>(fieldsBeforeInitialize.size());

		for (DSFieldKey dsFieldKey : fieldsBeforeInitialize) {
			interestFieldNames.add(dsFieldKey.toFullName());
		}

		for (DSFieldKey fieldKey : initializedFields) {
			String fullFieldName = fieldKey.toFullName();
			if (interestFieldNames.contains(fullFieldName)) {
				interestFields.add(fieldKey);
			}
		}
		return interestFields;
	}

	public void setJoinOption(JoinOption option) {
		this.joinOption = option;
	}

	/**
	 * Returns true if any requested field's entity is the from or to side of an invalid relation;
	 * invalid relations between other entities are ignored.
	 */
	private boolean existInvalidRelation(Set<DSFieldKey> fields) {
		for (DSFieldKey dsFieldKey : fields) {
			for (DSMetaRelation relation : this.relations) {
				if (!(dsFieldKey.getEntityName().equals(relation.getFromEntity().getName())
						|| dsFieldKey.getEntityName().equals(relation.getToEntity().getName()))) {
					continue;
				}
				if (relation.isInvalid()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean hasNextRow() throws AbstractDataSourceException, InterruptedException {
		if (this.joinResultDataIterator != null) {
			return this.joinResultDataIterator.hasNextRow();
		}
		return false;
	}

	@Override
	public Map<String, Object> nextRow() throws AbstractDataSourceException, InterruptedException {
		if (this.joinResultDataIterator != null) {
			return this.joinResultDataIterator.nextRow();
		}
		return null;
	}

	public void setAllFieldsNeeded(boolean isAllFieldsNeeded) {
		this.isAllFieldsNeeded = isAllFieldsNeeded;
	}

	@Override
	public void close() {
		CloseUtil.close(new Closeable[] { this.joinResultDataIterator });
		// After `close`, `hasNextRow` returns false and `nextRow` returns null.
		this.joinResultDataIterator = null;
	}

	@Override
	public void appointDimensions(Set<Dimension> dimensions) {
		this.dimensions = dimensions;
	}
}
