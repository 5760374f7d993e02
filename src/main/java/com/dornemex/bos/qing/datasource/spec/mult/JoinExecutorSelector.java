/*
 * Chooses between local and DPP-engine join execution. A per-thread flag forces local execution.
 * Otherwise a system property names which executor to try first, and each route falls back to
 * local when its preferred executor is unavailable. The only state kept is that thread-local flag.
 */
package com.dornemex.bos.qing.datasource.spec.mult;

import com.dornemex.bos.qing.datasource.join.JoinOption;
import com.dornemex.bos.qing.datasource.join.worknodes.JoinTaskManager;
import com.dornemex.bos.qing.datasource.model.MultiDataSourceWrap;
import com.dornemex.bos.qing.dpp.client.job.JobClientFactory;
import com.dornemex.bos.qing.dpp.client.job.interfaces.IJobClient;
import com.dornemex.bos.qing.dpp.common.options.QDppOptions;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

public class JoinExecutorSelector {

	private static final String KEY_FIRST_JOIN_EXECUTOR = "qing.join.firstConsidered.executorType" ;
	
	/**
	 * 通过调用{@link #setForceJoinLocalOnCurrentThread}方法设置了本变量之后，所有在本线程内发生的join执行都将使用本地计算<br>
	 * 并且只会持续到调用{@link #setForceJoinLocalOnCurrentThread}方法的时候设置了false为止<br>
	 */
	private static final ThreadLocal<Boolean> FORCE_JOIN_LOCAL = new ThreadLocal<Boolean>(){
		@Override
		protected Boolean initialValue() {
			return Boolean.FALSE;
		}
	};

	/**
	 * 按系统属性配置的优先执行器类型选择join执行器，不可用时回退到本地执行
	 */
	public static IDataJoinExecutor select(JoinOption joinOption, MultiDataSourceWrap multiDataSourceWrap) {

		// Never null here, since initialValue is FALSE and the setter takes a primitive.
		if(FORCE_JOIN_LOCAL.get()) {
			return new LocalJoinExecutor(joinOption, multiDataSourceWrap) ;
		}

		String executorName = SystemPropertyUtil.getString(KEY_FIRST_JOIN_EXECUTOR,
				ExecutorType.LOCAL.name());
		// valueOf matches constant names exactly, so a property value such as "local" or "dpp"
		// throws IllegalArgumentException instead of defaulting.
		ExecutorType firstExecutorType = ExecutorType.valueOf(executorName);
		switch (firstExecutorType) {
		case LOCAL:
			// Order for LOCAL: run locally if the manager can submit immediately, else use the DPP
			// engine if it is reachable, else run locally anyway.
			if(JoinTaskManager.getInstance().isCanSubmitImmediate()) {
				//本地可以计算，先本地
				return new LocalJoinExecutor(joinOption, multiDataSourceWrap) ;
			}
			//其次DPP引擎
			if(isDppEngineUsable()) {
				//DPP引擎可用
				return new QDppEngineJoinExecutor(joinOption, multiDataSourceWrap);
			}
			//最后本地
			return new LocalJoinExecutor(joinOption, multiDataSourceWrap) ;
		case DPP_ENGINE:
			if(isDppEngineUsable()) {
				//DPP引擎可用
				return new QDppEngineJoinExecutor(joinOption, multiDataSourceWrap);
			}
			//无DPP引擎用，还是本地
			return new LocalJoinExecutor(joinOption, multiDataSourceWrap) ;
		default:
			throw new IllegalStateException("unknown qing join executor type:" + firstExecutorType);
		}
	}

	/**
	 * A blank address returns false without touching the network. Otherwise a remote client is
	 * created and its connection tested on every call, so each selection that reaches here makes
	 * that test.
	 */
	private static boolean isDppEngineUsable() {
		String dppEngineAddress = (String) QDppOptions.ENGINE_REMOTE_RPC_SERVER_ADDRESS.getValue();
		boolean isDppEngineConfigured = StringUtils.isNotBlank(dppEngineAddress);
		if(!isDppEngineConfigured) {
			return false ;
		}

		IJobClient jobClient = JobClientFactory.createRemoteJobClient();
		if(jobClient.testConnection()) {
			return true ;
		}

		return false ;
	}

	/**
	 * The value sticks to the thread, so on reused threads the caller must set false again after
	 * the forced work.
	 */
	public static void setForceJoinLocalOnCurrentThread(boolean forceLocal) {
		FORCE_JOIN_LOCAL.set(forceLocal);
	}

	private enum ExecutorType{
		LOCAL,
		DPP_ENGINE ;
	}
}
