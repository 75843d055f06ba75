/*
 * Holds one shared executor for background tasks, sized from the device's processor count.
 */
package com.zenvavio.shixunlive.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtil {
	private static final int cpuCount = Runtime.getRuntime().availableProcessors();  
	
	/**
	 * On a 4-core device this gives 5 core threads and a maximum of 9.
	 */
	private static final int corePoolSize = cpuCount+1;
	
	private static final int maxPoolSize = cpuCount*2+1;
	
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		
		@Override
		public Thread newThread(Runnable r) {
			// Threads are named thread1, thread2 and so on in creation order.
			return new Thread(r, "thread"+threadNumber.getAndIncrement());
		}
	};
	
	/**
	 * With an unbounded LinkedBlockingQueue, tasks beyond the running core threads wait in the
	 * queue rather than starting new threads, so on 4 cores at most 5 run at once.
	 */
	public static final Executor executor = new ThreadPoolExecutor(
			corePoolSize, maxPoolSize, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), threadFactory);
}
