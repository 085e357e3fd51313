/*
 * Runs submitted work on one shared cached thread pool, which creates threads as needed and reuses
 * idle ones.
 */
package com.welrador.zinny.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 백그라운드 스레드 풀입니다.
 */
public class ThreadPoolManager {

	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void run(Runnable runnable) {
		pool.execute(runnable);
	}
}
