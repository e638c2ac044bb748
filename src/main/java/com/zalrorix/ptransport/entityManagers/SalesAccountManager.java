/*
 * Keeps the stored sales accounts behind one shared instance. It can list them all, find one by
 * short id, and find an id by matching account short names against a piece of text. It can also
 * clear them all and write one from either an incoming ParamsMsg.SalesAccountsMsg or an entity.
 * Each database call makes a new SalesAccountDAO and uses the base class's helper, throwing a
 * RuntimeException while that helper is null. The short-name search reuses getAllSalesAccounts, so
 * it inherits that check.
 */
package com.zalrorix.ptransport.entityManagers;

import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.SalesAccountDAO;
import com.zalrorix.ptransport.dbentities.SalesAccountEntity;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;

import java.util.List;

public class SalesAccountManager extends DatabaseHelperAccess {
    private static SalesAccountManager instance;

    /**
     * Lazily creates the one instance. The method is synchronized so that a racing first call
     * cannot create two.
     */
    public synchronized static SalesAccountManager getInstance() {
        if (instance == null) {
            instance = new SalesAccountManager();
        }
        return instance;
    }

    private SalesAccountManager() {
        // singleton
    }

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }

    public List<SalesAccountEntity> getAllSalesAccounts() {
        List<SalesAccountEntity> storedSalesAccounts = null;

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllSalesAccounts");
        } else {
            SalesAccountDAO salesAccountDAO = new SalesAccountDAO();
            storedSalesAccounts = salesAccountDAO.readAll(dbHelper);
        }

        return storedSalesAccounts;
    }

    public SalesAccountEntity getSalesAccountById(short id) {
        SalesAccountEntity result = null;

        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getSalesAccountById");
        } else {
            SalesAccountDAO salesAccountDAO = new SalesAccountDAO();

            // The DAO read is given a throwaway entity that carries only the account id.
            SalesAccountEntity salesAccountEntity = new SalesAccountEntity();
            salesAccountEntity.setAccId(id);
            result = salesAccountDAO.read(salesAccountEntity, dbHelper);
        }

        return result;
    }

    /**
     * Returns the id, not the entity. Matching is substring containment within the given text:
     * with the text "ABC Ltd" and an account whose short name is "ABC", that account's id is
     * returned. The list order from readAll decides which of several matching accounts wins, and
     * no match gives null.
     */
    public Short getSalesAccountByShortName(String shortName) {
        Short result = null;
        List<SalesAccountEntity> accountEntityList = getAllSalesAccounts();

        // first account whose short name occurs in the given text
        for (SalesAccountEntity salesAccountEntity : accountEntityList) {
            if (shortName.contains(salesAccountEntity.getAccShortName())) {
                result = salesAccountEntity.getAccId();
                break;
            }
        }

        return result;
    }

    public void DeleteAllSalesAccounts() {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteAllSalesAccounts");
        } else {
            SalesAccountDAO salesAccountDAO = new SalesAccountDAO();
            salesAccountDAO.deleteAll(dbHelper);
        }
    }

    /**
     * Converts the message into an entity and defers to the entity overload, which does the actual
     * write.
     */
    public void CreateOrUpdateSalesAccount(ParamsMsg.SalesAccountsMsg salesAccountsMsg) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in PdaApp.java - CreateOrUpdateSalesAccount()");
        } else {
            SalesAccountEntity salesAccountsEntity = new SalesAccountEntity(salesAccountsMsg);
            CreateOrUpdateSalesAccount(salesAccountsEntity);
        }
    }

    public void CreateOrUpdateSalesAccount(SalesAccountEntity salesAccountEntity) {
        if (dbHelper == null) {
            throw new RuntimeException("CreateOrUpdateSalesAccount() - Database helper not set in PdaApp.java - initialise()");
        } else {
            SalesAccountDAO salesAccountDAO = new SalesAccountDAO();
            salesAccountDAO.write(salesAccountEntity, dbHelper);
        }
    }
}
