/*
 * Runs submitted jobs on one shared pool of five threads, which the holder class creates on the
 * first getInstance call.
 */
package com.obratix.android.pay.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadExecutor {

	private ExecutorService fixedThreadPool;

	private UploadExecutor() {
		fixedThreadPool = Executors.newFixedThreadPool(5);
	}

	public static UploadExecutor getInstance() {
		return Holder.instance;
	}

	private static class Holder {
		private static UploadExecutor instance = new UploadExecutor();
	}

	public void execute(Runnable runnable) {
		// If the pool is null or shut down, a one-off thread runs the job instead.
		if (fixedThreadPool != null && !fixedThreadPool.isShutdown()) {
			fixedThreadPool.execute(runnable);
		} else {
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}
}
