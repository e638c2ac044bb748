/*
 * Manages the stored GPS location rows and their sent flag. getLocationsToSend returns every row
 * oldest first, whatever its flag; getAllSentGpsLocations and hasAnySentGpsLocations look only at
 * rows flagged as sent; deleteAllSentGpsLocations removes those rows; and
 * markAllGpsLocationsAsUnsent clears the flag on every row. The singleton works through the
 * inherited database helper, which must be set first, since the other methods throw a
 * RuntimeException when it is missing. SQL failures in queries are logged or printed and reported
 * to the caller as a null list.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.GpsLocationDAO;
import com.zalrorix.ptransport.dbentities.GpsLocationEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class GpsLocationEntityManager extends DatabaseHelperAccess {
    /**
     * Shared instance, created on the first getInstance call and guarded by the synchronized
     * accessor.
     */
    private static GpsLocationEntityManager instance;

    public static synchronized GpsLocationEntityManager getInstance() {
        if (instance == null) {
            instance = new GpsLocationEntityManager();
        }
        return instance;
    }
    private GpsLocationEntityManager(){

    }

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }
    public List<GpsLocationEntity> getAllGpsLocations(){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in getAllGpsLocations");
        }
        GpsLocationDAO gpsLocationDAO= new GpsLocationDAO();
        return gpsLocationDAO.readAll(dbHelper);
    }
    /**
     * Sets sent to false on all rows in one UPDATE with no WHERE clause, so afterwards every
     * stored location counts as unsent; a SQL failure is only printed.
     */
    public void markAllGpsLocationsAsUnsent(){
        if(dbHelper== null){
            throw new RuntimeException("Database helper not set in markAllGpsLocationsAsUnsent");
        }
        GpsLocationDAO gpsLocationDAO = new GpsLocationDAO();
        UpdateBuilder<GpsLocationEntity, Long> updateBuilder = gpsLocationDAO.getUpdateBuilder(dbHelper);
        try {
            updateBuilder.updateColumnValue("sent", Boolean.valueOf(false));
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes the sent rows one at a time and logs the sent count before and after, so the log
     * shows whether any were left. A null list from a failed query logs an empty count and deletes
     * nothing. Any exception, including the RuntimeException for a missing helper, is caught and
     * logged, not thrown.
     */
    public void deleteAllSentGpsLocations(){
        try {
            List<GpsLocationEntity> gpsLocationEntities = getAllSentGpsLocations();
            // The count is boxed so the conditional can yield either it or an empty string when
            // the list is null.
            PdaApp.logToLogFile("deleteAllSentGpsLocations, sent count before=" + (gpsLocationEntities != null?Integer.valueOf(gpsLocationEntities.size()):""));
            if(gpsLocationEntities != null){
                for(GpsLocationEntity gpsLocationEntity: gpsLocationEntities){
                    deleteGpsLocation(gpsLocationEntity);
                }
            }
            gpsLocationEntities = getAllSentGpsLocations();
            PdaApp.logToLogFile("deleteAllSentGpsLocations, sent count after=" + (gpsLocationEntities != null?Integer.valueOf(gpsLocationEntities.size()):""));
        }catch (Exception e){
            PdaApp.logToLogFile("Exception: deleteAllSentGpsLocations() - " + e.getMessage());
        }
    }

    public void deleteGpsLocation(GpsLocationEntity gpsLocationEntity){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in getAllGpsLocations");
        }
        GpsLocationDAO gpsLocationDAO= new GpsLocationDAO();
        gpsLocationDAO.delete(gpsLocationEntity, dbHelper);
    }

    /**
     * Uses the same DAO write call as createGpsLocation.
     */
    public void updateGpsLocation(GpsLocationEntity gpsLocationEntity){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in UpdateGpsLocation");
        }
        GpsLocationDAO gpsLocationDAO= new GpsLocationDAO();
        gpsLocationDAO.write(gpsLocationEntity, dbHelper);
    }
    public void createGpsLocation(GpsLocationEntity gpsLocationEntity){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in getAllGpsLocations");
        }
        GpsLocationDAO gpsLocationDAO= new GpsLocationDAO();
        gpsLocationDAO.write(gpsLocationEntity, dbHelper);
    }
    /**
     * Returns an empty list when no row has sent set to true, and null when the query throws, so
     * callers must handle both.
     */
    public List<GpsLocationEntity> getAllSentGpsLocations(){
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in getAllSentGpsLocations");
        }
        List<GpsLocationEntity> gpsLocationEntityList;
        try {
            Dao<GpsLocationEntity, Long> gpsLocationEntityDao = dbHelper.getGpsLocationEntityDao();
            QueryBuilder<GpsLocationEntity, Long> queryBuilder = gpsLocationEntityDao.queryBuilder();
            Where<GpsLocationEntity, Long> where = queryBuilder.where();
            where.eq("sent", true);
            PreparedQuery<GpsLocationEntity> preparedQuery = queryBuilder.prepare();
            gpsLocationEntityList = gpsLocationEntityDao.query(preparedQuery);
        }catch (SQLException sqls){
            gpsLocationEntityList = null;
            PdaApp.logToLogFile("Exception: getAllSentGpsLocations() - " + sqls.getMessage());
        }
        return gpsLocationEntityList;
    }
    /**
     * True only when the query succeeds and finds at least one sent row; a failed query gives
     * false.
     */
    public boolean hasAnySentGpsLocations(){
        List<GpsLocationEntity> gpsLocationEntities = getAllSentGpsLocations();
        if(gpsLocationEntities != null && gpsLocationEntities.size() > 0){
            return true;
        }
        return false;
    }
    /**
     * Returns all rows, sent or not, in ascending timestamp order so the oldest comes first;
     * returns null on a SQL error.
     */
    public List<GpsLocationEntity> getLocationsToSend() {
        if(dbHelper == null){
            throw new RuntimeException("Database helper not set in getLocationsToSend");
        }
        List<GpsLocationEntity> gpsLocationEntityList;
        try {
            Dao<GpsLocationEntity, Long> gpsLocationEntityDao = dbHelper.getGpsLocationEntityDao();
            QueryBuilder<GpsLocationEntity, Long> queryBuilder = gpsLocationEntityDao.queryBuilder();
            queryBuilder.orderBy("timestamp", true);
            PreparedQuery<GpsLocationEntity> preparedQuery = queryBuilder.prepare();
            gpsLocationEntityList = gpsLocationEntityDao.query(preparedQuery);
        }catch (SQLException sqls){
            gpsLocationEntityList = null;
            sqls.printStackTrace();
        }
        return gpsLocationEntityList;
    }
}
