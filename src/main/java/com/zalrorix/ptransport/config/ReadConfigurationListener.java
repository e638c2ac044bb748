/*
 * Callback pair that reports whether reading the configuration succeeded or failed, with no
 * payload.
 */
package com.zalrorix.ptransport.config;

public interface ReadConfigurationListener {
	public void onReadConfigurationSuccess();
	public void onReadConfigurationFailure();
}
