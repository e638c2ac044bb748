/*
 * Checked exception for database helper failures, carrying a message, a cause or both through the
 * matching Exception constructors.
 */
package com.zalrorix.ptransport.db;

public class DatabaseHelperException extends Exception {

	public DatabaseHelperException(String detailMessage) {
		super(detailMessage);
	}

	public DatabaseHelperException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DatabaseHelperException(Throwable throwable) {
		super(throwable);
	}

	private static final long serialVersionUID = 3L;
}
