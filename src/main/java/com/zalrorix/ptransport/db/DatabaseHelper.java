/*
 * Owns the app's on-device SQLite database through ORMLite. It builds one table per entity class
 * listed in tableClasses, moves older schemas forward to DATABASE_VERSION, and hands out one
 * lazily created DAO per entity. Android calls onCreate when no database file exists and onUpgrade
 * when the stored version is lower than DATABASE_VERSION. Both go through
 * createAllNonExistingTables, which walks the class array in order. onUpgrade either rebuilds
 * every table or runs SQL steps gated by version, each in its own try block so that one failure is
 * logged and the rest still run. The getters fill cached DAO fields on first use, and close clears
 * only the messages DAO cache.
 */
package com.zalrorix.ptransport.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.dbentities.CancellationReasonCodeEntity;
import com.zalrorix.ptransport.dbentities.CompletionCodeEntity;
import com.zalrorix.ptransport.dbentities.DelayTypeEntity;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.dbentities.DrugBoxEntity;
import com.zalrorix.ptransport.dbentities.DrugEntity;
import com.zalrorix.ptransport.dbentities.EquipmentEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateFieldsCompletedEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateFieldsEntity;
import com.zalrorix.ptransport.dbentities.GpsLocationEntity;
import com.zalrorix.ptransport.dbentities.HandoverTermsEntity;
import com.zalrorix.ptransport.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.ptransport.dbentities.InfectionEntity;
import com.zalrorix.ptransport.dbentities.JobCompletionChecklistItemEntity;
import com.zalrorix.ptransport.dbentities.JobEntity;
import com.zalrorix.ptransport.dbentities.JobForcedFormTemplateEntity;
import com.zalrorix.ptransport.dbentities.MedicalHistoryEntity;
import com.zalrorix.ptransport.dbentities.MobilityLevelEntity;
import com.zalrorix.ptransport.dbentities.PDAMessageEntity;
import com.zalrorix.ptransport.dbentities.PresetTextMessageEntity;
import com.zalrorix.ptransport.dbentities.ResponderJobEntity;
import com.zalrorix.ptransport.dbentities.ResponderJobOutcomeCodeEntity;
import com.zalrorix.ptransport.dbentities.ResponderJobPriorityEntity;
import com.zalrorix.ptransport.dbentities.ResponderJobTypeEntity;
import com.zalrorix.ptransport.dbentities.SalesAccountEntity;
import com.zalrorix.ptransport.dbentities.TextMessageEntity;
import com.zalrorix.ptransport.dbentities.TransportTypesEntity;
import com.zalrorix.ptransport.dbentities.VehicleEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionItemEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionTemplateItemsEntity;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckItemEntity;
import com.zalrorix.ptransport.dbentities.VehicleInventoryItemEntity;
import com.zalrorix.ptransport.dbentities.VehicleRunEntity;
import com.zalrorix.ptransport.dbentities.VehicleRunItemEntity;
import com.zalrorix.ptransport.dbentities.VehicleShiftBreakEntity;
import com.zalrorix.ptransport.dbentities.VehicleShiftEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.UUID;

/**
 * The suppression covers the raw Class array passed to ORMLite's generic table utilities and the
 * typed DAO fields filled from getDao. Every entity that needs a table must appear in
 * tableClasses. Any schema change to an existing table also needs a DATABASE_VERSION bump and a
 * matching step in onUpgrade, because creation alone never alters a table that already exists.
 */
@SuppressWarnings("unchecked")
/**
 * Database helper class used to manage the creation and upgrading of your database. This class also usually provides
 * the DAOs used by the other classes
 *
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // DATABASE NAME
    private static final String DATABASE_NAME = "ptransport.db";

    // DATABASE VERSION
    // Increment the version for Every Change in Database in Any Table
    private static final int DATABASE_VERSION = 25;

    // ENTITY CLASSES LIST
    // Add New entity class here to create related table inside the database.
    private final Class[] tableClasses = {
            PDAMessageEntity.class,
            DriverEntity.class,
            VehicleEntity.class,
            TextMessageEntity.class,
            PresetTextMessageEntity.class,
            GpsLocationEntity.class,
            IncomingMsgQueueEntity.class,
            VehicleInspectionTemplateEntity.class,
            VehicleInspectionTemplateItemsEntity.class,
            VehicleInspectionEntity.class,
            VehicleInspectionItemEntity.class,
            VehicleRunEntity.class,
            VehicleRunItemEntity.class,
            JobEntity.class,
            JobForcedFormTemplateEntity.class,
            DelayTypeEntity.class,
            CompletionCodeEntity.class,
            CancellationReasonCodeEntity.class,
            EquipmentEntity.class,
            InfectionEntity.class,
            MedicalHistoryEntity.class,
            VehicleInventoryCheckEntity.class,
            VehicleInventoryCheckItemEntity.class,
            VehicleInventoryItemEntity.class,
            FormTemplateFieldsEntity.class,
            FormTemplateEntity.class,
            FormTemplateCompletedEntity.class,
            FormTemplateFieldsCompletedEntity.class,
            HandoverTermsEntity.class,
            JobCompletionChecklistItemEntity.class,
            SalesAccountEntity.class,
            MobilityLevelEntity.class,
            TransportTypesEntity.class,
            VehicleShiftEntity.class,
            VehicleShiftBreakEntity.class,
            ResponderJobPriorityEntity.class,
            ResponderJobTypeEntity.class,
            ResponderJobEntity.class,
            ResponderJobOutcomeCodeEntity.class,
            DrugBoxEntity.class,
            DrugEntity.class
    };

    //region Dao variables
    private Dao<PDAMessageEntity, UUID> messagesRuntimeDao = null;

    /**
     * Each DAO field starts null and is filled by its getter on the first call; after that the
     * same instance is returned. The second type argument is the entity's id type (Integer, Short,
     * Long, String or UUID), which callers must use when querying by id.
     */
    private Dao<DriverEntity, Integer> driverDao = null;
    private Dao<HandoverTermsEntity, Integer> handoverTermsDao = null;

    private Dao<VehicleEntity, Integer> vehicleDao = null;
    private Dao<JobEntity, Integer> jobDao = null;
    private Dao<ResponderJobEntity, Integer> responderJobDao = null;
    private Dao<VehicleRunEntity, Integer> vehicleRunDao = null;
    /**
     * This DAO is keyed by Long, unlike the Integer-keyed run DAO above it, so run ids and run
     * item ids are not interchangeable in queries.
     */
    private Dao<VehicleRunItemEntity, Long> vehicleRunItemDao = null;

    private Dao<CompletionCodeEntity, Short> completionCodeDao = null;
    private Dao<CancellationReasonCodeEntity, Integer> cancellationReasonCodeDao = null;
    private Dao<EquipmentEntity, Short> equipmentDao = null;
    private Dao<JobCompletionChecklistItemEntity, Integer> JobCompletionChecklistItemDao = null;
    private Dao<InfectionEntity, Short> infectionDao = null;
    private Dao<MedicalHistoryEntity, Short> medicalHistoryDao = null;

    private Dao<VehicleInspectionTemplateEntity, Short> vehicleInspectionTemplateDao = null;
    private Dao<VehicleInspectionTemplateItemsEntity, Short> vehicleInspectionTemplateItemsDao = null;
    private Dao<DelayTypeEntity, Integer> delayTypeDao = null;
    /**
     * Keyed by String rather than a number, so lookups by id on this DAO take the item's string
     * key.
     */
    private Dao<VehicleInventoryItemEntity, String> vehicleInventoryItemDao = null;
    private Dao<VehicleInventoryCheckEntity, Integer> vehicleInventoryCheckDao = null;
    private Dao<VehicleInventoryCheckItemEntity, Integer> vehicleInventoryCheckItemDao = null;
    private Dao<VehicleInspectionEntity, Integer> vehicleInspectionDao = null;
    private Dao<VehicleInspectionItemEntity, Integer> vehicleInspectionItemDao = null;
    private Dao<PresetTextMessageEntity, String> presetTextMesssageDao = null;
    private Dao<TextMessageEntity, Integer> textMessageEntityDao = null;
    private Dao<GpsLocationEntity, Long> gpsLocationDao = null;
    /**
     * The incoming queue and the messages DAO both use UUID keys, so their rows are identified by
     * generated UUIDs rather than database-assigned numbers.
     */
    private Dao<IncomingMsgQueueEntity, UUID> incomingMsgQueueDao = null;
    private Dao<FormTemplateEntity, UUID> formTemplateDao = null;
    private Dao<FormTemplateFieldsEntity, Integer> formTemplateFieldsDao = null;
    private Dao<FormTemplateCompletedEntity, UUID> formTemplateCompletedDao = null;
    private Dao<FormTemplateFieldsCompletedEntity, UUID> formTemplateFieldsCompletedDao = null;
    private Dao<JobForcedFormTemplateEntity, UUID> jobForcedFormTemplateDao = null;
    private Dao<MobilityLevelEntity, Integer> mobilityLevelDao = null;
    private Dao<TransportTypesEntity, Integer> transportTypesDao = null;
    private Dao<SalesAccountEntity, Short> salesAccountDao = null;
    private Dao<VehicleShiftEntity, Integer> vehicleShiftDao = null;
    private Dao<VehicleShiftBreakEntity, Integer> vehicleShiftBreakDao = null;
    private Dao<ResponderJobTypeEntity, Short> responderJobTypeDao = null;
    private Dao<ResponderJobPriorityEntity, Short> responderJobPriorityDao = null;
    /**
     * The field name is shorter than the entity it serves. getResponderJobOutcomeCodeDao is the
     * only method that reads or writes it.
     */
    private Dao<ResponderJobOutcomeCodeEntity, Short> outcomeCodeDao = null;
    private Dao<DrugBoxEntity, Integer> drugBoxDao = null;
    private Dao<DrugEntity, Long> drugDao = null;

    //endregion

    /**
     * Constructor to call DatabaseHelper
     */
    public DatabaseHelper(Context context) {
        // The null argument means SQLite's default cursor factory is used. The base helper opens
        // DATABASE_NAME and compares the file's stored version with DATABASE_VERSION to decide
        // between onCreate, onUpgrade or neither.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store your data.
     */

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Passing false means nothing is dropped. On a brand new file every table is created from
        // the current entity definitions, so none of the ALTER steps in onUpgrade are needed here.
        createAllNonExistingTables(false);
        try {
            // Image cleanup is kept apart from table creation. Any exception is caught and only
            // logged, so a failure to delete images never aborts database creation.
            PdaApp.PurgeInspectionImages(0);
        } catch (Exception e) {
            PdaApp.logToLogFile("DB onCreate failed to delete inspection images");
        }
    }

    /**
     * Tables are processed one class at a time in array order. When dropFirst is true, each table
     * is dropped and recreated before the next class is touched. The first SQLException stops the
     * loop, so classes later in the array are left as they were. The error is rethrown unchecked,
     * so it escapes onCreate or onUpgrade. The method uses the inherited connectionSource field,
     * not the one passed to the callbacks.
     */
    private void createAllNonExistingTables(boolean dropFirst) {
        for (int i = 0; i < tableClasses.length; i++) {
            try {

                if (dropFirst) {
                    // The true flag tells ORMLite to ignore drop errors, so a table that does not
                    // exist yet does not stop the rebuild.
                    TableUtils.dropTable(connectionSource, tableClasses[i], true);
                }

                // An existing table is left exactly as it is, even if its entity has gained fields
                // since. New columns must therefore be added with ALTER statements in onUpgrade.
                TableUtils.createTableIfNotExists(connectionSource, tableClasses[i]);

            } catch (java.sql.SQLException e) {
                // The log names the class that failed. Tables for classes earlier in the array
                // have already been created, or dropped and recreated.
                Log.e(DatabaseHelper.class.getName(), "Can't create table: " + tableClasses[i], e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
     * the various data to match the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Example: an install at version 20 takes this branch. Every listed table is dropped and
        // recreated, so all stored rows are lost and none of the version-gated steps below run.
        if (oldVersion < 21) {
            createAllNonExistingTables(true);
        } else {
            // Versions 21 and later keep their data. This pass only adds tables for entity classes
            // that are new since that version. Example: oldVersion 21 then runs the steps for 22,
            // 23, 24 and 25 in that order, because each check is a separate if.
            createAllNonExistingTables(false);

            // Upgrading from version 21: rename legacy msgType values and add new columns
            if (oldVersion < 22) {

                // Each rename rewrites only the rows that still hold the old msgType value.
                // Running it again changes nothing, because no row matches the old name any more.
                try {
                    database.execSQL("UPDATE messages2 SET msgType='PDA_TO_RMS_ACCEPT_PTS_RUN' WHERE msgType='ACCEPTRUN'");
                } catch (Exception ex) {
                    PdaApp.logToLogFile("Failed to execute DB script: UPDATE messages2 SET msgType='PDA_TO_RMS_ACCEPT_PTS_RUN' WHERE msgType='ACCEPTRUN'");
                }

                try {
                    database.execSQL("UPDATE messages2 SET msgType='PDA_TO_RMS_SEND_PANIC_ALERT' WHERE msgType='SEND_PANIC_ALERT'");
                } catch (Exception ex) {
                    PdaApp.logToLogFile("Failed to execute DB script: UPDATE messages2 SET msgType='PDA_TO_RMS_SEND_PANIC_ALERT' WHERE msgType='SEND_PANIC_ALERT'");
                }

                try {
                    database.execSQL("UPDATE messages2 SET msgType='PDA_TO_RMS_CANCEL_PTS_JOB' WHERE msgType='CANCEL_JOB'");
                } catch (Exception ex) {
                    PdaApp.logToLogFile("Failed to execute DB script: UPDATE messages2 SET msgType='PDA_TO_RMS_CANCEL_PTS_JOB' WHERE msgType='CANCEL_JOB'");
                }

                try {
                    database.execSQL("UPDATE messages2 SET msgType='PDA_TO_RMS_CREATE_NEW_PTS_JOB' WHERE msgType='CREATE_NEW_PTS_JOB'");
                } catch (Exception ex) {
                    PdaApp.logToLogFile("Failed to execute DB script: UPDATE messages2 SET msgType='PDA_TO_RMS_CREATE_NEW_PTS_JOB' WHERE msgType='CREATE_NEW_PTS_JOB'");
                }

                // An ALTER fails when the column is already there, for example because the create
                // pass above just built the table from the current entity. The catch logs that
                // failure and moves on to the next step.
                try {
                    // In SQLite a declared type such as Short or Boolean is only a name mapped to
                    // a type affinity, and existing rows get NULL in the new column because no
                    // default is given.
                    database.execSQL("ALTER TABLE salesAccount ADD COLUMN accResJobTypeId Short");
                } catch (Exception ex) {
                    PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE salesAccount ADD COLUMN accResJobTypeId Short");
                }

                try {
                    database.execSQL("ALTER TABLE salesAccount ADD COLUMN accResJobPriorityId Short");
                } catch (Exception ex) {
                    PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE salesAccount ADD COLUMN accResJobPriorityId Short");
                }

                try {
                    // Existing job rows get NULL for both new job columns. Code that reads these
                    // fields must accept null for jobs stored before the upgrade.
                    database.execSQL("ALTER TABLE jobs ADD COLUMN jobMedHistIds String");
                } catch (Exception ex) {
                    PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE jobs ADD COLUMN jobMedHistIds String");
                }

                try {
                    database.execSQL("ALTER TABLE jobs ADD COLUMN jobOtherMedHistory String");
                } catch (Exception ex) {
                    PdaApp.logToLogFile("Failed to execute DB update: ALTER TABLE jobs ADD COLUMN jobOtherMedHistory String");
                }
            }

            // The catch blocks in this step and the later ones log only the statement text,
            // without the failure prefix used for version 22.
            if (oldVersion < 23) {
                try {
                    database.execSQL("ALTER TABLE textMessages ADD COLUMN textMsgDisableReplyTo Boolean");
                } catch (Exception ex) {
                    PdaApp.logToLogFile("ALTER TABLE textMessages ADD COLUMN textMsgDisableReplyTo Boolean");
                }

                try {
                    database.execSQL("ALTER TABLE jobs ADD COLUMN jobPatientId Integer");
                } catch (Exception ex) {
                    PdaApp.logToLogFile("ALTER TABLE jobs ADD COLUMN jobPatientId Integer");
                }

                try {
                    // The form template table is dropped and then created with the plain
                    // createTable, not createTableIfNotExists. The drop must come first, or the
                    // create would fail on the existing table. All stored template rows are
                    // discarded.
                    TableUtils.dropTable(connectionSource, FormTemplateEntity.class, true);
                    TableUtils.createTable(connectionSource, FormTemplateEntity.class);
                } catch (Exception ex) {
                    // Only the stack trace is logged. The create pass above has already run, so
                    // nothing else in this method creates this table again.
                    PdaApp.logToLogFile(Log.getStackTraceString(ex));
                }


                try {
                    // The completed-form table gets a nullable Integer column. Forms completed
                    // before the upgrade keep NULL in it.
                    database.execSQL("ALTER TABLE formTemplateCompletedEntity ADD COLUMN FormTemplateCompletedResJobId Integer");
                } catch (Exception ex) {
                    PdaApp.logToLogFile("ALTER TABLE formTemplateCompletedEntity ADD COLUMN FormTemplateCompletedResJobId Integer");
                }
            }

            if (oldVersion < 24) {
                try {
                    // Rows stored before this step get NULL in the new Boolean column, not true or
                    // false. Readers must decide how to treat that.
                    database.execSQL("ALTER TABLE equipmentEntity ADD COLUMN equipmentActive Boolean");
                } catch (Exception ex) {
                    PdaApp.logToLogFile("ALTER TABLE equipmentEntity ADD COLUMN equipmentActive Boolean");
                }

                try {
                    database.execSQL("ALTER TABLE infectionEntity ADD COLUMN infectionActive Boolean");
                } catch (Exception ex) {
                    PdaApp.logToLogFile("ALTER TABLE infectionEntity ADD COLUMN infectionActive Boolean");
                }
            }

            // Each step is guarded only by oldVersion, so a later schema change needs a new if
            // block here, after this one, together with a higher DATABASE_VERSION.
            if (oldVersion < 25) {
                try {
                    database.execSQL("ALTER TABLE formTemplateCompletedEntity ADD COLUMN FormTemplateCompletedCrewId Integer");
                } catch (Exception ex) {
                    PdaApp.logToLogFile("ALTER TABLE formTemplateCompletedEntity ADD COLUMN FormTemplateCompletedCrewId Integer");
                }
            }
        }

        // This runs on both branches, so a full rebuild from an old version is logged the same way
        // as a stepwise upgrade.
        PdaApp.logToLogFile("DB update from version " + oldVersion + " to " + newVersion);
    }

    /**
     * Checks for a column by reading the column names of a query that fetches at most one row. The
     * names come back even when the table is empty. tableName is pasted into the SQL unquoted, so
     * it must be a plain table name. If the table is missing, rawQuery throws and the method
     * returns false.
     */
    public boolean isTableColumnExist(SQLiteDatabase database, String tableName, String columnName) {
        boolean isExist = false;

        Cursor cursor = null;
        try {
            cursor = database.rawQuery("Select * from " + tableName + " limit 1", null);
            int index = cursor.getColumnIndex(columnName);
            // getColumnIndex returns -1 when the result has no column with that name, which maps
            // to false.
            isExist = (index != -1);
        } catch (Exception ex) {
            // Returning from inside the catch still runs the finally block, so the cursor is
            // closed on every path.
            return isExist;
        } finally {
            if (cursor != null) {
                // A failure while closing the cursor is swallowed so it cannot replace the result
                // already computed.
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }

        return isExist;
    }


    //region Get DAO of Each Entity
    public Dao<PDAMessageEntity, UUID> getMessagesDao() throws SQLException {
        // The same lazy pattern is used by every getter below. If getDao throws a SQLException,
        // the field stays null and the exception reaches the caller, so the next call tries again.
        if (messagesRuntimeDao == null) {
            messagesRuntimeDao = getDao(PDAMessageEntity.class);
        }
        return messagesRuntimeDao;
    }

    /**
     * Keyed by Short. Ids outside the short range (-32768 to 32767) cannot be passed as keys to
     * this DAO.
     */
    public Dao<SalesAccountEntity, Short> getSalesAccountDao() throws SQLException {
        if (salesAccountDao == null) {
            salesAccountDao = getDao(SalesAccountEntity.class);
        }
        return salesAccountDao;
    }

    public Dao<TransportTypesEntity, Integer> getTransportTypesDao() throws SQLException {
        if (transportTypesDao == null) {
            transportTypesDao = getDao(TransportTypesEntity.class);
        }
        return transportTypesDao;
    }

    public Dao<MobilityLevelEntity, Integer> getMobilityLevelDao() throws SQLException {
        if (mobilityLevelDao == null) {
            mobilityLevelDao = getDao(MobilityLevelEntity.class);
        }
        return mobilityLevelDao;
    }

    public Dao<VehicleShiftBreakEntity, Integer> getVehicleShiftBreakDao() throws SQLException {
        if (vehicleShiftBreakDao == null) {
            vehicleShiftBreakDao = getDao(VehicleShiftBreakEntity.class);
        }
        return vehicleShiftBreakDao;
    }

    public Dao<VehicleShiftEntity, Integer> getVehicleShiftDao() throws SQLException {
        if (vehicleShiftDao == null) {
            vehicleShiftDao = getDao(VehicleShiftEntity.class);
        }
        return vehicleShiftDao;
    }


    public Dao<DriverEntity, Integer> getDriverDao() throws SQLException {
        if (driverDao == null) {
            driverDao = getDao(DriverEntity.class);
        }
        return driverDao;
    }

    public Dao<HandoverTermsEntity, Integer> getHandoverTermsDao() throws SQLException {
        if (handoverTermsDao == null) {
            handoverTermsDao = getDao(HandoverTermsEntity.class);
        }
        return handoverTermsDao;
    }

    /**
     * UUID-keyed, matching the completed-form and forced-form DAOs below. The version 23 step
     * drops and recreates this table, so rows read before that upgrade are gone.
     */
    public Dao<FormTemplateEntity, UUID> getFormTemplateDao() throws SQLException {
        if (formTemplateDao == null) {
            formTemplateDao = getDao(FormTemplateEntity.class);
        }
        return formTemplateDao;
    }

    public Dao<FormTemplateFieldsEntity, Integer> getFormTemplateFieldsDao() throws SQLException {
        if (formTemplateFieldsDao == null) {
            formTemplateFieldsDao = getDao(FormTemplateFieldsEntity.class);
        }
        return formTemplateFieldsDao;
    }

    public Dao<FormTemplateCompletedEntity, UUID> getFormTemplateCompletedDao() throws SQLException {
        if (formTemplateCompletedDao == null) {
            formTemplateCompletedDao = getDao(FormTemplateCompletedEntity.class);
        }
        return formTemplateCompletedDao;
    }

    public Dao<FormTemplateFieldsCompletedEntity, UUID> getFormTemplateFieldsCompletedDao() throws SQLException {
        if (formTemplateFieldsCompletedDao == null) {
            formTemplateFieldsCompletedDao = getDao(FormTemplateFieldsCompletedEntity.class);
        }
        return formTemplateFieldsCompletedDao;
    }

    public Dao<JobForcedFormTemplateEntity, UUID> getJobForcedFormTemplateDao() throws SQLException {
        if (jobForcedFormTemplateDao == null) {
            jobForcedFormTemplateDao = getDao(JobForcedFormTemplateEntity.class);
        }
        return jobForcedFormTemplateDao;
    }

    public Dao<DelayTypeEntity, Integer> getDelayTypeDao() throws SQLException {
        if (delayTypeDao == null) {
            delayTypeDao = getDao(DelayTypeEntity.class);
        }
        return delayTypeDao;
    }

    public Dao<VehicleInspectionEntity, Integer> getVehicleInspectionDao() throws SQLException {
        if (vehicleInspectionDao == null) {
            vehicleInspectionDao = getDao(VehicleInspectionEntity.class);
        }
        return vehicleInspectionDao;
    }


    /**
     * Inspection items use Integer keys like their parent inspections, while inspection templates
     * and their items use Short keys.
     */
    public Dao<VehicleInspectionItemEntity, Integer> getVehicleInspectionItemDao() throws SQLException {
        if (vehicleInspectionItemDao == null) {
            vehicleInspectionItemDao = getDao(VehicleInspectionItemEntity.class);
        }
        return vehicleInspectionItemDao;
    }


    /**
     * String-keyed, so id lookups here take the inventory item's string key, not a numeric id.
     */
    public Dao<VehicleInventoryItemEntity, String> getVehicleInventoryItemDao() throws SQLException {
        if (vehicleInventoryItemDao == null) {
            vehicleInventoryItemDao = getDao(VehicleInventoryItemEntity.class);
        }
        return vehicleInventoryItemDao;
    }

    public Dao<VehicleInventoryCheckEntity, Integer> getVehicleInventoryCheckDao() throws SQLException {
        if (vehicleInventoryCheckDao == null) {
            vehicleInventoryCheckDao = getDao(VehicleInventoryCheckEntity.class);
        }
        return vehicleInventoryCheckDao;
    }

    public Dao<VehicleInventoryCheckItemEntity, Integer> getVehicleInventoryCheckItemDao() throws SQLException {
        if (vehicleInventoryCheckItemDao == null) {
            vehicleInventoryCheckItemDao = getDao(VehicleInventoryCheckItemEntity.class);
        }
        return vehicleInventoryCheckItemDao;
    }

    public Dao<VehicleEntity, Integer> getVehicleDao() throws SQLException {
        if (vehicleDao == null) {
            vehicleDao = getDao(VehicleEntity.class);
        }
        return vehicleDao;
    }

    /**
     * The getter name is plural while the field is jobDao. Both refer to the single DAO for
     * JobEntity.
     */
    public Dao<JobEntity, Integer> getJobsDao() throws SQLException {
        if (jobDao == null) {
            jobDao = getDao(JobEntity.class);
        }
        return jobDao;
    }

    /**
     * Responder jobs have their own DAO and table, separate from the JobEntity DAO above, even
     * though both are Integer-keyed.
     */
    public Dao<ResponderJobEntity, Integer> getResponderJobsDao() throws SQLException {
        if (responderJobDao == null) {
            responderJobDao = getDao(ResponderJobEntity.class);
        }
        return responderJobDao;
    }

    public Dao<ResponderJobPriorityEntity, Short> getResponderJobPriorityDao() throws SQLException {
        if (responderJobPriorityDao == null) {
            responderJobPriorityDao = getDao(ResponderJobPriorityEntity.class);
        }
        return responderJobPriorityDao;
    }

    /**
     * This getter fills outcomeCodeDao, whose name differs from the entity type it serves.
     */
    public Dao<ResponderJobOutcomeCodeEntity, Short> getResponderJobOutcomeCodeDao() throws SQLException {
        if (outcomeCodeDao == null) {
            outcomeCodeDao = getDao(ResponderJobOutcomeCodeEntity.class);
        }
        return outcomeCodeDao;
    }

    public Dao<ResponderJobTypeEntity, Short> getResponderJobTypeDao() throws SQLException {
        if (responderJobTypeDao == null) {
            responderJobTypeDao = getDao(ResponderJobTypeEntity.class);
        }
        return responderJobTypeDao;
    }


    public Dao<InfectionEntity, Short> getInfectionDao() throws SQLException {
        if (infectionDao == null) {
            infectionDao = getDao(InfectionEntity.class);
        }
        return infectionDao;
    }

    public Dao<MedicalHistoryEntity, Short> getMedicalHistoryDao() throws SQLException {
        if (medicalHistoryDao == null) {
            medicalHistoryDao = getDao(MedicalHistoryEntity.class);
        }
        return medicalHistoryDao;
    }

    public Dao<JobCompletionChecklistItemEntity, Integer> getJobCompletionChecklistItemDao() throws SQLException {
        // The field name here starts with a capital letter, but it is an ordinary instance field
        // like the others.
        if (JobCompletionChecklistItemDao == null) {
            JobCompletionChecklistItemDao = getDao(JobCompletionChecklistItemEntity.class);
        }
        return JobCompletionChecklistItemDao;
    }

    /**
     * Drug rows use Long keys, while drug boxes use Integer keys. A drug id and a box id are not
     * interchangeable.
     */
    public Dao<DrugEntity, Long> getDrugDao() throws SQLException {
        if (drugDao == null) {
            drugDao = getDao(DrugEntity.class);
        }
        return drugDao;
    }

    public Dao<DrugBoxEntity, Integer> getDrugBoxDao() throws SQLException {
        if (drugBoxDao == null) {
            drugBoxDao = getDao(DrugBoxEntity.class);
        }
        return drugBoxDao;
    }

    /**
     * Equipment rows gained the equipmentActive column in the version 24 step. Rows stored before
     * that upgrade return null for it.
     */
    public Dao<EquipmentEntity, Short> getEquipmentDao() throws SQLException {
        if (equipmentDao == null) {
            equipmentDao = getDao(EquipmentEntity.class);
        }
        return equipmentDao;
    }

    public Dao<CompletionCodeEntity, Short> getCompletionCodeDao() throws SQLException {
        if (completionCodeDao == null) {
            completionCodeDao = getDao(CompletionCodeEntity.class);
        }
        return completionCodeDao;
    }

    public Dao<CancellationReasonCodeEntity, Integer> getCancellationReasonCodeDao() throws SQLException {
        if (cancellationReasonCodeDao == null) {
            cancellationReasonCodeDao = getDao(CancellationReasonCodeEntity.class);
        }
        return cancellationReasonCodeDao;
    }

    public Dao<VehicleRunEntity, Integer> getVehicleRunDao() throws SQLException {
        if (vehicleRunDao == null) {
            vehicleRunDao = getDao(VehicleRunEntity.class);
        }
        return vehicleRunDao;
    }

    public Dao<VehicleRunItemEntity, Long> getVehicleRunItemDao() throws SQLException {
        if (vehicleRunItemDao == null) {
            vehicleRunItemDao = getDao(VehicleRunItemEntity.class);
        }
        return vehicleRunItemDao;
    }

    /**
     * Template and template-item DAOs both use Short keys, so their ids must stay within the short
     * range.
     */
    public Dao<VehicleInspectionTemplateEntity, Short> getVehicleInspectionTemplateDao() throws SQLException {
        if (vehicleInspectionTemplateDao == null) {
            vehicleInspectionTemplateDao = getDao(VehicleInspectionTemplateEntity.class);
        }
        return vehicleInspectionTemplateDao;
    }

    public Dao<VehicleInspectionTemplateItemsEntity, Short> getVehicleInspectionTemplateItemsDao() throws SQLException {
        if (vehicleInspectionTemplateItemsDao == null) {
            vehicleInspectionTemplateItemsDao = getDao(VehicleInspectionTemplateItemsEntity.class);
        }
        return vehicleInspectionTemplateItemsDao;
    }


    public Dao<TextMessageEntity, Integer> getTextMessageDao() throws SQLException {
        if (textMessageEntityDao == null) {
            textMessageEntityDao = getDao(TextMessageEntity.class);
        }
        return textMessageEntityDao;
    }


    /**
     * Shares the UUID key type with the outgoing messages DAO. Each queued incoming message is
     * looked up by its UUID.
     */
    public Dao<IncomingMsgQueueEntity, UUID> getIncomingMsgQueueDao() throws SQLException {
        if (incomingMsgQueueDao == null) {
            incomingMsgQueueDao = getDao(IncomingMsgQueueEntity.class);
        }
        return incomingMsgQueueDao;
    }


    /**
     * Preset messages are keyed by String, unlike the Integer-keyed text messages DAO above.
     */
    public Dao<PresetTextMessageEntity, String> getPresetTextMessageDao() throws SQLException {
        if (presetTextMesssageDao == null) {
            presetTextMesssageDao = getDao(PresetTextMessageEntity.class);
        }
        return presetTextMesssageDao;
    }


    /**
     * GPS fixes are keyed by Long.
     */
    public Dao<GpsLocationEntity, Long> getGpsLocationEntityDao() throws SQLException {
        if (gpsLocationDao == null) {
            gpsLocationDao = getDao(GpsLocationEntity.class);
        }
        return gpsLocationDao;
    }

    //endregion


    /**
     * Close the database connections and clear the cached messages DAO.
     */
    @Override
    public void close() {
        // The base close runs first and shuts the connections. Only messagesRuntimeDao is reset
        // here, so the next getMessagesDao call fetches a DAO again. Every other cached DAO field
        // keeps its instance.
        super.close();
        messagesRuntimeDao = null;
    }

}
