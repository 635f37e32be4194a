/*
 * Runs device discovery as a repeating scheduled task and records how it ended in the database.
 * The engine reads the task id, fixed-delay type, initial delay and wait interval from the
 * getters, all in milliseconds, and then calls run. Run marks the shared DataManager as retrieving
 * and calls discoverDevices. It then opens a connection as the default tenant system user to
 * either log a nonzero exit code or clear four known error entries. At the end it clears the
 * retrieving and processing flags.
 */
package com.cymelia.epo.task;

import com.mcafee.orion.core.OrionCore;
import com.mcafee.orion.core.db.base.Database;
import com.mcafee.orion.scheduler.InternalTaskEngine;
import com.mcafee.orion.scheduler.engine.InternalTask;
import com.cymelia.epo.DataManager;
import com.cymelia.epo.exception.XeroxFailedToDiscoverException;
import com.cymelia.epo.helper.DBHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class DiscoveryTask implements InternalTask {
	// Local Objects
	private static Logger log = Logger.getLogger(DiscoveryTask.class);

	// Class Fields
	public static final String TASK_ID = "xerox.discoveryTask";
	/**
	 * Thirty seconds: 1000 ms times 30 gives 30 000, read in the unit that getTimeUnit returns.
	 */
	private static final long WAIT_INTERVAL = 1000 * 30;

	// Instance Fields
	private long waitInterval = WAIT_INTERVAL;
	private long initialDelay = 0;
	DataManager dataManager;
	InternalTaskEngine engine = null;

	/**
	 * Default constructor
	 */
	public DiscoveryTask() {
		super();
		// Keeps the DataManager from getInstance so that run can use it for discovery, the
		// database and the activity flags.
		dataManager = DataManager.getInstance();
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
		return initialDelay;
	}

	public void setInitialDelay(long delay) {
		this.initialDelay = delay;

	}

	@Override
	public long getWaitInterval() {
		return waitInterval;
	}

	public void setWaitInterval(long wait) {
		waitInterval = wait;
	}

	@Override
	public TimeUnit getTimeUnit() {
		return TimeUnit.MILLISECONDS;
	}

	@Override
	public void run() {
		if (log.isDebugEnabled())
			log.debug("run():");

		dataManager.setRetrievingData(true);
		
		if (log.isDebugEnabled())
			log.debug("-------->Start discovering.");

		int exitCode;
		Database database = null;

		try {
			exitCode = dataManager.discoverDevices();
			
			database = dataManager.getDatabase();

			try (Connection tmpConn = database.getConnection(OrionCore.getUserLoader().getDefaultTenantSystemUser())) {
	
				// A nonzero code from discoverDevices is stored as an error record. A zero code
				// removes all four error kinds, so errors left by earlier failed runs disappear
				// after a successful one.
				if (exitCode != 0)
					DBHelper.logError(tmpConn, exitCode);
				else {
					DBHelper.removeError(tmpConn, DBHelper.NET_4_MISSING_ERROR);
					DBHelper.removeError(tmpConn, DBHelper.DISCOVERY_TIMED_OUT_ERROR);
					DBHelper.removeError(tmpConn, DBHelper.NO_SUPERNODES_FOUND_ERROR);
					DBHelper.removeError(tmpConn, DBHelper.UNKNOWN_ERROR);
				}
			}
		} catch (SQLException | XeroxFailedToDiscoverException e) {
			// Database and discovery failures are only logged at debug level, so the run still
			// reaches the flag resets below.
			if (log.isDebugEnabled())
				log.debug("run(): Exception - " + e.toString() + ": " + e.getMessage());
		} 

		if (log.isDebugEnabled())
			log.debug("-------->Done discovering.");

		dataManager.setRetrievingData(false);
		dataManager.setProcessingActivity(false);
	}
}
