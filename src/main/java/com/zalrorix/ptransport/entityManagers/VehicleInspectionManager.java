/*
 * Keeps vehicle inspection records in the local database through ORMLite. It builds new
 * inspections from templates and decides whether a daily or pre-logoff inspection is due. It also
 * finds incomplete and completed inspections, judges failure from item statuses, and deletes
 * inspections together with their items and image files. One shared instance serves all callers,
 * and setDatabaseHelper must run before any method that checks dbHelper. CreateVehicleInspection
 * writes an inspection row and then one item row per template item, numbered from 1.
 * getAllItemsForInspectionId reads those items back in index order for hasInspectionFailed and
 * getIndexOfFirstIncompleteItem, and the purge and delete-all methods pass each selected row to
 * DeleteInspection.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.VehicleInspectionDAO;
import com.zalrorix.ptransport.dbentities.VehicleInspectionEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionItemEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionTemplateItemsEntity;
import com.zalrorix.ptransport.enums.VehicleInspectionItemStatus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class VehicleInspectionManager extends DatabaseHelperAccess {

    private VehicleInspectionManager() {}

    private static VehicleInspectionManager instance = null;

    /**
     * The instance is created lazily on first use, and the method is synchronized so concurrent
     * first calls still end up sharing one instance.
     */
    public static synchronized VehicleInspectionManager getInstance() {
        if (instance == null) {
            instance = new VehicleInspectionManager();
        }
        return instance;
    }

    /**
     * Only forwards to the base class; the helper stored there becomes the dbHelper that the
     * database methods below check before they run.
     */
    @Override
    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
        super.setDatabaseHelper(databaseHelper);
    }

    /**
     * Reads one inspection by primary key through VehicleInspectionDAO; any exception from the
     * read is printed and turned into a null result.
     */
    public VehicleInspectionEntity getById(Integer inspectionId) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in updateVehicleInspectionEntity");

        VehicleInspectionDAO dao = new VehicleInspectionDAO();
        try {
            VehicleInspectionEntity inspectionEntity = dao.read(inspectionId, dbHelper);
            return inspectionEntity;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any exception from the write is printed and swallowed, so the caller gets no signal that the
     * row was not stored.
     */
    public void createOrUpdateVehicleInspectionEntity (VehicleInspectionEntity vehicleInspectionEntity)  {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in updateVehicleInspectionEntity");

        VehicleInspectionDAO dao = new VehicleInspectionDAO();
        try {
            dao.write(vehicleInspectionEntity, dbHelper);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPreLogoffInspectionDue(Integer vehicleId, List<Integer> preLogoffDriverIds) {
        // Returns true if none of the drivers has completed an inspection of this vehicle in the last 30 mins.
        // Uses the vehicle's pre-logoff template id when one is set.

        boolean preLogoffInspectionOverdue = false;

        // Guard clauses
        if (preLogoffDriverIds == null || preLogoffDriverIds.size() == 0 || vehicleId == null)
            return preLogoffInspectionOverdue;

        // A null template id does not stop the check; it only leaves out the template condition,
        // so a completed inspection from any template counts.
        Short preLogoffDailyTemplateId = VehicleManager.getInstance().getPreLogoffTemplateIdByVehicleId(vehicleId);

        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in isDailyVehicleInspectionOverdue");

        try {
            Dao<VehicleInspectionEntity, Integer> inspectionDao = dbHelper.getVehicleInspectionDao();

            QueryBuilder<VehicleInspectionEntity, Integer> builder = inspectionDao.queryBuilder();
            Where<VehicleInspectionEntity, Integer> subQuery = builder.where();
            // 1800000 ms is 30 × 60 × 1000, so only inspections created after now minus 30 minutes
            // are considered.
            subQuery.gt("VehInsCreatedDateTime", new Date(System.currentTimeMillis() - 1800000)); // 30 minutes in milliseconds
            subQuery.and();
            // The ids go into an IN clause, so a completed inspection by any one of the listed
            // drivers is enough to make the inspection not due.
            subQuery.in("VehInsDriverId", preLogoffDriverIds.toArray());
            subQuery.and();
            subQuery.eq("VehInsVehicleId", vehicleId);
            subQuery.and();
            subQuery.isNotNull("VehInsCompletedDateTime");
            if (preLogoffDailyTemplateId != null) {
                subQuery.and();
                subQuery.eq("VehInsTemplateId", preLogoffDailyTemplateId);
            }
            PreparedQuery<VehicleInspectionEntity> pq = builder.prepare();

            List<VehicleInspectionEntity> records = inspectionDao.query(pq);

            // An inspection is due only when the query matches nothing; on SQLException the flag
            // keeps its false value, so a query error reports "not due".
            preLogoffInspectionOverdue = (records.size() == 0);
        } catch (SQLException ex) {
            PdaApp.logToLogFile("Exception on isDailyVehicleInspectionOverdue() - " + ex.getMessage());
        }

        return preLogoffInspectionOverdue;
    }

    /**
     * Follows the same steps as isPreLogoffInspectionDue, but with a 24-hour window and the
     * vehicle's daily template. A null or empty driver list or a null vehicle id returns false,
     * meaning not overdue.
     */
    public boolean isDailyVehicleInspectionOverdue(Integer vehicleId, List<Integer> driverIdList) {
        boolean vehicleWalkaroundOverdue = false;

        // Guard clauses
        if (driverIdList == null || driverIdList.size() == 0 || vehicleId == null)
            return false;

        Short dailyTemplateId = VehicleManager.getInstance().getTemplateIdByVehicleId(vehicleId);

        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in isDailyVehicleInspectionOverdue");

        try {
            Dao<VehicleInspectionEntity, Integer> inspectionDao = dbHelper.getVehicleInspectionDao();

            QueryBuilder<VehicleInspectionEntity, Integer> builder = inspectionDao.queryBuilder();
            Where<VehicleInspectionEntity, Integer> subQuery = builder.where();
            // 86400000 ms is 24 × 60 × 60 × 1000, which is one day back from now.
            subQuery.gt("VehInsCreatedDateTime", new Date(System.currentTimeMillis() - 86400000)); // 1 day in milliseconds
            subQuery.and();
            subQuery.in("VehInsDriverId", driverIdList.toArray());
            subQuery.and();
            subQuery.eq("VehInsVehicleId", vehicleId);
            subQuery.and();
            subQuery.isNotNull("VehInsCompletedDateTime");
            if (dailyTemplateId != null) {
                subQuery.and();
                subQuery.eq("VehInsTemplateId", dailyTemplateId);
            }
            PreparedQuery<VehicleInspectionEntity> pq = builder.prepare();

            List<VehicleInspectionEntity> records = inspectionDao.query(pq);

            vehicleWalkaroundOverdue = (records.size() == 0);
        }
        catch (SQLException ex) {
            // After the trace is printed, the method falls through and returns false.
            ex.printStackTrace();
        }

        return vehicleWalkaroundOverdue;
    }

    /**
     * Returns null for a null id or an SQL error. Otherwise it returns the query result, which may
     * be an empty list.
     */
    public List<VehicleInspectionItemEntity> getAllItemsForInspectionId (Integer inspectionId) {

        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in VehicleInspectionManager::getAllItemsForInspectionId");

        if (inspectionId == null) {
          return null;
        }

        try {
            Dao<VehicleInspectionItemEntity, Integer> vehicleInspectionItemDao = dbHelper.getVehicleInspectionItemDao();

            QueryBuilder<VehicleInspectionItemEntity, Integer> builder = vehicleInspectionItemDao.queryBuilder();
            Where<VehicleInspectionItemEntity, Integer> subQuery = builder.where();
            subQuery.eq("VehInsItemInspectionId", inspectionId);
            // Ascending index order means list order matches inspection order.
            // getIndexOfFirstIncompleteItem depends on this to find the earliest unset item.
            builder.orderBy("VehInsItemInsIndex", true);// Order by item index

            PreparedQuery<VehicleInspectionItemEntity> pq = builder.prepare();
            List<VehicleInspectionItemEntity> records = vehicleInspectionItemDao.query(pq);

            return records;
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * A Fail item always fails the inspection, while an Advisory item fails it only when
     * advisoryInspection is true. For example, items Pass and Advisory give false with the flag
     * off and true with it on. A null item list gives false.
     */
    public boolean hasInspectionFailed(Integer inspectionId, boolean advisoryInspection) {

        boolean inspectionFailed = false;
        VehicleInspectionItemStatus itemStatus;

        List<VehicleInspectionItemEntity> items = getAllItemsForInspectionId(inspectionId);
        if (items == null)
            return inspectionFailed;

        for (VehicleInspectionItemEntity item : items) {
            itemStatus = item.getVehInsItemStatus();
            if (itemStatus == VehicleInspectionItemStatus.Fail) {
                inspectionFailed = true;
                break;
            }
            else if (advisoryInspection && itemStatus == VehicleInspectionItemStatus.Advisory)
            {
                inspectionFailed = true;
                break;
            }
        }

        return inspectionFailed;
    }

    /**
     * Delegates the query and returns the first row in result order, or null when the list is null
     * or empty.
     */
    public VehicleInspectionEntity getFirstIncompleteInspectionForVehicle(Integer vehicleId, List<Integer> driverIds) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in VehicleInspectionManager::getFirstIncompleteInspectionForVehicle");

        if (vehicleId == null)
            return null;

        try {
            List<VehicleInspectionEntity> records = getAllIncompleteInspectionForVehicleAndDriver(vehicleId, driverIds);
            // Return first record if any records found, otherwise return null
            return (records == null || records.isEmpty()) ? null : records.get(0);
        }
        catch (Exception ex) {
            PdaApp.logToLogFile("Exception on getFirstIncompleteInspectionForVehicle() - " + ex.getMessage());
        }

        return null;
    }

    /**
     * Returns null, not an empty list, both when nothing matches and when the query fails, so
     * callers must check for null.
     */
    public List<VehicleInspectionEntity> getAllIncompleteInspectionForVehicleAndDriver(Integer vehicleId, List<Integer> driverIds) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in VehicleInspectionManager::getAllIncompleteInspectionForVehicleAndDriver");

        if (vehicleId == null)
            return null;

        try {
            Dao<VehicleInspectionEntity, Integer> vehicleInspectionDao = dbHelper.getVehicleInspectionDao();

            QueryBuilder<VehicleInspectionEntity, Integer> builder = vehicleInspectionDao.queryBuilder();

            Where <VehicleInspectionEntity, Integer> subquery = builder.where();
            // The three conditions are built on the same Where and then joined with one AND: not
            // completed, this vehicle, and one of the given drivers.
            subquery.and(
                    subquery.isNull("VehInsCompletedDateTime"),
                    subquery.eq("VehInsVehicleId", vehicleId),
                    subquery.in("VehInsDriverId", driverIds.toArray())
            );

            PreparedQuery<VehicleInspectionEntity> pq = builder.prepare();
            final List<VehicleInspectionEntity> records = vehicleInspectionDao.query(pq);
            if (!records.isEmpty()) {
                return records;
            }
        }
        catch (SQLException ex) {
            PdaApp.logToLogFile("Exception on getAllIncompleteInspectionForVehicleAndDriver() - " + ex.getMessage());
        }

        return null;
    }

    /**
     * Looks up an inspection by vehicle and template instead of by driver, and returns the first
     * incomplete match or null.
     */
    public VehicleInspectionEntity getIncompleteForcedInspection(Integer vehicleId, short templateId) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in VehicleInspectionManager::getIncompleteForcedInspection");

        if (vehicleId == null)
            return null;

        try {
            Dao<VehicleInspectionEntity, Integer> vehicleInspectionDao = dbHelper.getVehicleInspectionDao();

            QueryBuilder<VehicleInspectionEntity, Integer> builder = vehicleInspectionDao.queryBuilder();

            Where <VehicleInspectionEntity, Integer> subquery = builder.where();
            subquery.and(
                    subquery.isNull("VehInsCompletedDateTime"),
                    subquery.eq("VehInsVehicleId", vehicleId),
                    subquery.eq("VehInsTemplateId", templateId)
            );

            PreparedQuery<VehicleInspectionEntity> pq = builder.prepare();
            final List<VehicleInspectionEntity> records = vehicleInspectionDao.query(pq);
            if (!records.isEmpty()) {
                return records.get(0);
            }
        }
        catch (SQLException ex) {
            PdaApp.logToLogFile("Exception on getIncompleteForcedInspection() - " + ex.getMessage());
        }

        return null;
    }

    /**
     * Returns completed inspections for the vehicle and drivers, newest completion first, or null
     * when none are found or the query fails.
     */
    public List<VehicleInspectionEntity> getAllCompletedInspectionsForVehicle (Integer vehicleId, List<Integer> driverIds) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in VehicleInspectionManager::getCurrentInspectionForVehicle");

        if (vehicleId == null)
        {
            return null;
        }

        try {
            Dao<VehicleInspectionEntity, Integer> vehicleInspectionDao = dbHelper.getVehicleInspectionDao();

            QueryBuilder<VehicleInspectionEntity, Integer> builder = vehicleInspectionDao.queryBuilder();

            Where <VehicleInspectionEntity, Integer> subquery = builder.where();
            subquery.and(
                subquery.isNotNull("VehInsCompletedDateTime"),
                subquery.eq("VehInsVehicleId", vehicleId),
                subquery.in("VehInsDriverId", driverIds.toArray())
            );
            // Descending order, so index 0 holds the most recently completed inspection.
            builder.orderBy("VehInsCompletedDateTime", false);

            PreparedQuery<VehicleInspectionEntity> pq = builder.prepare();
            final List<VehicleInspectionEntity> records = vehicleInspectionDao.query(pq);
            if (!records.isEmpty()) {
                return records;
            }
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the stored item index of the first NotSet item, not its list position. For example,
     * statuses Pass, Pass, NotSet with indexes 1, 2, 3 give 3. With no NotSet item it returns the
     * list size, which for items numbered 1..n by CreateVehicleInspection equals the last item's
     * index; an empty list gives 0.
     */
    public static int getIndexOfFirstIncompleteItem(List<VehicleInspectionItemEntity> items) {
        int maxIndex = items.size();
        VehicleInspectionItemStatus status;

        for (VehicleInspectionItemEntity item : items) {
            status = item.getVehInsItemStatus();
            if (status == VehicleInspectionItemStatus.NotSet) {
                return item.getVehInsItemInsIndex();
            }
        }

        return maxIndex;
    }

    /**
     * Static, so it reaches the database through getInstance() and the other managers' instances.
     * It returns null when no template id can be found or the template does not exist.
     */
    public static VehicleInspectionEntity CreateVehicleInspection(int vehicleId, int driverId, Short templateId) {
        if (templateId == null)
        {
            // Falls back to the vehicle's daily template, the same id that
            // isDailyVehicleInspectionOverdue filters on.
            templateId = VehicleManager.getInstance().getTemplateIdByVehicleId(vehicleId);
            if (templateId == null)
                return null;
        }

        VehicleInspectionTemplateEntity template = VehicleInspectionTemplateManager.getInstance().getTemplateById(templateId);
        if (template == null)
            return null;

        // The template duration is narrowed to a short with shortValue() to fit the inspection
        // constructor.
        final VehicleInspectionEntity currentInspection = new VehicleInspectionEntity(template.getTemplateId(),
                                                                                      template.getTemplateName(),
                                                                                      driverId,
                                                                                      vehicleId,
                                                                                      template.getTemplateDamageType(),
                                                                                      template.getTemplateAdviseIsFailure(),
                                                                                      template.getTemplateDuration().shortValue());
        try {
            // The inspection is written before its items are built, because each item is created
            // with the id that currentInspection.getVehInsId() returns at that point.
            getInstance().createOrUpdateVehicleInspectionEntity(currentInspection);

            // Turn template items into inspection items
            List<VehicleInspectionTemplateItemsEntity> items = VehicleInspectionTemplateManager.getInstance().getTemplateItemsByTemplateId(template.getTemplateId());
            // Item indexes start at 1 and follow the order in which the template items are
            // returned.
            int index = 1;
            for(VehicleInspectionTemplateItemsEntity templateItem : items) {
                final VehicleInspectionItemEntity item = new VehicleInspectionItemEntity(currentInspection.getVehInsId(),
                                                                                         index,
                                                                                         templateItem.getTemplateItemText(),
                                                                                         templateItem.isCommOnAdvise(),
                                                                                         templateItem.isCommOnFail(),
                                                                                         templateItem.isPhotoOnAdvise(),
                                                                                         templateItem.isPhotoOnFail(),
                                                                                         templateItem.isCommOnPass(),
                                                                                         templateItem.isPhotoOnPass());
                // write to database
                VehicleInspectionItemManager.getInstance().createOrUpdateVehicleInspectionItem(item);
                index++;
            }
        }
        catch (Exception exc) {
            // An exception is only printed, and the inspection is still returned, even if some or
            // all of its items were not written.
            exc.printStackTrace();
        }

        return currentInspection;
    }

    /**
     * Removes only inspections that are completed and were created before olderThanDate;
     * incomplete inspections stay regardless of age.
     */
    public void PurgeOldInspections(Date olderThanDate) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in VehicleInspectionManager::PurgeOldInspections");

        try {
            Dao<VehicleInspectionEntity, Integer> vehicleInspectionDao = dbHelper.getVehicleInspectionDao();
            QueryBuilder<VehicleInspectionEntity, Integer> builder = vehicleInspectionDao.queryBuilder();
            Where<VehicleInspectionEntity, Integer> subQuery = builder.where();
            subQuery.lt("VehInsCreatedDateTime", olderThanDate);
            subQuery.and();
            subQuery.isNotNull("VehInsCompletedDateTime");
            PreparedQuery<VehicleInspectionEntity> pq = builder.prepare();

            List<VehicleInspectionEntity> records = vehicleInspectionDao.query(pq);

            if (!records.isEmpty()) {
                for(VehicleInspectionEntity insp : records) {
                    DeleteInspection(insp);
                }
            }
        } catch (Exception ex) {
            // Logs the full stack trace, not just the message, to the app log file.
            PdaApp.logToLogFile("Exception: PurgeOldInspections() - " + android.util.Log.getStackTraceString(ex));
        }
    }

    /**
     * Deletes the incomplete inspections for this vehicle and these drivers, keeping the one whose
     * id matches currentInspection. A null vehicle id or null current inspection does nothing.
     */
    public void DeleteAllIncompleteInspections(Integer vehicleId, List<Integer> driverIds, final VehicleInspectionEntity currentInspection) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in VehicleInspectionManager::DeleteAllIncompleteInspections");

        if (vehicleId == null || currentInspection == null) {
           return;
        }

        try {
            // Remove all incomplete inspections for this vehicle and drivers
            List<VehicleInspectionEntity> records = getAllIncompleteInspectionForVehicleAndDriver(vehicleId, driverIds);
            if (records != null && !records.isEmpty() && records.size() > 0) {
                PdaApp.logToLogFile("Delete all other in-progress daily inspections");
                for(VehicleInspectionEntity insp : records) {
                    // Skipping the current inspection's id keeps the inspection now in progress
                    // while its stale siblings are removed.
                    if (insp.getVehInsId() != currentInspection.getVehInsId())
                       DeleteInspection(insp);
                }
            }
        }
        catch (Exception ex) {
            PdaApp.logToLogFile("Exception on DeleteAllIncompleteInspections() - " + ex.getMessage());
        }
    }

    /**
     * Deletes in this order: matching image files, then item rows, then the inspection row. The
     * two deletes go through PdaApp.getDatabaseHelper() rather than dbHelper, and any exception is
     * printed without stopping the caller.
     */
    public void DeleteInspection(final VehicleInspectionEntity inspection) {
        if (inspection == null)
            return;

        PdaApp.logToLogFile("Delete daily inspection and images. insId:" + inspection.getVehInsId() + "; templateId:" + inspection.getVehInsTemplateId());
        try {
            final String filenamePrefix = String.valueOf(inspection.getVehInsId());
            // Matching is case-insensitive on the lowercased name. For id 42, "42_1.jpg" and
            // "42_Front.JPG" match, while "420_1.jpg" does not, because the id must be followed by
            // an underscore.
            File[] files = PdaApp.STORAGE_INSPECTIONIMAGES_FOLDER.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File f, String name) {
                    // Filter on files in the inspection folder with inspection id as a prefix
                    return name.toLowerCase().startsWith(filenamePrefix + "_") && name.toLowerCase().endsWith(".jpg");
                }
            });

            // delete all matching image files
            if (files != null) {
                for (File f : files) {
                    // The boolean result of delete() is ignored, so a file that cannot be removed
                    // is skipped silently.
                    f.delete();
                }
            }

            // Delete all items from this inspection
            List<VehicleInspectionItemEntity> items = getAllItemsForInspectionId(inspection.getVehInsId());
            // Items are removed one by one before their parent inspection row is deleted.
            for (VehicleInspectionItemEntity item : items) {
                PdaApp.getDatabaseHelper().getVehicleInspectionItemDao().delete(item);
            }
            // Delete the inspection
            PdaApp.getDatabaseHelper().getVehicleInspectionDao().delete(inspection);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
