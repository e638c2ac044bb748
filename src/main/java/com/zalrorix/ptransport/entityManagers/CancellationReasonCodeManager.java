/*
 * Gives access to the stored cancellation reason codes through one lazily created shared instance.
 * setDatabaseHelper must be called first, because every method throws a RuntimeException while the
 * inherited dbHelper is still null. Each call creates a fresh CancellationReasonCodeDAO and hands
 * it the shared helper to read all rows, delete all rows or write one row. Writes accept either an
 * incoming params message, converted to an entity first, or an entity that is already built.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.CancellationReasonCodeDAO;
import com.zalrorix.ptransport.dbentities.CancellationReasonCodeEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;

import java.util.List;

public class CancellationReasonCodeManager extends DatabaseHelperAccess
{
    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public static synchronized CancellationReasonCodeManager getInstance()
    {
        if (instance == null)
            instance = new CancellationReasonCodeManager();
        return instance;
    }
    private static CancellationReasonCodeManager instance;
    private CancellationReasonCodeManager() {}

    public void setDatabaseHelper(DatabaseHelper helper)
    {
        super.setDatabaseHelper(helper);
    }

    public List<CancellationReasonCodeEntity> getAllCancellationReasonCodes()
    {
        // Fails fast instead of passing a null helper into the DAO.
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getAllCancellationReasonCodes");

        CancellationReasonCodeDAO dac = new CancellationReasonCodeDAO();
        return dac.readAll(dbHelper);
    }

    public void DeleteAllCancellationReasonCodes()
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in DeleteAllCancellationReasonCodes");

        CancellationReasonCodeDAO dac = new CancellationReasonCodeDAO();
        dac.deleteAll(dbHelper);
    }

    /**
     * Converts the message into an entity and writes it through the same DAO write call used by
     * the entity overload below.
     */
    public void CreateOrUpdateCancellationReasonCodes(ParamsMsg.CancellationReasonCodeMsg jpd)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");

        CancellationReasonCodeDAO dac = new CancellationReasonCodeDAO();
        dac.write(new CancellationReasonCodeEntity(jpd), dbHelper);
    }

    public void CreateOrUpdateCancellationReasonCodes(CancellationReasonCodeEntity cancellationReasonCodeEntity)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");

        CancellationReasonCodeDAO dac = new CancellationReasonCodeDAO();
        dac.write(cancellationReasonCodeEntity, dbHelper);
    }
}
