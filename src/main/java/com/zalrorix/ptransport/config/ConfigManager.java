/*
 * Keeps the app's settings in two SharedPreferences files behind a lazily created singleton: a
 * config file for feature flags, ids, counters and server address, and a security file for the
 * installation key, device IMEI, employee GUID list and two text values. Most values are stored as
 * strings, with booleans written as "1"/"0". Remembered ids and counters use putInt with -1
 * meaning not set. readInstallationConfig checks whether the server IP and port are already
 * stored. If they are missing, a background task calls the configuration SOAP service, clears the
 * config file, stores the returned IP and port, and reports back to the listener on the main
 * thread. Both preference handles are cached on first use, so whichever Context reaches a getter
 * first decides the handle.
 */
package com.zalrorix.ptransport.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.dbentities.VehicleEntity;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.enums.FuelEntryOption;
import com.zalrorix.ptransport.enums.Modules;
import com.zalrorix.ptransport.services.MessageManagerService;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.zalrorix.ptransport.utils.ParseUtils;

import java.util.Date;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConfigManager  extends DatabaseHelperAccess {

    private static ConfigManager instance;
    /**
     * Written by readInstallationConfiguration: networkUnavailable when the online check fails,
     * and invalidPin when the service returns no response object. Within this class only the
     * constructor clears them, so once set they stay true across later attempts.
     */
    public boolean invalidPin;
    public boolean networkUnavailable;

    // Names of web services methods, namespaces and nested objects / values
    private static final String CONFIG_INSTALL_METHOD_NAME = "GetConfigForInstallation";
    private static final String CONFIG_INSTALL_NAMESPACE = "http://pda.transport-config.example/V3";
    private static final String CONFIG_INSTALL_URL = "https://pda.transport-config.example/V3/PdaConfigWebService.asmx";
    /**
     * The SOAP action header value is the namespace and the method name joined with a slash.
     */
    private static final String CONFIG_INSTALL_SOAP_ACTION = CONFIG_INSTALL_NAMESPACE + "/" + CONFIG_INSTALL_METHOD_NAME;

    /**
     * File names passed to getSharedPreferences, one file each for config and security values.
     */
    private static final String INSTALLATION_CONFIG_NAME = "installationConfig";
    private static final String INSTALLATION_SECURITY_NAME = "installationSecurity";
    private static final String INSTALLATION_MODULE_ID_TAG = "moduleId";
    private static final String INSTALLATION_CODE_TAG = "installationCode";

    private SharedPreferences installationConfigPreferences;
    private SharedPreferences installationSecurityPreferences;

    private final String PREF_SERVER_IP = "ServerIp";
    private final String PREF_SERVER_PORT = "ServerPort";
    private final String PREF_INSTALLATION_KEY = "installationKey_PT";
    private final String PREF_DEVICE_IMEI = "Imei_PT";
    public static final String PREF_ENABLE_DRUG_BOX_MANAGEMENT="EnablePdaDrugBoxManagement";
    public static final String PREF_ENABLE_PDA_JOB_TIMES_ALTERATION="EnablePdaJobTimesAlteration";
    public static final String PREF_ENABLE_RECORD_CHECK_DRUG_BOX="EnableRecordCheckOnDrugBox";
    private final String PREF_VEHICLE_INVENTORY_DUE_DATE = "VehInventoryCheckDueDt";
    public static final String PREF_INVENTORY_CHECK_DUE_DAYS = "ForceInventoryCheckDueDays_PT";
    public static final String PREF_KEEP_READ_MESSAGES_FOR_FOLLOWING_HOURS = "KeepReadMessagesForFollowingHours_PT";
    public static final String PREF_KEEP_COMPLETED_FORMS_FOR_FOLLOWING_DAYS = "KeepCompletedFormsForFollowingDays_PT";
    public static final String PREF_ENABLE_FUEL_ENTRIES = "EnableFuelEntries_PT";
    public static final String PREF_ENABLE_GPS ="EnableGPS_PT";
    private final String PREF_LOGGED_IN_VEHICLEID = "VehicleId_PT";
    private final String PREF_LOGGED_IN_DRIVERID = "DriverId_PT";
    private final String LAST_LOGGED_IN_VEHICLE_ID = "lastLoggedInVehicleId";
    private final String LAST_LOGGED_IN_CREW_ID = "lastLoggedInCrewId";
    private final String LAST_JOB_MILEAGE_ENTERED = "lastJobMileageEntered";
    private final String PREF_LOGGED_IN_EMPLOYEEGUID = "EmployeeGUID_PT";
    private final String LAST_JOB_ENTRY_SALES_ACC_ID = "lastSalesAccountId";
    private final String LAST_JOB_ENTRY_TRANSPORT_TYPE_ID = "lastTransportTypeId";
    public static String PREF_NOTIFY_ON_REQUEST_RUN_RECEIVED = "Pda_EnableRunNotification_PT";
    public static String PREF_HIDE_COMPLETED_PICKUP_DROPOFF = "HideCompletedPickupDropoff_PT";
    private final String PREF_SOUND_VOLUME = "SoundVolume";

    public static final String PREF_PDA_SETTING_PIN = "SettingsAccessPin_PT";

    private final String PREF_DEMENTIA_LEVEL = "DementiaLevel";
    private final String PREF_MEANTAL_HEALTH = "MeantalHealth";
    private final String PREF_ABNORMAL_APP_EXIT = "abnormalAppExit";


    /**
     * Synchronized so two threads calling at the same moment cannot each create an instance. The
     * new instance holds no preference handles until a getter first runs with a Context.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private ConfigManager() {
        invalidPin = false;
        networkUnavailable = false;
    }

    @Override
    public void setDatabaseHelper(DatabaseHelper helper) {
        super.setDatabaseHelper(helper);
    }

    /**
     * Builds a "key=value, key=value" string from every entry in the config file. Any value type
     * is shown through its string form, and the order is whatever the map from getAll yields,
     * which is not sorted. An empty file gives an empty string.
     */
    public String GetAllConfigValues(Context context) {
        SharedPreferences prefs = getInstallationConfigPreferences(context);
        Map<String, ?> allEntries = prefs.getAll();
        String result = "";
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (result.length() > 0) {
                result += ", ";
            }
            result += entry.getKey() + "=" + entry.getValue();
        }
        return result;
    }


    /**
     * A missing key reads as null, so the answer is false until setAppExitAbnormally(true) has
     * run.
     */
    public boolean hasAppExitAbnormally() {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        String val = sharedPreferences.getString(PREF_ABNORMAL_APP_EXIT, null);
        return "1".equals(val);
    }

    public void setAppExitAbnormally(boolean _val) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_ABNORMAL_APP_EXIT, _val ? "1" : "0");
        // commit writes synchronously, so the flag is on disk before this returns; most other
        // setters here use apply, which writes in the background.
        editor.commit();
    }

    /**
     * Read from the security file rather than the config file; returns null when never set.
     */
    public String getDementiaLevels() {
        SharedPreferences sharedPreferences = getInstallationSecurityPreferences(PdaApp.context);
        String val = sharedPreferences.getString(PREF_DEMENTIA_LEVEL, null);
        return val;

    }

    public void setDementiaLevels(String dementiaLevel) {
        SharedPreferences sharedPreferences = getInstallationSecurityPreferences(PdaApp.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_DEMENTIA_LEVEL, dementiaLevel);
        editor.apply();

    }

    public String getMentalHealth() {
        SharedPreferences sharedPreferences = getInstallationSecurityPreferences(PdaApp.context);
        String val = sharedPreferences.getString(PREF_MEANTAL_HEALTH, null);
        return val;
    }

    public void setMentalHealth(String mentalHealth) {
        SharedPreferences sharedPreferences = getInstallationSecurityPreferences(PdaApp.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_MEANTAL_HEALTH, mentalHealth);
        editor.apply();
    }

    /**
     * Forced only when the due-days value is a positive number. The unset default of -1 gives
     * false, and so does the empty string stored for null, which reads back as null.
     */
    public boolean isVehicleInventoryCheckForced(){
        return getInventoryCheckDueDays() != null && getInventoryCheckDueDays() > 0;
    }

    /**
     * Stored as text. A missing key yields -1, an empty string (what the setter writes for null)
     * yields null, and anything else is parsed, so "5" gives 5.
     */
    public Integer getInventoryCheckDueDays() {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        String value = sharedPreferences.getString(PREF_INVENTORY_CHECK_DUE_DAYS, "-1");
        if(!value.isEmpty())
            return Integer.valueOf(value);
        else
            return null;
    }

    public void setInventoryCheckDueDays(Context context, Integer value) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Null is stored as an empty string rather than removing the key, so the getter can tell
        // explicitly cleared (null) from never set (-1).
        editor.putString(PREF_INVENTORY_CHECK_DUE_DAYS, value!= null ? String.valueOf(value) : "");
        editor.commit();
    }

    public String getInstallationKey(Context context) {
        SharedPreferences sharedPreferences = getInstallationSecurityPreferences(context);
        String val = sharedPreferences.getString(PREF_INSTALLATION_KEY, null);
        return val;
    }

    public void setInstallationKey(Context context, String value) {
        SharedPreferences sharedPreferences = getInstallationSecurityPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_INSTALLATION_KEY, value);
        editor.apply();
    }

    /**
     * Walks the stored list and returns the GUID of the first entry whose numeric id matches. With
     * "3,abc;7,def" and id 7 the result is "def". A missing or empty list, or no match, gives
     * null. Every entry's first field must be numeric, because it goes straight to
     * Integer.valueOf.
     */
    public String getEmpGUID(int id) {
        String guid = null;

        SharedPreferences sharedPreferences = getInstallationSecurityPreferences(PdaApp.context);
        String val = sharedPreferences.getString(PREF_LOGGED_IN_EMPLOYEEGUID, null);
        if(!BasicUtils.isNullOrEmpty(val)) {
            // Stored as "id,guid;id,guid;..."
            String[] employeeGUIDs = val.split(";");
            for (int i = 0; i < employeeGUIDs.length; i++) {
                String[] temp = employeeGUIDs[i].split(",");
                int pid = Integer.valueOf(temp[0]);
                if(pid == id)
                    return temp[1];
            }
        }

        return guid;
    }
    /**
     * Replaces the whole list in one write. The caller supplies the already joined text that
     * getEmpGUID splits on ";" and ",".
     */
    public void setEmpGUIDs(String employeeGUIDs){
        SharedPreferences sharedPreferences = getInstallationSecurityPreferences(PdaApp.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_LOGGED_IN_EMPLOYEEGUID, employeeGUIDs);
        editor.apply();
    }


    public String getDeviceImei(Context context) {
        SharedPreferences sharedPreferences = getInstallationSecurityPreferences(context);
        String val = sharedPreferences.getString(PREF_DEVICE_IMEI, null);
        return val;
    }

    public void setDeviceImei(Context context, String value) {
        SharedPreferences sharedPreferences = getInstallationSecurityPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_DEVICE_IMEI, value);
        editor.apply();
        // TextUtils.isEmpty also covers null, so a cleared value is logged as empty text.
        PdaApp.logToLogFile("DeviceId set in config: " + (TextUtils.isEmpty(value) ? "" : value));
    }

    /**
     * Returns the raw fuel entry option code. An unset key falls back to "1", and an empty stored
     * string also gives 1.
     */
    public int getFuelEntryEnabled() {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        String val = sharedPreferences.getString(PREF_ENABLE_FUEL_ENTRIES, "1");
        if(val.length() > 0)
            return Integer.parseInt(val);
        return 1;
    }

    /**
     * Maps the stored code through FuelEntryOption.parse, and any option other than Disabled
     * counts as enabled. The text goes straight to Integer.parseInt, without the empty check that
     * getFuelEntryEnabled applies.
     */
    public boolean isFuelEntryEnabled(Context context) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        FuelEntryOption option = FuelEntryOption.parse( Integer.parseInt(sharedPreferences.getString(PREF_ENABLE_FUEL_ENTRIES, "1")));
        return option != FuelEntryOption.Disabled;
    }

    /**
     * Only the Enabled_Force_Image option makes a fuel entry image mandatory.
     */
    public boolean isFuelEntryImageRequired(Context context) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        FuelEntryOption option = FuelEntryOption.parse( Integer.parseInt(sharedPreferences.getString(PREF_ENABLE_FUEL_ENTRIES, "1")));
        return option == FuelEntryOption.Enabled_Force_Image;
    }

    /**
     * Stores the option code text as given; the three readers above expect integer text.
     */
    public void setFuelEntryEnabled(Context context, String value) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_ENABLE_FUEL_ENTRIES, value);
        editor.apply();
    }

    /**
     * A missing key defaults to false, because only the exact string "1" counts.
     */
    public boolean isDrugBoxManagementEnabled(Context context) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        String val = sharedPreferences.getString(PREF_ENABLE_DRUG_BOX_MANAGEMENT, null);
        return "1".equals(val);
    }

    public void setDrugBoxManagementEnabled(Context context, boolean val) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_ENABLE_DRUG_BOX_MANAGEMENT, val == true ? "1" : "0");
        editor.apply();
    }

    public boolean isAlteringJobTimesEnabled(Context context) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        String val = sharedPreferences.getString(PREF_ENABLE_PDA_JOB_TIMES_ALTERATION, null);
        return "1".equals(val);
    }

    public void setAlteringJobTimesEnabled(Context context, boolean val) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_ENABLE_PDA_JOB_TIMES_ALTERATION, val == true ? "1" : "0");
        editor.apply();
    }

    /**
     * Defaults to "0", so GPS stays off until it is explicitly enabled.
     */
    public boolean isGpsEnabled(Context context){
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        String val = sharedPreferences.getString(PREF_ENABLE_GPS, "0");
        return "1".equals(val);
    }

    public void setGpsEnabled(Context context, boolean val){
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_ENABLE_GPS, val == true ? "1" : "0");
        editor.apply();
    }

    /**
     * Uses PdaApp.context rather than a parameter. Because the handle is cached, this only matters
     * if this is the first preference access.
     */
    public boolean isRecordCheckOnDrugBoxEnabled () {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        String val = sharedPreferences.getString(PREF_ENABLE_RECORD_CHECK_DRUG_BOX, null);
        return "1".equals(val);
    }

    public void setRecordCheckOnDrugBoxEnabled (Context context, boolean val) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_ENABLE_RECORD_CHECK_DRUG_BOX, val == true ? "1" : "0");
        editor.apply();
    }

    /**
     * Returns null when nothing is stored or the text does not fit a short. For example "40000"
     * makes Short.valueOf throw NumberFormatException, which is caught and turned into null.
     */
    public Short getLoggedInDriverId(Context context) {

        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        String val = sharedPreferences.getString(PREF_LOGGED_IN_DRIVERID, null);
        try {
            if(val != null)
                return Short.valueOf(val);
        }
        catch (NumberFormatException nfe){
            return null;
        }
        return null;
    }

    public void setLoggedInDriverId(Context context, Short value) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Storing a null string is treated by SharedPreferences as removing the key, so the getter
        // then returns null.
        editor.putString(PREF_LOGGED_IN_DRIVERID, value != null ? String.valueOf(value) : null);
        // commit, so the logged-in driver is on disk before the caller continues.
        editor.commit();
    }

    public Integer getLoggedInVehicleId(Context context) {

        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        String val = sharedPreferences.getString(PREF_LOGGED_IN_VEHICLEID, null);
        try {
            if(val != null)
                return Integer.parseInt(val);
        }
        catch (NumberFormatException nfe){
            return null;
        }
        return null;
    }

    public void setLoggedInVehicleId(Context context, Integer value) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // As with the driver id, null removes the key and commit writes synchronously.
        editor.putString(PREF_LOGGED_IN_VEHICLEID, value != null ? String.valueOf(value) : null);
        editor.commit();
    }

    /**
     * Missing or empty text gives null. Only NumberFormatException from ParseUtils.parseDateTime
     * is caught; it is logged and also gives null.
     */
    public Date getVehInventoryCheckDueDt(Context context){
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        String val = sharedPreferences.getString(PREF_VEHICLE_INVENTORY_DUE_DATE, null);
        try {
            if (!TextUtils.isEmpty(val))
                return ParseUtils.parseDateTime(val);
        }
        catch (NumberFormatException nfe){
            PdaApp.logToLogFile("ConfigManager - getVehInventoryCheckDueDt(): " + nfe.getMessage());
            return null;
        }

        return null;
    }

    /**
     * Only ever moves the due date later. The new value is stored when nothing is stored yet, or
     * when it is strictly after the current date. For example, with 10:00 stored, 11:00 replaces
     * it but 09:00 or 10:00 leave it alone. A value that parses to null clears the date instead.
     */
    public void setVehInventoryCheckDueDt(Context context, String value, boolean updatedByServer) {
        // The current date is read before the editor opens, because the comparison below needs the
        // value that was stored before this call.
        Date dt = getVehInventoryCheckDueDt(context);
        Date pendingDt = ParseUtils.parseDateTime(value);

        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if(pendingDt == null) {
            editor.putString(PREF_VEHICLE_INVENTORY_DUE_DATE, null);
            editor.commit();

            // An empty date from the server while checks are forced also turns forcing off. It
            // does this by clearing the due-days setting, which makes
            // isVehicleInventoryCheckForced return false.
            if(updatedByServer && isVehicleInventoryCheckForced()){
                setInventoryCheckDueDays(context, null);
                PdaApp.logToLogFile("Auto Disabled vehicle inventory check as received a empty due datetime from PTS");
            }
            return;
        }

        // Only move the due date forward
        if(dt == null){
            editor.putString(PREF_VEHICLE_INVENTORY_DUE_DATE, value);
            PdaApp.logToLogFile("Next inventory check due dt set to: " + ParseUtils.formatDateTime(pendingDt, "dd/MM/yy HH:mm"));
        }
        else {
            if (dt.getTime() < pendingDt.getTime()) {
                editor.putString(PREF_VEHICLE_INVENTORY_DUE_DATE, String.valueOf(value));
                PdaApp.logToLogFile("Next inventory check due dt set to: " + ParseUtils.formatDateTime(pendingDt, "dd/MM/yy HH:mm"));
            }
        }
        // Runs even when neither branch put a value; the commit then writes no change.
        editor.commit();
    }

    public void setHideCompletedPickupDropoff(Context context, boolean hide) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_HIDE_COMPLETED_PICKUP_DROPOFF, hide == true ? "1" : "0");
        editor.apply();
    }

    /**
     * Defaults to "0", so completed pickups and dropoffs are shown until the setting is enabled.
     */
    public boolean getHideCompletedPickupDropoff(Context context) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        String val = sharedPreferences.getString(PREF_HIDE_COMPLETED_PICKUP_DROPOFF, "0");
        return "1".equals(val);
    }

    public void setPdaSettingPin(Context context, String pin) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_PDA_SETTING_PIN, pin);
        editor.apply();
    }

    /**
     * Returns the stored settings PIN, or the built-in default when none has been set.
     */
    public String getPdaSettingPin(Context context) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        return sharedPreferences.getString(PREF_PDA_SETTING_PIN, "2469");
    }

    /**
     * Stored with putInt, so a null vehicleId fails with a NullPointerException when it is
     * unboxed. This key is separate from PREF_LOGGED_IN_VEHICLEID, which holds the current login
     * as a string.
     */
    public void StoreLogonDetailsForNextTime(Context context, Integer vehicleId) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LAST_LOGGED_IN_VEHICLE_ID, vehicleId);
        editor.apply();
    }

    /**
     * -1 is the not-set marker, so a stored id of -1 also reads back as null.
     */
    public Integer getLastLoggedOnVehicleId(Context context) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        int vehicleId= sharedPreferences.getInt(LAST_LOGGED_IN_VEHICLE_ID,-1);

        if (vehicleId != -1) {
            return vehicleId;
        }
        return null;
    }

    public void setLastJobEntrySalesAccId(int salesAccId) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LAST_JOB_ENTRY_SALES_ACC_ID, salesAccId);
        editor.apply();
    }

    public Integer getLastJobEntrySalesAccId() {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        int salesAccId= sharedPreferences.getInt(LAST_JOB_ENTRY_SALES_ACC_ID,-1);

        if (salesAccId != -1) {
            return salesAccId;
        }
        return null;
    }

    /**
     * putInt unboxes the argument, so passing null throws rather than clearing the value.
     */
    public void setLastJobEntryTransportTypeId(Integer transportType) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LAST_JOB_ENTRY_TRANSPORT_TYPE_ID, transportType);
        editor.apply();
    }

    public Integer getLastJobEntryTransportTypeId() {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        int transportType= sharedPreferences.getInt(LAST_JOB_ENTRY_TRANSPORT_TYPE_ID,-1);

        if (transportType != -1) {
            return transportType;
        }
        return null;
    }

    /**
     * Same pattern as the other remembered ids: a null argument throws on unboxing, and -1 reads
     * back as null.
     */
    public void setLastLoggedOnCrewId(Integer crewId) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LAST_LOGGED_IN_CREW_ID, crewId);
        editor.apply();
    }

    public Integer getLastLoggedOnCrewId() {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        int crewId= sharedPreferences.getInt(LAST_LOGGED_IN_CREW_ID,-1);

        if (crewId != -1) {
            return crewId;
        }
        return null;
    }

    /**
     * A mileage of -1 would read back as null, because -1 doubles as the not-set marker.
     */
    public void setLastJobMileageEntered(Integer mileage) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LAST_JOB_MILEAGE_ENTERED, mileage);
        editor.apply();
    }

    public Integer getLastJobMileageEntered() {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        int mileage= sharedPreferences.getInt(LAST_JOB_MILEAGE_ENTERED,-1);

        if (mileage != -1) {
            return mileage;
        }
        return null;
    }

    /**
     * Null until readInstallationConfiguration has stored the address from the service.
     */
    public String getServerIp(Context context) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        return sharedPreferences.getString(PREF_SERVER_IP, null);
    }

    /**
     * The port is stored as text by readInstallationConfiguration. Missing or non-numeric text
     * gives null.
     */
    public Integer getServerPort(Context context) {

        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        String val = sharedPreferences.getString(PREF_SERVER_PORT, null);
        try {
            if(val != null)
                return Integer.parseInt(val);
        }
        catch (NumberFormatException nfe){
            return null;
        }
        return null;
    }

    /**
     * Defaults to 7 days when unset. Stored text must be numeric, since it goes straight to
     * Integer.valueOf.
     */
    public Integer getKeepCompletedFormsDays() {

        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        String items = sharedPreferences.getString(PREF_KEEP_COMPLETED_FORMS_FOR_FOLLOWING_DAYS, "7");
        return Integer.valueOf(items);
    }

    /**
     * An empty input is ignored and the previous value kept, so the getter never receives an empty
     * string to parse.
     */
    public void setKeepCompletedFormsDays(Context context, String items) {
        if(!items.isEmpty()) {
            SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREF_KEEP_COMPLETED_FORMS_FOR_FOLLOWING_DAYS, items);
            editor.commit();
        }
    }

    /**
     * Defaults to 0 hours when unset.
     */
    public Integer getKeepReadMessagesHours() {

        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        String val = sharedPreferences.getString(PREF_KEEP_READ_MESSAGES_FOR_FOLLOWING_HOURS, "0");
        return Integer.valueOf(val);
    }

    /**
     * As with the forms setting, empty input leaves the stored value in place.
     */
    public void setKeepReadMessageHours(Context context, String hours) {
        if(!hours.isEmpty()
            ) {
            SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREF_KEEP_READ_MESSAGES_FOR_FOLLOWING_HOURS, hours);
            editor.commit();
        }
    }

    /**
     * Read with getInt, so it pairs only with setSoundVolume's putInt; a string under this key
     * would make getInt throw ClassCastException.
     */
    public int getSoundVolume(Context context) {

        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        return sharedPreferences.getInt(PREF_SOUND_VOLUME, 0);
    }

    public void setSoundVolume(Context context, int soundVolume) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREF_SOUND_VOLUME, soundVolume);
        editor.commit();
    }

    /**
     * Contacts the service only when the config file lacks the server IP or port. Otherwise the
     * listener hears success at once, on the calling thread. The task runs on the thread pool
     * executor, so it is not queued behind other AsyncTasks on the default serial executor. The
     * key is read with the passed context but the config file with PdaApp.context, and both
     * handles stay cached after first use.
     */
    public void readInstallationConfig(Context context, ReadConfigurationListener readConfigurationListener) {
        String installationKey = getInstallationKey(context);
        SharedPreferences installationConfig = getInstallationConfigPreferences(PdaApp.context);
        if ((installationConfig == null) || (!installationConfig.contains(PREF_SERVER_IP)) || (!installationConfig.contains(PREF_SERVER_PORT)) )
            new ReadInstallationConfigTask(context, installationKey, readConfigurationListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else {
            if(readConfigurationListener != null)
                readConfigurationListener.onReadConfigurationSuccess();
        }
    }

    /**
     * The handle from the first call is kept, and later Context arguments are not used.
     */
    public SharedPreferences getInstallationConfigPreferences(Context context)
    {
        if (installationConfigPreferences == null)
            installationConfigPreferences = context.getSharedPreferences(INSTALLATION_CONFIG_NAME, 0);
        return installationConfigPreferences;
    }

    /**
     * Private counterpart for the security file, cached in the same way.
     */
    private SharedPreferences getInstallationSecurityPreferences(Context context)
    {
        if (installationSecurityPreferences == null)
            installationSecurityPreferences = context.getSharedPreferences(INSTALLATION_SECURITY_NAME, 0);
        return installationSecurityPreferences;
    }

    /**
     * Runs on the background thread. When offline it returns false without calling the service and
     * sets networkUnavailable. Otherwise it sends the module id and installation code as a SOAP
     * 1.1 request. A response object yields the IP and port, a null response sets invalidPin, and
     * any exception is caught and returns false with no flag set.
     */
    private Boolean readInstallationConfiguration(String installationCode, Context context)
    {
        if(!MessageManagerService.isOnline()){
            networkUnavailable = true;
            return false;
        }

        try
        {
            // Get install config from web service, requesting Patient Transport configuration
            SoapObject request = new SoapObject(CONFIG_INSTALL_NAMESPACE, CONFIG_INSTALL_METHOD_NAME);
            request.addProperty(INSTALLATION_MODULE_ID_TAG, Long.valueOf(Modules.Patient_Transport.getModuleId()));
            request.addProperty(INSTALLATION_CODE_TAG, installationCode);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request in the form that .NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(CONFIG_INSTALL_URL);
            androidHttpTransport.call(CONFIG_INSTALL_SOAP_ACTION, envelope);
            if (envelope.getResponse() != null) {
                // Get response, store in shared preferences
                SoapObject getInstallationConfigTask = (SoapObject) envelope.getResponse();
                String serverIp = getInstallationConfigTask.getProperty(PREF_SERVER_IP).toString();
                String serverPort = getInstallationConfigTask.getProperty(PREF_SERVER_PORT).toString();

                PdaApp.logToLogFile(PREF_SERVER_IP + ":" + serverIp + " " + PREF_SERVER_PORT + ": " + serverPort);

                SharedPreferences prefs = getInstallationConfigPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                // clear() removes every entry in the config file, not only the server keys. After
                // a successful fetch, all flags, ids and counters stored there fall back to their
                // getter defaults until they are set again.
                editor.clear();
                editor.putString(PREF_SERVER_IP, serverIp);
                Log.i(PREF_SERVER_IP, serverIp);
                editor.putString(PREF_SERVER_PORT, serverPort);
                Log.i(PREF_SERVER_PORT, serverPort);
                // commit, so the values are on disk before onPostExecute reports success and
                // callers read them.
                editor.commit();
                return true;
            }
            else
                invalidPin = true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Writes any key as a string into the config file. Keys read with getInt here, such as the
     * sound volume or the remembered ids, would then make getInt throw ClassCastException.
     */
    public void SetParameter(String param, String value) {
        SharedPreferences sharedPreferences = getInstallationConfigPreferences(PdaApp.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(param, value);
        editor.apply();
    }

    /**
     * Finds the vehicle with the given id among all vehicles and compares its PIN using equals. An
     * unknown id gives false, and so does any exception during the lookup or the comparison, which
     * is logged.
     */
    public boolean validateLogin(int vehicleId, String pinCode) {

        try {
            for(VehicleEntity v: VehicleManager.getInstance().getAllVehicles()) {
                if (v.getId() == vehicleId)
                    return v.getPinCode().equals(pinCode);
            }
        } catch (Exception e) {
            Log.e("Pda.PTransport", "validateLogin - db helper not set");
        }
        return false;
    }

    /**
     * Carries the key, listener and context into the background call. doInBackground runs
     * readInstallationConfiguration off the main thread, and onPostExecute delivers the result on
     * the main thread.
     */
    private class ReadInstallationConfigTask extends AsyncTask<Void, Void, Boolean> {
        private String installationId;
        private ReadConfigurationListener listener;
        private Context context;

        private ReadInstallationConfigTask(Context context, String installationId, ReadConfigurationListener listener) {
            this.context = context;
            this.installationId = installationId;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return readInstallationConfiguration(installationId, context);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // With no listener the result is dropped. success is unboxed here, which works because
            // readInstallationConfiguration only returns true or false.
            if (listener != null) {
                if (success)
                    listener.onReadConfigurationSuccess();
                else
                    listener.onReadConfigurationFailure();
            }
        }
    }
}
