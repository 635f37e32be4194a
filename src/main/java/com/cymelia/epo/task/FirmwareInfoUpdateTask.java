/*
 * Refreshes firmware data once per scheduled period. The engine reads the id, fixed-rate type,
 * initial delay and 24-hour interval from the getters in milliseconds, then calls run. Run first
 * rebuilds the name mapping table through createMFPNameMappingTable and then updates the firmware
 * info table, both through the DataManager instance.
 */
package com.cymelia.epo.task;

import com.mcafee.orion.scheduler.InternalTaskEngine;
import com.mcafee.orion.scheduler.engine.InternalTask;
import com.cymelia.epo.DataManager;
import com.cymelia.epo.exception.XeroxInitException;
import com.cymelia.epo.helper.FirmwareInfoHandler;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class FirmwareInfoUpdateTask implements InternalTask {
	// Local Objects
	private static Logger log = Logger.getLogger(FirmwareInfoUpdateTask.class);

	// Class Fields
	public static final String TASK_ID = "xerox.firmwareInfoUpdateTask";
	/**
	 * Fixed-rate scheduling starts runs every 24 hours whatever a run takes.
	 */
	private static final long WAIT_INTERVAL = FirmwareInfoHandler.MILLISEC_IN_24_HOURS;


	// Instance Fields
	private long initialDelay = 0;
	InternalTaskEngine engine = null;

	/**
	 * Default constructor
	 */
	public FirmwareInfoUpdateTask() {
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
		return Type.TYPE_FIXED_RATE;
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
		// Unlike initialDelay, the interval has no setter and always comes from the constant.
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

		//createMFPNameMappingTable and updateFirmwareInfoTable.
		try {
			// A failed mapping-table rebuild with XeroxInitException is logged at debug level
			// only, and the firmware info update below is still attempted.
			DataManager.getInstance().createMFPNameMappingTable();
		} catch (XeroxInitException e) {
			if (log.isDebugEnabled())
				log.debug("MFP Name Mapping Table update failed!");
		}
		
		DataManager.getInstance().updateFirmwareInfoTable();
	}
}
