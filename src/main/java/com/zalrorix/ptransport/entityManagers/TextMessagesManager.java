/*
 * Manages stored text messages through one shared instance. It counts and lists incoming messages
 * per vehicle, finds a message by send id or row id, writes and deletes messages, and purges
 * messages that were read more than a given number of hours ago. Filtered queries use an ORMLite
 * QueryBuilder on the helper's text message DAO, while plain read, write and delete go through a
 * new TextMessageDAO each time. Every method throws a RuntimeException while the base class's
 * helper is null. The hour-based purge finds old read messages and hands them to the list delete,
 * which removes them one at a time.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.TextMessageDAO;
import com.zalrorix.ptransport.dbentities.TextMessageEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class TextMessagesManager extends DatabaseHelperAccess {
    private static TextMessagesManager instance;

    /**
     * Lazily creates the one instance. The method is synchronized so that concurrent first calls
     * share one object.
     */
    public synchronized static TextMessagesManager getInstance() {
        if (instance == null) {
            instance = new TextMessagesManager();
        }
        return instance;
    }

    private TextMessagesManager() {
        // singleton
    }

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }

    /**
     * Counts incoming messages for the vehicle that have no read time yet. The missing-helper
     * RuntimeException is not a SQLException, so it escapes the try block and reaches the caller.
     * A SQL error, by contrast, makes the count 0.
     */
    public int getUnreadMessagesCountForVehicleId(int vehicleId) {
        try {
            if (dbHelper == null) {
                throw new RuntimeException("Database helper not set in getTextMessageEntity");
            } else {
                Dao<TextMessageEntity, Integer> dao = dbHelper.getTextMessageDao();
                QueryBuilder<TextMessageEntity, Integer> queryBuilder = dao.queryBuilder();

                Where<TextMessageEntity, Integer> where = queryBuilder.where();
                where.isNull("textMsgReadDateTime");
                where.and();
                where.eq("textMsgIsIncoming", true);
                where.and();
                where.eq("textMsgVehicleId", vehicleId);

                PreparedQuery<TextMessageEntity> preparedQuery = queryBuilder.prepare();
                List<TextMessageEntity> messages = dao.query(preparedQuery);

                return messages.size();
            }
        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * A plain DAO readAll. Unlike the per-vehicle list, no direction or vehicle filter is applied
     * here.
     */
    public List<TextMessageEntity> getAllMessages() {
        List<TextMessageEntity> result = null;

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getTextMessageEntity");
        } else {
            TextMessageDAO textMessageDAO = new TextMessageDAO();
            result = textMessageDAO.readAll(dbHelper);
        }

        return result;
    }

    /**
     * Returns the vehicle's incoming messages, read or not, with the newest textMsgReceivedTime
     * first. A SQL error is logged and null is returned.
     */
    public List<TextMessageEntity> getAllMessagesForVehicle(Integer vehicleId) {
        List<TextMessageEntity> result = null;

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getTextMessageEntity");
        } else {
            try {
                Dao<TextMessageEntity, Integer> dao = dbHelper.getTextMessageDao();
                QueryBuilder<TextMessageEntity, Integer> queryBuilder = dao.queryBuilder();

                Where<TextMessageEntity, Integer> where = queryBuilder.where();
                where.eq("textMsgIsIncoming", true);
                where.and();
                where.eq("textMsgVehicleId", vehicleId);

                queryBuilder.orderBy("textMsgReceivedTime", false);
                PreparedQuery<TextMessageEntity> preparedQuery = queryBuilder.prepare();
                result = dao.query(preparedQuery);

            } catch (SQLException sqle) {
                PdaApp.logToLogFile("Exception - getAllMessagesForVehicle(): " + sqle.getMessage());
            }
        }

        return result;
    }

    public void DeleteReadMessagesByHours(int hours) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteReadMessagesByHours");
        } else {
            // The cutoff is now minus the given hours. At 10:00 with hours set to 24, the cutoff
            // is 10:00 on the previous day. A message read at 09:59 that day is deleted, while one
            // read at 10:01 is kept. Zero hours makes the cutoff the present moment.
            Calendar hoursCalendar = Calendar.getInstance();
            hoursCalendar.add(Calendar.HOUR_OF_DAY, hours * -1);

            try {
                Dao<TextMessageEntity, Integer> dao = dbHelper.getTextMessageDao();
                QueryBuilder<TextMessageEntity, Integer> queryBuilder = dao.queryBuilder();

                // The isNotNull term keeps unread messages out. Only messages already read, with a
                // read time at or before the cutoff, are selected.
                Where<TextMessageEntity, Integer> where = queryBuilder.where();
                where.isNotNull("textMsgReadDateTime");
                where.and();
                where.le("textMsgReadDateTime", hoursCalendar.getTime());

                PreparedQuery<TextMessageEntity> preparedQuery = queryBuilder.prepare();
                List<TextMessageEntity> textMessageEntityList = dao.query(preparedQuery);

                if (textMessageEntityList != null) {
                    DeleteReadMessage(textMessageEntityList);
                }

            } catch (SQLException sqle) {
                // A query failure is only logged, so nothing is deleted and the caller is not
                // told.
                PdaApp.logToLogFile("Exception: DeleteReadMessagesByHours(): " + sqle.getMessage());
            }
        }
    }

    /**
     * Deletes each message through the single-message overload. A null list does nothing, and null
     * entries in it are skipped by that overload.
     */
    public void DeleteReadMessage(List<TextMessageEntity> textMessageEntityList) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteReadMessage");
        } else {
            if (textMessageEntityList != null) {
                for (TextMessageEntity textMessage : textMessageEntityList) {
                    DeleteReadMessage(textMessage);
                }
            }
        }
    }

    public void DeleteReadMessage(TextMessageEntity textMessage) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteReadMessage");
        } else {
            if (textMessage != null) {
                TextMessageDAO textMessageDAO = new TextMessageDAO();
                textMessageDAO.delete(textMessage, dbHelper);
            }
        }
    }

    /**
     * Returns the first incoming message with the given send id. No match, or a SQL error, gives
     * null. As with the unread count, a missing helper still throws.
     */
    public TextMessageEntity getMessageByMsgSendId(int textMsgSendId) {
        try {
            if (dbHelper == null) {
                throw new RuntimeException("Database helper not set in getTextMessageEntity");
            } else {
                Dao<TextMessageEntity, Integer> dao = dbHelper.getTextMessageDao();
                QueryBuilder<TextMessageEntity, Integer> queryBuilder = dao.queryBuilder();

                Where<TextMessageEntity, Integer> where = queryBuilder.where();
                where.eq("textMsgIsIncoming", true);
                where.and();
                where.eq("textMsgSendId", textMsgSendId);

                PreparedQuery<TextMessageEntity> preparedQuery = queryBuilder.prepare();
                List<TextMessageEntity> messages = dao.query(preparedQuery);

                if (messages.size() > 0) {
                    return messages.get(0);
                }
            }
        } catch (SQLException e) {
            return null;
        }

        return null;
    }

    public TextMessageEntity getTextMessageById(int msgId) {
        TextMessageEntity result = null;

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getTextMessageEntity");
        } else {
            TextMessageDAO textMessageDAO = new TextMessageDAO();
            // The DAO read is given a new entity built only from the id.
            TextMessageEntity messageEntity = new TextMessageEntity(msgId);
            result = textMessageDAO.read(messageEntity, dbHelper);
        }

        return result;
    }

    /**
     * Deletes whatever message is passed in, read or not. The entity goes straight to the DAO.
     */
    public void DeleteTextMessage(TextMessageEntity textMessageEntity) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getTextMessageEntity");
        } else {
            TextMessageDAO textMessageDAO = new TextMessageDAO();
            textMessageDAO.delete(textMessageEntity, dbHelper);
        }
    }

    public void CreateUpdateTextMessage(TextMessageEntity textMessageEntity) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getTextMessageEntity");
        } else {
            TextMessageDAO textMessageDAO = new TextMessageDAO();
            textMessageDAO.write(textMessageEntity, dbHelper);
        }
    }
}
