/*
 * Reads, clears and writes the stored completion codes through one lazily created shared instance.
 * The inherited dbHelper must be set through setDatabaseHelper before anything else, or each
 * method throws a RuntimeException. Every operation builds a new CompletionCodeDAO and passes it
 * the shared helper. Writes take either an incoming params message, which is turned into an
 * entity, or a ready-made entity.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.CompletionCodeDAO;
import com.zalrorix.ptransport.dbentities.CompletionCodeEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;

import java.util.List;

public class CompletionCodeManager extends DatabaseHelperAccess
{
    /**
     * Synchronized lazy creation, so all callers share the one instance and its helper.
     */
    public static synchronized CompletionCodeManager getInstance()
    {
        if (instance == null)
            instance = new CompletionCodeManager();
        return instance;
    }
    private static CompletionCodeManager instance;
    private CompletionCodeManager() {}

    public void setDatabaseHelper(DatabaseHelper helper)
    {
        super.setDatabaseHelper(helper);
    }

    public List<CompletionCodeEntity> getAllCompletionCodes()
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getAllCompletionCodes");

        CompletionCodeDAO dac = new CompletionCodeDAO();
        return dac.readAll(dbHelper);
    }

    /**
     * Removes every stored completion code through the DAO in a single call.
     */
    public void DeleteAllCompletionCode()
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in DeleteAllCompletionCode");

        CompletionCodeDAO dac = new CompletionCodeDAO();
        dac.deleteAll(dbHelper);
    }

    /**
     * The message is wrapped in a new entity before the DAO writes it.
     */
    public void CreateOrUpdateCompletionCode(ParamsMsg.CompletionCodeMsg jpd)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");

        CompletionCodeDAO dac = new CompletionCodeDAO();
        dac.write(new CompletionCodeEntity(jpd), dbHelper);
    }

    public void CreateOrUpdateCompletionCode(CompletionCodeEntity jpd)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");

        CompletionCodeDAO dac = new CompletionCodeDAO();
        dac.write(jpd, dbHelper);
    }
}
