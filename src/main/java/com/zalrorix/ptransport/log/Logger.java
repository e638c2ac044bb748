package com.zalrorix.ptransport.log;

/**
 * Log tag to use to write to the log.
 */
public interface Logger {
	/**
	 * Log tag to use to write to the log.
	 */
	String TAG = "Apex.PTransport";
}
