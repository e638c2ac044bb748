/*
 * Base class that holds a public DatabaseHelper, which subclasses can use once setDatabaseHelper
 * has been called.
 */
package com.zalrorix.ptransport.db;

public abstract class DatabaseHelperAccess {

	public DatabaseHelper dbHelper;
	
	public void setDatabaseHelper(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;		
	}
}
