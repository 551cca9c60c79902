package com.garvadex.pocketdrugs;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with its stack trace, then hands it on to the
 * handler that was the default before this one
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	Context mCtx;
	Thread.UncaughtExceptionHandler mPrevious;

	public ExceptionHandler(Context ctx) {
		mCtx = ctx;
		mPrevious = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("ExceptionHandler", "Uncaught exception in " + thread.getName(), ex);
		if (mPrevious != null)
			mPrevious.uncaughtException(thread, ex);
	}
}
