/*
 * Base for background jobs that run on a shared cached thread pool rather than on their own
 * thread. start submits this object to the pool, run calls runThread, and sendMessage posts
 * Handler messages only while the job counts as running.
 */
package com.fenbenix.cgt.util;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseThread extends Thread {

	private Handler handler;
	/**
	 * Set by start and cleared by interrupt or when run ends; after that, messages are dropped.
	 */
	private volatile boolean isThreadGoing = false;
	private Thread worker;
	private static Object lock = new Object();
	public static ExecutorService threadService = null;

	public static ExecutorService getThreadService() {
		synchronized (lock) {
			if (threadService == null) {
				threadService = Executors.newCachedThreadPool();
			}
		}

		return threadService;
	}

	public BaseThread(Handler handler) {
		this.handler = handler;
	}

	public boolean getIsThreadGoing() {
		return isThreadGoing;
	}

	/**
	 * Also interrupts the pool thread that run recorded as actually running the job.
	 */
	public void interrupt() {
		isThreadGoing = false;
		synchronized (this) {
			if (worker != null) {
				worker.interrupt();
			}
		}
		super.interrupt();
	}

	public void run() {
		synchronized (this) {
			worker = Thread.currentThread();
		}
		try {
			this.runThread();
		} finally {
			synchronized (this) {
				worker = null;
			}
		}
		isThreadGoing = false;
	}

	public abstract void runThread();

	public synchronized void start() {
		isThreadGoing = true;
		BaseThread.getThreadService().execute(this);
	}

	public Message obtainMessage() {
		Message msg = null;
		if (handler != null) {
			msg = handler.obtainMessage();
		}
		return msg;
	}

	public void sendMessage(Message msg) {
		if (handler != null) {
			if (isThreadGoing) {
				handler.sendMessage(msg);
			}
		}
	}
}
