/*
 * Sets up process-wide state when the application starts and gives the rest of the program static
 * helpers for storage, logging, device id and display checks. onCreate stores the application
 * context in a static field, writes a launch line to the daily log, hands one shared
 * DatabaseHelper to every entity manager singleton, and then purges old files and old database
 * rows through those same managers. The static context must be set before the other helpers run,
 * because the database, config, package, display and power helpers all read it. The device id is
 * looked up in the config first, then in a file under the storage root, and is created when
 * neither has it. Startup, flash-mode, PIN-login and screen-orientation values are kept in static
 * fields that live as long as the process.
 */
package com.zalrorix.ptransport;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.entityManagers.CancellationReasonCodeManager;
import com.zalrorix.ptransport.entityManagers.CompletionCodeManager;
import com.zalrorix.ptransport.entityManagers.DelayTypeManager;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.DrugBoxManager;
import com.zalrorix.ptransport.entityManagers.DrugManager;
import com.zalrorix.ptransport.entityManagers.EquipmentManager;
import com.zalrorix.ptransport.entityManagers.FormTemplateCompletedManager;
import com.zalrorix.ptransport.entityManagers.FormTemplateFieldsCompletedManager;
import com.zalrorix.ptransport.entityManagers.FormTemplateFieldsManager;
import com.zalrorix.ptransport.entityManagers.FormTemplateManager;
import com.zalrorix.ptransport.entityManagers.GpsLocationEntityManager;
import com.zalrorix.ptransport.entityManagers.HandoverTermsManager;
import com.zalrorix.ptransport.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.ptransport.entityManagers.InfectionManager;
import com.zalrorix.ptransport.entityManagers.JobCompletionChecklistItemManager;
import com.zalrorix.ptransport.entityManagers.JobForcedFormTemplateManager;
import com.zalrorix.ptransport.entityManagers.JobsManager;
import com.zalrorix.ptransport.entityManagers.MedicalHistoryManager;
import com.zalrorix.ptransport.entityManagers.MobilityLevelManager;
import com.zalrorix.ptransport.entityManagers.PresetTextMessageManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobOutcomeCodeManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobPriorityManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobTypeManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobsManager;
import com.zalrorix.ptransport.entityManagers.SalesAccountManager;
import com.zalrorix.ptransport.entityManagers.TextMessagesManager;
import com.zalrorix.ptransport.entityManagers.TransportTypeManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionItemManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionTemplateItemsManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionTemplateManager;
import com.zalrorix.ptransport.entityManagers.VehicleInventoryCheckItemManager;
import com.zalrorix.ptransport.entityManagers.VehicleInventoryCheckManager;
import com.zalrorix.ptransport.entityManagers.VehicleInventoryItemManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunItemManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunManager;
import com.zalrorix.ptransport.entityManagers.VehicleShiftBreakManager;
import com.zalrorix.ptransport.entityManagers.VehicleShiftManager;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class PdaApp extends Application {

	/**
	 * Assigned in onCreate. getApplicationVersion, the display helpers and
	 * isIgnoringBatteryOptimizations dereference it directly, so they throw NullPointerException
	 * if called before then.
	 */
	public static Context context;
	
	public static final String INTENT_EXTRA_DRUG_ID = "com.zalrorix.ptransport.DRUG_ID";
	public static final String INTENT_EXTRA_DRUG_BOX_ID = "com.zalrorix.ptransport.DRUG_BOX_ID";

	/**
	 * createDeviceIdFile treats any other file in the id folder that ends with
	 * APEX_DEVICE_ID_FILE_EXTENSION as an old id whose name is the id itself. Both names are
	 * compared in lower case.
	 */
	public static final String APEX_DEVICE_ID_FILE_NAME = "apexid.apexid";
	public static final String APEX_DEVICE_ID_FILE_EXTENSION = ".apexid";
	public static final String TAG_INTENT_APP_CRASH = "com.zalrorix.ptransport.crash";
	public static final String STORAGE_INVENTORY_IMAGES_FOLDER_NAME = "Inventories";
	public static final String STORAGE_INSPECTIONIMAGES_FOLDER_NAME = "Inspections";
	public static final String STORAGE_FORM_IMAGES_FOLDER_NAME = "Forms";
	public static final String STORAGE_FUEL_ENTRY_IMAGE_FOLDER_NAME = "FuelEntry";
	public static final String STORAGE_DNR_IMAGE_FOLDER_NAME = "JobDnr";
	public static final String STORAGE_DEVICE_ID_FOLDER_NAME = ".DeviceId";

	/**
	 * Evaluated once at class load. Every folder below is a child of it, and the daily log and the
	 * installer apk sit directly inside it.
	 */
	public static final File STORAGE_ROOT_FILE = new File(Environment.getExternalStorageDirectory(), "PTransport");
	public static final File STORAGE_INVENTORYIMAGES_FOLDER = new File(STORAGE_ROOT_FILE, STORAGE_INVENTORY_IMAGES_FOLDER_NAME);
	public static final File STORAGE_INSPECTIONIMAGES_FOLDER = new File(STORAGE_ROOT_FILE, STORAGE_INSPECTIONIMAGES_FOLDER_NAME);
	public static final File STORAGE_FORM_IMAGES_FOLDER = new File(STORAGE_ROOT_FILE, STORAGE_FORM_IMAGES_FOLDER_NAME);
	public static final File STORAGE_FUEL_ENTRY_IMAGE_FOLDER = new File(STORAGE_ROOT_FILE, STORAGE_FUEL_ENTRY_IMAGE_FOLDER_NAME);
	public static final File STORAGE_DNR_IMAGE_FOLDER = new File(STORAGE_ROOT_FILE, STORAGE_DNR_IMAGE_FOLDER_NAME);
	public static final File STORAGE_DEVICE_ID_FOLDER = new File(STORAGE_ROOT_FILE, STORAGE_DEVICE_ID_FOLDER_NAME);

	public static final int DEFAULT_INVENTORY_CHECK_DUE_DAYS = 1;
	public static final int REQUEST_IMAGE_CAPTURE = 101;
	public static final int DRUG_SPILLAGE_ACTIVITY_CODE = 651;
	public static int FUEL_ENTRY_COUNT = 0;

	/**
	 * Set only by setInitialStartupCompleted and never cleared in this class, so it stays true
	 * until the process dies.
	 */
	private static boolean initialStartupCompleted;
	private static DatabaseHelper dbHelper = null;
	private static Date pinLoginDateTime;
	/**
	 * Keeps the chosen flash mode between camera screens and starts as off.
	 */
	private static String lastCameraFlashState = Camera.Parameters.FLASH_MODE_OFF;

	private static boolean cameraAutoFocusMessageDone = false; //show camera is auto-focus only once.
	private static boolean imageDoubleTapMessageDone = false; //show double tap image to zoom message only once.
	/**
	 * The qualified forward reference compiles because SCREEN_ORIENTATION_UNSPECIFIED is a
	 * compile-time constant, so the field starts at 5001. doesSupportsAnyScreenOrientation later
	 * replaces it with PORTRAIT or BOTH.
	 */
	public static int SUPPORTED_SCREEN_ORIENTATION = PdaApp.SCREEN_ORIENTATION_UNSPECIFIED;
	public static final int SCREEN_ORIENTATION_UNSPECIFIED = 5001;
	public static final int SCREEN_ORIENTATION_PORTRAIT = 5002;
	public static final int SCREEN_ORIENTATION_BOTH = 5003;


	public PdaApp(){}

	/**
	 * Creates or reuses the single helper, then gives the same instance to each manager so they
	 * all work on one database object. If getDatabaseHelper fails it returns null, and every
	 * manager then receives null. This must run after context is set.
	 */
	public static void SetDatabaseHelperForAll() {
		dbHelper = getDatabaseHelper();
		ConfigManager.getInstance().setDatabaseHelper(dbHelper);
		MessageManager.getInstance().setDatabaseHelper(dbHelper);
		TextMessagesManager.getInstance().setDatabaseHelper(dbHelper);
		IncomingMsgQueueManager.getInstance().setDatabaseHelper(dbHelper);
		PresetTextMessageManager.getInstance().setDatabaseHelper(dbHelper);
		GpsLocationEntityManager.getInstance().setDatabaseHelper(dbHelper);
		VehicleInspectionTemplateManager.getInstance().setDatabaseHelper(dbHelper);
		VehicleInspectionTemplateItemsManager.getInstance().setDatabaseHelper(dbHelper);
		VehicleInspectionManager.getInstance().setDatabaseHelper(dbHelper);
		VehicleInspectionItemManager.getInstance().setDatabaseHelper(dbHelper);
		VehicleManager.getInstance().setDatabaseHelper(dbHelper);
		VehicleRunManager.getInstance().setDatabaseHelper(dbHelper);
		VehicleRunItemManager.getInstance().setDatabaseHelper(dbHelper);
		DriverManager.getInstance().setDatabaseHelper(dbHelper);
		JobsManager.getInstance().setDatabaseHelper(dbHelper);
		JobForcedFormTemplateManager.getInstance().setDatabaseHelper(dbHelper);
		DelayTypeManager.getInstance().setDatabaseHelper(dbHelper);
		CompletionCodeManager.getInstance().setDatabaseHelper(dbHelper);
		CancellationReasonCodeManager.getInstance().setDatabaseHelper(dbHelper);
		EquipmentManager.getInstance().setDatabaseHelper(dbHelper);
		InfectionManager.getInstance().setDatabaseHelper(dbHelper);
		VehicleInventoryItemManager.getInstance().setDatabaseHelper(dbHelper);
		VehicleInventoryCheckManager.getInstance().setDatabaseHelper(dbHelper);
		VehicleInventoryCheckItemManager.getInstance().setDatabaseHelper(dbHelper);
		FormTemplateManager.getInstance().setDatabaseHelper(dbHelper);
		FormTemplateFieldsManager.getInstance().setDatabaseHelper(dbHelper);
		FormTemplateCompletedManager.getInstance().setDatabaseHelper(dbHelper);
		FormTemplateFieldsCompletedManager.getInstance().setDatabaseHelper(dbHelper);
		HandoverTermsManager.getInstance().setDatabaseHelper(dbHelper);
		JobCompletionChecklistItemManager.getInstance().setDatabaseHelper(dbHelper);
		SalesAccountManager.getInstance().setDatabaseHelper(dbHelper);
		MobilityLevelManager.getInstance().setDatabaseHelper(dbHelper);
		TransportTypeManager.getInstance().setDatabaseHelper(dbHelper);
		VehicleShiftManager.getInstance().setDatabaseHelper(dbHelper);
		VehicleShiftBreakManager.getInstance().setDatabaseHelper(dbHelper);
		ResponderJobPriorityManager.getInstance().setDatabaseHelper(dbHelper);
		ResponderJobTypeManager.getInstance().setDatabaseHelper(dbHelper);
		ResponderJobOutcomeCodeManager.getInstance().setDatabaseHelper(dbHelper);
		MedicalHistoryManager.getInstance().setDatabaseHelper(dbHelper);
		ResponderJobsManager.getInstance().setDatabaseHelper(dbHelper);
		DrugBoxManager.getInstance().setDatabaseHelper(dbHelper);
		DrugManager.getInstance().setDatabaseHelper(dbHelper);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first because the log call below reads it through getApplicationVersion, and the
		// database helper is built from it.
		PdaApp.context = getApplicationContext();

		// On a first launch the storage root may not exist yet, because initialise creates it. The
		// file write then fails silently and the line reaches only Logcat.
		logToLogFile("App Launched: PTS [" + getApplicationVersion() + "]");

		// Must come before the purge, because every purge step goes through a manager that needs
		// the helper.
		SetDatabaseHelperForAll();

		PurgeFoldersAndOldDbData();

	} //onCreate

	/*--------------------------------------------------------------------------------------------*/
	public static void PurgeFoldersAndOldDbData(){

		// File cleanup runs first and does not depend on the database.
		DeleteFoldersAndFilesFromSdCard();

		// The cutoff is now minus seven days at the same time of day. For example, a run on day 10
		// at 09:00 gives day 3 at 09:00.
		Calendar calCutOffDate = Calendar.getInstance();
		calCutOffDate.add(Calendar.DATE, -7);
		Date cutoffDate = calCutOffDate.getTime();

		VehicleInspectionManager.getInstance().PurgeOldInspections(cutoffDate);

		VehicleInventoryCheckManager.getInstance().PurgeOldInventoryChecks(cutoffDate);

		VehicleRunManager.getInstance().DeleteOldVehicleRunsByDate(cutoffDate);

		// Completed forms and read messages use retention periods from config rather than the
		// fixed seven-day cutoff.
		FormTemplateCompletedManager.getInstance().DeleteAdHocCompletedFormsByDays(ConfigManager.getInstance().getKeepCompletedFormsDays());

		TextMessagesManager.getInstance().DeleteReadMessagesByHours(ConfigManager.getInstance().getKeepReadMessagesHours());

		VehicleShiftManager.getInstance().DeleteOldVehicleShiftsByDate(cutoffDate);

	}

	/*--------------------------------------------------------------------------------------------*/
	public static void initialise(){

		//App specific images
		CreateFolder(PdaApp.STORAGE_ROOT_FILE);
		// The root is created first so that it gets its own .nomedia file. If only the inspection
		// folder were created, mkdirs would make the root without one.
		CreateFolder(PdaApp.STORAGE_INSPECTIONIMAGES_FOLDER);

		//Generate device id and save to a file
		if(getDeviceIdFromFile() == null)
			createDeviceIdFile();

		//log the device Id
		logToLogFile("DeviceId: " + PdaApp.getDeviceId_2());
	}

	/*--------------------------------------------------------------------------------------------*/
	public static void CreateFolder(File folderName){
		// Acts only when the folder is missing, so an existing folder that has no .nomedia file
		// never gets one.
		if(!folderName.exists()){
			folderName.mkdirs();
			// An empty .nomedia file tells the Android media scanner not to index the images in
			// this folder.
			File noMediaFile = new File(folderName, ".nomedia");
			try {
				// The result of mkdirs is not checked. If the folder could not be made, this call
				// throws IOException, which is ignored.
				noMediaFile.createNewFile();
			}catch(IOException e) {}
		}
	}

	/*--------------------------------------------------------------------------------------------*/
	public static void DeleteFoldersAndFilesFromSdCard(){

		// Deletes the apk whose name matches the version now running. Any exception is ignored,
		// including the one thrown when the version name is null.
		try {
			//delete old PTS installer apk
			File installerApkFile = getInstallerFile(getApplicationVersion());
			if (installerApkFile != null) {
				if (installerApkFile.exists()) {
					installerApkFile.delete();
				}
			}
		}catch (Exception e){}

		// This is a separate try, so a failure while deleting the apk never stops the log and
		// media purge. Errors here are logged, unlike the ones above.
		try {
			FileUtils.PurgeLogAndZipFiles();
			FileUtils.PurgeMediaFiles();
		}
		catch (Exception e){
			logToLogFile("Exception: " + "DeleteFoldersAndFilesFromSdCard() - " + e.getMessage());
		}
	}

	/*--------------------------------------------------------------------------------------------*/
	public static void PurgeInspectionImages(int noDaysOld){

		try {
			Calendar purgeCal = Calendar.getInstance();
			// noDaysOld is added as given, so callers pass a negative count for a past threshold.
			// For example, -3 on day 10 gives day 3 at the same clock time.
			purgeCal.add(Calendar.DATE, noDaysOld);
			long minCreationDate = purgeCal.getTimeInMillis();
			FileUtils.deleteFiles(STORAGE_INSPECTIONIMAGES_FOLDER, minCreationDate);
		}
		catch (Exception e){
			logToLogFile("Exception: " + "PurgeInspectionImages() - " + e.getMessage());
		}
	}

	/*--------------------------------------------------------------------------------------------*/
	public static long getAvailableSpaceInKB()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free blocks times block size gives bytes, and integer division by 1024 gives KB. For
		// example, 1000 blocks of 4096 bytes gives 4096000 bytes, which is 4000 KB. Long
		// arithmetic avoids overflow on large volumes.
		return (stat.getAvailableBlocksLong() * stat.getBlockSizeLong()) / 1024;
	}

	/*--------------------------------------------------------------------------------------------*/
	public static DatabaseHelper getDatabaseHelper(){
		try {
			// Built on first use and cached. If the constructor throws, null is returned and
			// dbHelper stays null, so the next call tries again.
			if (dbHelper == null) {
				dbHelper = new DatabaseHelper(context);
				return dbHelper;
			}
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
		return dbHelper;
	}

	/*--------------------------------------------------------------------------------------------*/
	public static void setPinLoginDateTime(Date dateTime){
		pinLoginDateTime = dateTime;
	}

	/*--------------------------------------------------------------------------------------------*/
	public static Date getPinLoginDateTime(){
		// Until a login time is set, each call returns a new Date for the current moment, not a
		// fixed value.
		if(pinLoginDateTime != null){
			return pinLoginDateTime;
		}
		return new Date();
	}

	/*--------------------------------------------------------------------------------------------*/
	public static String getLastCameraFlashState(){
		return lastCameraFlashState;
	}

	/*--------------------------------------------------------------------------------------------*/
	public static void setLastCameraFlashState(String flashState){
		lastCameraFlashState = flashState;
	}

	/*--------------------------------------------------------------------------------------------*/
	public static boolean hasExternalStorageInstalled(){

		boolean hasExternalStorageInstalled = false;
		String state = Environment.getExternalStorageState();

		// Only a read-write mount counts. A read-only mount and every other state give false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			hasExternalStorageInstalled = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			hasExternalStorageInstalled = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			//  to know is we can neither read nor write
			hasExternalStorageInstalled = false;
		}

		return hasExternalStorageInstalled;
	}

	/*--------------------------------------------------------------------------------------------*/
	public static void logToLogFile(String msg){
		// Logcat is written first, so the message is kept there even when the file write fails.
		Log.d("Apex.PTransport", msg);
		try {
			// A new formatter is made on each call, so no SimpleDateFormat instance is shared
			// between threads. The yyyyMMdd stamp gives one log file per calendar day.
			DateFormat dfDateOnly = new SimpleDateFormat("yyyyMMdd");
			String todayStr = dfDateOnly.format(new Date());
			File file = new File(STORAGE_ROOT_FILE, todayStr + "_log.txt");

			// Append mode adds to today's file, and each entry ends with CRLF. Any IOException,
			// such as a missing root folder, is ignored.
			FileWriter fw = new FileWriter(file, true); //true = append
			fw.append(DisplayUtils.formatDateAsDDMMYYHHMMSS(new Date()) + " | " + msg + "\r\n");
			fw.flush();
			fw.close();
		}catch (IOException e) {}
	}

	/*--------------------------------------------------------------------------------------------*/
	public static boolean hasInitialStartupCompleted(){
		return initialStartupCompleted;
	}

	/*--------------------------------------------------------------------------------------------*/
	public static String createDeviceIdFile(){

		// delete any existing id files
		String id = null;
		try{
			File rootFolder = PdaApp.STORAGE_DEVICE_ID_FOLDER;
			if(!rootFolder.exists()){
				rootFolder.mkdirs();
			}

			// Migrates ids kept in older files named "<id>.apexid". The id is taken from the
			// lower-cased name with the extension removed, and the file is deleted. If several
			// exist, the last one listed wins.
			File[] files = rootFolder.listFiles();
			if(files != null){
				for (File n : files) {
					if(!n.getName().toLowerCase().equals(PdaApp.APEX_DEVICE_ID_FILE_NAME)
						&& n.getName().toLowerCase().endsWith(PdaApp.APEX_DEVICE_ID_FILE_EXTENSION)){
						// this is an old id file, try to read device id before deleting
						id = n.getName().toLowerCase().replace(PdaApp.APEX_DEVICE_ID_FILE_EXTENSION, "");
						n.delete();
					}
				}
			}
		}catch (Exception e){
			logToLogFile("createDeviceIdFile(): " + Log.getStackTraceString(e));
		}

		//create new id if none found
		if(TextUtils.isEmpty(id)){
			// Order of preference: an id taken from an old file name, then the id in config, then
			// a random UUID.
			id = ConfigManager.getInstance().getDeviceImei(PdaApp.context);
			if(TextUtils.isEmpty(id)){//not found in config file
				id = UUID.randomUUID().toString();
			}
		}

		try{
			File file = new File(PdaApp.STORAGE_DEVICE_ID_FOLDER, PdaApp.APEX_DEVICE_ID_FILE_NAME);
			// The id is written only when the fixed file does not exist. If it already exists,
			// nothing is written and the method returns null.
			if(!file.exists()) {
				file.createNewFile();
				FileWriter fw;

				// The file was just created empty, so it ends up holding only the id, with no line
				// break.
				fw = new FileWriter(file, true);
				fw.append(id);
				fw.flush();
				fw.close();
				logToLogFile("DeviceId file created. value: " + id);

				// Config receives the id only when its value is empty, so an existing config id is
				// never overwritten here.
				if(TextUtils.isEmpty(ConfigManager.getInstance().getDeviceImei(PdaApp.context))) {
					//make sure the deviceId is also saved in the config file.
					ConfigManager.getInstance().setDeviceImei(PdaApp.context, id);
				}
				return id;
			}
		}catch (IOException e) {
			logToLogFile("createDeviceIdFile(): " + Log.getStackTraceString(e));
		}

		// Reached when the file already existed or the write failed.
		return null;
	}

	/*--------------------------------------------------------------------------------------------*/
	public static String getDeviceIdFromFile(){

		try {
			// Get the text file
			File file = new File(STORAGE_DEVICE_ID_FOLDER, APEX_DEVICE_ID_FILE_NAME);

			// i.e. PTS has been installed before
			if(file.exists()) {
				FileInputStream fis = new FileInputStream(file);

				// Read it
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
				// Only the first line is read. readLine returns null only for an empty file, which
				// is then deleted below.
				String deviceId = reader.readLine();
				reader.close();

				// An empty file holds no id; remove it so a new one can be created.
				if(deviceId == null){
					file.delete();
					return null;
				}

				//trim the deviceId
				deviceId = deviceId.trim();

				// Copies the file's id into config only when config has none, so config and file
				// agree after a restart.
				if(TextUtils.isEmpty(ConfigManager.getInstance().getDeviceImei(PdaApp.context))){
					//make sure the deviceId is also saved in the config file.
					ConfigManager.getInstance().setDeviceImei(PdaApp.context, deviceId);
				}

				// A blank first line gives an empty string. The file is kept in that case and the
				// empty id is returned.
				logToLogFile((!TextUtils.isEmpty(deviceId))
						? "Getting DeviceId from file | Id:" + deviceId
						: "Getting DeviceId from file | Id:");
				return deviceId;
			}
		}
		catch(Exception e) {
			logToLogFile("getDeviceIdFromFile(): " + Log.getStackTraceString(e));
		}
		return null;
	}

	/*--------------------------------------------------------------------------------------------*/
	public static String getDeviceId_2(){
		// Lookup order is config, then the file, then a new file. An empty string from the file is
		// not null, so no new id is created for it. Null comes back only when all three fail.
		String deviceId = ConfigManager.getInstance().getDeviceImei(PdaApp.context);
		if(TextUtils.isEmpty(deviceId)) {
			logToLogFile("DeviceId not found in config.");
			deviceId = getDeviceIdFromFile();
			if (deviceId == null){
				deviceId = createDeviceIdFile();
			}
		}
		return deviceId;
	}

	/*--------------------------------------------------------------------------------------------*/
	public static void setInitialStartupCompleted(){
		initialStartupCompleted = true;
	}
	
	/*--------------------------------------------------------------------------------------------*/
	public static String getApplicationVersion(){
		PackageManager pm = PdaApp.context.getPackageManager();
	    // Returned when the package cannot be found.
	    String version = "???";
	    try {
	        PackageInfo pinfo = pm.getPackageInfo(PdaApp.context.getPackageName(), 0);
	        version = pinfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        Log.e("Apex.PTransport", "Version number not found in the Manifest" + e.toString());
	    }
	    return version;
	}

	/*--------------------------------------------------------------------------------------------*/
	public static float getDeviceHeightDp(){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if(dm != null){
			// Converts pixels to dp using the measured physical dpi, not the density bucket. For
			// example, 1280 px at a ydpi of 320 gives 1280 × 160 / 320 = 640.
			return ((dm.heightPixels * DisplayMetrics.DENSITY_DEFAULT) / dm.ydpi);
		}
		return -1;
	}

	/*--------------------------------------------------------------------------------------------*/
	public static float getDeviceWidthDp(){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if(dm != null){
			return ((dm.widthPixels * DisplayMetrics.DENSITY_DEFAULT) / dm.xdpi);
		}
		return -1;
	}

	/*--------------------------------------------------------------------------------------------*/
	public static File getInstallerFile(String versionName){
		// Dots in the version name become underscores. For example, version a.b.c maps to
		// PTS_a_b_c.apk in the storage root.
		return new File(STORAGE_ROOT_FILE, "PTS_" + versionName.replace(".", "_") + ".apk");
	}

	/*--------------------------------------------------------------------------------------------*/
	public static boolean doesSupportsAnyScreenOrientation(){

		boolean result = false;
		final float DESIRED_MIN_WIDTH = 478; //width in portrait mode
		final float DESIRED_MIN_HEIGHT = 478; //height in portrait mode

		try {
			float deviceWidth = getDeviceWidthDp();
			float deviceHeigth = getDeviceHeightDp();

			// Both sides must exceed 478 dp. A 600×960 dp screen gives BOTH and true, while
			// 360×640 gives PORTRAIT and false. A -1 from the metrics also falls to PORTRAIT. If
			// an exception is thrown, the field is left unchanged and false is returned.
			if (deviceHeigth > DESIRED_MIN_HEIGHT && deviceWidth > DESIRED_MIN_WIDTH) {
					SUPPORTED_SCREEN_ORIENTATION = SCREEN_ORIENTATION_BOTH;
					result = true;
			}
			else{
				SUPPORTED_SCREEN_ORIENTATION = SCREEN_ORIENTATION_PORTRAIT;
			}

		}catch (Exception e){}
		return result;
	}

	/*--------------------------------------------------------------------------------------------*/
	public static boolean isIgnoringBatteryOptimizations(){

		PowerManager powerManager = (PowerManager) PdaApp.context.getSystemService(Context.POWER_SERVICE);
		// PowerManager.isIgnoringBatteryOptimizations exists from API level 23.
		return powerManager.isIgnoringBatteryOptimizations(PdaApp.context.getPackageName());

	}

}
