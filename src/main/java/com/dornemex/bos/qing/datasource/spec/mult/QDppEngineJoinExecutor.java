/*
 * Runs a tree of table joins as an asynchronous job on the DPP engine, with local joining as the
 * fallback. execute walks the JoinDataSetModel tree with fillTransformation to build a graph of QS
 * file sources and join nodes, and it reuses earlier single-file join results kept in the shared
 * MultiDataSourceWrap. It then adds side-output sinks for intermediate joins, submits the job,
 * schedules a repeating timeout check and throws DuplicatedWaitingWorkException instead of
 * returning. When the job finishes, its callback stores the result files in the wrap and reruns a
 * copy of the captured request task; on failure the copy is rerun with local joining forced. The
 * checker and the callbacks read invokeTask, so execute must have captured it on the request
 * thread first.
 */
package com.dornemex.bos.qing.datasource.spec.mult;

import com.dornemex.bos.qing.common.framework.server.task.AsynServerRequestInvokeTask;
import com.dornemex.bos.qing.common.framework.server.task.DuplicatedWaitingWorkException;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.thread.GlobalScheduledExecutor;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.exception.DataSourceJoinException;
import com.dornemex.bos.qing.datasource.exception.JoinTimeoutException;
import com.dornemex.bos.qing.datasource.join.JoinOption;
import com.dornemex.bos.qing.datasource.join.config.QingJoinConfig;
import com.dornemex.bos.qing.datasource.meta.DSFieldKey;
import com.dornemex.bos.qing.datasource.model.AbstractDataSetModel;
import com.dornemex.bos.qing.datasource.model.DataSetModel;
import com.dornemex.bos.qing.datasource.model.JoinDataSetModel;
import com.dornemex.bos.qing.datasource.model.MultiDataSourceWrap;
import com.dornemex.bos.qing.datasource.spec.AbstractDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.AbstractSingleDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.IDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.ListSingleDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.qs.QSDataSourceVisitor;
import com.dornemex.bos.qing.dpp.client.dataset.DppDataSet;
import com.dornemex.bos.qing.dpp.client.job.JobCanceler;
import com.dornemex.bos.qing.dpp.client.job.JobClientFactory;
import com.dornemex.bos.qing.dpp.client.job.interfaces.IJobClient;
import com.dornemex.bos.qing.dpp.common.options.QDppOptions;
import com.dornemex.bos.qing.dpp.common.types.DataSinkType;
import com.dornemex.bos.qing.dpp.common.types.JobMonitorType;
import com.dornemex.bos.qing.dpp.common.types.JoinType;
import com.dornemex.bos.qing.dpp.common.types.TransformType;
import com.dornemex.bos.qing.dpp.exception.QDataTransformException;
import com.dornemex.bos.qing.dpp.exception.QDppException;
import com.dornemex.bos.qing.dpp.job.interfaces.IJobExecuteCallBack;
import com.dornemex.bos.qing.dpp.job.model.QDppJobExecuteModel;
import com.dornemex.bos.qing.dpp.job.model.QDppJobResult;
import com.dornemex.bos.qing.dpp.job.model.QDppJobStatus;
import com.dornemex.bos.qing.dpp.model.transform.ITransformationFilter;
import com.dornemex.bos.qing.dpp.model.transform.TransformModel;
import com.dornemex.bos.qing.dpp.model.transform.Transformation;
import com.dornemex.bos.qing.dpp.model.transform.settings.DppQsFileSourceSettings;
import com.dornemex.bos.qing.dpp.model.transform.settings.FieldRelation;
import com.dornemex.bos.qing.dpp.model.transform.settings.JoinSettings;
import com.dornemex.bos.qing.dpp.model.transform.settings.QDppQsFileSinkSettings;
import com.dornemex.bos.qing.dpp.model.transform.settings.TransformSettings;
import com.dornemex.bos.qing.dpp.model.transform.source.DppQsFileSource;
import com.dornemex.bos.qing.dpp.rpc.ServiceRefCenter;
import com.dornemex.bos.qing.dpp.rpc.model.ServiceRefInfo;
import com.dornemex.bos.qing.dpp.utils.DppGlobalScheduleExecutor;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.response.AbstractResponseWrap;
import com.dornemex.bos.qing.response.ResponseErrorWrap;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.NameUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.ThreadPoolManage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * 使用DPP异步Job执行器完成多表关联
 */
public class QDppEngineJoinExecutor implements IDataJoinExecutor {

	/**
	 * Config key under which fillTransformation stores a join's entity names joined by commas.
	 * addSideOutputSink reads it back and splits on commas to learn which tables an intermediate
	 * result covers.
	 */
	private static final String CONFIG_KEY_ENTITY_NAMES = "entityNames";

	/**
	 * Counter behind createTransName, giving n1, n2, and so on to join, cached-source and
	 * side-output transformations in creation order. It is never reset, so names stay unique
	 * within one executor instance.
	 */
	private int transformationIndex = 1;

	//用于多表格多关联操作，
	//存储对应 表关联字段对应的 QS查询文件的QSDataSourceVisitor对象，用于下次关联操作使用
	private MultiDataSourceWrap multiDataSourceWrap;

	/**
	 * Used only to build the LocalJoinExecutor fallback when submission fails.
	 */
	private JoinOption joinOption;

	/**
	 * Request task taken from the thread-local in execute. The timeout runnable and the finish
	 * callback run later on other threads, and they use this field to check for interruption, set
	 * results and make copies for reruns.
	 */
	private AsynServerRequestInvokeTask invokeTask;

	//join operater execute by dpp engine
	public QDppEngineJoinExecutor(JoinOption joinOption, MultiDataSourceWrap multiDataSourceWrap) {
		this.joinOption = joinOption;
		this.multiDataSourceWrap = multiDataSourceWrap;
	}

	@Override
	public AbstractDataSourceVisitor execute(AbstractDataSetModel mainDataSetModel) {
		if (!isJoinModel(mainDataSetModel)) {
			return null;
		}
		try {
			// Captured before anything else, because every later step that reports back to the
			// request depends on this field.
			this.invokeTask = ServerRequestInvokeContext.getAsynServerRequestTL();
			QDppJobExecuteModel jobExecuteModel = buildJobModelByDataSetModel(mainDataSetModel);
			IJobClient jobClient = JobClientFactory.createRemoteJobClient();
			DppDataSet dataSet = jobClient.submitJob(jobExecuteModel);
			// queryTimeout is in milliseconds here; buildJobModelByDataSetModel already multiplied
			// the configured value by 1000.
			scheduleCheckTimeout(dataSet, jobExecuteModel.getQueryTimeout());
			// A successful submission never returns a visitor: this exception ends the call, and
			// the result reaches the request later through the job callback, which reruns a copy
			// of the task.
			throw new DuplicatedWaitingWorkException();
		} catch (QDppException e) {
			//提交DPP引擎JOIN任务出错，直接在本地执行JOIN操作
			LogUtil.error("execute data join by dpp engine failed", e);
			// A QDppException raised while building or submitting the job is logged, and the same
			// model is then joined locally on this thread, so in this path the caller gets a
			// visitor directly.
			return new LocalJoinExecutor(joinOption, multiDataSourceWrap).execute(mainDataSetModel);
		}
	}

	private void scheduleCheckTimeout(final DppDataSet dataSet, final long queryTimeout) {
		// The first check runs 10 seconds after scheduling. Each later check is scheduled by the
		// runnable itself, so only one check is pending at a time.
		GlobalScheduledExecutor.schedule(new Runnable() {
			// Set when the runnable is created, and kept across reschedules because the same
			// instance is scheduled again; elapsed time therefore includes the first 10 second
			// delay.
			private long beginTime = System.currentTimeMillis();

			@Override
			public void run() {
				try {
					// Waits up to 1000 ms for the job. Once it is ready, checking simply stops,
					// and the finish callback is what delivers the outcome.
					boolean isReady = dataSet.ready(1000);
					if (isReady) {
						return;
					}
					ServerRequestInvokeContext invokeContext = invokeTask.getInvokeContext();
					// If the client interrupted the request, the engine job is cancelled and
					// checking stops without setting any result.
					if (invokeContext.isInterrupt()) {
						DppGlobalScheduleExecutor.submitNow(new JobCanceler(dataSet.getJobHexId()));
						return;
					}
					// Example: with a configured timeout of 60, queryTimeout is 60000. Checks come
					// roughly every 11 seconds (a 10 s delay plus up to 1 s of waiting) and
					// reschedule while duration stays below 60000; the first check past that sets
					// the error and cancels the job.
					long duration = System.currentTimeMillis() - beginTime;
					if (duration < queryTimeout) {
						GlobalScheduledExecutor.schedule(this, 10 * 1000l);
						return;
					}
					String msg = Messages.getMLS("joinTimeout", "多表数据关联分析超时", Messages.ProjectName.QING_COMMON);
					// The timeout error is set on the original task first, and the cancel is then
					// only submitted to run asynchronously.
					invokeTask.setResult(new ResponseErrorWrap(new JoinTimeoutException(msg)));
					DppGlobalScheduleExecutor.submitNow(new JobCanceler(dataSet.getJobHexId()));
				} catch (InterruptedException e) {
					//线程被中断，直接返回，不再执行
				}
			}
		}, 10 * 1000l);
	}

	private boolean isJoinModel(AbstractDataSetModel mainDataSetModel) {
		return mainDataSetModel instanceof JoinDataSetModel;
	}

	private QDppJobExecuteModel buildJobModelByDataSetModel(AbstractDataSetModel mainDataSetModel)
			throws QDataTransformException {
		QDppJobExecuteModel jobExecuteModel = new QDppJobExecuteModel();
		// Asynchronous execution writing QS files with parallel sinks, monitored by the engine
		// itself, with a timeout derived from QingJoinConfig.
		jobExecuteModel.setAsyncExecute(true);
		jobExecuteModel.setSinkType(DataSinkType.QS_FILE);
		jobExecuteModel.setEnableParallelismSink(true);
		// Multiplied by 1000 because scheduleCheckTimeout compares it with currentTimeMillis
		// differences.
		jobExecuteModel.setQueryTimeout(QingJoinConfig.getInstance().getTimeout() * 1000);
		jobExecuteModel.setMonitorType(JobMonitorType.ON_ENGINE);//by dpp engine.

		// Job-wide QS options: deletion and upload of QS files are switched off, and Qing metadata
		// field naming is switched on.
		Map<String, Object> customGlobalJobParams = new HashMap<String, Object>(3);
		customGlobalJobParams.put(QDppOptions.JOB_GLOBAL_PARAMS_QS_DELETE_ENABLE.key(), false);
		customGlobalJobParams.put(QDppOptions.JOB_GLOBAL_PARAMS_QS_UPLOAD_ENABLE.key(), false);
		customGlobalJobParams.put(QDppOptions.JOB_GLOBAL_PARAMS_QS_QING_METAINFO_FIELDNAME_ENABLE.key(), true);
		jobExecuteModel.addGlobalJobParams(customGlobalJobParams);

		TransformModel transformModel = new TransformModel();
		jobExecuteModel.setTransformModel(transformModel);
		// Holds the transformations of finished subtrees during the post-order walk in
		// fillTransformation; at the end it holds the root.
		Stack<Transformation> transformationStack = new Stack<Transformation>();
		fillTransformation(transformationStack, transformModel, mainDataSetModel);
		// Must follow fillTransformation, because it looks for the join transformations that the
		// walk created.
		addSideOutputSink(transformModel);
		//JOB执行成功后，将返回来的QS文件关联设置到当前关联的表格名表里
		setJobExecuteCallBack(jobExecuteModel, mainDataSetModel.getEntityNames());
		// Requests one slot per transformation of type SOURCE_INPUT; see getSourceTransCounts.
		jobExecuteModel.setMinSlotsRequired(getSourceTransCounts(transformModel));
		return jobExecuteModel;
	}

	/**
	 * For every join except the one named by getLastTransformationName, registers a receiver and
	 * attaches a side-output QS sink, so the engine can hand intermediate join files back into
	 * multiDataSourceWrap under that join's entity names.
	 */
	private void addSideOutputSink(TransformModel tModel) throws QDataTransformException {
		//添加中间join到 用户临时计算空间
		final String lastTransName = tModel.getLastTransformationName();
		Set<Transformation> middleJoinTransformations = tModel
				.getTransformations(new ITransformationFilter() {
					@Override
					public boolean filter(Transformation transformation) {
						return transformation.getTransformType() == TransformType.JOIN
								&& !lastTransName.equals(transformation.getName());
					}
				});
		for (Transformation joinTrans : middleJoinTransformations) {
			JoinSettings joinSettings = (JoinSettings) joinTrans.getTransformSettings();
			String entityNamesInStr = (String) joinSettings.getConfigs().get(CONFIG_KEY_ENTITY_NAMES);
			// Joins without the entity-names config are skipped, since their output could not be
			// filed under any table names.
			if (null == entityNamesInStr) {
				continue;
			}
			String[] arrEntityNames = entityNamesInStr.split(",");
			Set<String> entityNameSet = new HashSet<String>(2);
			for (String entityName : arrEntityNames) {
				entityNameSet.add(entityName);
			}
			// A random id links the sink to its MiddleJoinFileReceiver through ServiceRefCenter;
			// the engine finds the receiver by the id set on the sink below.
			String refId = UUID.randomUUID().toString();
			MiddleJoinFileReceiver joinFileReceiver =
					new MiddleJoinFileReceiver(refId, entityNameSet, this.multiDataSourceWrap);
			ServiceRefInfo refInfo = new ServiceRefInfo(refId);
			refInfo.setRef(joinFileReceiver);
			refInfo.setPermanent(false);
			ServiceRefCenter.getInstance().cacheRefInfo(refInfo);

			QDppQsFileSinkSettings sinkSettings = new QDppQsFileSinkSettings();
			// The side output writes one QS file into the temp QS folder, named by the Qing
			// metadata rule.
			sinkSettings.setQsFileCount(1);
			sinkSettings.setQsFileSubFolder(QingTempFileType.TEMP_QS.getSubFolder());
			sinkSettings.setSideOutputSink(true);
			sinkSettings.setUseQingMetaFieldNameRule(true);
			sinkSettings.setSinkResultReceiverId(refId);
			// The prefix is "QS" plus 32 hex characters, because the dashes are removed from the
			// UUID.
			String randomUid = UUID.randomUUID().toString().replace("-", "");
			//文件名前缀
			sinkSettings.setTmpTableName("QS" + randomUid);
			Transformation sideOutputTrans = new Transformation(createTransName(), sinkSettings);
			// The sink is added with the join as its parent, so it consumes that join's output
			// alongside the main flow.
			tModel.addTransformation(joinTrans.getName(), sideOutputTrans);
		}
	}

	/**
	 * Counts transformations whose type is SOURCE_INPUT; the result sets the minimum slots for the
	 * job.
	 */
	private int getSourceTransCounts(TransformModel transformModel) {
		return transformModel.getTransformations(new ITransformationFilter() {
			@Override
			public boolean filter(Transformation transformation) {
				return transformation.getTransformType() == TransformType.SOURCE_INPUT;
			}
		}).size();
	}

	/**
	 * Registers the handler for the job's end. It ignores interrupted requests, reruns locally on
	 * FAILED, stores the result files and reruns on SUCCEED, and does nothing for any other
	 * status.
	 */
	private void setJobExecuteCallBack(QDppJobExecuteModel model, final Set<String> finalJoinEntityNames) {
		model.addJobFinishCallBack(new IJobExecuteCallBack() {
			@Override
			public void callOnFinish(QDppJobResult jobResult) {
				if (invokeTask.getInvokeContext().isInterrupt()) {
					return;
				}
				// Installs the request's context on the callback thread before the handlers run.
				ServerRequestInvokeContext.setThreadLocal(invokeTask.getInvokeContext());
				QDppJobStatus jobStatus = jobResult.getJobStatus();
				switch (jobStatus) {
					case FAILED:
						logErrorInfo(jobResult);
						forceToJoinLocal();
						break;
					case SUCCEED:
						LogUtil.info("qing analysis join by dpp engine succeed, entityNames:" + StringUtils.join(finalJoinEntityNames, ','));
						recordQsFileInfoAndReRunTask(jobResult, finalJoinEntityNames);
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Reruns a copy of the request on the long-task pool with a thread flag that forces local
	 * joining. The finally block clears the flag so that the pooled thread does not keep it.
	 */
	private void forceToJoinLocal() {
		final AsynServerRequestInvokeTask copyTask = makeCopy(this.invokeTask);
		ThreadPoolManage.excuteThreadWithContext(
				ThreadPoolManage.QingThreadPoolName.QING_LONG_TIME_TASK_HANDLER,
				new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						LogUtil.info("begin re join data in local");
						JoinExecutorSelector.setForceJoinLocalOnCurrentThread(true);
						try {
							return copyTask.call();
						} finally {
							JoinExecutorSelector.setForceJoinLocalOnCurrentThread(false);
						}
					}
				}, copyTask.getContext());
	}

	/**
	 * Registers the final result files, then reruns a copy of the request with flags saying the
	 * join is finished and not async. If registration throws, no rerun happens and the error is
	 * set on the original task instead.
	 */
	private void recordQsFileInfoAndReRunTask(QDppJobResult jobResult, final Set<String> finalJoinEntityNames) {
		DppQsFileSource qsFileSource = (DppQsFileSource) jobResult.getSinkSource();
		try {
			createResultFileVisitor(finalJoinEntityNames, qsFileSource);
			final AsynServerRequestInvokeTask copyTask = makeCopy(this.invokeTask);
			ThreadPoolManage.excuteThreadWithContext(
					ThreadPoolManage.QingThreadPoolName.QING_LONG_TIME_TASK_HANDLER,
					new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							try {
								MultiDataThreadLocalUtil.setAsyncJoin(false);
								MultiDataThreadLocalUtil.setJoinFinished(true);
								return copyTask.call();
							} finally {
								// Clears the thread-local join flags before the pooled thread is
								// reused.
								MultiDataThreadLocalUtil.remove();
							}
						}
					}, copyTask.getContext());
		} catch (AbstractDataSourceException e) {
			AbstractResponseWrap data = new ResponseErrorWrap(e);
			this.invokeTask.setResult(data);
		}
	}

	/**
	 * A submit error is logged with its stack trace. Otherwise a non-empty error text is logged as
	 * a warning; if there is neither, nothing is logged.
	 */
	private void logErrorInfo(QDppJobResult jobResult) {
		Throwable submitError = jobResult.getSubmitError();
		if (null != submitError) {
			LogUtil.error("join by dpp engine failed", submitError);
		} else if (StringUtils.isNotEmpty(jobResult.getError())) {
			LogUtil.warn(jobResult.getError());
		}
	}

	/**
	 * Stores the job's output files in multiDataSourceWrap under the final join's entity names. A
	 * missing or empty file list throws DataSourceJoinException.
	 */
	private void createResultFileVisitor(Set<String> finalJoinEntityNames, DppQsFileSource fileSource)
			throws AbstractDataSourceException {
		String[] qsFileNames = fileSource.getQsFileNames();
		if (qsFileNames == null || qsFileNames.length == 0) {
			String waring = "no join qs file found when data join task is executed by dpp engine";
			LogUtil.warn(waring);
			throw new DataSourceJoinException(waring);
		}
		if (qsFileNames.length == 1) {
			QingTempFileType tempFileType = QingTempFileType.getInstanceBySubFolder(fileSource.getFileFolder());
			// The visitor from FileFactory is also cast to IQingFile below, so the factory must
			// return an object that implements both.
			IQingFileVisitor visitor = FileFactory.newFileVisitor(tempFileType, qsFileNames[0]);

			multiDataSourceWrap.put(finalJoinEntityNames, new QSDataSourceVisitor(visitor), (IQingFile) visitor);
		} else {
			// With several files, each gets its own QSDataSourceVisitor, combined in a
			// ListSingleDataSourceVisitor. fillTransformation reuses only a QSDataSourceVisitor,
			// so such a multi-file result is not picked as a cached source later.
			IQingFile[] qingFiles = new IQingFile[qsFileNames.length];
			int i = 0;
			List<AbstractSingleDataSourceVisitor> visitors = new ArrayList<AbstractSingleDataSourceVisitor>(3);
			for (String qsFile : qsFileNames) {
				QingTempFileType tempFileType = QingTempFileType.getInstanceBySubFolder(fileSource.getFileFolder());
				IQingFileVisitor visitor = FileFactory.newFileVisitor(tempFileType, qsFile);
				qingFiles[i] = (IQingFile) visitor;
				visitors.add(new QSDataSourceVisitor(qingFiles[i]));
				i++;
			}
			ListSingleDataSourceVisitor multiDataSourceVisitor = new ListSingleDataSourceVisitor(visitors);
			multiDataSourceWrap.put(finalJoinEntityNames, multiDataSourceVisitor, qingFiles);
		}
	}

	/**
	 * Maps the model's join type to the engine's; any value other than FullJoin, LeftJoin or
	 * InnerJoin leaves the settings' join type unset.
	 */
	private void setJoinType(JoinSettings settings, JoinDataSetModel.JoinType joinType) {
		switch (joinType) {
			case FullJoin:
				settings.setJoinType(JoinType.FULL_JOIN);
				break;
			case LeftJoin:
				settings.setJoinType(JoinType.LEFT_JOIN);
				break;
			case InnerJoin:
				settings.setJoinType(JoinType.INNER_JOIN);
				break;
			default:
				break;
		}
	}

	/**
	 * Builds a new task with the same servlet context, invoke context, service, dispatcher model,
	 * task id, pool name and local-invoke flag, so the request can run again while the original
	 * object keeps its state.
	 */
	private AsynServerRequestInvokeTask makeCopy(AsynServerRequestInvokeTask task) {
		AsynServerRequestInvokeTask copyTask = new AsynServerRequestInvokeTask(task.getContext(),
				task.getInvokeContext(), task.getService(), task.getDispatcherModel());
		copyTask.setTaskId(task.getTaskId());
		copyTask.setThreadPoolName(task.getThreadPoolName());
		copyTask.setNeedInvokeLocal(task.isNeedInvokeLocal());
		return copyTask;
	}

	/**
	 * Names the join fields in the engine's terms. Example: a cached join file named n3 gets left
	 * field n3_ plus the field's full name, while a plain source or a nested join gets only the
	 * cleaned full name.
	 */
	private void setJoinRelation(JoinSettings joinSettings, JoinDataSetModel joinDataSetModel, Transformation right,
			Transformation left) {
		DSFieldKey leftField = joinDataSetModel.getLeftField();
		DSFieldKey rightField = joinDataSetModel.getRightField();
		FieldRelation fieldRelation = new FieldRelation();

        /*来源于上次关联结果文件时，关联字段以转换名为前缀，否则使用清理后的字段全名*/
		TransformSettings leftTransformSettings = left.getTransformSettings();
		if (leftTransformSettings instanceof DppQsFileSourceSettings) {
			DppQsFileSourceSettings leftQsFileSrcSetting = (DppQsFileSourceSettings) leftTransformSettings;
			if (leftQsFileSrcSetting.isMultiJoinFile()) {
				fieldRelation.setLeftFieldFullName(left.getName() + "_"
						+ leftField.toFullName());
			} else {
				fieldRelation.setLeftFieldFullName(NameUtil.clearName(leftField
						.toFullName()));
			}
		} else {
			fieldRelation.setLeftFieldFullName(NameUtil.clearName(leftField
					.toFullName()));
		}

		TransformSettings rightSetting = right.getTransformSettings();
		if (rightSetting instanceof DppQsFileSourceSettings) {
			DppQsFileSourceSettings rightQsFileSrcSetting = (DppQsFileSourceSettings) rightSetting;
			if (rightQsFileSrcSetting.isMultiJoinFile()) {
				fieldRelation.setRightFieldFullName(right.getName() + "_"
						+ rightField.toFullName());
			} else {
				fieldRelation.setRightFieldFullName(NameUtil
						.clearName(rightField.toFullName()));
			}
		} else {
			fieldRelation.setRightFieldFullName(NameUtil
					.clearName(rightField.toFullName()));
		}
		joinSettings.addRelation(fieldRelation);
	}

	/**
	 * build transformation relations used for job execute
	 */
	private void fillTransformation(Stack<Transformation> transformationStack, TransformModel transformModel,
			AbstractDataSetModel dataSetModel) throws QDataTransformException {
		// Post-order walk: left subtree, then right, then the join, with each result pushed onto
		// the stack. Example for join(join(A,B),C) with no cache: A and B are pushed, then popped
		// as right B and left A for join n1. Next C is pushed and popped with n1 for join n2,
		// which remains on the stack.
		if (isJoinModel(dataSetModel)) {
			JoinDataSetModel joinDataSetModel = (JoinDataSetModel) dataSetModel;
			Collection<String> selectFields = joinDataSetModel.getMetaInfo().getFieldNames();
			//如果本次关联需要用到的字段，上次关联已经存在，则直接从缓存获取，不需要重新获取
			AbstractDataSourceVisitor dataSourceVisitor = null;
			try {
				// Lookup failures are wrapped in QDataTransformException so that they reach
				// execute's QDppException fallback.
				dataSourceVisitor = this.multiDataSourceWrap.get(dataSetModel.getEntityNames());
			} catch (AbstractDataSourceException e) {
				throw new QDataTransformException("", e);
			}
			// If an earlier join already produced a single file for these entity names with every needed
			// field, that file becomes the source and the whole subtree is skipped. It is marked
			// isMultiJoinFile so that setJoinRelation prefixes its field names.
			if (null != dataSourceVisitor
					&& dataSourceVisitor instanceof QSDataSourceVisitor
					&& dataSourceVisitor.isFieldsExisted(selectFields)) {
				QSDataSourceVisitor qsDataSourceVisitor = (QSDataSourceVisitor) dataSourceVisitor;
				IQingFileVisitor fileVisitor = qsDataSourceVisitor.getDataFile();
				String fileName = fileVisitor.getName();
				String fileType = fileVisitor.getFileType().getSubFolder();

				DppQsFileSourceSettings sourceSettings = new DppQsFileSourceSettings();
				Map<String, String> configs = new HashMap<String, String>(3);
				configs.put("fileName", fileName);
				configs.put("qsFileType", fileType);
				configs.put("isMultiJoinFile", Boolean.TRUE.toString());
				sourceSettings.setConfigs(configs);
				// The cached file gets a generated name rather than an entity name, and a null
				// parent makes it a root source.
				Transformation sourceTransformation = new Transformation(createTransName(), sourceSettings);
				transformModel.addTransformation(null, sourceTransformation);
				transformationStack.push(sourceTransformation);
				return;
			}
			AbstractDataSetModel leftModel = joinDataSetModel.getLeftDataSetModel();
			AbstractDataSetModel rightModel = joinDataSetModel.getRightDataSetModel();
			fillTransformation(transformationStack, transformModel, leftModel);
			fillTransformation(transformationStack, transformModel, rightModel);
			// Pops the right side first, since it was pushed last.
			Transformation right = transformationStack.pop();
			Transformation left = transformationStack.pop();
			JoinSettings joinSettings = new JoinSettings();
			// Stored so addSideOutputSink can map this join's output back to its tables.
			joinSettings.getConfigs().put(CONFIG_KEY_ENTITY_NAMES,
					StringUtils.join(joinDataSetModel.getEntityNames(), ','));
			setJoinType(joinSettings, joinDataSetModel.getJoinType());
			joinSettings.setLeftVertexName(left.getName());
			joinSettings.setRightVertexName(right.getName());
			setJoinRelation(joinSettings, joinDataSetModel, right, left);
			Transformation joinTransformation = new Transformation(createTransName(), joinSettings);
			// Registered under both inputs, so the join consumes left and right.
			transformModel.addTransformation(left.getName(), joinTransformation);
			transformModel.addTransformation(right.getName(), joinTransformation);
			transformationStack.add(joinTransformation);
		} else {
			DataSetModel sourceDataModel = (DataSetModel) dataSetModel;
			List<IDataSourceVisitor> sourceVisitors = sourceDataModel.getDataSourceVisitors();
			// A leaf must have exactly one visitor and it must read a QS file; anything else
			// aborts the engine path with QDataTransformException.
			if (sourceVisitors.size() != 1) {
				throw new QDataTransformException(
						"cannot create a source transformation with multi source visitor");
			}
			IDataSourceVisitor sourceVisitor = sourceVisitors.get(0);
			if (!(sourceVisitor instanceof QSDataSourceVisitor)) {
				throw new QDataTransformException(
						"cannot create a source transformation because  source is not qs file");
			}

			String[] entityNames = dataSetModel.getEntityNames().toArray(new String[0]);
			// The entity name becomes the transformation name, so exactly one is required.
			if (entityNames.length != 1) {
				throw new QDataTransformException(
						"there are more than one entity name for a single data source,size=" + entityNames.length);
			}

			String transName = NameUtil.clearName(entityNames[0]);

			QSDataSourceVisitor qsDataSourceVisitor = (QSDataSourceVisitor) sourceVisitor;
			IQingFileVisitor fileVisitor = qsDataSourceVisitor.getDataFile();
			String fileName = fileVisitor.getName();
			String fileType = fileVisitor.getFileType().getSubFolder();
			DppQsFileSourceSettings sourceSettings = new DppQsFileSourceSettings();
			Map<String, String> configs = new HashMap<String, String>(3);
			configs.put("fileName", fileName);
			configs.put("qsFileType", fileType);
			configs.put("entityName", transName);
			sourceSettings.setConfigs(configs);

			//选择字段需要添加表格名前缀
			Set<DSFieldKey> selectFields = sourceDataModel.getSelectedFields();
			if (null != selectFields && selectFields.size() > 0) {
				String selects[] = new String[selectFields.size()];
				int i = 0;
				for (DSFieldKey dsFieldKey : selectFields) {
					// Fields get the cleaned entity name as a prefix, for example T_p for entity T
					// and property p when cleaning changes neither part.
					selects[i] = transName + "_" + NameUtil.clearName(dsFieldKey.getPropertyName());
					i++;
				}
				sourceSettings.setSelectedFields(selects);
			}
			sourceSettings.setFilters(sourceDataModel.getFilters());
			Transformation sourceTransformation = new Transformation(transName, sourceSettings);
			transformModel.addTransformation(null, sourceTransformation);
			transformationStack.push(sourceTransformation);
		}
	}

	/**
	 * Post-increment: the first call returns n1 and leaves the index at 2.
	 */
	private String createTransName() {
		return "n" + transformationIndex++;
	}

}
