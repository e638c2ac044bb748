/*
 * Turns JSON text received by the app into the message objects under
 * jsonMessage.mapper.IncomingMsg, with one public Get method per message kind, all reached through
 * a lazily created singleton that holds no parsing state. Each method creates its result object or
 * list first, fills it from the JSON, catches every Exception, logs it through PdaApp.logToLogFile
 * and returns whatever was filled before the failure, so callers receive a non-null result instead
 * of a thrown JSON or number-format exception. Nested arrays are read out with getString and
 * parsed again as JSONArray text. This lets GetExtraParamsMsg, GetTakeOutDrugBoxDrugsResponseMsg
 * and GetDrugBoxDrugsInfoMsg hand sections of a larger message to list parsers such as GetForms
 * and GetDrugs. The simpler parsers gate on ValidateMessage first, while the composite ones (extra
 * params, params, vehicle run, responder job, job cancel, take-out and drug-box drug info) parse
 * the raw string directly.
 */
package com.zalrorix.ptransport.jsonMessage;

import android.text.TextUtils;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ACKMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.DrugBoxMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.DrugsMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ExtraParamsMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.FormFieldsMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.FormsMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.InventoryItemsMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.LoginMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.MedicalHistoryMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamChangeMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobCancelMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobOutcomeCodeMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobPriorityMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobTypeMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.TakeOutDrugBoxDrugsResponseMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.TextMessageMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ValidateMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.VehicleRunMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.VehicleShiftsMsg;
import com.zalrorix.ptransport.utils.ParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every Get method builds its result from the string argument alone and keeps nothing between
 * calls, so the order in which callers invoke them does not matter and one instance serves all
 * message kinds.
 */
public class JsonMsgParser {

    /**
     * The only field; it is null until the first getInstance call creates the shared parser.
     */
    private static JsonMsgParser instance;
    private JsonMsgParser() { }
    /**
     * Declared synchronized so that two threads calling at the same moment cannot both see null
     * and each create a parser; after the first call it simply hands back the stored instance.
     */
    public static synchronized JsonMsgParser getInstance() {
        if (instance == null) {
            instance = new JsonMsgParser();
        }
        return instance;
    }

    /**
     * Pre-check used by the list and single-object parsers: it returns false for null, the literal
     * text "null", an empty string and the exact text "[]", and true for anything else. Callers
     * then skip parsing and return their empty result. For example "[]" gives an empty list with
     * no log entry, while "[ ]" passes here and is parsed into an empty array instead.
     */
    private boolean ValidateMessage(final String msg)
    {
        if (msg == null || msg.equals("null"))
            return false;

        // The match is on exact text only, so input such as "{}" passes and reaches the JSON
        // constructor; in a list parser new JSONArray("{}") throws a JSONException, which that
        // parser logs before returning its empty list.
        boolean b = (!msg.equals("[]") & !msg.isEmpty());

        return b;
    }

    /**
     * Parses a JSON array of drug entries into DrugsMsg objects in array order. In each entry dbi
     * and dq are required, dn and dbn default to "", and the drug id is set only when di exists. A
     * failure ends the whole loop but keeps the entries added before it: for
     * [{dbi:1,dq:2},{dq:3},{dbi:2,dq:1}] the second entry throws on dbi, so the returned list
     * holds only the first drug.
     */
    public List<DrugsMsg> GetDrugs(String msg) {

        List<DrugsMsg> fb = new ArrayList<DrugsMsg>();

        if (ValidateMessage(msg) == true) {
            try {
                // The string is parsed as a top-level array; a top-level object here throws a
                // JSONException, which is logged below, and the list is returned empty.
                JSONArray fbJsonList = new JSONArray(msg.toString());

                for(int i=0; i<fbJsonList.length(); i++) {
                    DrugsMsg item = new DrugsMsg();
                    JSONObject jsonored = fbJsonList.getJSONObject(i);
                    // The id is read as text and parsed with Long.valueOf, so a value written with
                    // a fraction, such as 5.0, throws NumberFormatException; the generic catch
                    // below handles it and stops the loop.
                    if (jsonored.has("di")) item.setDrugId(Long.valueOf(jsonored.getString("di")));
                    // Unlike di, the box id has no has() guard, so an entry without dbi throws
                    // here and ends parsing of all remaining drugs.
                    item.setDrugBoxId(Integer.valueOf(jsonored.getString("dbi")));
                    item.setDrugName(jsonored.has("dn") ? jsonored.getString("dn") : "");
                    item.setDrugBatchName(jsonored.has("dbn") ? jsonored.getString("dbn") : "");
                    // getInt throws when dq is missing or not numeric, with the same effect of
                    // keeping only the drugs already added.
                    item.setQty(jsonored.getInt("dq"));
                    fb.add(item);
                }
            } catch (JSONException e) {
                PdaApp.logToLogFile("GetDrugs() -- JSONException: " + e.getMessage());
            }catch (Exception e) {
                PdaApp.logToLogFile("GetDrugs() -- Exception: " + e.getMessage());
            }
        }

        return fb;
    }

    /**
     * Parses a JSON array of drug boxes. An entry without dbi is skipped and the loop moves on, so
     * only entries that carry a box id reach the list. Example: [{dbn:"A"},{dbi:3,dbn:"B"}] yields
     * one box with id 3 and name "B".
     */
    public List<DrugBoxMsg> GetDrugBoxes(String msg) {

        List<DrugBoxMsg> fb = new ArrayList<DrugBoxMsg>();

        if (ValidateMessage(msg) == true) {
            try {
                JSONArray fbJsonList = new JSONArray(msg.toString());
                for (int i = 0; i < fbJsonList.length(); i++) {
                    DrugBoxMsg item = new DrugBoxMsg();
                    JSONObject jsonored = fbJsonList.getJSONObject(i);
                    if (jsonored.has("dbi")) {
                        item.setDrugBoxId(Integer.valueOf(jsonored.getString("dbi")));
                        item.setDrugBoxName((jsonored.has("dbn") ? jsonored.getString("dbn") : ""));
                        // Both checks are needed: has() alone is true for an explicit JSON null,
                        // and getInt would throw on that null. With the extra isNull check, a box
                        // with "dbv":null gets a null assigned vehicle instead of aborting the
                        // list.
                        item.setAssignedVehicleId((jsonored.has("dbv") && !jsonored.isNull("dbv")) ? (jsonored.getInt("dbv")) : null);
                        fb.add(item);
                    }
                }
            } catch (JSONException e) {
                PdaApp.logToLogFile("GetDrugBoxes() -- JSONException: " + e.getMessage());
            } catch (Exception e) {
                PdaApp.logToLogFile("GetDrugBoxes() -- Exception: " + e.getMessage());
            }
        }

        return fb;
    }

    /**
     * Parses a JSON array of medical history entries. The id is set only when mi exists, and the
     * code and description default to "". An entry missing mi is therefore still added with an
     * unset id instead of being dropped.
     */
    public List<MedicalHistoryMsg> GetMedHistories(String msg) {

        List<MedicalHistoryMsg> fb = new ArrayList<MedicalHistoryMsg>();

        if (ValidateMessage(msg) == true) {
            try {
                JSONArray fbJsonList = new JSONArray(msg.toString());
                for (int i = 0; i < fbJsonList.length(); i++) {
                    MedicalHistoryMsg item = new MedicalHistoryMsg();
                    JSONObject jsonored = fbJsonList.getJSONObject(i);
                    // Short.valueOf accepts only -32768 to 32767; an id such as "40000" throws
                    // NumberFormatException and ends the loop, with the earlier histories kept.
                    if (jsonored.has("mi")) item.setMedicalHistoryId(Short.valueOf(jsonored.getString("mi")));
                    item.setMedicalHistoryCode((jsonored.has("mc") ? jsonored.getString("mc") : ""));
                    item.setMedicalHistoryDescription((jsonored.has("md") ? jsonored.getString("md") : ""));
                    fb.add(item);
                }
            } catch (JSONException e) {
                PdaApp.logToLogFile("GetJobType() -- JSONException: " + e.getMessage());
            } catch (Exception e) {
                PdaApp.logToLogFile("GetJobType() -- Exception: " + e.getMessage());
            }
        }

        return fb;
    }

    /**
     * Parses a JSON array of job outcome codes: the id comes from oi when present, and the code
     * name and description come from oc and od, defaulting to "". No key is required, so an entry
     * of {} still produces an item with only empty strings.
     */
    public List<ResponderJobOutcomeCodeMsg> GetJobOutcomeCode(String msg) {

        List<ResponderJobOutcomeCodeMsg> fb = new ArrayList<ResponderJobOutcomeCodeMsg>();

        if (ValidateMessage(msg) == true) {
            try {
                JSONArray fbJsonList = new JSONArray(msg.toString());
                for (int i = 0; i < fbJsonList.length(); i++) {
                    ResponderJobOutcomeCodeMsg item = new ResponderJobOutcomeCodeMsg();
                    JSONObject jsonored = fbJsonList.getJSONObject(i);
                    // Integer.valueOf on the text form of oi throws for non-integer text, ending
                    // the loop after the items already added.
                    if (jsonored.has("oi")) item.setId(Integer.valueOf(jsonored.getString("oi")));
                    item.setCodeName((jsonored.has("oc") ? jsonored.getString("oc") : ""));
                    item.setDescription((jsonored.has("od") ? jsonored.getString("od") : ""));
                    fb.add(item);
                }
            } catch (JSONException e) {
                PdaApp.logToLogFile("GetJobOutcomeCode() -- JSONException: " + e.getMessage());
            } catch (Exception e) {
                PdaApp.logToLogFile("GetJobOutcomeCode() -- Exception: " + e.getMessage());
            }
        }

        return fb;
    }

    /**
     * Parses a JSON array of responder job types with the same pattern as the outcome codes: ti is
     * optional and parsed as an Integer, and tc and td default to "". Every entry, even one
     * without keys, is appended, so the result size equals the array length unless parsing fails
     * partway.
     */
    @SuppressWarnings({"ConstantConditions"})
    public List<ResponderJobTypeMsg> GetJobType(String msg) {

        List<ResponderJobTypeMsg> fb = new ArrayList<ResponderJobTypeMsg>();

        if (ValidateMessage(msg) == true) {
            try {
                JSONArray fbJsonList = new JSONArray(msg.toString());
                for (int i = 0; i < fbJsonList.length(); i++) {
                    ResponderJobTypeMsg item = new ResponderJobTypeMsg();
                    JSONObject jsonored = fbJsonList.getJSONObject(i);
                    if (jsonored.has("ti")) item.setTypeId(Integer.valueOf(jsonored.getString("ti")));
                    item.setTypeCode((jsonored.has("tc") ? jsonored.getString("tc") : ""));
                    item.setTypeDescription((jsonored.has("td") ? jsonored.getString("td") : ""));
                    fb.add(item);
                }
            } catch (JSONException e) {
                PdaApp.logToLogFile("GetJobType() -- JSONException: " + e.getMessage());
            } catch (Exception e) {
                PdaApp.logToLogFile("GetJobType() -- Exception: " + e.getMessage());
            }
        }

        return fb;
    }

    /**
     * Parses a JSON array of job priorities: the id is set only when pi exists, the code and
     * description default to "", and the target minutes become null when ptm is absent, so callers
     * can tell a missing target apart from zero.
     */
    public List<ResponderJobPriorityMsg> GetJobPriority(String msg) {

        List<ResponderJobPriorityMsg> fb = new ArrayList<ResponderJobPriorityMsg>();

        if (ValidateMessage(msg) == true) {
            try {
                JSONArray fbJsonList = new JSONArray(msg.toString());
                for (int i = 0; i < fbJsonList.length(); i++) {
                    ResponderJobPriorityMsg item = new ResponderJobPriorityMsg();
                    JSONObject jsonored = fbJsonList.getJSONObject(i);
                    if (jsonored.has("pi")) item.setPriorityId(Integer.valueOf(jsonored.getString("pi")));
                    item.setPriorityCode((jsonored.has("pc") ? jsonored.getString("pc") : ""));
                    item.setPriorityDescription((jsonored.has("pd") ? jsonored.getString("pd") : ""));
                    // ptm is parsed from its text form; a non-integer such as "7.5" throws
                    // NumberFormatException and stops the list at the priorities already added.
                    item.setPriorityTargetMinutes((jsonored.has("ptm") ? Integer.valueOf(jsonored.getString("ptm")) : null));
                    fb.add(item);
                }
            } catch (JSONException e) {
                PdaApp.logToLogFile("GetJobPriority() -- JSONException: " + e.getMessage());
            } catch (Exception e) {
                PdaApp.logToLogFile("GetJobPriority() -- Exception: " + e.getMessage());
            }
        }

        return fb;
    }

    /**
     * Parses a JSON array of vehicle shifts. vId, sDt and eDt are required in each entry. The
     * sales account name, notes and shift name default to "". The actual start and end times are
     * set only when saDt and saEDt exist, so for a shift that has not started, those setters are
     * never called.
     */
    @SuppressWarnings({"ConstantConditions"})
    public List<VehicleShiftsMsg> GetVehicleShifts(String msg) {

        List<VehicleShiftsMsg> fb = new ArrayList<VehicleShiftsMsg>();

        if (ValidateMessage(msg) == true) {
            try {
                JSONArray fbJsonList = new JSONArray(msg.toString());
                for (int i = 0; i < fbJsonList.length(); i++) {
                    VehicleShiftsMsg item = new VehicleShiftsMsg();
                    JSONObject jsonored = fbJsonList.getJSONObject(i);
                    if (jsonored.has("id")) item.setShiftId(Integer.valueOf(jsonored.getString("id")));
                    // vId has no has() guard, so a shift without a vehicle id ends the loop, and
                    // only the shifts added before it are returned.
                    item.setShiftVehicleId(Integer.valueOf(jsonored.getString("vId")));
                    // Both planned times go through ParseUtils.parseDateTime; anything it throws
                    // is caught by the handlers below and ends the list at that point.
                    item.setShiftStartDateTime(ParseUtils.parseDateTime(jsonored.getString("sDt")));
                    item.setShiftEndDateTime(ParseUtils.parseDateTime(jsonored.getString("eDt")));
                    item.setShiftSalesAccName((jsonored.has("san") ? jsonored.getString("san") : ""));
                    item.setShiftNotes((jsonored.has("sn") ? jsonored.getString("sn") : ""));
                    item.setShiftName((jsonored.has("sna") ? jsonored.getString("sna") : ""));
                    if (jsonored.has("saDt")) item.setShiftActualStartDateTime((ParseUtils.parseDateTime(jsonored.getString("saDt"))));
                    if (jsonored.has("saEDt")) item.setShiftActualEndDateTime((ParseUtils.parseDateTime(jsonored.getString("saEDt"))));
                    fb.add(item);
                }
            } catch (JSONException e) {
                PdaApp.logToLogFile("GetVehicleShifts() -- JSONException: " + e.getMessage());
            } catch (Exception e) {
                PdaApp.logToLogFile("GetVehicleShifts() -- Exception: " + e.getMessage());
            }
        }

        return fb;
    }

    /**
     * Parses a JSON array of form templates, each carrying a nested Fields array of FormFieldsMsg.
     * Each form has its own inner try, so one broken form is logged and dropped while the loop
     * continues with the next form. A form is appended only after all its fields have parsed, so a
     * failing field drops the whole form and never a single field.
     */
    public List<FormsMsg> GetForms(String msg) {

        List<FormsMsg> fb = new ArrayList<>();

        if (ValidateMessage(msg)) {
            try {
                JSONArray fbJsonList = new JSONArray(msg.toString());
                for (int i = 0; i < fbJsonList.length(); i++) {
                    FormsMsg form = new FormsMsg();
                    JSONObject jsonored = fbJsonList.getJSONObject(i);
                    // Name, TemplateId, TemplateVersion, PTJobRelated, ResponderJobRelated and
                    // Fields are all required; a missing one throws into the inner catch, which
                    // skips only this form.
                    try {
                        form.setTemplateName(jsonored.getString("Name"));
                        form.setTemplateId(Integer.valueOf(jsonored.getString("TemplateId")));
                        form.setTemplateVersion(Integer.valueOf(jsonored.getString("TemplateVersion")));
                        form.setPTJobRelated(jsonored.getBoolean("PTJobRelated"));
                        form.setResponderJobRelated(jsonored.getBoolean("ResponderJobRelated"));
                        // The email option is true when the key is absent and follows the stored
                        // value when present; for example, a template without ShowEmailOptionOnPDA
                        // shows the option.
                        form.setShowEmailOption(!jsonored.has("ShowEmailOptionOnPDA") || jsonored.getBoolean("ShowEmailOptionOnPDA"));

                        // Fields arrives as an array value and is read back as JSON text with
                        // getString, so it can be compared with "[]" and parsed again below.
                        final String fieldString = jsonored.getString("Fields");
                        // forms without fields are skipped
                        if (fieldString == null || fieldString.toString().equals("[]")) continue;
                        // The "[]" check is on exact text, so a Fields value of "[ ]" is parsed
                        // here, the field loop runs zero times, and the form is still added with
                        // no fields.
                        JSONArray fbJsonList2 = new JSONArray(fieldString.toString());
                        for (int a = 0; a < fbJsonList2.length(); a++) {
                            FormFieldsMsg fieldItem = new FormFieldsMsg();
                            JSONObject jsonored2 = fbJsonList2.getJSONObject(a);
                            // FieldId, Label, FieldType, IsMandatory and SortOrder are required
                            // per field. The FieldType value is narrowed with a short cast, which
                            // wraps out-of-range numbers, for example 70000 becomes 4464.
                            fieldItem.setFieldId(jsonored2.getInt("FieldId"));
                            fieldItem.setLabel(jsonored2.getString("Label"));
                            fieldItem.setFieldType((short) jsonored2.getInt("FieldType"));
                            // MinLength and MaxLength are optional: an absent key or an empty
                            // string leaves the limit unset, and otherwise the text must parse as
                            // a short. A value like "abc" throws and drops the whole form.
                            final String minLen = jsonored2.has("MinLength") ? jsonored2.getString("MinLength") : null;
                            if (!TextUtils.isEmpty(minLen)) fieldItem.setMinLength(Short.valueOf(minLen));
                            final String maxLen = jsonored2.has("MaxLength") ? jsonored2.getString("MaxLength") : null;
                            if (!TextUtils.isEmpty(maxLen)) fieldItem.setMaxLength(Short.valueOf(maxLen));
                            fieldItem.setMandatory(jsonored2.getBoolean("IsMandatory"));
                            fieldItem.setSortOrder(Short.valueOf(jsonored2.getString("SortOrder")));
                            fieldItem.setDescriptor(jsonored2.has("Descriptor") ? jsonored2.getString("Descriptor") : "");


                            // AllowedItems is required in each field. Its exact text "[\"\"]" (a
                            // single empty string) and an empty array both give null, so callers
                            // see null instead of an empty list. Otherwise each element becomes a
                            // string, for example ["Yes","No"] gives a two-item list.
                            final String field = jsonored2.getString("AllowedItems");
                            List<String> allowedItems;
                            if(field == null || field.toString().equals("[\"\"]")) {
                                allowedItems = null;
                            } else {
                                JSONArray fb3 = new JSONArray(field.toString());
                                if (fb3.length() > 0) {
                                    allowedItems = new ArrayList<>();
                                    for (int b = 0; b < fb3.length(); b++) {
                                        allowedItems.add(fb3.getString(b).toString());
                                    }
                                }else {
                                    allowedItems = null;
                                }
                            }

                            fieldItem.setAllowedItems(allowedItems);

                            form.addField(fieldItem);
                        }

                        // A form is added only after every field has been parsed and attached.
                        fb.add(form);
                    }catch (JSONException e2) {
                        // The inner catches log the failing form's name and let the outer loop
                        // continue with the next template; parsing of the remaining forms is not
                        // interrupted.
                        PdaApp.logToLogFile("GetForms()99 -- JSONException: " + e2.getMessage() + " Name:" + jsonored.getString("Name"));
                    }catch (Exception e) {
                        PdaApp.logToLogFile("GetForms()99 -- Exception: " + e.getMessage() + " Name:" + jsonored.getString("Name"));
                    }
                }
            } catch (JSONException e) {
                // The outer handlers are reached only by failures outside a single form, such as
                // the text not being an array or an element not being an object. In that case the
                // forms already added are still returned.
                PdaApp.logToLogFile("GetForms() -- JSONException: " + e.getMessage());
            }catch (Exception e) {
                PdaApp.logToLogFile("GetForms() -- Exception: " + e.getMessage());
            }
        }

        return fb;
    }

    /**
     * Parses a JSON array of vehicle inventory items and keeps only entries that have
     * InventoryItemName. Entries without it are skipped silently. The id and quantity become null
     * when absent, and the force-image flag defaults to false.
     */
    public List<InventoryItemsMsg> GetInventoryItems(String msg) {

        List<InventoryItemsMsg> fb = new ArrayList<>();

        if (ValidateMessage(msg) == true) {
            try {
                JSONArray fbJsonList = new JSONArray(msg.toString());
                for (int i = 0; i < fbJsonList.length(); i++) {
                    JSONObject jsonored = fbJsonList.getJSONObject(i);
                    InventoryItemsMsg item = new InventoryItemsMsg();
                    if (jsonored.has("InventoryItemName")) {
                        // The id goes through getInt and a short cast, so values above 32767 wrap
                        // instead of failing, for example 70000 becomes 4464.
                        item.setInventoryItemId((jsonored.has("InventoryItemId") ? (short) jsonored.getInt("InventoryItemId") : null));
                        item.setInventoryItemName(jsonored.getString("InventoryItemName"));
                        // The quantity is parsed from its text form; a fractional value such as
                        // "2.5" throws and ends the list at the items already added.
                        item.setInventoryItemQuantity(jsonored.has("InventoryItemQuantity") ? Integer.valueOf(jsonored.getString("InventoryItemQuantity")) : null);
                        item.setInventoryForceImage(jsonored.has("InventoryForceImage") && jsonored.getBoolean("InventoryForceImage"));
                        fb.add(item);
                    }
                }
            } catch (JSONException e) {
                PdaApp.logToLogFile("GetReceivedInventory() -- JSONException: " + e.getMessage());
            } catch (Exception e) {
                PdaApp.logToLogFile("GetReceivedInventory() -- Exception: " + e.getMessage());
            }
        }

        return fb;
    }

    /**
     * Parses a single JSON object into a text message. The fields are filled only when MsgSendId
     * exists; otherwise the returned object keeps all its defaults, which also happens for invalid
     * input rejected by ValidateMessage.
     */
    public TextMessageMsg GetTextMessage(String msg) {

        TextMessageMsg fb = new TextMessageMsg();

        if (ValidateMessage(msg) == true) {
            try {
                JSONObject jsonored = new JSONObject(msg);
                if (jsonored.has("MsgSendId")) {
                    // MsgSendId must be an integer in text form; if it fails, none of the
                    // following fields are set, because they come after it in the same try.
                    fb.setMsgSendId(Integer.valueOf(jsonored.getString("MsgSendId")));
                    fb.setMsgSendUser(jsonored.has("MsgSendUser") ? jsonored.getString("MsgSendUser") : "");
                    fb.setMsgText(jsonored.has("MsgText") ? jsonored.getString("MsgText") : "");
                    fb.setMsgJobId(jsonored.has("MsgJobId") ? Integer.valueOf(jsonored.getString("MsgJobId")) : null);
                    // Boolean.valueOf gives true only for "true" in any letter case, so "1" or
                    // "yes" become false. An absent key gives null instead of false.
                    fb.setDisableReplyTo(jsonored.has("MsgDisableReplyTo") ? Boolean.valueOf(jsonored.getString("MsgDisableReplyTo")) : null);
                }
            } catch (JSONException e) {
                PdaApp.logToLogFile("GetTextMessage() -- JSONException: " + e.getMessage());
            } catch (Exception e) {
                PdaApp.logToLogFile("GetTextMessage() -- Exception: " + e.getMessage());
            }
        }

        return fb;
    }

    /**
     * Parses the device validation reply, in which all seven keys are required. The setters run in
     * order and stop at the first missing or unparsable key, so the earlier values stay set. For
     * example, if ApiLevelExpired is missing, the validity, minimum version, update flag and
     * current time are set, and the three API-level values keep their defaults.
     */
    @SuppressWarnings({"ConstantConditions"})
    public ValidateMsg GetValidateResponse(String msg) {
        ValidateMsg fb = new ValidateMsg();
        if(ValidateMessage(msg)) {
            try {
                JSONObject jsonored = new JSONObject(msg);
                // The flags are parsed from text with Boolean.valueOf, which never throws: any
                // value other than a case-insensitive "true", including "1", becomes false.
                fb.setPDAIsValid(Boolean.valueOf(jsonored.getString("PDAIsValid")));
                fb.setMinPDAVersion(jsonored.getString("MinPDAVersion"));
                fb.setPDARequiresUpdate(Boolean.valueOf(jsonored.getString("PDARequiresUpdate")));
                fb.setCurrentDateTime(ParseUtils.parseDateTime(jsonored.getString("CurrentDateTime")));
                fb.setApiLevelExpired(Boolean.valueOf(jsonored.getString("ApiLevelExpired")));
                fb.setApiLevelExpsIn2Months(Boolean.valueOf(jsonored.getString("ApiLevelExpsIn2Months")));
                fb.setApiLevelExpiryDate(ParseUtils.parseDateTime(jsonored.getString("ApiLevelExpiryDate")));
            } catch (JSONException e) {
                PdaApp.logToLogFile("GetValidateResponse() -- JSONException: " + e.getMessage());
            } catch (Exception e) {
                PdaApp.logToLogFile("GetValidateResponse() -- Exception: " + e.getMessage());
            }
        }
        return fb;
    }

    /**
     * Parses the login reply with no required keys. The two flags default to false and the
     * version, employee GUID and inventory check due date default to "". A reply of {} therefore
     * yields a fully filled object with an invalid, no-update state.
     */
    public LoginMsg GetLoginResponse(String msg){

        LoginMsg fb = new LoginMsg();

        if(ValidateMessage(msg)) {

            try {
                JSONObject jsonored = new JSONObject(msg);

                fb.setPDAIsValid(jsonored.has("PDAIsValid")? Boolean.valueOf(jsonored.getString("PDAIsValid")) : false);
                fb.setPDARequiresUpdate(jsonored.has("PDARequiresUpdate") ? Boolean.valueOf(jsonored.getString("PDARequiresUpdate")) : false);

                fb.setRMSSoftwareVersion(jsonored.has("RMSSoftwareVersion") ? jsonored.getString("RMSSoftwareVersion") : "");
                fb.setEmpGUID(jsonored.has("EmpGUID") ? jsonored.getString("EmpGUID") : "");
                // The inventory check due date is kept as raw text here; unlike the validation
                // reply, no date parsing is done.
                fb.setVehicleInventoryCheckDueDt(jsonored.has("VehicleInventoryCheckDueDt") ? jsonored.getString("VehicleInventoryCheckDueDt") : "");
            } catch (JSONException e) {
                PdaApp.logToLogFile("GetLoginResponse() -- JSONException: " + e.getMessage());
            } catch (Exception e) {
                PdaApp.logToLogFile("GetLoginResponse() -- Exception: " + e.getMessage());
            }
        }

        return fb;

    }

    /**
     * Parses an acknowledgement of the form {AckMessageId, AckMessageType}, with both keys
     * required. The id is kept as text, and the type must parse as an Integer. If only the type
     * fails, the id stays set on the returned object.
     */
    public ACKMsg GetACKResponse(String msg) {
        ACKMsg fb = new ACKMsg();
        if(ValidateMessage(msg)) {
            try {
                JSONObject jsonored = new JSONObject(msg);
                fb.setAckMessageId(jsonored.getString("AckMessageId"));
                fb.setAckMessageType(Integer.valueOf(jsonored.getString("AckMessageType")));
            } catch (JSONException e) {
                PdaApp.logToLogFile("GetACKResponse() -- JSONException: " + e.getMessage());
            } catch (Exception e) {
                PdaApp.logToLogFile("GetACKResponse() -- Exception: " + e.getMessage());
            }
        }
        return fb;
    }

    /**
     * Parses a single parameter change of the form {paramKey, paramValue}, both read as text. A
     * missing paramValue leaves only the key set, and a missing paramKey leaves both unset.
     */
    public ParamChangeMsg GetParamChangeMsg(String msg) {
        ParamChangeMsg fb = new ParamChangeMsg();
        if(ValidateMessage(msg)) {
            try {
                JSONObject jsonored = new JSONObject(msg);
                fb.setParamKey(jsonored.getString("paramKey"));
                fb.setParamValue(jsonored.getString("paramValue"));
            } catch (JSONException e) {
                PdaApp.logToLogFile("GetParamChangeMsg() -- JSONException: " + e.getMessage());
            } catch (Exception e) {
                PdaApp.logToLogFile("GetParamChangeMsg() -- Exception: " + e.getMessage());
            }
        }
        return fb;
    }

    /**
     * Parses the extra-parameters message, whose top-level keys each hold a JSON array. Each
     * section is passed as text to the matching list parser. This method calls no ValidateMessage
     * itself. Each sub-parser applies its own check and catch, so a broken section yields an empty
     * or partial list for that section only, and the other sections are still parsed.
     */
    public ExtraParamsMsg GetExtraParamsMsg(String msg) {

        ExtraParamsMsg fb = new ExtraParamsMsg();

        try {
            JSONObject jsonored = new JSONObject(msg);

            // An absent section becomes "" so that TextUtils.isEmpty below skips it, leaving that
            // setter on fb uncalled. A present but empty section "[]" does call the setter, with
            // an empty list from the sub-parser.
            final String formsJson = jsonored.has("FormTemplates") ? jsonored.getString("FormTemplates") : "";
            final String itemsJson = jsonored.has("VehicleInventory") ? jsonored.getString("VehicleInventory") : "";
            final String shiftsJson = jsonored.has("VehicleShifts") ? jsonored.getString("VehicleShifts") : "";

            final String rjPriorityJson = jsonored.has("ResponderJobPriority") ? jsonored.getString("ResponderJobPriority") : "";
            final String rjTypeJson = jsonored.has("ResponderJobType") ? jsonored.getString("ResponderJobType") : "";
            final String rjOutcomeJson = jsonored.has("OutcomeCodes") ? jsonored.getString("OutcomeCodes") : "";

            final String medJson = jsonored.has("MedicalHistories") ? jsonored.getString("MedicalHistories") : "";
            final String boxJson = jsonored.has("DrugBoxes") ? jsonored.getString("DrugBoxes") : "";
            final String drugJson = jsonored.has("Drugs") ? jsonored.getString("Drugs") : "";

            // The sections are handed over in a fixed order, forms first and drugs last, but none
            // depends on another, so reordering these calls changes nothing in the result.
            if (!TextUtils.isEmpty(formsJson))
                fb.setFormsMsg(GetForms(formsJson));
            if (!TextUtils.isEmpty(itemsJson))
                fb.setVehicleInventoryMsg(GetInventoryItems(itemsJson));

            if (!TextUtils.isEmpty(shiftsJson))
                fb.setVehicleShiftsMsg(GetVehicleShifts(shiftsJson));

            if (!TextUtils.isEmpty(rjPriorityJson))
                fb.setResponderJobPriority(GetJobPriority(rjPriorityJson));
            if (!TextUtils.isEmpty(rjTypeJson))
                fb.setResponderJobType(GetJobType(rjTypeJson));
            if (!TextUtils.isEmpty(rjOutcomeJson))
                fb.setResponderJobOutcomeCodes(GetJobOutcomeCode(rjOutcomeJson));

            if (!TextUtils.isEmpty(medJson))
                fb.setMedicalHistoryMsgs(GetMedHistories(medJson));

            if (!TextUtils.isEmpty(boxJson))
                fb.setDrugBoxesMsg(GetDrugBoxes(boxJson));
            if (!TextUtils.isEmpty(drugJson))
                fb.setDrugsMsg(GetDrugs(drugJson));
        }catch (JSONException e) {
            PdaApp.logToLogFile("Exception: GetExtraParamsMsg() - " + e.getMessage());
        }
        catch (Exception e2) {
            PdaApp.logToLogFile("Exception: GetExtraParamsMsg() - " + e2.getMessage());
        }

        return fb;
    }

    /**
     * Parses the reply to taking drugs out of a drug box: a vehicle id, a box id and a nested
     * Drugs array. The result is filled only when VehicleId exists; otherwise it keeps its
     * defaults even if DrugBoxId and Drugs are present.
     */
    public TakeOutDrugBoxDrugsResponseMsg GetTakeOutDrugBoxDrugsResponseMsg(String msg) {
        TakeOutDrugBoxDrugsResponseMsg fb = new TakeOutDrugBoxDrugsResponseMsg();
        List<DrugsMsg> drugs = new ArrayList<>();
        try {
            JSONObject jsonored = new JSONObject(msg);

            // The ternary gives null when VehicleId is absent; this null is the signal checked
            // below.
            final Integer vId = jsonored.has("VehicleId") ? jsonored.getInt("VehicleId") : null;
            // DrugBoxId is read before the vehicle check and is required, so a reply without it
            // throws here and returns an empty object even when VehicleId is present.
            final Integer boxId = jsonored.getInt("DrugBoxId");

            if (vId != null) {
                fb.setVehicleId(vId);
                fb.setDrugBoxId(boxId);
                final String drugsJson = jsonored.has("Drugs") ? jsonored.getString("Drugs") : "";
                // A reply without Drugs gets the empty list created above instead of null;
                // otherwise the drug entries go through GetDrugs, which keeps any entries parsed
                // before a failure.
                fb.setDrugs(!TextUtils.isEmpty(drugsJson) ? GetDrugs(drugsJson) : drugs);
            }
        }catch (JSONException e) {
            PdaApp.logToLogFile("Exception: GetDrugInfoMsg() - " + e.getMessage());
        }
        catch (Exception e2) {
            PdaApp.logToLogFile("Exception: GetDrugInfoMsg() - " + e2.getMessage());
        }

        return fb;
    }

    /**
     * Extracts only the Drugs array from a drug-box info object and parses it with GetDrugs. An
     * absent Drugs key, or a parse failure of the outer object, gives an empty list.
     */
    public List<DrugsMsg> GetDrugBoxDrugsInfoMsg(String msg) {
        List<DrugsMsg> fb = new ArrayList<>();
        try {
            JSONObject jsonored = new JSONObject(msg);
            final String drugsJson = jsonored.has("Drugs") ? jsonored.getString("Drugs") : "";
            if (!TextUtils.isEmpty(drugsJson)) {
                fb = GetDrugs(drugsJson);
                return fb;
            }
        }catch (JSONException e) {
            PdaApp.logToLogFile("Exception: GetDrugInfoMsg() - " + e.getMessage());
        }
        catch (Exception e2) {
            PdaApp.logToLogFile("Exception: GetDrugInfoMsg() - " + e2.getMessage());
        }

        return fb;
    }

    /**
     * Parses the main parameters message: a top-level object whose keys each hold an array of one
     * kind of reference data. Every section has its own try, so a failure ends only that section,
     * and the items added before it stay in fb. For example, if the third sales account lacks
     * AccShortName, the first two are kept and mobility levels and every later section are still
     * parsed. Dementia levels and mental healths are passed on as raw text, or null when absent.
     */
    @SuppressWarnings("ConstantConditions")
    public ParamsMsg GetParamsMsg(String jsonMsg) {
        ParamsMsg fb = new ParamsMsg();

        try {
            JSONObject jsonored = new JSONObject(jsonMsg);

            // Each section is read as JSON text, or as null when its key is absent; a null section
            // becomes an empty array below, so that section adds nothing.
            final String drivers = jsonored.has("Drivers") ? jsonored.getString("Drivers") : null;
            final String vehicles = jsonored.has("Vehicles") ? jsonored.getString("Vehicles") : null;
            final String settings = jsonored.has("Settings") ? jsonored.getString("Settings") : null;
            final String preTxt = jsonored.has("PresetText") ? jsonored.getString("PresetText") : null;
            final String delayTyp = jsonored.has("DelayTypes") ? jsonored.getString("DelayTypes") : null;
            final String compCode = jsonored.has("CompletionCodes") ? jsonored.getString("CompletionCodes") : null;
            final String equips = jsonored.has("Equipments") ? jsonored.getString("Equipments") : null;
            final String infections = jsonored.has("Infections") ? jsonored.getString("Infections") : null;
            final String damages = jsonored.has("DailyCheckTemplates") ? jsonored.getString("DailyCheckTemplates") : null;
            final String handCheck = jsonored.has("HandoverTerms") ? jsonored.getString("HandoverTerms") : null;
            final String completionCheckListItems = jsonored.has("CompletionChecklistItems") ? jsonored.getString("CompletionChecklistItems") : null;

            final String reasonCodes = jsonored.has("CancellationReasonCodes") ? jsonored.getString("CancellationReasonCodes") : null;
            final String salesAccs = jsonored.has("SalesAccounts") ? jsonored.getString("SalesAccounts") : null;
            final String mobilityLevels = jsonored.has("MobilityLevels") ? jsonored.getString("MobilityLevels") : null;
            final String transportTypes = jsonored.has("TransportTypes") ? jsonored.getString("TransportTypes") : null;
            final String dementiaLevels = jsonored.has("DementiaLevels") ? jsonored.getString("DementiaLevels") : null;
            final String mentalHealths = jsonored.has("MentalHealths") ? jsonored.getString("MentalHealths") : null;
            final String drugBoxes = jsonored.has("DrugBoxes") ? jsonored.getString("DrugBoxes") : null;

            //add sales accounts
            try {
                // Only entries with AccId are added; entries without it are skipped, and the loop
                // continues. When AccId exists, AccShortName is required.
                JSONArray sa;
                if (salesAccs != null)
                    sa = new JSONArray(salesAccs.toString());
                else
                    sa = new JSONArray();
                for (int i = 0; i < sa.length(); i++) {
                    ParamsMsg.SalesAccountsMsg item = new ParamsMsg().new SalesAccountsMsg();
                    JSONObject jsono = sa.getJSONObject(i);

                    if (jsono.has("AccId")) {
                        item.setAccId((short) jsono.getInt("AccId"));
                        item.setAccShortName(jsono.getString("AccShortName"));
                        // The transport type is optional and becomes null when absent. RJ_t and
                        // RJ_p pass through a short cast, which wraps values above 32767, for
                        // example 70000 becomes 4464.
                        item.setAccTransportTypeId(jsono.has("AccTransportTypeId") ? jsono.getInt("AccTransportTypeId") : null);
                        item.setRJ_t(jsono.has("RJ_t") ? (short) jsono.getInt("RJ_t") : null);
                        item.setRJ_p(jsono.has("RJ_p") ? (short) jsono.getInt("RJ_p") : null);

                        fb.AddSalesAccounts(item);
                    }
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set [SALES ACCOUNTS]: " + e.getMessage());
            }

            //add mobility levels:
            try {
                // Mobility levels need MobLevelID to be added. Once it exists, MobLevelCode and
                // MobLevelDesc are required, and a missing one ends this section.
                JSONArray fb1;
                if (mobilityLevels != null)
                    fb1 = new JSONArray(mobilityLevels.toString());
                else
                    fb1 = new JSONArray();

                for (int i = 0; i < fb1.length(); i++) {
                    ParamsMsg.MobilityLevelMsg item = new ParamsMsg().new MobilityLevelMsg();
                    JSONObject jsono = fb1.getJSONObject(i);

                    if (jsono.has("MobLevelID")) {
                        item.setMobLevelID(jsono.getInt("MobLevelID"));
                        item.setMobLevelCode(jsono.getString("MobLevelCode"));
                        item.setMobLevelDesc(jsono.getString("MobLevelDesc"));

                        fb.AddMobilityLevel(item);
                    }
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set [MOBILITY LEVELS]: " + e.getMessage());
            }

            //add transport types:
            try {
                // Transport types need TransportTypeID to be added, and TransportTypeDesc is then
                // required.
                JSONArray fb1;
                if (transportTypes != null)
                    fb1 = new JSONArray(transportTypes.toString());
                else
                    fb1 = new JSONArray();

                for (int i = 0; i < fb1.length(); i++) {
                    ParamsMsg.TransportTypesMsg item = new ParamsMsg().new TransportTypesMsg();
                    JSONObject jsono = fb1.getJSONObject(i);

                    if (jsono.has("TransportTypeID")) {
                        item.setTransportTypeId(jsono.getInt("TransportTypeID"));
                        item.setTransportTypeDesc(jsono.getString("TransportTypeDesc"));

                        fb.AddTransportType(item);
                    }
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set [TRANSPORT TYPES]: " + e.getMessage());
            }

            //add dementia levels:
            fb.SetDementiaLevels(dementiaLevels);
            //add mental healths:
            fb.SetMentalHealths(mentalHealths);

            //add drivers...
            try {
                // Drivers have no guard: every entry needs DriverId and DriverBuddyNumber, and the
                // first entry missing either ends the driver list. The PDA pin code defaults to
                // "".
                JSONArray fb1;
                if (drivers != null)
                    fb1 = new JSONArray(drivers.toString());
                else
                    fb1 = new JSONArray();

                for (int i = 0; i < fb1.length(); i++) {
                    ParamsMsg.DriversMsg item = new ParamsMsg().new DriversMsg();
                    JSONObject jsono = fb1.getJSONObject(i);

                    item.setDriverId(jsono.getInt("DriverId"));
            		item.setDriverBuddyNumber(jsono.getString("DriverBuddyNumber"));
            		item.setDriverPdaPinCode(jsono.has("DriverPdaPinCode") ? jsono.getString("DriverPdaPinCode") : "");

                    fb.AddDrivers(item);
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set [Drivers]: " + e.getMessage());
            }

            //add vehicles...
            try {
                // Vehicles need VehicleId and VehicleBuddyNumber, and the pin code defaults to "".
                // The two template ids become null when absent.
                JSONArray fb1;
                if (vehicles != null)
                    fb1 = new JSONArray(vehicles.toString());
                else
                    fb1 = new JSONArray();

                for (int i = 0; i < fb1.length(); i++) {
                    ParamsMsg.VehiclesMsg item = new ParamsMsg().new VehiclesMsg();
                    JSONObject jsono = fb1.getJSONObject(i);


                    item.setVehicleId(jsono.getInt("VehicleId"));
                    item.setVehiclePdaPinCode(jsono.has("VehiclePdaPinCode") ? jsono.getString("VehiclePdaPinCode") : "");

                    item.setVehicleBuddyNumber(jsono.getString("VehicleBuddyNumber"));
                    // The raw value is turned into text and parsed as a short, so a JSON null
                    // gives "null" and throws NumberFormatException. That ends the vehicle section
                    // at this entry, while earlier vehicles stay.
                    item.setVehicleDailyCheckTemplateId(jsono.has("VehicleDailyCheckTemplateId") ? Short.valueOf(jsono.get("VehicleDailyCheckTemplateId").toString()) : null);
                    item.setVehiclePreLogoffInsTempId(jsono.has("VehiclePreLogoffInsTempId") ? Short.valueOf(jsono.get("VehiclePreLogoffInsTempId").toString()) : null);
                    fb.AddVehicles(item);
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set [VEHICLES]: " + e.getMessage());
            }

            //add drug boxes
            try {
                // Drug boxes need dbi and dbn in every entry; the first entry missing either ends
                // the section.
                JSONArray fb16;
                if (drugBoxes != null)
                    fb16 = new JSONArray(drugBoxes.toString());
                else
                    fb16 = new JSONArray();
                for (int i = 0; i < fb16.length(); i++) {
                    DrugBoxMsg item = new DrugBoxMsg();
                    JSONObject jsono = fb16.getJSONObject(i);

                    item.setDrugBoxId((int) jsono.getInt("dbi"));
                    item.setDrugBoxName(jsono.getString("dbn"));
                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // either case gives a null assigned vehicle without a separate has() check.
                    item.setAssignedVehicleId(!jsono.isNull("dbv") ? jsono.getInt("dbv") : null);

                    fb.AddDrugBox(item);
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set [DRUG BOXES]: " + e.getMessage());
            }

            //add settings...
            try {
                // A setting is added only when both SettingName and SettingValue exist. An entry
                // missing either is skipped without ending the section.
                JSONArray fb1;
                if (settings != null)
                    fb1 = new JSONArray(settings.toString());
                else
                    fb1 = new JSONArray();

                for (int i = 0; i < fb1.length(); i++) {
                    ParamsMsg.SettingsMsg item = new ParamsMsg().new SettingsMsg();
                    JSONObject jsono = fb1.getJSONObject(i);

                    if (jsono.has("SettingName") ){
                        if (jsono.has("SettingValue") ){
                            item.setSettingName(jsono.getString("SettingName"));
                            item.setSettingValue(jsono.getString("SettingValue"));
                    
                            fb.AddSettings(item);
                        }
                    }
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set SETTINGS: " + e.getMessage());
            }

            //add preset text...
            try {
                // Preset texts require both PresetTextName and PresetTextValue; the first entry
                // missing one ends this section.
                JSONArray fb1;
                if (preTxt != null)
                    fb1 = new JSONArray(preTxt.toString());
                else
                    fb1 = new JSONArray();

                for (int i = 0; i < fb1.length(); i++) {
                    ParamsMsg.PresetTextMsg item = new ParamsMsg().new PresetTextMsg();
                    JSONObject jsono = fb1.getJSONObject(i);

                    item.setPresetTextName(jsono.getString("PresetTextName"));
                    item.setPresetTextValue(jsono.getString("PresetTextValue"));

                    fb.AddPresetText(item);
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set [PRESET TEXT]: " + e.getMessage());
            }

            //add delay type...
            try {
                // Delay types require DelayTypeId, DelayTypeCode and DelayTypeDesc in every entry.
                JSONArray fb1;
                if (delayTyp != null)
                    fb1 = new JSONArray(delayTyp.toString());
                else
                    fb1 = new JSONArray();

                for (int i = 0; i < fb1.length(); i++) {
                    ParamsMsg.DelayTypeMsg item = new ParamsMsg().new DelayTypeMsg();
                    JSONObject jsono = fb1.getJSONObject(i);

                    item.setDelayTypeId(jsono.getInt("DelayTypeId"));
                    item.setDelayTypeCode(jsono.getString("DelayTypeCode"));
                    item.setDelayTypeDesc(jsono.getString("DelayTypeDesc"));

                    fb.AddDelayType(item);
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set [DELAY TYPES]: " + e.getMessage());
            }

            //add completion codes...
            try {
                // Completion codes require an id, a name and a description. The id is taken as raw
                // text and parsed as a short, so an id outside -32768 to 32767 ends the section.
                JSONArray fb1;
                if (compCode != null)
                    fb1 = new JSONArray(compCode.toString());
                else
                    fb1 = new JSONArray();

                for (int i = 0; i < fb1.length(); i++) {
                    ParamsMsg.CompletionCodeMsg item = new ParamsMsg().new CompletionCodeMsg();
                    JSONObject jsono = fb1.getJSONObject(i);

                    item.setCompletionCodeId(Short.valueOf(jsono.get("CompletionCodeId").toString()));
                    item.setCompletionCodeName(jsono.getString("CompletionCodeName"));
                    item.setCompletionCodeDesc(jsono.getString("CompletionCodeDesc"));

                    fb.AddCompletionCode(item);
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set [COMPLETION CODES]: " + e.getMessage());
            }

            //add cancellation reason codes...
            try {
                // Cancellation reason codes read their id from ReasonCodeID and parse it as an
                // Integer from text. ReasonCodeCode and ReasonCodeDesc are required as well.
                JSONArray fb1;
                if (reasonCodes != null)
                	fb1 = new JSONArray(reasonCodes.toString());
                else
                	fb1 = new JSONArray();

                for (int i = 0; i < fb1.length(); i++) {
                    ParamsMsg.CancellationReasonCodeMsg item = new ParamsMsg().new CancellationReasonCodeMsg();
                    JSONObject jsono = fb1.getJSONObject(i);

                    item.setCancellationReasonCodeId(Integer.valueOf(jsono.get("ReasonCodeID").toString()));
                    item.setCancellationReasonCodeCode(jsono.getString("ReasonCodeCode"));
                    item.setCancellationReasonCodeDesc(jsono.getString("ReasonCodeDesc"));

                    fb.AddCancellationReasonCode(item);
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set [CANCELLATION REASON CODES]: " + e.getMessage());
            }

            //add equipments...
            try {
                // Equipment entries require EquipmentID, EquipmentCode, EquipmentDesc and the
                // EquipmentIsActive flag. getBoolean throws when the flag is absent, so an entry
                // without the flag ends the section.
                JSONArray fb1;
                if (equips != null)
                    fb1 = new JSONArray(equips.toString());
                else
                    fb1 = new JSONArray();

                for (int i = 0; i < fb1.length(); i++) {
                    ParamsMsg.EquipmentMsg item = new ParamsMsg().new EquipmentMsg();
                    JSONObject jsono = fb1.getJSONObject(i);

                    item.setEquipmentID((int) jsono.getInt("EquipmentID"));

                    item.setEquipmentCode(jsono.getString("EquipmentCode"));
                    item.setEquipmentDesc(jsono.getString("EquipmentDesc"));
                    item.setEquipmentIsActive(jsono.getBoolean("EquipmentIsActive"));

                    fb.AddEquipment(item);
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set [EQUIPMENTS]: " + e.getMessage());
            }

            //add infections...
            try {
                // Infection entries follow the same pattern as equipment: InfID, InfCode, InfDesc
                // and InfIsActive are all required.
                JSONArray fb1;
                if (infections != null)
                    fb1 = new JSONArray(infections.toString());
                else
                    fb1 = new JSONArray();

                for (int i = 0; i < fb1.length(); i++) {
                    ParamsMsg.InfectionMsg item = new ParamsMsg().new InfectionMsg();
                    JSONObject jsono = fb1.getJSONObject(i);

                    item.setInfID((int) jsono.getInt("InfID"));

                    item.setInfCode(jsono.getString("InfCode"));
                    item.setInfDesc(jsono.getString("InfDesc"));
                    item.setInfIsActive(jsono.getBoolean("InfIsActive"));

                    fb.AddInfection(item);
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set [INFECTION]: " + e.getMessage());
            }


            //add daily check templates...
            try {
                // Daily check templates require DCT_Id; the other template keys are optional. The
                // image type becomes null and the duration 0 when absent, and the boolean flags
                // default to false. Each template carries its own nested DCT_Fields array.
                JSONArray fb1;
                if (damages != null)
                    fb1 = new JSONArray(damages.toString());
                else
                    fb1 = new JSONArray();

                for (int i = 0; i < fb1.length(); i++) {
                    ParamsMsg.DailyCheckTemplateMsg item = new ParamsMsg().new DailyCheckTemplateMsg();
                    JSONObject jsono = fb1.getJSONObject(i);

                    item.setDCT_Id(Short.valueOf(jsono.get("DCT_Id").toString()));
                    item.setDCT_Name(jsono.has("DCT_Name") ? jsono.getString("DCT_Name") : "");
                    // Byte.valueOf accepts only -128 to 127, so an image type such as 200 throws
                    // and ends the whole daily check section.
                    item.setDCT_DamageImageType(jsono.has("DCT_DamageImageType") ? Byte.valueOf(jsono.get("DCT_DamageImageType").toString()) : null);
                    item.setDCT_IsDefault(jsono.has("DCT_IsDefault") && jsono.getBoolean("DCT_IsDefault"));
                    item.setDCT_AdvisedAsFailure(jsono.has("DCT_AdvisedAsFailure") && jsono.getBoolean("DCT_AdvisedAsFailure"));
                    item.setDCT_Duration(jsono.has("DCT_Duration") ? Short.valueOf(jsono.get("DCT_Duration").toString()) : 0);

                    final String fieldString = jsono.has("DCT_Fields") ? jsono.getString("DCT_Fields") : null;
                    // templates without fields are still added
                    if (fieldString != null && !fieldString.toString().equals("[]")) {
                        // A failing field throws out of the whole section, and because the
                        // template is added only after its field loop, that template and all later
                        // ones are lost, while templates already added remain.
                        JSONArray fbJsonList2 = new JSONArray(fieldString.toString());
                        for (int a = 0; a < fbJsonList2.length(); a++) {
                            ParamsMsg.DailyCheckTemplateFieldMsg fieldItem = new ParamsMsg().new DailyCheckTemplateFieldMsg();
                            JSONObject jsonored2 = fbJsonList2.getJSONObject(a);

                            // DCTI_Id is the only required field key. The template id becomes null
                            // when absent, the text defaults to "", and each force-comment and
                            // force-photo flag defaults to false.
                            fieldItem.setDCTI_Id(Short.valueOf(jsonored2.get("DCTI_Id").toString()));
                            fieldItem.setDCTI_TemplateId(jsonored2.has("DCTI_TemplateId") ? Short.valueOf(jsonored2.get("DCTI_TemplateId").toString()) : null);
                            fieldItem.setDCTI_Text(jsonored2.has("DCTI_Text") ? jsonored2.getString("DCTI_Text") : "");
                            fieldItem.setDCTI_ForceCommentsOnAdvised(jsonored2.has("DCTI_ForceCommentsOnAdvised") && jsonored2.getBoolean("DCTI_ForceCommentsOnAdvised"));
                            fieldItem.setDCTI_ForceCommentsOnFailed(jsonored2.has("DCTI_ForceCommentsOnFailed") && jsonored2.getBoolean("DCTI_ForceCommentsOnFailed"));
                            fieldItem.setDCTI_ForceCommentsOnPassed(jsonored2.has("DCTI_ForceCommentsOnPassed") && jsonored2.getBoolean("DCTI_ForceCommentsOnPassed"));

                            fieldItem.setDCTI_ForcePhotoOnAdvised(jsonored2.has("DCTI_ForcePhotoOnAdvised") && jsonored2.getBoolean("DCTI_ForcePhotoOnAdvised"));
                            fieldItem.setDCTI_ForcePhotoOnFailed(jsonored2.has("DCTI_ForcePhotoOnFailed") && jsonored2.getBoolean("DCTI_ForcePhotoOnFailed"));
                            fieldItem.setDCTI_ForcePhotoOnPassed(jsonored2.has("DCTI_ForcePhotoOnPassed") && jsonored2.getBoolean("DCTI_ForcePhotoOnPassed"));

                            item.addField(fieldItem);
                        }
                    }

                    fb.AddDailyCheckTemplate(item);
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set [DAILY INSPECTION]: " + e.getMessage());
            }

            //add handover terms...
            try {
                // Handover terms have no required keys: the id and order index become null and the
                // details text null when absent, so every entry is added.
                JSONArray fb1;
                if (handCheck != null)
                    fb1 = new JSONArray(handCheck.toString());
                else
                    fb1 = new JSONArray();

                for (int i = 0; i < fb1.length(); i++) {
                    ParamsMsg.HandoverTermsMsg item = new ParamsMsg().new HandoverTermsMsg();
                    JSONObject jsono = fb1.getJSONObject(i);

                    item.setPHTId(jsono.has("PHTId") ? jsono.getInt("PHTId") : null);
                    item.setPHTDetails(jsono.has("PHTDetails") ? jsono.getString("PHTDetails") : null);
                    item.setPHTOrderIndex(jsono.has("PHTOrderIndex") ? jsono.getInt("PHTOrderIndex"): null);

                    fb.AddHandoverTerms(item);
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set [HANDOVER TERMS]: " + e.getMessage());
            }

            //add job completion check list items...
            try {
                // Completion checklist items have no required keys: the id becomes null and the
                // text "" when absent, so every array entry is added.
                JSONArray fb1;
                if (completionCheckListItems != null)
                    fb1 = new JSONArray(completionCheckListItems.toString());
                else
                    fb1 = new JSONArray();

                for (int i = 0; i < fb1.length(); i++) {
                    ParamsMsg.CompletionCheckListItemMsg item = new ParamsMsg().new CompletionCheckListItemMsg();
                    JSONObject jsono = fb1.getJSONObject(i);

                    item.setCCItemId(jsono.has("CCItemId") ? jsono.getInt("CCItemId") : null);
                    item.setCCItemText(jsono.has("CCItemText") ? jsono.getString("CCItemText") : "");

                    fb.AddCompletionChecklistItems(item);
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception: GetParamsMsg() - Failed to set [COMPLETION CHECK LIST ITEMS]: " + e.getMessage());
            }

        }
        catch (JSONException e) {
            // The outer handlers are reached only when the top-level text is not a JSON object;
            // section failures are all handled inside their own try blocks, and in that case fb is
            // returned with no sections filled.
            PdaApp.logToLogFile("Exception: GetParamsMsg() - " + e.getMessage());
        } catch (Exception e) {
            PdaApp.logToLogFile("Exception: GetParamsMsg() - " + e.getMessage());
        }

        return fb;
    }

    /**
     * Parses one vehicle run: run header values, a Jobs array whose entries may carry a nested
     * JForcedForms array, and a RunItems array. Unlike GetParamsMsg, everything sits in one try,
     * so the first failure stops all remaining parsing, including later jobs and every run item.
     * RId, RVehicleId, RIndex and isLastRun are required in the header.
     */
    public VehicleRunMsg GetVehicleRunMsg(String msg) {

        VehicleRunMsg fb = new VehicleRunMsg();
        try {
            JSONObject jsono = new JSONObject(msg);
            //run...
            fb.setRId(jsono.getInt("RId"));
            fb.setRCode(jsono.has("RCode") ? jsono.getString("RCode"): "");
            fb.setRVehicleId(jsono.getInt("RVehicleId"));
            fb.setRDt(jsono.has("RDt")? ParseUtils.parseDateTime(jsono.getString("RDt")) : null);
            // RIndex is parsed as a byte from its text form, so values outside -128 to 127 throw
            // and leave jobs and run items empty.
            fb.setRIndex(Byte.valueOf(jsono.get("RIndex").toString()));
            fb.setRStatus(jsono.has("RStatus") ? Byte.valueOf(jsono.get("RStatus").toString()) : null);
            fb.setLastRun(jsono.getBoolean("isLastRun"));

            //jobs & items...
            final String jobs = jsono.has("Jobs") ? jsono.getString("Jobs") : null;
            final String items = jsono.has("RunItems") ? jsono.getString("RunItems") : null;

            //add jobs...
            JSONArray fb1;
            // An absent Jobs key becomes an empty array, and the run is then returned with header
            // values and run items only.
            if (jobs != null)
                fb1 = new JSONArray(jobs.toString());
            else
                fb1 = new JSONArray();

            for (int i = 0; i < fb1.length(); i++) {
            	// Job, form and run item objects are created as inner instances of fb itself, and
            	// then added to it through the Add methods.
            	VehicleRunMsg.JobDetailsMsg item = fb.new JobDetailsMsg();
                JSONObject jsono2 = fb1.getJSONObject(i);

                // JId and JECount are the only required job keys. A job missing either ends the
                // whole run parse, because there is no per-job try.
                item.setJId(jsono2.getInt("JId"));
                item.setJPatientId(jsono2.has("JPatientId") ?  jsono2.getInt("JPatientId") : null);
                item.setJCreatedDt(jsono2.has("JCreatedDt") ? ParseUtils.parseDateTime(jsono2.getString("JCreatedDt").toString()) : null);
                item.setJVehRunId(jsono2.has("JVehRunId") ? jsono2.getInt("JVehRunId") : null);
                item.setJPRef(jsono2.has("JPRef") ? jsono2.getString("JPRef") : "");
                item.setJAccSName(jsono2.has("JAccSName") ? jsono2.getString("JAccSName") : "");
                item.setJPFName(jsono2.has("JPFName") ? jsono2.getString("JPFName") : "");
                item.setJPSName(jsono2.has("JPSName") ? jsono2.getString("JPSName") : "");
                item.setJPDOB(jsono2.has("JPDOB") ? ParseUtils.parseDateTime(jsono2.getString("JPDOB").toString()) : null);
                item.setJPSex(jsono2.has("JPSex") ? jsono2.getString("JPSex") : "");
                item.setJPPNumber(jsono2.has("JPPNumber") ? jsono2.getString("JPPNumber") : "");
                item.setJMLDesc(jsono2.has("JMLDesc") ? jsono2.getString("JMLDesc") : "");
                // The count is parsed as a byte from its text form, so a value above 127 throws
                // and ends the run parse.
                item.setJECount(Byte.valueOf(jsono2.get("JECount").toString()));

                item.setJCPointAddr(jsono2.has("JCPointAddr") ? jsono2.getString("JCPointAddr") : "");
                item.setJCPointPCode(jsono2.has("JCPointPCode") ? jsono2.getString("JCPointPCode") : "");
                item.setJDPointAddr(jsono2.has("JDPointAddr") ? jsono2.getString("JDPointAddr") : "");
                item.setJDPointPCode(jsono2.has("JDPointPCode") ? jsono2.getString("JDPointPCode") : "");
                item.setJNotes(jsono2.has("JNotes") ? jsono2.getString("JNotes") : "");
                item.setJOInfection(jsono2.has("JOInfection") ? jsono2.getString("JOInfection") : "");
                item.setJOEquipment(jsono2.has("JOEquipment") ? jsono2.getString("JOEquipment") : "");
                item.setJMHealth(jsono2.has("JMHealth") ? jsono2.getString("JMHealth") : "");

                item.setJCPointSLoc(jsono2.has("JCPointSLoc") ? jsono2.getString("JCPointSLoc") : "");
                item.setJDPointSLoc(jsono2.has("JDPointSLoc") ? jsono2.getString("JDPointSLoc") : "");
                item.setJReqCDt(jsono2.has("JReqCDt") ? ParseUtils.parseDateTime(jsono2.getString("JReqCDt").toString()) : null);
                item.setJReqDDt(jsono2.has("JReqDDt") ? ParseUtils.parseDateTime(jsono2.getString("JReqDDt").toString()) : null);
                item.setJDNRFlag(jsono2.has("JDNRFlag") && jsono2.getBoolean("JDNRFlag"));
                item.setJCPLatLng(jsono2.has("JCPLatLng") ? jsono2.getString("JCPLatLng") : "");
                item.setJDPLatLng(jsono2.has("JDPLatLng") ? jsono2.getString("JDPLatLng") : "");
                item.setJInfIds(jsono2.has("JInfIds") ? jsono2.getString("JInfIds") : "");
                item.setJEquipIds(jsono2.has("JEquipIds") ? jsono2.getString("JEquipIds") : "");
                item.setJCPointSDesc(jsono2.has("JCPointSDesc") ? jsono2.getString("JCPointSDesc") : "");
                item.setJDPointSDesc(jsono2.has("JDPointSDesc") ? jsono2.getString("JDPointSDesc") : "");
                item.setJDemnLvl(jsono2.has("JDemnLvl") ? jsono2.getString("JDemnLvl") : "");
                item.setJForceDNRC(jsono2.has("JForceDNRC") && jsono2.getBoolean("JForceDNRC"));
                item.setJPLernDiff(jsono2.has("JPLernDiff") ? jsono2.getString("JPLernDiff") : "");
                item.setJFHandover(jsono2.has("JFHandover") && jsono2.getBoolean("JFHandover"));
                // The edit flag is read from the key JFHandoverEdit and stored through
                // setJAllowEdit; both handover flags default to false.
                item.setJAllowEdit(jsono2.has("JFHandoverEdit") && jsono2.getBoolean("JFHandoverEdit"));
                item.setJCaution(jsono2.has("JCaution") ? jsono2.getString("JCaution") : "");
                item.setJFMileage(jsono2.has("JFMileage") && jsono2.getBoolean("JFMileage"));
                item.setJBlueLight(jsono2.has("JBlueLight") && jsono2.getBoolean("JBlueLight"));

                item.setJMedHistIds(jsono2.has("JMedHistIds") ? jsono2.getString("JMedHistIds") : "");
                // The job's other medical history is read from the key JOMedicalHistory here,
                // while GetResponderJobMsg reads JOtherMedHistory.
                item.setJOtherMedHistory(jsono2.has("JOMedicalHistory") ? jsono2.getString("JOMedicalHistory") : "");

                // The job is added before its forced forms are parsed, so if a form entry fails,
                // this job stays in fb while all later jobs and the run items are lost.
                fb.AddJobs(item);

                //add active job forms (if any)
                final String jobForcedTemplates = jsono2.has("JForcedForms") ? jsono2.getString("JForcedForms") : null;
                JSONArray fb11;
                if (jobForcedTemplates != null)
                    fb11 = new JSONArray(jobForcedTemplates.toString());
                else
                    fb11 = new JSONArray();

                for (int i2 = 0; i2 < fb11.length(); i2++) {
                    JSONObject jsono3 = fb11.getJSONObject(i2);
                    VehicleRunMsg.ForcedJobFormTemplateDetailsMsg item2 = fb.new ForcedJobFormTemplateDetailsMsg();

                    // Each forced form is linked to its job through the job id set above, which is
                    // why the job's JId must be read before this loop. The template id and trigger
                    // point become null when absent.
                    item2.setJobId(item.getJId());
                    item2.setTemplateId(jsono3.has("FormTemplateId") ? jsono3.getInt("FormTemplateId") : null);
                    // TriggerPoint is parsed as a byte from its text form, so a value above 127
                    // throws and ends the run parse.
                    item2.setPDAJobLevel(jsono3.has("TriggerPoint") ? Byte.valueOf(jsono3.get("TriggerPoint").toString()) : null);
                    fb.AddJobForm(item2);
                }
            }

            //add run item...
            JSONArray fb2;
            // Run items are parsed only after every job and form has parsed successfully, since
            // any earlier exception skips this block.
            if (items != null)
                fb2 = new JSONArray(items.toString());
            else
                fb2 = new JSONArray();

            for (int i = 0; i < fb2.length(); i++) {
            	VehicleRunMsg.RunItemDetailsMsg item = fb.new RunItemDetailsMsg();
                JSONObject jsono2 = fb2.getJSONObject(i);

                // IId is read as a long and IJobId as an int, and both are required. The type,
                // planned time and index become null when absent.
                item.setIId(jsono2.getLong("IId"));
                item.setIJobId(jsono2.getInt("IJobId"));
                item.setIType(jsono2.has("IType") ? Byte.valueOf(jsono2.get("IType").toString()) : null);
                item.setIPlanDt(jsono2.has("IPlanDt") ? ParseUtils.parseDateTime(jsono2.getString("IPlanDt")) : null);
                item.setIIndex(jsono2.has("IIndex") ? (int) jsono2.getInt("IIndex") : null);

                fb.AddRunItems(item);
            }
        } catch (JSONException e) {
            PdaApp.logToLogFile("Exception: GetVehicleRunMsg() - " + e.getMessage());
        }
        catch (Exception e2) {
            PdaApp.logToLogFile("Exception: GetVehicleRunMsg() - " + e2.getMessage());
        }

        return fb;
    }

	/**
	 * Parses a single responder job object. JId and JPatientId are required, the text keys default
	 * to "", the dates become null when absent, and the blue light flag defaults to false. All
	 * setters run in one try, so a failure leaves the values read before it set and the later ones
	 * at their defaults.
	 */
	public ResponderJobMsg GetResponderJobMsg(String jsonString) {
		    ResponderJobMsg fb = new ResponderJobMsg();

	        try {
	            JSONObject jsonObj = new JSONObject(jsonString);
	            fb.setJId(jsonObj.getInt("JId"));
	            fb.setJPatientId(jsonObj.getInt("JPatientId"));
	            // The created date, date of birth and requested date pass through
	            // ParseUtils.parseDateTime only when their keys exist; otherwise they are set to
	            // null.
	            fb.setJCreatedDt(jsonObj.has("JCreatedDt") ? ParseUtils.parseDateTime(jsonObj.getString("JCreatedDt").toString()) : null);
	            fb.setJPRef(jsonObj.has("JPRef") ? jsonObj.getString("JPRef") : "");
	            fb.setJAccSName(jsonObj.has("JAccSName") ? jsonObj.getString("JAccSName") : "");
	            fb.setJPFName(jsonObj.has("JPFName") ? jsonObj.getString("JPFName") : "");
	            fb.setJPSName(jsonObj.has("JPSName") ? jsonObj.getString("JPSName") : "");
	            fb.setJPDOB(jsonObj.has("JPDOB") ? ParseUtils.parseDateTime(jsonObj.getString("JPDOB").toString()) : null);
	            fb.setJPSex(jsonObj.has("JPSex") ? jsonObj.getString("JPSex") : "");
	            fb.setJPPNumber(jsonObj.has("JPPNumber") ? jsonObj.getString("JPPNumber") : "");
	            fb.setJMLDesc(jsonObj.has("JMLDesc") ? jsonObj.getString("JMLDesc") : "");
	            fb.setJLAddress(jsonObj.has("JLAddress") ? jsonObj.getString("JLAddress") : "");
	            fb.setJNotes(jsonObj.has("JNotes") ? jsonObj.getString("JNotes") : "");
	            fb.setJMHealth(jsonObj.has("JMHealth") ? jsonObj.getString("JMHealth") : "");
	            fb.setJReqDt(jsonObj.has("JReqDt") ? ParseUtils.parseDateTime(jsonObj.getString("JReqDt").toString()) : null);
	            fb.setJLLatLng(jsonObj.has("JLLatLng") ? jsonObj.getString("JLLatLng") : "");
	            fb.setJDemnLvl(jsonObj.has("JDemnLvl") ? jsonObj.getString("JDemnLvl") : "");
	            fb.setJPLernDiff(jsonObj.has("JPLernDiff") ? jsonObj.getString("JPLernDiff") : "");
	            fb.setJCaution(jsonObj.has("JCaution") ? jsonObj.getString("JCaution") : "");
	            fb.setJBlueLight(jsonObj.has("JBlueLight") && jsonObj.getBoolean("JBlueLight"));
	            fb.setJMedHistIds(jsonObj.has("JMedHistIds") ? jsonObj.getString("JMedHistIds") : "");
	            fb.setJOtherMedHistory(jsonObj.has("JOtherMedHistory") ? jsonObj.getString("JOtherMedHistory") : "");
	            // The type and priority ids go through getInt and then Short.parseShort, so a
	            // value such as 40000 throws NumberFormatException. JPriorityId and JAttReason
	            // then stay unset, because they come after it.
	            fb.setJTypeId(jsonObj.has("JTypeId") ? Short.parseShort(String.valueOf(jsonObj.getInt("JTypeId"))) : null);
	            fb.setJPriorityId(jsonObj.has("JPriorityId") ? Short.parseShort(String.valueOf(jsonObj.getInt("JPriorityId"))) : null);
	            fb.setJAttReason(jsonObj.has("JAttReason") ? jsonObj.getString("JAttReason") : "");
	            
	        }
	        catch (JSONException e) {
	            PdaApp.logToLogFile("Exception: GetResponderJobMsg() - " + e.getMessage());
	        }
	        catch (Exception e2) {
	            PdaApp.logToLogFile("Exception: GetResponderJobMsg() - " + e2.getMessage());
	        }

	        return fb;
	}


	/**
	 * Parses a responder job cancellation holding JId and JCancelId, both required integers. If
	 * JCancelId is missing, the returned object carries only the job id.
	 */
	public ResponderJobCancelMsg GetResponderJobCancelMsg(String jsonString) {
    	ResponderJobCancelMsg fb  = new ResponderJobCancelMsg();
    	try {
        	JSONObject jsonObj = new JSONObject(jsonString);
        	fb.setJId(jsonObj.getInt("JId"));
        	fb.setJCancelId(jsonObj.getInt("JCancelId"));
        } catch (JSONException e) {
            PdaApp.logToLogFile("Exception: GetResponderJobCancelMsg() - " + e.getMessage());
        }
        catch (Exception e2) {
            PdaApp.logToLogFile("Exception: GetResponderJobCancelMsg() - " + e2.getMessage());
        }
        return fb;
    }

}
