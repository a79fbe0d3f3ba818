/*
 * Holds process-wide executors and a main-thread Handler as lazy values, each built by its factory
 * on first getValue and then reused. The main executor runs tasks by posting them to the lazily
 * made main Handler, so both getters share one Handler.
 */
package com.soltavex.support.ble.utils;

import android.os.Handler;

import java.util.concurrent.Executor;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * 封装了一些和线程相关的工具
 */
public final class ThreadUtils {

   public static final ThreadUtils INSTANCE = new ThreadUtils();

   private static final Lazy diskIoExecutor = LazyKt.lazy(DiskIoExecutorFactory.INSTANCE);

   private static final Lazy workThreadExecutor = LazyKt.lazy(WorkThreadPoolFactory.INSTANCE);

   private static final Lazy mainThreadExecutor = LazyKt.lazy(MainThreadExecutorFactory.INSTANCE);

   private static final Lazy mainHandler = LazyKt.lazy(MainHandlerFactory.INSTANCE);

   private ThreadUtils() {
      super();
   }

   public final Executor getMainExecutor() {
      return (Executor) mainThreadExecutor.getValue();
   }

   public final Handler getMainHandler() {
      return (Handler) mainHandler.getValue();
   }

   static final class MainThreadExecutor implements Executor {
      public MainThreadExecutor() {
      }

      @Override
      public void execute(Runnable command) {
         // Posting queues the task on the main looper, so it runs later even when execute is
         // called on the main thread.
         ThreadUtils.INSTANCE.getMainHandler().post(command);
      }
   }
}
