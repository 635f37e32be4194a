/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.scheduler;

import com.mcafee.orion.scheduler.engine.EngineException;
import com.mcafee.orion.scheduler.engine.InternalTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/** The host's scheduler: each task runs on a ScheduledExecutorService under its UID. */
public class InternalTaskEngine {
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
	private final Map<String, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<>();

	/** Schedules the task; one already scheduled under the same UID is cancelled first. */
	public synchronized void addInternalTask(InternalTask task) throws EngineException {
		removeInternalTask(task.getUID());
		try {
			ScheduledFuture<?> future = task.getType() == InternalTask.Type.TYPE_FIXED_RATE
					? executor.scheduleAtFixedRate(task, task.getInitialDelay(), task.getWaitInterval(), task.getTimeUnit())
					: executor.scheduleWithFixedDelay(task, task.getInitialDelay(), task.getWaitInterval(), task.getTimeUnit());
			scheduled.put(task.getUID(), future);
		} catch (RejectedExecutionException e) {
			throw new EngineException("The engine is stopped: " + task.getUID());
		}
	}

	/** Cancels the task's later runs; a run in progress finishes. */
	public void removeInternalTask(String uid) {
		ScheduledFuture<?> future = scheduled.remove(uid);
		if (future != null)
			future.cancel(false);
	}

	public boolean isScheduled(String uid) {
		return scheduled.containsKey(uid);
	}

	public void shutdown() {
		executor.shutdownNow();
	}
}
