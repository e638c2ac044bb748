/*
 * Manages the stored delay types through one lazily created shared instance that needs
 * setDatabaseHelper called before use. Reads, deletes and writes each go through a new
 * DelayTypeDAO and the shared helper. A lookup also maps free text back to a delay type id by
 * searching for each type's code and description inside that text.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.DelayTypeDAO;
import com.zalrorix.ptransport.dbentities.DelayTypeEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;

import java.util.List;

public class DelayTypeManager extends DatabaseHelperAccess
{
    // singleton stuff
    public static synchronized DelayTypeManager getInstance()
    {
        // Created on first use; the helper has to be set separately afterwards.
        if (instance == null)
            instance = new DelayTypeManager();
        return instance;
    }
    private static DelayTypeManager instance;
    private DelayTypeManager() {}

    public void setDatabaseHelper(DatabaseHelper helper)
    {
        super.setDatabaseHelper(helper);
    }

    public List<DelayTypeEntity> getAllDelayType()
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getAllDelayType");

        DelayTypeDAO dac = new DelayTypeDAO();
        return dac.readAll(dbHelper);
    }

    /**
     * Returns the id of the first delay type, in the order readAll gives, whose code and
     * description both occur as substrings of delayCode; for example "D1 - Traffic" matches a type
     * with code "D1" and description "Traffic". Returns null when no type matches, and throws if
     * the helper is unset because getAllDelayType does. delayCode must not be null.
     */
    public Integer getDelayTypeIdByCode(String delayCode)
    {
        List<DelayTypeEntity> dtes = getAllDelayType();
        for (DelayTypeEntity dte : dtes)
        {
            if (delayCode.contains(dte.getCode()) && delayCode.contains(dte.getTypeDesc()))
                return dte.getId();
        }
        return null;
    }
    public void DeleteAllDelayType()
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in DeleteAllDelayType");

        DelayTypeDAO dac = new DelayTypeDAO();
        dac.deleteAll(dbHelper);
    }

    /**
     * Builds an entity from the message and writes it through the DAO.
     */
    public void CreateOrUpdateDelayType(ParamsMsg.DelayTypeMsg jpd)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in PdaApp.java - CreateOrUpdateDelayType()");

        DelayTypeDAO dac = new DelayTypeDAO();
        dac.write(new DelayTypeEntity(jpd), dbHelper);
    }

    public void CreateOrUpdateDelayType(DelayTypeEntity jpd)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in PdaApp.java - initialise()");

        DelayTypeDAO dac = new DelayTypeDAO();
        dac.write(jpd, dbHelper);
    }
}
