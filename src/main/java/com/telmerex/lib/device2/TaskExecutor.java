package com.telmerex.lib.device2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the app's background tasks, in the manner of AsyncTask: {@link #doInBackground} runs on
 * a worker thread, {@link #onPreExecute}, {@link #onPostExecute} and {@link #onCancelled} run on
 * the main thread. It also runs plain Runnables on its executors.
 */
public abstract class TaskExecutor<Params, Progress, Result> {

	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "TaskExecutor #" + count.getAndIncrement());
		}
	};

	/** Pool of up to eight worker threads. */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(8, 8, 1,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);

	/** Runs one task at a time, in the order they were handed in, on the thread pool. */
	public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

	/** Two worker threads; work beyond that waits in the queue. */
	public static final Executor DUAL_THREADS_EXECUTOR = new ThreadPoolExecutor(2, 2, 1,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);

	private static final int MESSAGE_POST_RESULT = 1;

	private static Handler handler;

	private final FutureTask<Result> future;
	private final AtomicBoolean cancelled = new AtomicBoolean();
	private final AtomicBoolean invoked = new AtomicBoolean();
	private volatile boolean started;
	private volatile boolean safeBackgroundExecution;

	static {
		((ThreadPoolExecutor) THREAD_POOL_EXECUTOR).allowCoreThreadTimeOut(true);
		((ThreadPoolExecutor) DUAL_THREADS_EXECUTOR).allowCoreThreadTimeOut(true);
	}

	/**
	 * Binds the delivery of results to the main thread. Called once from the application's
	 * onCreate; a task started before that binds it itself.
	 */
	public static synchronized void init() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public void handleMessage(android.os.Message msg) {
					Object[] data = (Object[]) msg.obj;
					TaskExecutor task = (TaskExecutor) data[0];
					if (msg.what == MESSAGE_POST_RESULT) {
						task.finish(data[1]);
					}
				}
			};
		}
	}

	private static synchronized Handler getHandler() {
		init();
		return handler;
	}

	public TaskExecutor() {
		future = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				invoked.set(true);
				Result result = null;
				try {
					result = doInBackground(params);
				} catch (RuntimeException e) {
					if (!safeBackgroundExecution) {
						throw e;
					}
					// A safe task ends with no result instead of failing.
					e.printStackTrace();
				} finally {
					postResult(result);
				}
				return result;
			}
		}) {
			@Override
			protected void done() {
				try {
					get();
				} catch (InterruptedException e) {
					// the worker was interrupted: the result, if any, is posted by call()
				} catch (ExecutionException e) {
					throw new RuntimeException("An error occurred while executing doInBackground()",
							e.getCause());
				} catch (CancellationException e) {
					if (!invoked.get()) {
						postResult(null);
					}
				}
			}
		};
	}

	private Params[] params;

	/**
	 * @param safe true to have an exception of doInBackground end the task with a null result
	 *        (onPostExecute(null)) instead of failing
	 */
	public final void setSafeBackgroundExecution(boolean safe) {
		safeBackgroundExecution = safe;
	}

	/** Runs on a worker thread with the parameters given to execute. */
	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	/**
	 * Cancels the task: onPostExecute is not called, onCancelled is called instead.
	 * @return false if the task had already finished or been cancelled
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled.set(true);
		return future.cancel(mayInterruptIfRunning);
	}

	/** Waits for the background work and returns its result. */
	public final Result get() throws InterruptedException, ExecutionException {
		return future.get();
	}

	/** Starts the task on the serial executor. */
	public final TaskExecutor<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(SERIAL_EXECUTOR, params);
	}

	/** Starts the task on the given executor; a task runs only once. */
	public final TaskExecutor<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
		if (started) {
			throw new IllegalStateException("Cannot execute task: the task has already been executed");
		}
		started = true;
		getHandler();
		onPreExecute();
		this.params = params;
		exec.execute(future);
		return this;
	}

	private void postResult(Result result) {
		getHandler().obtainMessage(MESSAGE_POST_RESULT, new Object[] { this, result }).sendToTarget();
	}

	private void finish(Result result) {
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
	}

	/** Runs the runnable on the serial executor, one after the other. */
	public static void execute(Runnable runnable) {
		SERIAL_EXECUTOR.execute(runnable);
	}

	/** Runs the runnable on the thread pool. */
	public static void executeOnExecutor(Runnable runnable) {
		THREAD_POOL_EXECUTOR.execute(runnable);
	}

	/** Runs the runnable on the given executor. */
	public static void executeOnExecutor(Executor executor, Runnable runnable) {
		executor.execute(runnable);
	}

	private static class SerialExecutor implements Executor {
		private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
		private Runnable active;

		@Override
		public synchronized void execute(final Runnable r) {
			tasks.offer(new Runnable() {
				@Override
				public void run() {
					try {
						r.run();
					} finally {
						scheduleNext();
					}
				}
			});
			if (active == null) {
				scheduleNext();
			}
		}

		private synchronized void scheduleNext() {
			if ((active = tasks.poll()) != null) {
				THREAD_POOL_EXECUTOR.execute(active);
			}
		}
	}
}
