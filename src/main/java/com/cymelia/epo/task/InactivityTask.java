/*
 * Acts once, a minute after scheduling, to lower discovery activity. getInitialDelay and
 * getWaitInterval both return 60 000 ms, so the first run comes one minute in. Run sets the
 * DataManager discovering delay to INACTIVE_DISCOVERING_DELAY and then removes the task registered
 * under its own TASK_ID from the engine.
 */
package com.cymelia.epo.task;

import com.mcafee.orion.scheduler.InternalTaskEngine;
import com.mcafee.orion.scheduler.engine.InternalTask;
import com.cymelia.epo.DataManager;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class InactivityTask implements InternalTask {
	// Local Objects
	private static Logger log = Logger.getLogger(InactivityTask.class);

	// Class Fields
	public static final String TASK_ID = "xerox.inactivityTask";
	private static final long WAIT_INTERVAL = 1000 * 60; //Let it wake up after one minute.

	InternalTaskEngine engine = null;

	/**
	 * Default constructor
	 */
	public InactivityTask() {
		super();
	}

	/**
	 * @see com.mcafee.orion.scheduler.engine.InternalTask#setEngine(com.mcafee.orion.scheduler.InternalTaskEngine)
	 */
	public void setEngine(InternalTaskEngine engine) {

		this.engine = engine;
	}

	/**
	 * @see com.mcafee.orion.scheduler.engine.InternalTask#getEngine()
	 */
	public InternalTaskEngine getEngine() {
		if (log.isDebugEnabled() && engine == null)
			log.debug("getEngine(): engine is NULL");

		return engine;
	}

	@Override
	public String getUID() {
		return TASK_ID;
	}

	@Override
	public Type getType() {
		return Type.TYPE_FIXED_DELAY;
	}

	@Override
	public long getInitialDelay() {
		return WAIT_INTERVAL;
	}

	@Override
	public long getWaitInterval() {
		return WAIT_INTERVAL;
	}

	@Override
	public TimeUnit getTimeUnit() {
		return TimeUnit.MILLISECONDS;
	}

	@Override
	public void run() {
		if (log.isDebugEnabled())
			log.debug("run():");

		DataManager.getInstance().setDiscoveringDelay(DataManager.INACTIVE_DISCOVERING_DELAY);
		// setEngine must have been called before the first run, since engine is used here without
		// a check.
		engine.removeInternalTask(TASK_ID);
	}
}
