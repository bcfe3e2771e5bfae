package com.fennelin.ecom.mads;

import android.os.Handler;
import android.os.Looper;

import com.fennelin.ecom.mads.util.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * The package's own async task: doInBackground runs on a pooled thread (tasks run in parallel),
 * and onPostExecute, or onCancelled after cancel(), runs once on the main looper. execute may be
 * called from any thread.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {
	/**
	 * This is an unbounded cached pool: tasks run in parallel, and idle threads are reused.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private volatile boolean cancelled;
	private FutureTask<Result> future;

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	public final AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
		// The handler is bound to the main looper rather than the caller's, so execute works from
		// threads without a looper.
		final Handler handler = new Handler(Looper.getMainLooper());
		future = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() {
				return doInBackground(params);
			}
		}) {
			@Override
			protected void done() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		};
		EXECUTOR.execute(future);
		return this;
	}

	private void finish() {
		// A cancel that lands after the result but before this post still gives onCancelled rather
		// than onPostExecute.
		if (cancelled) {
			onCancelled();
			return;
		}
		Result result = null;
		try {
			// A doInBackground that threw reaches onPostExecute with null.
			result = future.get();
		} catch (Exception e) {
			LogUtils.e("AsyncTaskEx", "task failed", e);
		}
		onPostExecute(result);
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return future != null && future.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return cancelled;
	}
}
