/*
 * Builds the JSON payload strings for the messages the device sends, one public static method per
 * message kind, and returns each payload as the JSONObject's toString() text. Every method starts
 * a new JSONObject and fills it using the private key constants, so calls share no state and need
 * no set order. A JSONException is written to the log file through PdaApp.logToLogFile and is not
 * rethrown. The caller then gets whatever fields were added before the failure. Some methods read
 * child rows through entity-manager singletons. Image and log payloads carry a file path or text
 * between $BEGINIMGFILENAME$ and $ENDIMGFILENAME$ markers, not the file's contents.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.OutgoingMsg;

import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateFieldsCompletedEntity;
import com.zalrorix.ptransport.dbentities.GpsLocationEntity;
import com.zalrorix.ptransport.dbentities.JobEntity;
import com.zalrorix.ptransport.dbentities.ResponderJobEntity;
import com.zalrorix.ptransport.dbentities.TextMessageEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionItemEntity;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckItemEntity;
import com.zalrorix.ptransport.dbentities.VehicleShiftBreakEntity;
import com.zalrorix.ptransport.dbentities.VehicleShiftEntity;
import com.zalrorix.ptransport.entityManagers.FormTemplateFieldsCompletedManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionManager;
import com.zalrorix.ptransport.entityManagers.VehicleInventoryCheckItemManager;
import com.zalrorix.ptransport.enums.JobStatus;
import com.zalrorix.ptransport.enums.MessageAckType;
import com.zalrorix.ptransport.ui.helperClasses.DrugRecordCheckDetail;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.ParseUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static payload builders; nothing is instantiated or cached, so each method's
 * output depends only on its arguments, the clock, device build values and what the managers
 * return at call time.
 */
public class OutgoingMessageData {

    /**
     * Wire key names, grouped by message kind. The strings, not the constant names, are what the
     * receiver sees, so renaming a constant is harmless but changing its value alters the
     * protocol.
     */
    private final static String KEYPDAID = "PDAId";
    private final static String KEYPDAVERSION = "PDAVersion";
    private final static String KEYDEVICEBRAND = "DeviceBrand";
    private final static String KEYDEVICEMODEL = "DeviceModel";
    private final static String KEYDEVICEOSBUILDVERSION = "DeviceOsBuildVersion";
    private final static String KEYDEVICESDKVERSION = "DeviceSdkVersion";
    private final static String KEYVEHICLEID = "VehicleId";
    private final static String KEYDRIVERID = "DriverId";
    private final static String KEYCREWMEMBERS = "CrewMembers";
    private final static String KEYDRUGBOXIDS = "DrugBoxIds";
    private final static String KEYLOGINDATE = "LoginDt_str";
    /**
     * Sent as a JSON boolean by the login builder. The login timestamp under LoginDt_str is added
     * only when this flag is true.
     */
    private final static String KEYISINITIALLOGINREQUEST = "isInitialLoginRequest";
    private final static String KEYTEXTMESSAGESENDDATE = "TextMsgSendDt_str";
    private final static String KEYTEXTMESSAGEID = "TextMsgSendId";
    private final static String KEYTEXTMESSAGETEXT = "TextMsgTxt";
    private final static String KEYTEXTMESSAGEJOBID = "TextMsgJobId";

    /**
     * Per-drug entry keys for the drug record check payload. Each DrugRecordCheckDetail becomes
     * one object holding these four keys inside the Items array.
     */
    private final static String KEYDRUGRECORDITEMCHECKDRUGID = "CheckDrugId";
    private final static String KEYDRUGRECORDITEMHASDISCREPANCIES = "CheckHasDiscrepancies";
    private final static String KEYDRUGRECORDITEMEXPECTEDDRUGQTY = "CheckDrugQty";
    private final static String KEYDRUGRECORDITEMACTUALDRUGQTY = "CheckActualDrugQty";
    private final static String KEYDRUGRECORDCHECKCHECKID = "CheckId";
    private final static String KEYDRUGRECORDCHECKBOXID = "CheckBoxId";
    private final static String KEYDRUGRECORDCHECKCREWID = "CheckCrewId";
    private final static String KEYDRUGRECORDCHECKVEHICLEID = "CheckVehicleId";
    private final static String KEYDRUGRECORDCHECKCOMPLETEDDATETIME = "checkCompletedDt_Str";
    private final static String KEYDRUGRECORDCHECKITEMS = "Items";
    private final static String KEYDRUGRECORDCHECKCOMMENT = "CheckComments";

    /**
     * Several constants in this class share the value "VehicleId". They are interchangeable on the
     * wire, and each builder uses whichever constant sits with its own group.
     */
    private final static String KEYTEXTMESSAGEVEHICLEID = "VehicleId";


    /**
     * Shared by the job action, responder job action and responder completion payloads. All three
     * write vehicle, job number, action time and status location under these same keys.
     */
    private final static String KEYPDAVREHICLEID = "VehicleId";
    private final static String KEYPDAEJOBID = "JobId";
    private final static String KEYPDAEJOBACTIONDATETIME = "JobActionDt_str";
    private final static String KEYPDAEJOBMILEAGE = "JobMileage";
    private final static String KEYPDAEJOBOUTCOMECODEID = "OutcomeCodeId";
    private final static String KEYPDAEJOBCOMPLETED_NOTES = "Notes";
    private final static String KEYPDAEJOBSTATUSLOCATION = "StatusLocation";
    private final static String KEYPATIENTID = "PatientId";
    private final static String KEYPATIENTDRUGS = "DrugUsed";
    private final static String KEYPATIENTNOTES = "Notes";
    private final static String KEYPATIENTDRIVERID = "DriverId";
    private final static String KEYPATIENTVEHICLEID = "VehicleId";
    private final static String KEYPATIENTDATETIME = "Dt_Str";
    private final static String KEYPATIENTDRUGBOXID = "BoxId";
    private final static String KEYPATIENTDRUGID = "DrugId";
    private final static String KEYPATIENTDRUGQTY = "Qty";
    private final static String KEYDRUGSPILLAGEDATETIME = "Dt_Str";
    private final static String KEYDRUGSPILLAGEDRIVERID = "DriverId";
    private final static String KEYDRUGSPILLAGEVEHICLEID = "VehicleId";
    private final static String KEYDRUGSPILLAGEBOXID = "BoxId";
    private final static String KEYDRUGSPILLAGEDRUGID = "DrugId";
    private final static String KEYDRUGSPILLAGEDRUGQTY = "Qty";
    private final static String KEYDRUGSPILLAGEDRUG = "Drugs";
    private final static String KEYDRUGSPILLAGENOTES = "Notes";
    private final static String KEYDRUGBOXRETURNDNOTATIMESTAMP = "Dt_Str";
    private final static String KEYDRUGBOXRETURNDRUGBOXID = "DrugBoxId";
    private final static String KEYDRUGBOXRETURNVEHICLEID = "VehicleId";

    private final static String KEYFUELENTRYMILEAGE = "Mileage";
    private final static String KEYFUELENTRYLITRES = "Litres";
    private final static String KEYFUELENTRYAMT = "Amt";
    private final static String KEYFUELENTRYSENDDATETIME = "SendDt_str";
    private final static String KEYFUELENTRYVEHICLEID = "VehicleId";
    private final static String KEYFUELENTRYCREWID = "CrewId";
    private final static String KEYFUELENTRYIMAGE = "ImageData";

    /**
     * Acknowledgement keys. The type id goes out as a decimal string, not as a JSON number.
     */
    private final static String KEYACKUUID = "AckUUID";
    private final static String KEYACKTYPEID = "AckTypeId";
    private final static String KEYACKSENDDATETIME = "AckSendDt_str";

    /**
     * Inventory check header and item keys. The header keys use a Check prefix and the item keys
     * an Item prefix, and both sets nest inside one payload.
     */
    private final static String KEYPDA_IC_VEHICLEID = "CheckVehicleId";
    private final static String KEYPDA_IC_CREWID = "CheckDriverId";
    private final static String KEYPDA_IC_CHECKCOMPLETEDDATETIME = "CheckCompletedDt_Str";
    private final static String KEYPDA_IC_CHECKIMAGECOUNT = "CheckImageCount";
    private final static String KEYPDA_IC_CHECKIMAGECOMMENTS = "CheckComments";
    private final static String KEYPDA_IC_CHECKIMAGESIGNATURE = "CheckSignature";
    private final static String KEYPDA_ICITEM_QTYACTUAL = "ItemQtyActual";
    private final static String KEYPDA_ICITEM_QTYEXPECTED = "ItemQtyExpected";
    private final static String KEYPDA_ICITEM_ITEMNAME = "ItemName";
    private final static String KEYPDA_ICITEM_ITEMID = "ItemId";
    private final static String KEYPDA_IC_ITEMS = "Items";

    private final static String KEYUPDATEJOBVEHICLEID = "VehicleId";
    private final static String KEYUPDATEJOBJOBID = "JobId";
    private final static String KEYUPDATEJOBCREWID = "CrewId";
    private final static String KEYUPDATEJOBFIELDS = "Fields";
    private final static String KEYUPDATEJOBFIELDNAME = "JobFieldName";
    private final static String KEYUPDATEJOBFIELDVALUE = "JobFieldValue";
    private final static String KEYUPDATEJOBDATETIME = "UpdateDt_Str";

    /**
     * Completed-form keys. Fields is an array of objects, each keyed by FormTemplateFieldId with
     * the value or encoded image under FormTemplateFieldValueOrImage.
     */
    private final static String KEYFORMTEMPLATEID = "FormTemplateId";
    private final static String KEYFORMTEMPLATEVERSIONNUMBER = "FormTemplateVersionNo";
    private final static String KEYFORMTEMPLATECOMPLETEDDATETIME = "FormTemplateCompletedDateTime";
    private final static String KEYFORMTEMPLATECOMPLETEDJOBID = "FormTemplateCompletedJobId";
    private final static String KEYFORMTEMPLATECOMPLETEDRESJOBID = "FormTemplateCompletedResJobId";
    private final static String KEYFORMTEMPLATECOMPLETEDFIELDS = "Fields";
    private final static String KEYFORMTEMPLATECOMPLETEDFIELDID = "FormTemplateFieldId";
    private final static String KEYFORMTEMPLATECOMPLETEDCREWID = "FormTemplateCompletedCrewId";
    private final static String KEYFORMTEMPLATECOMPLETEDVEHICLEID = "FormTemplateCompletedVehicleId";
    private final static String KEYFORMTEMPLATECOMPLETEDFIELDVALUE = "FormTemplateFieldValueOrImage";
    private final static String KEYFORMTEMPLATECOMPLETEDEXTRAEMAIL = "FormTemplateCompletedExtraEmail";

    /**
     * Keys for the per-image follow-up to a completed form. They share the cf prefix and are sent
     * once per image file.
     */
    private final static String KEYSENTFORMID = "cfId";
    private final static String KEYVEHICLEFORMCOMPLETEDVEHICLEID = "cfVehicleId";
    private final static String KEYSENTFORMTFID = "cf_TId";
    private final static String KEYSENTFORMTFVNO = "cf_TVNo";
    private final static String KEYSENTFORMTFFID = "cf_TFId";
    private final static String KEYSENTFORMCOMPLETEDDT = "cfCompletedDt_str";
    private final static String KEYSENTFORMIMGDATA = "cfImgData";
    private final static String KEYSENTFORMIMGFILENAME = "cfImgFileName";
    private final static String KEYJOBNOTESJOBID = "JobId";
    private final static String KEYJOBNOTESNOTES = "Notes";
    /**
     * Vehicle inspection keys, used both for the main inspection payload and for the per-item
     * damage image payload.
     */
    private final static String KEYVEHINSDRIVERID = "InsDriverId";
    private final static String KEYVEHINSDAMAGEIMG = "InsDamageImg";
    private final static String KEYVEHINSNODAMAGE = "InsNoDamage";
    private final static String KEYVEHINSHASFAILED = "InsHasFailed";
    private final static String KEYVEHINSCOMPLETEDDT = "InsCompletedDt_Str";
    private final static String KEYVEHINSCREWID = "InsCrewId";
    private final static String KEYVEHINSMILEAGE = "InsMileage";
    private final static String KEYVEHINSIGNATUREIMG = "InsSignatureImg";
    private final static String KEYVEHINSINSINDEX = "InsIndex";
    private final static String KEYVEHINSIMGINDEX = "InsImgIndex";
    private final static String KEYVEHINSIMAGEDATA = "InsImgData";
    private final static String KEYVEHINSVEHICLEID = "InsVehicleId";
    private final static String KEYVEHINSITEMS = "Items";
    private final static String KEYVEHINSITEMINSINDEX = "ItemInsIndex";
    private final static String KEYVEHINSTEMPLATENAME = "InsTemplateName";
    private final static String KEYVEHINSTEMPLATEID = "InsTemplateId";
    private final static String KEYVEHINSLOCALSTARTDT = "InsStartDt_Str";
    private final static String KEYVEHINSITEMTEXT = "InsItemText";
    private final static String KEYVEHINSITEMSTATUS = "InsItemStatus";
    private final static String KEYVEHINSITEMCOMMENTS = "InsItemComments";
    private final static String KEYVEHINSITEMHASPHOTO = "InsItemHasPhoto";


    //Job Delay Status
    private final static String KEYREQUESTDELAYALERTVEHICLEID = "VehicleId";
    /**
     * The delay start time key is added only when a start time is given.
     */
    private final static String KEYREQUESTDELAYALERTJOBID = "JobId";
    private final static String KEYREQUESTDELAYALERTSTARTTIME = "JobDelayStartTime_str";

    //Request All Run List
    private final static String KEYMESSAGEDRIVERSWAPVID = "VehicleId";
    /**
     * Also reused by the job notes payload for its vehicle id and timestamp keys, alongside the
     * job notes keys.
     */
    private final static String KEYMESSAGEDRIVERSWAPREQUESTDT = "RequestDt_str";

    //Run Acceptance
    private final static String KEYMESSAGERUNACCEPTANCE_SENDMSGID = "SendMsgId";
    private final static String KEYMESSAGERUNACCEPTANCE_RUNID = "RunId";
    private final static String KEYMESSAGERUNACCEPTANCE_RUNACCEPTANCEDT = "RunAcceptDt_str";

    //Cancellation Acceptance
    private final static String KEYMESSAGECANCEL_ACCEPTANCE_SENDMSGID = "SendMsgId";
    private final static String KEYMESSAGECANCEL_ACCEPTANCE_CANCELID = "CancelId";
    private final static String KEYMESSAGECANCEL_ACCEPTANCE_JOBID = "JobId";
    private final static String KEYMESSAGECANCEL_ACCEPTANCE_ACCEPTED_DATETIME = "AcceptDt_str";


    //Error Logs
    private final static String KEYMESSAGEERRORTLOGS_FILEDATA = "FileData";

    //Param Request
    private final static String KEYPARAMREQUEST_CONFIGVALUES = "ConfigValues";

    //Change Driver
    private final static String KEYMESSAGECHANGEDRIVERDRIVERID = "DriverId";
    private final static String KEYMESSAGECHANGEDRIVERVID = "VehicleId";

    //Vehicle Shift Update
    private final static String KEYMESSAGESHIFTUPDATEVID = "VehicleId";
    private final static String KEYMESSAGESHIFTUPDATESHIFTID = "ShiftId";
    private final static String KEYMESSAGESHIFTUPDATESTARTDATETIME = "ShiftStartDt";
    private final static String KEYMESSAGESHIFTUPDATEENDDATETIME = "ShiftEndDt";
    private final static String KEYMESSAGESHIFTUPDATEADDITIONALMIN = "ShiftAddMin";

    //Vehicle Shift Break Update
    private final static String KEYMESSAGESHIFTBREAKUPDATEVID = "VehicleId";
    private final static String KEYMESSAGESHIFTBREAKUPDATESHIFTID = "ShiftId";
    private final static String KEYMESSAGESHIFTBREAKUPDATESTARTDATETIME = "ShiftBrStartDt";
    private final static String KEYMESSAGESHIFTBREAKUPDATEENDDATETIME = "ShiftBrEndDt";


    //DNR Image Update
    private final static String KEYMESSAGEDNRIMAGEDRIVERID = "DriverId";
    private final static String KEYMESSAGEDNRIMAGEJOBID = "JobId";
    private final static String KEYMESSAGEDNRIMAGEDATETIME = "ImgTakenDt_str";
    private final static String KEYMESSAGEDNRIMAGEPRESENT = "DNRPresent";
    private final static String KEYMESSAGEDNRIMAGENOTES = "Notes";
    private final static String KEYMESSAGEDNRIMAGE = "ImageData";
    private final static String KEYMESSAGEDNRADDITIONALIMAGE = "AdditionalImage";

    //Vehicle Inventory Band Check
    private final static String KEYMESSAGEVEHICLEINVENTORYCHECKVEHICLEID = "VICVehicleId";
    private final static String KEYMESSAGEVEHICLEINVENTORYCHECKCREWID = "VICCrewId";
    private final static String KEYMESSAGEVEHICLEINVENTORYCHECKCHECKID = "VICCheckId";
    private final static String KEYMESSAGEVEHICLEINVENTORYCHECKDATETIME = "VICCompletedDt_str";
    private final static String KEYMESSAGEVEHICLEINVENTORYCHECKIMAGEDAT = "VICImageData";
    private final static String KEYMESSAGEVEHICLEINVENTORYCHECKIMAGEFILENAME = "VICImageFileName";


    //JOB-Event-Request
    private final static String KEYMESSAGEJOBEVENTVEHICLEID = "VehicleId";
    private final static String KEYMESSAGEJOBEVENTJOBID = "JobId";
    private final static String KEYMESSAGEJOBEVENTCREWID = "CrewId";
    private final static String KEYMESSAGEJOBEVENTDATETIME = "EventDt_str";
    private final static String KEYMESSAGEJOBEVENTDESC = "EventDesc";

    //Notify Job Delay
    private final static String KEYNOTIFYJOBDELAYVEHICLEID = "VehicleId";
    private final static String KEYNOTIFYJOBDELAYJOBID = "JobId";
    private final static String KEYNOTIFYJOBDELAYCREWID = "CrewId";
    private final static String KEYNOTIFYJOBDELAYDELAYID = "DelayId";
    private final static String KEYNOTIFYJOBDELAYLOCATION = "Location";
    private final static String KEYNOTIFYJOBDELAYREASON = "DelayReason";
    private final static String KEYNOTIFYJOBDELAYMINUTES = "DelayMin";

    //Job Completed
    private final static String KEYJOBCOMPLETEDVEHICLEID = "VehicleId";
    private final static String KEYJOBCOMPLETEDJOBID = "JobId";
    private final static String KEYJOBCOMPLETEDCREWID = "CrewId";
    private final static String KEYJOBCOMPLETEDDATETIME = "JobActionDt_str";
    private final static String KEYJOBCOMPLETEDCOMPLETIONCODEID = "CompletionCodeId";
    private final static String KEYJOBCOMPLETEDAGREEDCHECKITEMIDS = "AgreedCheckItemIds";
    private final static String KEYJOBCOMPLETEDALLCHECKITEMIDS = "AllCheckItemIds";
    private final static String KEYJOBCOMPLETEDSTATUSLOCATION = "StatusLocation";


    //Job Cancellation
    private final static String KEYJOBCANCELLATIONVEHICLEID = "VehicleId";
    private final static String KEYJOBCANCELLATIONJOBID = "JobId";
    private final static String KEYJOBCANCELLATIONREASONCODEID = "ReasonCodeID";
    private final static String KEYJOBCANCELLATIONREASONCODEDESC = "ReasonCodeDesc";

    //Handover
    private final static String KEYHANDOVERVEHICLEID = "VehicleId";
    private final static String KEYHANDOVERJOBID = "JobId";
    private final static String KEYHANDOVERCREWID = "CrewId";
    private final static String KEYHANDOVERDATETIME = "CompletedDt_Str";
    private final static String KEYHANDOVERNOTES = "Notes";
    private final static String KEYHANDOVERTO = "HandoverTo";
    private final static String KEYHANDOVERSIGNATUREIMG = "SignatureData";
    private final static String KEYHANDOVERALLTERMSIDS = "AllTermIds";
    private final static String KEYHANDOVERAGREEDTERMSIDS = "AgreedTermIds";
    private final static String KEYHANDOVERPICKUPHANDOVER = "isPickupHandover";


    //Panic Alert
    private final static String KEYPANICALERTVEHICLEID = "VehicleId";
    private final static String KEYPANICALERTFIRSTCREWID = "FirstCrewMemberId";
    private final static String KEYPANICALERTSECONDCREWID = "SecondCrewMemberId";
    private final static String KEYPANICALERTTHIRDCREWID = "ThirdCrewMemberId";
    private final static String KEYPANICALERTDATETIME = "CreatedDateTime";

    //Tracking Data
    private final static String KEYTRACKINGDATA01 = "TrackingData";
    /**
     * Tracking points use one- to three-letter keys. Each point in the TrackingData array carries
     * Lat, Lng, S (speed), B (bearing) and Dt.
     */
    private final static String KEYTRACKINGDATALAT = "Lat";
    private final static String KEYTRACKINGDATALNG = "Lng";
    private final static String KEYTRACKINGDATADATETIME = "Dt";
    private final static String KEYTRACKINGDATASPEED = "S";
    private final static String KEYTRACKINGDATABEARING= "B";


    //Logout
    private final static String KEYLOGOUTVEHICLEID = "VehicleId";

    /**
     * Builds an acknowledgement for a received message identified by msgUUID. The ack type goes
     * out as its numeric id converted to a string, and the send time is the current clock. For
     * example, a type whose id is 2 is sent as "AckTypeId":"2".
     */
    public static String getAckMessageData(String msgUUID, MessageAckType ackType)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try {
            jsonObject.put(KEYACKUUID, msgUUID);
            // Integer.toString makes the id a JSON string, not a number. A receiver expecting a
            // string would reject a numeric value here.
            jsonObject.put(KEYACKTYPEID, Integer.toString(ackType.getMessageAckTypeId()));
            jsonObject.put(KEYACKSENDDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(new Date(System.currentTimeMillis())));
        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getAckMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds the device validation request: the PDA id, the app version from PdaApp, and the
     * device brand, model, OS release and SDK level read from android.os.Build at call time.
     */
    public static String getValidateRequestMessageData(String pdaId)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try {
            jsonObject.put(KEYPDAID, pdaId.toString());
            jsonObject.put(KEYPDAVERSION, PdaApp.getApplicationVersion());
            jsonObject.put(KEYDEVICEBRAND, Build.BRAND);
            jsonObject.put(KEYDEVICEMODEL, Build.MODEL);
            jsonObject.put(KEYDEVICEOSBUILDVERSION,Build.VERSION.RELEASE);
            // SDK_INT is an int and is converted to a string here, while RELEASE is already a
            // string. Both values therefore reach the payload as JSON strings.
            jsonObject.put(KEYDEVICESDKVERSION, Integer.toString(Build.VERSION.SDK_INT));
        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getValidateRequestMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a parameters request that carries only the PDA id. pdaId must be non-null, because
     * toString() is called on it before put.
     */
    public static String getParamsRequestMessageData(String pdaId)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try {
            jsonObject.put(KEYPDAID, pdaId.toString());
        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getValidateRequestMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds the login request. The crew and drug box id lists are flattened to comma-separated
     * strings, not JSON arrays. The initial-login flag decides whether a login timestamp is
     * included. Both lists must be non-null, since they are iterated directly.
     */
    public static String getLoginRequestMessageData(String pdaId, int vehicleId, int driverId,
                                                    List<Integer> crewIds, List<Integer> drugBoxIds,
                                                    boolean isInitialLoginRequest, Date initialLoginDate)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try {
            jsonObject.put(KEYPDAID, pdaId.toString());
            jsonObject.put(KEYVEHICLEID, vehicleId);
            jsonObject.put(KEYDRIVERID, driverId);
            // Joins the crew ids with commas. A comma is added only once the builder already holds
            // text, so the first id has no leading separator. For example, [12, 7, 30] becomes
            // "12,7,30", and an empty list sends "".
            StringBuilder crewCommaSepVal = new StringBuilder();
            for (Integer crewId : crewIds)
            {
                if(!BasicUtils.isNullOrEmpty(crewCommaSepVal.toString())) {
                    crewCommaSepVal.append(",");
                }
                crewCommaSepVal.append(Integer.toString(crewId.intValue()));
            }
            jsonObject.put(KEYCREWMEMBERS, crewCommaSepVal.toString());

            // put drug box IDs
            StringBuilder drugBoxIdsCommaSepVal = new StringBuilder();
            // Same join as the crew list, applied to drug box ids. For example, [4] gives "4",
            // with no trailing comma.
            for (Integer drugBoxId : drugBoxIds)
            {
                if(!BasicUtils.isNullOrEmpty(drugBoxIdsCommaSepVal.toString())) {
                    drugBoxIdsCommaSepVal.append(",");
                }
                drugBoxIdsCommaSepVal.append(Integer.toString(drugBoxId.intValue()));
            }
            jsonObject.put(KEYDRUGBOXIDS, drugBoxIdsCommaSepVal.toString());

            //put is initial login request
            jsonObject.put(KEYISINITIALLOGINREQUEST, isInitialLoginRequest);

            //put PDA Version as well
            jsonObject.put(KEYPDAVERSION, PdaApp.getApplicationVersion());

            // Only initial logins carry a date, formatted with formatDateAsDDMMYYHHMMss, which
            // differs from the formatter used for most other timestamps here. initialLoginDate is
            // not read at all when the flag is false, so it may then be null.
            if(isInitialLoginRequest )
                jsonObject.put(KEYLOGINDATE, DisplayUtils.formatDateAsDDMMYYHHMMss(initialLoginDate));

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getLoginRequestMessageData() - " + Log.getStackTraceString(jex));
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds an outgoing text message. The send time is the current clock, not a date stored on
     * the entity. The vehicle id, text and job id come from the entity as stored, and a null text
     * or job id leaves its key out because JSONObject.put with a null value removes the mapping.
     */
    public static String getTextMessageMessageData(TextMessageEntity textMessageEntity) {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try {
            // put vehicle id
            jsonObject.put(KEYTEXTMESSAGEVEHICLEID, textMessageEntity.getTextMsgVehicleId());
            //put the send date time
            jsonObject.put(KEYTEXTMESSAGESENDDATE, DisplayUtils.formatDateAsDDMMYYHHMM(new Date(System.currentTimeMillis())));
            // put message text
            jsonObject.put(KEYTEXTMESSAGETEXT, textMessageEntity.getTextMsgText());
            // put the Job ID
            jsonObject.put(KEYTEXTMESSAGEJOBID, textMessageEntity.getTextMsgJobId());
        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getTextMessageMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a read receipt that carries only the message's send id.
     */
    public static String getTextMessageReadMessageData(TextMessageEntity textMessageEntity) {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try {
            //put the Text Message Id
            jsonObject.put(KEYTEXTMESSAGEID, textMessageEntity.getTextMsgSendId());
        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getTextMessageReadMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a heartbeat that carries only the current time, under the literal key "Dt" rather
     * than a class constant.
     */
    public static String getHeartbeatRequestMessageData()
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try {
            jsonObject.put("Dt", DisplayUtils.formatDateAsDDMMYYHHMM(new Date(System.currentTimeMillis())));
        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getHeartbeatRequestMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a responder job status change: vehicle, job number, event time, optional mileage and
     * location. Unlike getJobActionMessageData, mileage is included whenever it is non-null,
     * whatever the job's status.
     */
    public static String getResponderJobActionMessageData(ResponderJobEntity rEntity, Date eventDatetime, int vehicleId,
                                                          Integer jobMileage, Location location)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try {

            // put vehicle id
            jsonObject.put(KEYPDAVREHICLEID, vehicleId);
            //put job id
            jsonObject.put(KEYPDAEJOBID, rEntity.getJobNumber());
            //put the event date time
            jsonObject.put(KEYPDAEJOBACTIONDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(eventDatetime));
            //put the driver's vehicle mileage at time of action
            if(jobMileage != null){
                // Mileage is unboxed to int here, so the key appears only when a reading was
                // supplied.
                jsonObject.put(KEYPDAEJOBMILEAGE, jobMileage.intValue());
            }
            //put the event location
            jsonObject.put(KEYPDAEJOBSTATUSLOCATION, location!=null ? ParseUtils.formatLocation(location) : "");
        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getResponderJobActionMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a responder job completion. It is the same header as the responder action without
     * mileage, plus an optional outcome code and crew notes. A null location sends an empty
     * StatusLocation string, so the key is always present.
     */
    public static String getResponderJobCompletionMessageData(ResponderJobEntity rEntity, Date eventDatetime, int vehicleId,
                                                              String crewName, Short resOutcomeCodeId, String commentText, Location location)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try {

            // put vehicle id
            jsonObject.put(KEYPDAVREHICLEID, vehicleId);
            //put job id
            jsonObject.put(KEYPDAEJOBID, rEntity.getJobNumber());
            //put the event date time
            jsonObject.put(KEYPDAEJOBACTIONDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(eventDatetime));
            //only send the job's outcome code Id if not null
            if(resOutcomeCodeId != null)
            {
                // The outcome code is a Short and is written only when non-null, so the receiver
                // must accept payloads without OutcomeCodeId.
                jsonObject.put(KEYPDAEJOBOUTCOMECODEID, resOutcomeCodeId);
            }

            //put the comments with date and crew name
            if(!BasicUtils.isNullOrEmpty(commentText)) {
                // The notes are prefixed with the current time and crew name. For crewName "Unit
                // 3" and text "On scene", Notes becomes "<now> From Crew[Unit 3]:On scene". Empty
                // or null text sends no Notes key at all.
                commentText = DisplayUtils.formatDateAsDDMMYYHHMM(new Date()) + " From Crew[" + crewName + "]:" + commentText;
                jsonObject.put(KEYPDAEJOBCOMPLETED_NOTES, commentText);
            }
            //put the event location
            jsonObject.put(KEYPDAEJOBSTATUSLOCATION, location!=null ? ParseUtils.formatLocation(location) : "");
        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getResponderJobActionMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a general job status change for a JobEntity: vehicle, job number, event time, status
     * location and, in one status only, the mileage.
     */
    public static String getJobActionMessageData(JobEntity jobEntity, Date eventDatetime, int vehicleId, Integer jobMileage, Location location)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try {
            // put vehicle id
            jsonObject.put(KEYPDAVREHICLEID, vehicleId);
            //put job id
            jsonObject.put(KEYPDAEJOBID, jobEntity.getJobNumber());
            //put the event date time
            jsonObject.put(KEYPDAEJOBACTIONDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(eventDatetime));

            // Mileage is sent only when both a reading exists and the job is currently
            // CLEAR_PICKUP. For example, a reading of 12034 on a job in any other status is
            // dropped. The status is read from the entity at build time, so the caller must update
            // the status before calling if the mileage is meant to go out.
            if (jobMileage != null && jobEntity.getJobStatus() == JobStatus.CLEAR_PICKUP) {
                jsonObject.put(KEYPDAEJOBMILEAGE, jobMileage);
            }
            //put the event location
            jsonObject.put(KEYPDAEJOBSTATUSLOCATION, location != null ? ParseUtils.formatLocation(location) : "");
        } catch (JSONException jex) {
            PdaApp.logToLogFile("Exception: getJobActionMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a drug record check for one box. The header holds crew, vehicle, box, the current
     * time and comments, and the CheckId is always sent as an empty string. Each
     * DrugRecordCheckDetail becomes one entry in the Items array, in list order.
     */
    public static String getDrugRecordCheckCheckMessageData(List<DrugRecordCheckDetail> diiList, Integer boxId,
                                                            Integer vehicleId, Integer crewId, String comments)
    {
        JSONObject jsonObject = null;
        String jsonString = "";

        try
        {
            jsonObject = new JSONObject()
                    .put(KEYDRUGRECORDCHECKCHECKID,"")
                    .put(KEYDRUGRECORDCHECKCREWID, crewId)
                    .put(KEYDRUGRECORDCHECKVEHICLEID, vehicleId)
                    .put(KEYDRUGRECORDCHECKBOXID, boxId)
                    .put(KEYDRUGRECORDCHECKCOMPLETEDDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(new Date()))
                    .put(KEYDRUGRECORDCHECKCOMMENT, comments);

            // The items array is attached only after the loop finishes. If put throws midway, the
            // returned payload has the header fields but no Items key.
            JSONArray jArray = new JSONArray();
            JSONObject jo = null;
            for(DrugRecordCheckDetail diiItem : diiList) {
                jo = new JSONObject();
                jo.put(KEYDRUGRECORDITEMCHECKDRUGID, diiItem.getCheckDrugId());
                jo.put(KEYDRUGRECORDITEMEXPECTEDDRUGQTY, diiItem.getCheckDrugQty());
                // Example: an item with expected qty 5 and no actual qty sends 5 for both
                // quantities, while its discrepancy flag is still taken from the detail as is.
                jo.put(KEYDRUGRECORDITEMACTUALDRUGQTY, diiItem.getCheckDrugActualQty() != null ?
                        diiItem.getCheckDrugActualQty() : diiItem.getCheckDrugQty()); // falls back to the expected qty when no actual qty is set
                jo.put(KEYDRUGRECORDITEMHASDISCREPANCIES, diiItem.isHasDiscrepancies());
                jArray.put(jo);
            }
            jsonObject.put(KEYDRUGRECORDCHECKITEMS, jArray);

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getDrugRecordCheckCheckMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;

    }

    /**
     * Builds a vehicle inventory check. The header comes from the check entity, including the
     * signature image encoded by ParseUtils.formatByteArray and the caller-supplied image count.
     * The items are loaded from VehicleInventoryCheckItemManager by the check's id.
     */
    public static String getVehicleInventoryCheckMessageData(VehicleInventoryCheckEntity checkEntity, int imagesCount)
    {
        JSONObject jsonObject = null;
        String jsonString = "";

        try
        {
            jsonObject = new JSONObject()
                    .put(KEYPDA_IC_CREWID, checkEntity.getVehInvCheckDriverId())
                    .put(KEYPDA_IC_VEHICLEID, checkEntity.getVehInvCheckVehicleId())
                    .put(KEYPDA_IC_CHECKCOMPLETEDDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(checkEntity.getVehInvCheckCompletedDateTime()))
                    .put(KEYPDA_IC_CHECKIMAGECOMMENTS, checkEntity.getVehInvCheckComments())
                    .put(KEYPDA_IC_CHECKIMAGESIGNATURE, ParseUtils.formatByteArray(checkEntity.getVehInvCheckSignatureImage()))
                    .put(KEYPDA_IC_CHECKIMAGECOUNT, imagesCount);

            //put all the items
            JSONArray jArray = new JSONArray();
            JSONObject jo = null;
            // Items are fetched from the database at build time, so they must already be saved
            // under this check id before the call. Otherwise Items is an empty array.
            List<VehicleInventoryCheckItemEntity> bandCheckItems = VehicleInventoryCheckItemManager.getInstance().getAllForInventoryCheckId(checkEntity.getVehInvCheckId());
            for(VehicleInventoryCheckItemEntity bandCheckItem : bandCheckItems) {
                jo = new JSONObject();
                jo.put(KEYPDA_ICITEM_ITEMID, bandCheckItem.getVehInvCheckItemItemId());
                jo.put(KEYPDA_ICITEM_ITEMNAME, bandCheckItem.getVehInvCheckItemName());
                jo.put(KEYPDA_ICITEM_QTYEXPECTED, bandCheckItem.getVehInvCheckItemQtyExpected());
                // A missing actual quantity is sent as "" while present values stay numeric, so
                // the ItemQtyActual type varies per item.
                jo.put(KEYPDA_ICITEM_QTYACTUAL, bandCheckItem.getVehInvCheckItemQtyActual() != null ? bandCheckItem.getVehInvCheckItemQtyActual() : "");
                jArray.put(jo);
            }
            jsonObject.put(KEYPDA_IC_ITEMS, jArray);

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getVehicleInventoryCheckMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;

    }

    /**
     * Builds a job information update: a header with the current time, crew, job and vehicle, plus
     * a Fields array of name/value pairs in list order. An empty list sends an empty array.
     */
    public static String getJobInfoUpdateMessageData(int jobId, int vehicleId, int crewId, List<JobInfoUpdateFields> jobInfoUpdateFieldList)
    {
        JSONObject jsonObject = null;
        String jsonString = "";

        try
        {
            jsonObject = new JSONObject()
                    .put(KEYUPDATEJOBDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(new Date()))
                    .put(KEYUPDATEJOBCREWID, crewId)
                    .put(KEYUPDATEJOBJOBID, jobId)
                    .put(KEYUPDATEJOBVEHICLEID, vehicleId);

            JSONArray jArray = new JSONArray();
            JSONObject jo = null;
            // Each JobInfoUpdateFields entry becomes one object. A null field value leaves
            // JobFieldValue out of that entry, because put with null removes the key.
            for(JobInfoUpdateFields jField : jobInfoUpdateFieldList) {
                jo = new JSONObject();
                jo.put(KEYUPDATEJOBFIELDNAME, jField.getJobFieldName());
                jo.put(KEYUPDATEJOBFIELDVALUE, jField.getJobFieldValue());
                jArray.put(jo);
            }
            jsonObject.put(KEYUPDATEJOBFIELDS, jArray);

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getJobInfoUpdateMessageData() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a completed form. The header comes from the FormTemplateCompletedEntity, and one
     * entry per completed field row is loaded through FormTemplateFieldsCompletedManager. How a
     * field's value is encoded depends on its field type.
     */
    public static String getCompletedFormMessageData(FormTemplateCompletedEntity completedForm)
    {
        FormTemplateFieldsCompletedManager fieldsCompletedManager = FormTemplateFieldsCompletedManager.getInstance();

        JSONObject jsonObject = null;
        String jsonString = "";

        try
        {
            // Missing job and responder job ids become -1, and both are then sent as strings. For
            // example, a form tied to job 88 with no responder job sends "88" and "-1".
            int jobId = completedForm.getFormTemplateCompletedJobId() != null ? completedForm.getFormTemplateCompletedJobId() : -1;
            int jobId1 = completedForm.getFormTemplateCompletedResJobId() != null ? completedForm.getFormTemplateCompletedResJobId() : -1;

            // Completion time uses the seconds-bearing formatter on the entity's sent date, not on
            // the current clock. The extra email key is always present, as "" when unset.
            jsonObject = new JSONObject()
                    .put(KEYFORMTEMPLATEID, completedForm.getFormTemplateCompletedFormId())
                    .put(KEYFORMTEMPLATEVERSIONNUMBER, completedForm.getFormTemplateCompletedVersionNo())
                    .put(KEYFORMTEMPLATECOMPLETEDDATETIME, DisplayUtils.formatDateAsDDMMYYHHMMss(completedForm.getFormTemplateCompletedSentDate()))
                    .put(KEYFORMTEMPLATECOMPLETEDJOBID, String.valueOf(jobId))
                    .put(KEYFORMTEMPLATECOMPLETEDRESJOBID, String.valueOf(jobId1))
                    .put(KEYFORMTEMPLATECOMPLETEDCREWID, completedForm.getFormTemplateCompletedCrewId())
                    .put(KEYFORMTEMPLATECOMPLETEDVEHICLEID, completedForm.getFormTemplateCompletedVehicleId())
                    .put(KEYFORMTEMPLATECOMPLETEDEXTRAEMAIL, !BasicUtils.isNullOrEmpty(completedForm.getFormTemplateCompletedExtraEmail()) ?
                            completedForm.getFormTemplateCompletedExtraEmail() : "");
                    //empty string if no email is set

            JSONArray jArray = new JSONArray();
            JSONObject jo = null;
            // Field rows are read by the completed form's own id, so they must be saved before
            // this call.
            List<FormTemplateFieldsCompletedEntity> fieldCompletedList = fieldsCompletedManager.getFormTemplatesFieldsCompletedByCompletedId(completedForm.getFormTemplateCompletedId());
            for(FormTemplateFieldsCompletedEntity formField : fieldCompletedList) {
                jo = new JSONObject();
                jo.put(KEYFORMTEMPLATECOMPLETEDFIELDID, String.valueOf(formField.getFormTemplateFieldId()));
                // The switch selects the encoding from the field's type. Every entry carries its
                // field id as a string, whatever the type.
                switch (formField.getFormTemplateFieldFieldType())
                {
                    case Single_Line_Text:
                    case Multi_Line_Text:
                    case Numeric_Text:
                    case Date_Time:
                    case Date:
                    case Time:
                    case Checkbox:
                    case Dropdown_List:
                    case Photo:
                    case Checkbox_List:
                        // Text-like, choice and Photo types send the stored value string as is, or
                        // "" when none is stored, so the value key is always present for these
                        // types.
                        if(formField.getFormTemplateFieldCompletedValue() != null) {
                            jo.put(KEYFORMTEMPLATECOMPLETEDFIELDVALUE, formField.getFormTemplateFieldCompletedValue());
                        }else{
                            jo.put(KEYFORMTEMPLATECOMPLETEDFIELDVALUE, "");
                        }
                        break;
                    // Damage diagrams and signatures send the stored image bytes through
                    // ParseUtils.formatByteArray, or "" when no image was captured.
                    case Damage_Diagram:
                    case Signature_Capture:
                        byte[] images = formField.getFormTemplateFieldCompletedSignatureImage();
                        if(images != null) {
                            jo.put(KEYFORMTEMPLATECOMPLETEDFIELDVALUE, ParseUtils.formatByteArray(images));
                        }else{
                            jo.put(KEYFORMTEMPLATECOMPLETEDFIELDVALUE, "");
                        }
                        break;
                    // Any other field type yields an entry with only FormTemplateFieldId and no
                    // value key.
                    default:
                        //no value sent for other field types
                        break;

                }

                jArray.put(jo);
            }
            jsonObject.put(KEYFORMTEMPLATECOMPLETEDFIELDS, jArray);

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getCompletedFormMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
}


    /**
     * Builds one image message for a completed form. It carries vehicle, form and template ids,
     * the completion time and the file name, and puts the image's file path between marker strings
     * under cfImgData. The file's contents are not read here.
     */
    public static String getCompletedFormImageMsgData(FormTemplateCompletedEntity formTemplateCompletedEntity, File imageFile, String filenameOnly)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put the vehicle id
            jsonObject.put(KEYVEHICLEFORMCOMPLETEDVEHICLEID, formTemplateCompletedEntity.getFormTemplateCompletedVehicleId());
            //put the id of the completed form
            jsonObject.put(KEYSENTFORMID, formTemplateCompletedEntity.getFormTemplateCompletedId().toString());
            //put the template Form Id
            jsonObject.put(KEYSENTFORMTFID, formTemplateCompletedEntity.getFormTemplateCompletedFormId());
            //put template Form Version Number
            jsonObject.put(KEYSENTFORMTFVNO, formTemplateCompletedEntity.getFormTemplateCompletedVersionNo());
            //put the template form field id
            if(filenameOnly.contains("_")) {
                // The template field id is taken from the file name up to the first underscore.
                // For example, "45_1.jpg" gives "45". A name with no underscore leaves cf_TFId out
                // entirely.
                String templateFormFieldId = filenameOnly.split("_")[0];
                jsonObject.put(KEYSENTFORMTFFID, templateFormFieldId);
            }
            //put the completed date
            jsonObject.put(KEYSENTFORMCOMPLETEDDT, DisplayUtils.formatDateAsDDMMYYHHMMss(formTemplateCompletedEntity.getFormTemplateCompletedSentDate()));
            //put image filename
            jsonObject.put(KEYSENTFORMIMGFILENAME, filenameOnly);
            //put the image data
            jsonObject.put(KEYSENTFORMIMGDATA, "$BEGINIMGFILENAME$" + imageFile.getPath() + "$ENDIMGFILENAME$");
        }
        catch(JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getCompletedFormImageMsgData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds the acceptance of a run, echoing back the sender's message GUID with the run id and
     * the current time.
     */
    public static String getRunAcceptanceMessageData(String sendMsgGUID, int runId)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";

        try
        {
            //put the send message guid
            jsonObject.put(KEYMESSAGERUNACCEPTANCE_SENDMSGID, sendMsgGUID);
            //put the runId
            jsonObject.put(KEYMESSAGERUNACCEPTANCE_RUNID, runId);
            //put acceptance date
            jsonObject.put(KEYMESSAGERUNACCEPTANCE_RUNACCEPTANCEDT, DisplayUtils.formatDateAsDDMMYYHHMM(new Date()));

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getRunAcceptanceMessageData() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds the acceptance of a responder job cancellation. The runId parameter is written under
     * the CancelId key, together with the echoed GUID, the job id and the current time.
     */
    public static String getResponderJobCancelAcceptanceMsgData(String sendMsgGUID, int runId, int jobId)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";

        try
        {
            //put the send message guid
            jsonObject.put(KEYMESSAGECANCEL_ACCEPTANCE_SENDMSGID, sendMsgGUID);
            //put the Cancellation Id
            jsonObject.put(KEYMESSAGECANCEL_ACCEPTANCE_CANCELID, runId);
            //put the Job Id
            jsonObject.put(KEYMESSAGECANCEL_ACCEPTANCE_JOBID, jobId);
            //put acceptance date
            jsonObject.put(KEYMESSAGECANCEL_ACCEPTANCE_ACCEPTED_DATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(new Date()));

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getResponderJobCancelAcceptanceMsgData() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds the acceptance of a responder job. It reuses the cancellation-acceptance keys for the
     * GUID, job id and time, but has no CancelId.
     */
    public static String getResponderJobAcceptanceMessageData(String sendMsgGUID, int jobId)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";

        try
        {
            //put the send message guid
            jsonObject.put(KEYMESSAGECANCEL_ACCEPTANCE_SENDMSGID, sendMsgGUID);
            //put the Job Id
            jsonObject.put(KEYMESSAGECANCEL_ACCEPTANCE_JOBID, jobId);
            //put acceptance date
            jsonObject.put(KEYMESSAGECANCEL_ACCEPTANCE_ACCEPTED_DATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(new Date()));

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getRunAcceptanceMessageData() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }



    /**
     * Wraps the errorLogs text in the same begin/end markers used for image paths and sends it
     * under FileData. No file is opened here.
     */
    public static String getErrorLogsMessageData(String errorLogs)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put error logs
            jsonObject.put(KEYMESSAGEERRORTLOGS_FILEDATA, "$BEGINIMGFILENAME$" + errorLogs + "$ENDIMGFILENAME$");

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getErrorLogsMessageData() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Sends the configuration values string as given. A null value leaves ConfigValues out, since
     * put with null removes the key.
     */
    public static String getParamRequestMessageData(String configurationValues)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put the Configuration values list OR empty string
            jsonObject.put(KEYPARAMREQUEST_CONFIGVALUES, configurationValues);

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getParamRequestMessageData() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a request for the vehicle's full run list, carrying only the vehicle id and the
     * current time.
     */
    public static String getReceiveAllRunRequestMessageData(int vehicleIdIn)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put the vehicle iD
            jsonObject.put(KEYMESSAGEDRIVERSWAPVID, vehicleIdIn);
            //get the request date
            jsonObject.put(KEYMESSAGEDRIVERSWAPREQUESTDT, DisplayUtils.formatDateAsDDMMYYHHMM(new Date()));

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getReceiveAllRunRequestMessageData() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds job notes using the caller's dateTime, not the clock. The vehicle and date keys are
     * borrowed from the run-list request group, so the wire names are VehicleId and RequestDt_str.
     */
    public static String getJobNotesMessageData(int jobNotesVehicleId, int jobNotesJobId, Date dateTime, String jobNotesNotes)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put the vehicle id
            jsonObject.put(KEYMESSAGEDRIVERSWAPVID, jobNotesVehicleId);
            //put the job id
            jsonObject.put(KEYJOBNOTESJOBID, jobNotesJobId);
            //get the request date
            jsonObject.put(KEYMESSAGEDRIVERSWAPREQUESTDT, DisplayUtils.formatDateAsDDMMYYHHMM(dateTime));
            //get the notes
            jsonObject.put(KEYJOBNOTESNOTES, jobNotesNotes);

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getJobNotesMessageData() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }


    /**
     * Builds a driver change carrying the vehicle id and the new driver id. The driver id is
     * passed as a short and written as a JSON number.
     */
    public static String getChangeDriverMessageData(int changeDriverVehicle, short changeDriverDriver)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put the vehicle iD
            jsonObject.put(KEYMESSAGECHANGEDRIVERVID, changeDriverVehicle);
            //put the driver Id
            jsonObject.put(KEYMESSAGECHANGEDRIVERDRIVERID, changeDriverDriver);

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getChangeDriverMessageData() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a shift break update: vehicle, shift id and break start, plus the break end only once
     * it is set. A break in progress therefore goes out without ShiftBrEndDt.
     */
    public static String getVehicleShiftBreakMsg(int vehicleId, VehicleShiftBreakEntity vehicleShiftEntity)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";

        try
        {
            jsonObject.put(KEYMESSAGESHIFTBREAKUPDATEVID, vehicleId);
            jsonObject.put(KEYMESSAGESHIFTBREAKUPDATESHIFTID, vehicleShiftEntity.getBreakShiftId());
            jsonObject.put(KEYMESSAGESHIFTBREAKUPDATESTARTDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(vehicleShiftEntity.getBreakShiftStartDateTime()));
            // The end time is optional, so the same builder serves both the start and the end of a
            // break.
            if(vehicleShiftEntity.getBreakShiftEndDateTime() != null) {
                jsonObject.put(KEYMESSAGESHIFTBREAKUPDATEENDDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(vehicleShiftEntity.getBreakShiftEndDateTime()));
            }

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getVehicleShiftUpdateMsg() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a shift update. Only the vehicle and shift id are always sent, and the actual start,
     * actual end and additional minutes are each added only when present.
     */
    public static String getVehicleShiftUpdateMsg(int vehicleId, VehicleShiftEntity vehicleShiftEntity)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";

        try
        {
            jsonObject.put(KEYMESSAGESHIFTUPDATEVID, vehicleId);
            jsonObject.put(KEYMESSAGESHIFTUPDATESHIFTID, vehicleShiftEntity.getShiftId());
            // Start and end are checked separately, so a shift that has started but not ended
            // sends ShiftStartDt without ShiftEndDt.
            if(vehicleShiftEntity.getShiftActualStartDateTime() != null){
                jsonObject.put(KEYMESSAGESHIFTUPDATESTARTDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(vehicleShiftEntity.getShiftActualStartDateTime()));
            }
            if(vehicleShiftEntity.getShiftActualEndDateTime() != null){
                jsonObject.put(KEYMESSAGESHIFTUPDATEENDDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(vehicleShiftEntity.getShiftActualEndDateTime()));
            }
            // Additional minutes of zero or less are omitted. For example, 15 sends
            // "ShiftAddMin":15, and 0 sends no key.
            if (vehicleShiftEntity.getShiftAdditionalTime() > 0)
            {
                jsonObject.put(KEYMESSAGESHIFTUPDATEADDITIONALMIN, vehicleShiftEntity.getShiftAdditionalTime());
            }
        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getVehicleShiftUpdateMsg() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a DNR check record for a job: driver, job, time taken, the present flag, notes, the
     * additional-image flag and, when a picture name is given, that name wrapped in markers as
     * ImageData.
     */
    public static String getJobDNRCheckMessageData(Integer jobId, String dnrPicName, Date takenDate, short driverId, boolean DNRPresent, String notes, boolean additionalImage)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put the driver id
            jsonObject.put(KEYMESSAGEDNRIMAGEDRIVERID, driverId);
            //put the job Id
            jsonObject.put(KEYMESSAGEDNRIMAGEJOBID, jobId);
            //put image taken datetime
            jsonObject.put(KEYMESSAGEDNRIMAGEDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(takenDate));
            //put whether DNR present or not
            jsonObject.put(KEYMESSAGEDNRIMAGEPRESENT, DNRPresent);
            //put Notes
            jsonObject.put(KEYMESSAGEDNRIMAGENOTES, notes);
            //put the image path
            if(!"".equals(dnrPicName)) {
                // Only an exactly empty dnrPicName suppresses ImageData. Any other string,
                // including blanks, is wrapped and sent.
                jsonObject.put(KEYMESSAGEDNRIMAGE, "$BEGINIMGFILENAME$" + dnrPicName + "$ENDIMGFILENAME$");
            }
            //put if this is Additional image for the job
            jsonObject.put(KEYMESSAGEDNRADDITIONALIMAGE, additionalImage);

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getJobDNRImageMessageData() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds one image message for an inventory check. It carries crew, vehicle, check id and
     * completion time, with the image's file path between markers and the bare file name alongside
     * it.
     */
    public static String getVehicleInventoryImages(VehicleInventoryCheckEntity band, File imageFile, String filenameOnly)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put the crew id
            jsonObject.put(KEYMESSAGEVEHICLEINVENTORYCHECKCREWID, band.getVehInvCheckDriverId());
            //put the vehicle id
            jsonObject.put(KEYMESSAGEVEHICLEINVENTORYCHECKVEHICLEID, band.getVehInvCheckVehicleId());
            //put the Band check id
            jsonObject.put(KEYMESSAGEVEHICLEINVENTORYCHECKCHECKID, band.getVehInvCheckId());
            //put completed datetime
            jsonObject.put(KEYMESSAGEVEHICLEINVENTORYCHECKDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(band.getVehInvCheckCompletedDateTime()));
            //put the image data
            jsonObject.put(KEYMESSAGEVEHICLEINVENTORYCHECKIMAGEDAT, "$BEGINIMGFILENAME$" + imageFile.getPath() + "$ENDIMGFILENAME$");
            //put image filename
            jsonObject.put(KEYMESSAGEVEHICLEINVENTORYCHECKIMAGEFILENAME, filenameOnly);

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getVehicleInventoryImages() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a job event record using the caller's dateTime, with the event text under EventDesc.
     */
    public static String getJobEventMessageData(int jobEventVehicleId, int jobEventJobId, int jobEventCrewId, Date dateTime, String jobEvent)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put the vehicle id
            jsonObject.put(KEYMESSAGEJOBEVENTVEHICLEID, jobEventVehicleId);
            //put the job id
            jsonObject.put(KEYMESSAGEJOBEVENTJOBID, jobEventJobId);
            //put the crew
            jsonObject.put(KEYMESSAGEJOBEVENTCREWID, jobEventCrewId);
            //get the datetime
            jsonObject.put(KEYMESSAGEJOBEVENTDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(dateTime));
            //get the event notes
            jsonObject.put(KEYMESSAGEJOBEVENTDESC, jobEvent);

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getJobEventMessageData() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a job delay status request for a vehicle and job. The delay start time is optional.
     */
    public static String getDelayStatusMessageData(int notifyJobDelayVehicleId, int notifyJobDelayJobId, Date startTime)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put the vehicle id
            jsonObject.put(KEYREQUESTDELAYALERTVEHICLEID, notifyJobDelayVehicleId);
            //put the job id
            jsonObject.put(KEYREQUESTDELAYALERTJOBID, notifyJobDelayJobId);
            // A null start time omits the key rather than sending an empty string.
            if(startTime != null) {
                //get the datetime when Job Delay started
                jsonObject.put(KEYREQUESTDELAYALERTSTARTTIME, DisplayUtils.formatDateAsDDMMYYHHMM(startTime));
            }
        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getNotifyDelayStatusMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a panic alert with the current time and vehicle, and up to three crew ids taken from
     * the start of the list. Any entries past the third are ignored.
     */
    public static String getPanicAlertMessageData(int panicAlertVID,
                                                                    List<Integer> panicAlertCrewList)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put the Message Date
            jsonObject.put(KEYPANICALERTDATETIME,  DisplayUtils.formatDateAsDDMMYYHHMM(new Date()));
            //put the vehicle id
            jsonObject.put(KEYPANICALERTVEHICLEID, panicAlertVID);
            //crew ids are null when not present in the list
            Integer crewId = panicAlertCrewList.size() > 0 ? panicAlertCrewList.get(0) : null;
            // Example: a list of [21, 34] gives first 21 and second 34, leaves the third null, and
            // so sends no ThirdCrewMemberId key.
            Integer crewId1 = panicAlertCrewList.size() > 1 ? panicAlertCrewList.get(1) : null;
            Integer crewId2 = panicAlertCrewList.size() > 2 ? panicAlertCrewList.get(2) : null;
            //put crew ids; null ids are not sent
            jsonObject.put(KEYPANICALERTFIRSTCREWID, crewId);
            jsonObject.put(KEYPANICALERTSECONDCREWID, crewId1);
            jsonObject.put(KEYPANICALERTTHIRDCREWID, crewId2);

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getPanicAlertMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }


    /**
     * Builds a job delay notification. The delay id is sent as a string, or "" when null, and the
     * location code as a string. The reason is sent as given, and the minutes as a JSON number.
     */
    public static String getJobDelayMessageData(int notifyJobDelayVId, int notifyJobDelayJID,
                                                int notifyJobDelayCID, Integer notifyJobDelayDID,
                                                short notifyJobDelayLocation,
                                                String notifyJobDelayReason,
                                                short notifyJobDelayMinutes)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put the vehicle id
            jsonObject.put(KEYNOTIFYJOBDELAYVEHICLEID, notifyJobDelayVId);
            //put the job id
            jsonObject.put(KEYNOTIFYJOBDELAYJOBID, notifyJobDelayJID);
            //put crew id
            jsonObject.put(KEYNOTIFYJOBDELAYCREWID, notifyJobDelayCID);
            //put Delay Id if any
            jsonObject.put(KEYNOTIFYJOBDELAYDELAYID, notifyJobDelayDID != null ? Integer.toString(notifyJobDelayDID) : "");
            //put Delay Location
            jsonObject.put(KEYNOTIFYJOBDELAYLOCATION, Short.toString(notifyJobDelayLocation));
            //put Delay Reason
            jsonObject.put(KEYNOTIFYJOBDELAYREASON, notifyJobDelayReason);
            //put Delay minutes
            jsonObject.put(KEYNOTIFYJOBDELAYMINUTES, notifyJobDelayMinutes);

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getJobDelayMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a handover record: vehicle, job, crew, the current time, notes, recipient name, the
     * signature encoded by ParseUtils.formatByteArray, the pickup flag and the two term-id strings
     * exactly as passed in.
     */
    public static String getHandoverMessageData(int handoverVehicleId, int handoverJobId, int handoverCrewId,
                                                String handoverNotes, String handoverToName, byte[] handoverSignage,
                                                boolean isPickUphandover, String allTermsIds, String agreedTermsIds)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put the vehicle id
            jsonObject.put(KEYHANDOVERVEHICLEID, handoverVehicleId);
            //put the job id
            jsonObject.put(KEYHANDOVERJOBID, handoverJobId);
            //put crew id
            jsonObject.put(KEYHANDOVERCREWID, handoverCrewId);
            //put completed datetime
            jsonObject.put(KEYHANDOVERDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(new Date()));
            //put Notes
            jsonObject.put(KEYHANDOVERNOTES, handoverNotes);
            //put handover To name
            jsonObject.put(KEYHANDOVERTO, handoverToName);
            //put Handover Signature
            jsonObject.put(KEYHANDOVERSIGNATUREIMG, ParseUtils.formatByteArray(handoverSignage));
            //put Boolean isPickupHandover
            jsonObject.put(KEYHANDOVERPICKUPHANDOVER, isPickUphandover);
            //put the agreed template Term ids
            jsonObject.put(KEYHANDOVERAGREEDTERMSIDS, agreedTermsIds);
            //put all the template Term ids
            jsonObject.put(KEYHANDOVERALLTERMSIDS, allTermsIds);
        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getHandoverMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a job completion: vehicle, job, crew, the caller's completion time, the agreed and
     * all check-item id strings, a status location ("" when null) and, if given, the outcome code.
     */
    public static String getJobCompletedMessageData(int jobCompletedVid, int jobCompletedJobId, int jobCompletedCrewId, Date jobCompletedTime,
                                                    Short outcomeCodeId, String allTermsIds, String agreedTermsIds, Location location)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put the vehicle id
            jsonObject.put(KEYJOBCOMPLETEDVEHICLEID, jobCompletedVid);
            //put the job id
            jsonObject.put(KEYJOBCOMPLETEDJOBID, jobCompletedJobId);
            //put the crew id
            jsonObject.put(KEYJOBCOMPLETEDCREWID, jobCompletedCrewId);
            //get the datetime
            jsonObject.put(KEYJOBCOMPLETEDDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(jobCompletedTime));
            //put outcome code id
            if(outcomeCodeId!=null) {
                // The outcome code key is written only for a non-null code, so a completion
                // without an outcome carries no CompletionCodeId.
                jsonObject.put(KEYJOBCOMPLETEDCOMPLETIONCODEID, outcomeCodeId);
            }
            //put the agreed check item ids
            jsonObject.put(KEYJOBCOMPLETEDAGREEDCHECKITEMIDS, agreedTermsIds);
            //put all the check item ids
            jsonObject.put(KEYJOBCOMPLETEDALLCHECKITEMIDS, allTermsIds);
            //put the location
            jsonObject.put(KEYJOBCOMPLETEDSTATUSLOCATION, location!=null ? ParseUtils.formatLocation(location) : "");

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getJobCompletedMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a job cancellation with the job number taken from the entity. The reason code id is
     * added only when non-null. The description is always put, so a null description drops that
     * key.
     */
    public static String getJobCancellationMessageData(JobEntity jobCanceledEntity, int jobCancellationVid, Integer jobCancellationCodeId, String jobCancellationDescription)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put the vehicle id
            jsonObject.put(KEYJOBCANCELLATIONVEHICLEID, jobCancellationVid);
            //put the job id
            jsonObject.put(KEYJOBCANCELLATIONJOBID, jobCanceledEntity.getJobNumber());
            //put the reason code id, if any
            if (jobCancellationCodeId != null)
                jsonObject.put(KEYJOBCANCELLATIONREASONCODEID, jobCancellationCodeId);

            //put the reason  for  manual cancellation, if needed
            jsonObject.put(KEYJOBCANCELLATIONREASONCODEDESC, jobCancellationDescription);


        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getJobCancellationMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a fuel entry. Mileage, litres and amount are passed through as strings. A null crew
     * id becomes "". The time is the current clock, and the image path is wrapped in markers.
     */
    public static String getFuelEntryMessageData(int fuelEntryVid, String fuelEntryMileage, String fuelEntryLitres, String fuelEntryAmount, Integer fuelEntryCrewId, String fuelEntryImage)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try
        {
            //put the vehicle id
            jsonObject.put(KEYFUELENTRYVEHICLEID, fuelEntryVid);
            //put the crew id
            jsonObject.put(KEYFUELENTRYCREWID, fuelEntryCrewId != null ? Integer.toString(fuelEntryCrewId.intValue()) : "");
            //put the mileage
            jsonObject.put(KEYFUELENTRYMILEAGE, fuelEntryMileage);
            //put Litres
            jsonObject.put(KEYFUELENTRYLITRES, fuelEntryLitres);
            //get the datetime
            jsonObject.put(KEYFUELENTRYSENDDATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(new Date()));
            //put amount
            jsonObject.put(KEYFUELENTRYAMT, fuelEntryAmount);
            //put the image data
            if(!"".equals(fuelEntryImage)){
                // ImageData is omitted only when fuelEntryImage is exactly "".
                jsonObject.put(KEYFUELENTRYIMAGE, "$BEGINIMGFILENAME$" + fuelEntryImage + "$ENDIMGFILENAME$");
            }

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getJobEventMessageData() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds the payload for one damage photo of an inspection item, picked by imageCount. It
     * returns "" instead of a JSON object when the item has no photo or the image file does not
     * exist, so callers must check for an empty string before sending.
     */
    public static String getVehicleInspectionItemImage(VehicleInspectionEntity vEntity, VehicleInspectionItemEntity iEntity, int imageCount)
    {

        JSONObject jsonObject = new JSONObject();
        String jsonString = "";

        // No JSON is built for items without a photo, and the method falls through to return the
        // initial "".
        if(iEntity.getVehInsItemHasPhoto()) {
            // The file name comes from the item for this image index, resolved under
            // PdaApp.STORAGE_INSPECTIONIMAGES_FOLDER. A different index points at a different
            // file.
            File imageFile = new File(PdaApp.STORAGE_INSPECTIONIMAGES_FOLDER, iEntity.getDamageImageName(imageCount));
            // A missing file is skipped silently with no log entry, and the result is "".
            if (imageFile.exists()) {

                try {

                    //put the vehicle id
                    jsonObject.put(KEYVEHINSVEHICLEID, vEntity.getVehInsVehicleId());
                    //put the "CompletedDt_Str"
                    jsonObject.put(KEYVEHINSCOMPLETEDDT, DisplayUtils.formatDateAsDDMMYYHHMM(vEntity.getVehInsCompletedDateTime()));
                    //put drivers id
                    jsonObject.put(KEYVEHINSCREWID, Integer.toString(vEntity.getVehInsDriverId()));
                    //put the item index
                    jsonObject.put(KEYVEHINSINSINDEX, Integer.toString(iEntity.getVehInsItemInsIndex()));
                    //put the image index
                    jsonObject.put(KEYVEHINSIMGINDEX, Integer.toString(imageCount));

                    //put the image data
                    jsonObject.put(KEYVEHINSIMAGEDATA, "$BEGINIMGFILENAME$" + imageFile.getPath() + "$ENDIMGFILENAME$");

                } catch (JSONException jex) {
                    PdaApp.logToLogFile("Exception: getVehicleInspectionItemImage() - " + jex.getMessage());
                }

                // Serialisation happens only inside the file-exists branch. This is the only place
                // jsonString changes from "".
                jsonString = jsonObject.toString();
            }
        }

        return jsonString;
    }


    /**
     * Builds a drug box take-out record. The timestamp is a preformatted string from the caller,
     * not a Date. The key set is the same as getDrugBoxReturnMessageData, so the two payloads
     * differ only in which message they are sent as.
     */
    public static String getTakeOutDrugBoxMessageData(int vehicleId, String currentDateTimeString, int drugBoxId)
    {
        JSONObject jsonObject = null;
        String jsonString;
        try {

            jsonObject = new JSONObject()
                    .put(KEYDRUGBOXRETURNVEHICLEID, vehicleId)
                    .put(KEYDRUGBOXRETURNDRUGBOXID, drugBoxId)
                    .put(KEYDRUGBOXRETURNDNOTATIMESTAMP, currentDateTimeString);
        } catch (JSONException jex) {
            PdaApp.logToLogFile("Exception: getTakeOutDrugBoxMessageData() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
}

    /**
     * Builds a drug box return record with the same keys and caller-supplied timestamp string as
     * the take-out payload.
     */
    public static String getDrugBoxReturnMessageData(int vehicleId, String currentDateTimeString, int drugBoxIn)
    {
        JSONObject jsonObject = null;
        String jsonString;
        try {

            jsonObject = new JSONObject()
                    .put(KEYDRUGBOXRETURNVEHICLEID, vehicleId)
                    .put(KEYDRUGBOXRETURNDRUGBOXID, drugBoxIn)
                    .put(KEYDRUGBOXRETURNDNOTATIMESTAMP, currentDateTimeString);
        } catch (JSONException jex) {
            PdaApp.logToLogFile("Exception: getDrugBoxReturnMessageData() - " + jex.getMessage());;
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a drug spillage report. The header holds driver, vehicle, the caller's timestamp
     * string and notes, and the Drugs array has one box/drug/quantity entry per DrugDetails, in
     * list order.
     */
    public static String getDrugSpillageMessageData(int vehicleId, int driverId, String currentDateTimeString, String notes, List<DrugDetails> drugDetailsList)
    {
        JSONObject jsonObject = null;
        String jsonString = "";
        try
        {
            jsonObject = new JSONObject()
                    .put(KEYDRUGSPILLAGEDRIVERID, driverId)
                    .put(KEYDRUGSPILLAGEVEHICLEID, vehicleId)
                    .put(KEYDRUGSPILLAGEDATETIME, currentDateTimeString)
                    .put(KEYDRUGSPILLAGENOTES, notes);

            // The array is attached only after every entry is built. An empty list still sends
            // "Drugs":[].
            JSONArray jArray = new JSONArray();
            JSONObject jo = null;
            for(DrugDetails drugDetails : drugDetailsList) {
                jo = new JSONObject();
                jo.put(KEYDRUGSPILLAGEBOXID, drugDetails.getDrugBoxId());
                jo.put(KEYDRUGSPILLAGEDRUGID, drugDetails.getDrugId());
                jo.put(KEYDRUGSPILLAGEDRUGQTY, drugDetails.getDrugQty());
                jArray.put(jo);
            }
            jsonObject.put(KEYDRUGSPILLAGEDRUG, jArray);

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getDrugSpillageMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

    /**
     * Builds a new patient treatment record. It has the same shape as the spillage payload plus a
     * PatientId, with drug entries under DrugUsed.
     */
    public static String getNewTreatmentMessageData(int vehicleIdIn, int driverIdIn, String currentDateTimeString, String notesIn, int patientIdIn, List<DrugDetails> drugDetailsList) {
            JSONObject jsonObject = null;
            String jsonString = "";
            try
            {
                jsonObject = new JSONObject()
                        .put(KEYPATIENTDRIVERID, driverIdIn)
                        .put(KEYPATIENTVEHICLEID, vehicleIdIn)
                        .put(KEYPATIENTID, patientIdIn)
                        .put(KEYPATIENTDATETIME, currentDateTimeString)
                        .put(KEYPATIENTNOTES, notesIn);

                // Each DrugDetails adds one object with BoxId, DrugId and Qty. Duplicate drugs in
                // the list produce duplicate entries rather than being merged.
                JSONArray jArray = new JSONArray();
                JSONObject jo = null;
                for(DrugDetails drugDetails : drugDetailsList) {
                    jo = new JSONObject();
                    jo.put(KEYPATIENTDRUGBOXID, drugDetails.getDrugBoxId());
                    jo.put(KEYPATIENTDRUGID, drugDetails.getDrugId());
                    jo.put(KEYPATIENTDRUGQTY, drugDetails.getDrugQty());
                    jArray.put(jo);
                }
                jsonObject.put(KEYPATIENTDRUGS, jArray);

            }catch (JSONException jex)
            {
                PdaApp.logToLogFile("Exception: getNewTreatmentMessageData() - " + jex.getMessage());;
            }

            jsonString = jsonObject.toString();
            return jsonString;
        }

    /**
     * Builds a full vehicle inspection. The header comes from the entity, with mileage sent as ""
     * when null and the signature encoded. A damage image is added only when damage was reported,
     * and the inspection's items, loaded from VehicleInspectionManager, go under Items.
     */
    public static String getVehicleInspectionMessageData(VehicleInspectionEntity iEntity)
    {

        JSONObject jsonObject = null;
        String jsonString = "";

        try {

            jsonObject = new JSONObject()
                    .put(KEYVEHINSDRIVERID, iEntity.getVehInsDriverId())
                    .put(KEYVEHINSVEHICLEID, iEntity.getVehInsVehicleId())
                    .put(KEYVEHINSCOMPLETEDDT, DisplayUtils.formatDateAsDDMMYYHHMM(iEntity.getVehInsCompletedDateTime()))
                    .put(KEYVEHINSMILEAGE, iEntity.getVehInsMileage() != null ? iEntity.getVehInsMileage() : "")
                    .put(KEYVEHINSHASFAILED, iEntity.getVehInsHasFailed())
                    .put(KEYVEHINSIGNATUREIMG, ParseUtils.formatByteArray(iEntity.getVehInsSignatureImage()))
                    .put(KEYVEHINSNODAMAGE, iEntity.getVehInsNoDamage())
                    .put(KEYVEHINSTEMPLATENAME, iEntity.getVehInsTemplateName())
                    .put(KEYVEHINSTEMPLATEID, iEntity.getVehInsTemplateId())
                    .put(KEYVEHINSLOCALSTARTDT, DisplayUtils.formatDateAsDDMMYYHHMM(iEntity.getVehInsCreatedDateTime()));

            // With the no-damage flag set, the damage image key is left out, and the InsNoDamage
            // flag already in the header tells the receiver why.
            if(!iEntity.getVehInsNoDamage()) {
                jsonObject.put(KEYVEHINSDAMAGEIMG, ParseUtils.formatByteArray(iEntity.getVehInsDamageImage()));
            }

            //put all the items
            JSONArray jArray = new JSONArray();
            JSONObject jo = null;
            // Items are read from the database by the inspection id, so they must already be
            // saved. The per-item photos are sent separately through
            // getVehicleInspectionItemImage.
            List<VehicleInspectionItemEntity> insItemsArray = VehicleInspectionManager.getInstance().getAllItemsForInspectionId(iEntity.getVehInsId());
            for(VehicleInspectionItemEntity templateItem : insItemsArray) {
                jo = new JSONObject();
                jo.put(KEYVEHINSITEMINSINDEX, templateItem.getVehInsItemInsIndex());
                jo.put(KEYVEHINSITEMTEXT, templateItem.getVehInsItemText());

                // The item status goes out as its numeric id, taken from the status object
                // returned by getVehInsItemStatus().
                jo.put(KEYVEHINSITEMSTATUS, templateItem.getVehInsItemStatus().getVehicleInspectionItemStatusId());
                jo.put(KEYVEHINSITEMCOMMENTS, templateItem.getVehInsItemComments());
                jo.put(KEYVEHINSITEMHASPHOTO, templateItem.getVehInsItemHasPhoto());
                jArray.put(jo);
            }
            jsonObject.put(KEYVEHINSITEMS, jArray);

        }catch (JSONException jex) {
            PdaApp.logToLogFile("Exception: getVehicleInspectionMessageData() - " + jex.getMessage());

        }

        jsonString = jsonObject.toString();
        return jsonString;

    }

    /**
     * Batches GPS fixes into one payload under TrackingData. Fixes without both coordinates are
     * skipped. Speed and bearing are rounded, or sent as "" when absent, and each fix's timestamp
     * is taken from its epoch milliseconds.
     */
    public static String getTrackingRequestMessageData(GpsLocationEntity[] locations)
    {
        JSONObject jsonObject = null;
        String jsonString = "";
        try {
            // The outer object is created before the loop, so if a put inside the loop throws, the
            // array is never attached and the result is "{}".
            jsonObject = new JSONObject();

            JSONArray jArray = new JSONArray();
            JSONObject jo = null;
            for(GpsLocationEntity entity : locations) {

                Double lat = entity.getLattitude();
                Double lng = entity.getLongitude();

                // A fix missing either latitude or longitude is dropped entirely rather than sent
                // with an empty value, so the array can be shorter than the input.
                if(lat != null && lng != null) {
                    jo = new JSONObject();
                    jo.put(KEYTRACKINGDATALAT, lat);
                    jo.put(KEYTRACKINGDATALNG, lng);
                    Float speed = entity.getSpeed();
                    if (speed != null) {
                        speed *= 2.2369363f; // convert to mph
                    }
                    // Worked example: a stored speed of 10.0 multiplied by 2.2369363 gives 22.369,
                    // which Math.round sends as 22. A null speed sends "".
                    jo.put(KEYTRACKINGDATASPEED, speed != null ? Math.round(speed) : "");
                    Float bearing = entity.getBearing();
                    // Bearing is rounded to the nearest whole number. For example, 179.6 becomes
                    // 180, and a null bearing sends "".
                    Object round = bearing != null ? Math.round(bearing) : "";
                    jo.put(KEYTRACKINGDATABEARING, round);
                    // getTimestamp() is wrapped in a Date as epoch milliseconds, so each point
                    // carries its own fix time, not the send time.
                    jo.put(KEYTRACKINGDATADATETIME, DisplayUtils.formatDateAsDDMMYYHHMM(new Date(entity.getTimestamp())));
                    jArray.put(jo);
                }
            }
            jsonObject.put(KEYTRACKINGDATA01, jArray);
        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getTrackingRequestMessageData() - " + jex.getMessage());;
        }

        jsonString = jsonObject.toString();
        return jsonString;

    }


    /**
     * Builds the logout request, carrying only the PDA id and the vehicle id. pdaId must be
     * non-null.
     */
    public static String getLogoutRequestMessageData(String pdaId, int vehicleId)
    {
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try {
            jsonObject.put(KEYPDAID, pdaId.toString());
            jsonObject.put(KEYLOGOUTVEHICLEID, vehicleId);

        }catch (JSONException jex)
        {
            PdaApp.logToLogFile("Exception: getLogoutRequestMessageData() - " + jex.getMessage());
        }
        jsonString = jsonObject.toString();
        return jsonString;
    }

}
