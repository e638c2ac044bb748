/*
 * Generic contract for per-entity data access: every call receives the DatabaseHelper explicitly,
 * and read takes an entity whose key selects the row. Failures are declared as the checked
 * java.sql.SQLException.
 */
package com.zalrorix.ptransport.db.dao;

import com.zalrorix.ptransport.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public interface BaseDAO<T> {
	public T read(T key, DatabaseHelper helper) throws SQLException;
	public List<T> readAll(DatabaseHelper helper) throws SQLException;
	public void write(T value, DatabaseHelper helper) throws SQLException;
	public void delete(T value, DatabaseHelper helper) throws SQLException;
	public void deleteAll(DatabaseHelper helper) throws SQLException;

}
