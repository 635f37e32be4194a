/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.scheduler.engine;

import java.util.concurrent.TimeUnit;

/** A task the host's engine schedules by its type, initial delay, interval and unit. */
public interface InternalTask extends Runnable {
	enum Type { TYPE_FIXED_DELAY, TYPE_FIXED_RATE }

	String getUID();

	Type getType();

	long getInitialDelay();

	long getWaitInterval();

	TimeUnit getTimeUnit();
}
