/*
 * Holds two per-thread join flags: whether the join already finished (default false) and whether
 * it runs asynchronously (default true when unset).
 */
package com.dornemex.bos.qing.datasource.spec.mult;

public class MultiDataThreadLocalUtil {
	private static final ThreadLocal<Boolean> asyncJoin = new ThreadLocal<>();

	private static final ThreadLocal<Boolean> JOIN_FINISHED = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return false;
		}
	};

	public static void setJoinFinished(boolean finished) {
		JOIN_FINISHED.set(finished);
	}

	public static boolean isJoinFinish() {
		return JOIN_FINISHED.get();
	}

	public static void setAsyncJoin(Boolean asyncJoin) {
		MultiDataThreadLocalUtil.asyncJoin.set(asyncJoin);
	}

	/**
	 * An unset value reads as true.
	 */
	public static Boolean getAsyncJoin() {
		Boolean asyncJoin = MultiDataThreadLocalUtil.asyncJoin.get();
		if (asyncJoin == null) {
			return true;
		}
		return asyncJoin;
	}

	/**
	 * Clears both flags so a reused thread starts from the defaults.
	 */
	public static void remove() {
		asyncJoin.remove();
		JOIN_FINISHED.remove();
	}
}
