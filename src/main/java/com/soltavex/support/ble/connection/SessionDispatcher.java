/*
 * Runs command work on a lazily created cached thread pool, but each task takes one shared
 * ReentrantLock first, so only one task body runs at a time. The lock is non-fair, so waiting
 * tasks may get it in any order, not in submission order.
 */
package com.soltavex.support.ble.connection;

import com.soltavex.support.ble.command.CommandExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SessionDispatcher implements CommandExecutor {
    private ExecutorService executor;
    private  ReentrantLock lock;

    public SessionDispatcher(ExecutorService executorService){
        this.executor=executorService;
        this.lock= new ReentrantLock();
    }
    public SessionDispatcher() {
        // Mask 1 selects the default, so the executor stays null until getExecutor builds the
        // pool.
        this(null,1,null);
    }
    /**
     * If bit 0 of defaultsMask is set, the given executor is ignored and a pool is created later.
     */
    public SessionDispatcher(ExecutorService executorService,int defaultsMask,DefaultConstructorMarker marker){
        this((defaultsMask & 1) != 0 ? null : executorService);

    }

    
    private synchronized ExecutorService getExecutor() {
        if (this.executor == null) {
            // Core size 0 with an unbounded maximum and a SynchronousQueue hands each task to an
            // idle thread or a new one, so submission never waits; idle threads end after 60
            // seconds.
            this.executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), this.createThreadFactory("Session Dispatcher", false));
        }

        return this.executor;
    }

    private final ThreadFactory createThreadFactory(String name, boolean daemon) {
        return new NamedThreadFactory(name, daemon);
    }

    @Override
    public synchronized void execute(final Function0<Unit> function) {
        this.getExecutor().execute(new Runnable() {
            public final void run() {
                // 通过锁保证任务依次执行
                lock.lock();

                // The finally block releases the lock even when the function throws, so one failed
                // command does not block every later one.
                try {
                    function.invoke();
                } finally {
                    lock.unlock();
                }

            }
        });
    }
}
