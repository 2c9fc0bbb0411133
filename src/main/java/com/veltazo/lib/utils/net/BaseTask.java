/*
 * Runs doingBackground on a new thread and reports its progress to an OnTaskListener through a
 * Handler. run posts START, then SUCCESS with the result, or ERROR when the result is null or the
 * work threw. UHandler turns these into onPrepare, onSuccess and onError, then interrupts the
 * thread and drops the reference. The handler is built together with the task, so callbacks arrive
 * on the looper of the constructing thread, which must have one.
 */
package com.veltazo.lib.utils.net;

import android.os.Handler;
import android.os.Message;

public abstract class BaseTask implements Runnable {

	public static final int START = 0;
	public static final int SUCCESS = START + 1;
	public static final int ERROR = SUCCESS + 1;

	public boolean isRunning = false;

	public Thread mThread;
	public Handler mHandler = new  UHandler();
	public OnTaskListener mListener;

	public interface OnTaskListener {
		public void onSuccess(Object obj);

		public void onError();

		public void onPrepare();
	}

	public abstract Object doingBackground();

	public void setListener(OnTaskListener l) {
		mListener = l;
	}

	public void execute() {
		mThread = new Thread(this);
		mThread.start();
	}

	/**
	 * If execute has not run, mThread is null. The exception that follows is caught and printed,
	 * so cancel has no effect.
	 */
	public void cancel() {
		try {
			mThread.interrupt();
			mThread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void finish() {
		try {
			mThread.interrupt();
			mThread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * A null result counts as failure, so doingBackground must return a non-null object for
	 * onSuccess to be reached.
	 */
	public void run() {
		isRunning = true;
		Object obj = null;
		sendMsg(START, obj);
		try {
			obj = doingBackground();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		isRunning = false;
		sendMsg((null == obj) ? ERROR : SUCCESS, obj);
	}

	private void sendMsg(int code, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = code;
		if (null != obj) {
			msg.obj = obj;
		}
		mHandler.sendMessage(msg);
	}

	public class UHandler extends Handler{

		private UHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case START:
				if (null != mListener) {
					mListener.onPrepare();
				}
				break;
			case SUCCESS:
				if (null != mListener) {
					mListener.onSuccess(msg.obj);
				}
				finish();
				break;
			case ERROR:
				if (null != mListener) {
					mListener.onError();
				}
				finish();
				break;
			default:
				break;
			}

		}
	}
}
