package com.cymelia.epo;

import com.mcafee.orion.scheduler.engine.EngineException;
import com.cymelia.epo.task.InactivityTask;

import org.apache.log4j.Logger;

/**
 * Counts down the minute of inactivity after which InactivityTask slows discovery down.
 */
public class InactivityTimer {
	static final Logger log = Logger.getLogger(InactivityTimer.class);

	DataManager dataManager = null;

	public InactivityTimer(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	/**
	 * Restarts the countdown: the inactivity task is removed and scheduled again.
	 */
	public void start() {
		InactivityTask task = getTask();
		task.getEngine().removeInternalTask(task.getUID());
		try {
			task.getEngine().addInternalTask(task);
		} catch (EngineException e) {
			if (log.isDebugEnabled())
				log.debug("start(): Exception - " + e.toString());
		}
	}

	public void stop() {
		InactivityTask task = getTask();
		task.getEngine().removeInternalTask(task.getUID());
	}

	private InactivityTask getTask() {
		return (InactivityTask) dataManager.getBeanFactory().getBean(InactivityTask.TASK_ID);
	}
}
