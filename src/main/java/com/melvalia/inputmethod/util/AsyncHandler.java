/*
 * Runs tasks on a background HandlerThread owned by each instance, numbered from a process-wide
 * counter. postDelayed queues a task; a DelayedRunnable re-posts itself after each run, so it
 * repeats until cancelAll sets cancelled. cancelAll also clears queued work, and since cancelled
 * is never reset, repeats stay off for the instance. quit2 additionally stops the looper and marks
 * the instance destroyed so later posts throw.
 */
package com.melvalia.inputmethod.util;

import android.os.Handler;
import android.os.HandlerThread;

public class AsyncHandler {
	private Handler handler;
	private volatile boolean cancelled=false; //postDelayed回调无效
	private volatile boolean idle=false; //线程处于休眠状态
	private volatile boolean destroyed=false; //线程已退出,再调用postDelayed会抛异常
	private static int threadCount=0; //线程总数
	/**
	 * Runs on the handler thread and re-posts itself with the same delay, so each run starts delay
	 * milliseconds after the previous one finishes.
	 */
	private class DelayedRunnable implements Runnable{
		AsyncHandler owner;
		private Runnable task;
		private long delay;
		@Override
		public void run() {
			if(owner.cancelled)
				return;
			if (this.task != null) {
				this.task.run();
				owner.postDelayed(this, this.delay);					
			}
		}
		
	}
	public AsyncHandler(){
		final int threadNumber;
		// threadCount is static and constructors may run on several threads, so the increment is
		// locked on the class.
		synchronized (AsyncHandler.class) {
			threadNumber = ++AsyncHandler.threadCount;
		}
		HandlerThread thread=new HandlerThread("AsyncHandler"+ threadNumber);
		thread.start();
		// getLooper waits until the started thread has prepared its looper.
		this.handler=new Handler(thread.getLooper());
	}
	
	/*
	 *@param task 要异步运行的任务
	 * @param delay 延迟执行的毫秒数,小于0时按0处理
	 * 已取消时不再投递DelayedRunnable
	 */
	public void postDelayed(Runnable task, long delay){
		if(destroyed)
			throw new RuntimeException("this AsyncHandler has been quited");
		if(task==null )
			return;
		if(task instanceof DelayedRunnable && cancelled) //如果被取消了才进入这个分支,对DelayedRunnable进行处理
			return;
		if(delay<0)
			delay=0;
		this.handler.postDelayed(task, delay);
	}
	
	/*
	 * 取消所有待执行的任务
	 */
	public void cancelAll(){
		this.handler.removeCallbacksAndMessages(null);
		this.cancelled=true;
		this.idle=false;
	}
    public void quit2(){
    	this.cancelAll();
    	this.handler.getLooper().quit();
    	this.destroyed=true;
    }
    

}
