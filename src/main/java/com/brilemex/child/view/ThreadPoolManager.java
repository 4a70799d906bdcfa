/*
 * Wraps one ExecutorService chosen at construction. Any type other than 0 gives a single thread
 * and ignores size.
 */
package com.brilemex.child.view;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker threads of a thread's detail: type 0 keeps a fixed pool of the given size. stop
 * ends them.
 */
public class ThreadPoolManager {

	private final ExecutorService pool;

	public ThreadPoolManager(int type, int size) {
		pool = type == 0 ? Executors.newFixedThreadPool(size) : Executors.newSingleThreadExecutor();
	}

	public void stop() {
		// Interrupts running tasks and drops queued ones; the pool accepts no work afterwards.
		pool.shutdownNow();
	}
}
