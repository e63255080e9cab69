package com.sellalia.common.net.netty.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool for background work, the connections' reader threads among it. After
 * shutdown(), getInstance() makes a new pool.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null || instance.pool.isShutdown()) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    /** Takes no new work; what runs goes on to its end. */
    public void shutdown() {
        pool.shutdown();
    }
}
