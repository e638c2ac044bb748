/*
 * Holds the content of one incoming parameter message and writes it into local storage. The
 * content is two plain strings plus sixteen lists of reference records, such as drivers, vehicles,
 * drug boxes, settings, preset texts, codes and inspection templates. Callers fill an instance
 * through the Set and Add methods, creating each record as a nested-class instance bound to this
 * ParamsMsg. They then call SaveParamMsgInDB, which hands the two strings and every setting to
 * ConfigManager. For each other list it empties the matching manager's store and then passes it
 * each record in list order. The FIELD_ and F_ constants hold the key name for each value.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.entityManagers.CancellationReasonCodeManager;
import com.zalrorix.ptransport.entityManagers.CompletionCodeManager;
import com.zalrorix.ptransport.entityManagers.DelayTypeManager;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.DrugBoxManager;
import com.zalrorix.ptransport.entityManagers.EquipmentManager;
import com.zalrorix.ptransport.entityManagers.HandoverTermsManager;
import com.zalrorix.ptransport.entityManagers.InfectionManager;
import com.zalrorix.ptransport.entityManagers.JobCompletionChecklistItemManager;
import com.zalrorix.ptransport.entityManagers.MobilityLevelManager;
import com.zalrorix.ptransport.entityManagers.PresetTextMessageManager;
import com.zalrorix.ptransport.entityManagers.SalesAccountManager;
import com.zalrorix.ptransport.entityManagers.TransportTypeManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionTemplateItemsManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionTemplateManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Each list field is assigned only in the constructor and has no setter, so every list getter
 * returns a non-null list. Two strings and the sixteen lists make up all the state that
 * SaveParamMsgInDB reads.
 */
public class ParamsMsg {

    /**
     * Kept as one string and handed to ConfigManager unchanged; it stays null if SetDementiaLevels
     * is never called.
     */
    private String DementiaLevels;
    /**
     * The key-name constants here and in every nested class are instance fields, not static, so
     * reading one needs an object of that class.
     */
    public  final String FIELD_DementiaLevels = "DementiaLevels";
    private String MentalHealths;
    public  final String FIELD_MentalHealths = "MentalHealths";

    /**
     * Replaces the stored reference data with this message's contents, one category after another.
     * In each block the DeleteAll call comes before the loop, so records from an earlier message
     * do not survive. An empty list leaves that store empty rather than untouched. Records sharing
     * an id are each passed to CreateOrUpdate, in list order. The blocks are not wrapped in a
     * transaction here, so an exception partway through leaves earlier stores already replaced and
     * later ones as they were.
     */
    public void SaveParamMsgInDB() {
        // The two strings go to ConfigManager before any store is touched, and a null value is
        // passed through as is.
        ConfigManager.getInstance().setDementiaLevels(GetDementiaLevels());
        ConfigManager.getInstance().setMentalHealth(GetMentalHealths());

        //Save Drivers List in DB
        DriverManager.getInstance().DeleteAllDrivers();
        // For example, a message with drivers A and B calls DeleteAllDrivers once, then
        // CreateOrUpdateDriver(A), then CreateOrUpdateDriver(B).
        for (DriversMsg driver : GetDrivers()) {
            DriverManager.getInstance().CreateOrUpdateDriver(driver);
        }

        //Save Vehicles List in DB
        VehicleManager.getInstance().DeleteAllVehicles();
        // The vehicle records carry template ids as plain Short values; nothing here checks them
        // against the templates saved further down.
        for (VehiclesMsg vehicle : GetVehicles()) {
            VehicleManager.getInstance().CreateOrUpdateVehicle(vehicle);
        }

        //Save DrugBoxes List in DB
        DrugBoxManager.getInstance().DeleteAllDrugBox();
        // Same delete-then-write pattern as the drivers, using DrugBoxManager.
        for (DrugBoxMsg drugBox : GetDrugBoxes()) {
            DrugBoxManager.getInstance().CreateOrUpdateDrugBox(drugBox);
        }

        //Store all the settings using Config Manager
        for(SettingsMsg settings : GetSettings()){
            // Settings are the only list with no delete step. Each name/value pair goes to
            // SetParameter in list order, so a name that appears twice is passed twice, the later
            // pair after the earlier one. No clearing call is made for parameters missing from the
            // message.
            ConfigManager.getInstance().SetParameter(settings.getSettingName(),settings.getSettingValue());
        }

        //Save PresetTextMesaages in DB
        PresetTextMessageManager.getInstance().DeleteAllPresetTextMessage();
        // Preset texts are written as whole PresetTextMsg objects; the name and value are not
        // split out here.
        for (PresetTextMsg presetText : GetPresetTexts()) {
            PresetTextMessageManager.getInstance().CreateOrUpdatePresetTextMessage(presetText);
        }

        //Save TransportTypes in DB
        TransportTypeManager.getInstance().DeleteAllTransportTypes();
        // GetTransportType returns the full TransportTypes list despite its singular name.
        for (TransportTypesMsg transportType : GetTransportType()) {
            TransportTypeManager.getInstance().CreateOrUpdateTransportType(transportType);
        }

        //Save MobilityLevels is DB
        MobilityLevelManager.getInstance().DeleteAllMobilityLevels();
        // Mobility levels follow the same pattern: cleared first, then written in list order.
        for (MobilityLevelMsg mobilityLevel : GetMobilityLevel()) {
            MobilityLevelManager.getInstance().CreateOrUpdateMobilityLevel(mobilityLevel);
        }

        //Save SalesAccounts in DB
        SalesAccountManager.getInstance().DeleteAllSalesAccounts();
        // Each SalesAccountsMsg carries its own transport type id; it is not matched against the
        // transport types written above.
        for (SalesAccountsMsg salesaccount : GetSalesAccounts()) {
            SalesAccountManager.getInstance().CreateOrUpdateSalesAccount(salesaccount);
        }

        //Save DelayTypes in DB
        DelayTypeManager.getInstance().DeleteAllDelayType();
        // Delay types are cleared and rewritten; an empty DelayTypes list leaves none stored.
        for(DelayTypeMsg delayType : GetDelayTypes()){
            DelayTypeManager.getInstance().CreateOrUpdateDelayType(delayType);
        }

        //Save CompletionCodes in DB
        CompletionCodeManager.getInstance().DeleteAllCompletionCode();
        // Completion codes are cleared and rewritten in list order.
        for(CompletionCodeMsg currentObject : GetCompletionCodes()){
            CompletionCodeManager.getInstance().CreateOrUpdateCompletionCode(currentObject);
        }

        //Save CancellationReasonCodes in DB
        CancellationReasonCodeManager.getInstance().DeleteAllCancellationReasonCodes();
        for(CancellationReasonCodeMsg currentObject : GetCancellationReasonCodes()){
            // Cancellation reason records hold a primitive int id, so a record whose id was never
            // set reaches the manager with id 0.
            CancellationReasonCodeManager.getInstance().CreateOrUpdateCancellationReasonCodes(currentObject);
        }

        //Save Equipment in DB
        EquipmentManager.getInstance().DeleteAllEquipment();
        for(EquipmentMsg currentObject : GetEquipments()){
            // Equipment records keep their nullable EquipmentIsActive flag; inactive entries are
            // written too, with no filtering here.
            EquipmentManager.getInstance().CreateOrUpdateEquipment(currentObject);
        }

        //Save Infection in DB
        InfectionManager.getInstance().DeleteAllInfection();
        for(InfectionMsg currentObject : GetInfections()){
            // Infection records, like equipment, are all written whether or not InfIsActive is
            // true.
            InfectionManager.getInstance().CreateOrUpdateInfection(currentObject);
        }

        //Save Daily vehicle Inspections Template and items
        VehicleInspectionTemplateManager.getInstance().DeleteAllVehicleInspectionTemplate();
        // Both the template store and the item store are emptied before any template is written,
        // so items belonging to templates absent from this message are removed as well.
        VehicleInspectionTemplateItemsManager.getInstance().DeleteAllVehicleInspectionTemplateItems();
        // Each template is written before its own items, so in call order every item follows its
        // parent template. Each item is passed on its own; the only template link it carries is
        // its DCTI_TemplateId.
        for(DailyCheckTemplateMsg currentObject : GetDailyCheckTemplate()){
            VehicleInspectionTemplateManager.getInstance().CreateOrUpdateVehicleInspectionTemplate(currentObject);
            // getFields returns null for a template that never had addField called on it. Such a
            // template has no items to write, so the loop is skipped.
            if(currentObject.getFields() != null)
            for(DailyCheckTemplateFieldMsg itemObj : currentObject.getFields()){
                // A template with addField called twice, for items a and b, produces one template
                // call followed by item calls for a and then b.
                VehicleInspectionTemplateItemsManager.getInstance().CreateOrUpdateVehicleInspectionTemplateItem(itemObj);
            }
        }

        //Save HandOverTerms in DB
        HandoverTermsManager.getInstance().DeleteAllTerms();
        // HandoverTermsManager's write method is plain CreateOrUpdate. Terms are written in list
        // order, not sorted by PHTOrderIndex.
        for(HandoverTermsMsg currentObject : GetHandoverTerms()){
            HandoverTermsManager.getInstance().CreateOrUpdate(currentObject);
        }

        //Save CompletionCheckListItems in DB
        JobCompletionChecklistItemManager.getInstance().DeleteAllJobCompletionChecklistItem();
        // Checklist items are the last block, so any failure in an earlier block means they are
        // never rewritten in that call.
        for(CompletionCheckListItemMsg currentObject : GetCompletionChecklistItems()){
            JobCompletionChecklistItemManager.getInstance().CreateOrUpdate(currentObject);
        }

    }

    public void SetDementiaLevels(String DementiaLevels) {
        this.DementiaLevels = DementiaLevels;
    }

    /**
     * Returns null if the message set no value.
     */
    public String GetDementiaLevels() {
        return DementiaLevels;
    }

    public void SetMentalHealths(String MentalHealths) {
        this.MentalHealths = MentalHealths;
    }

    public String GetMentalHealths() {
        return MentalHealths;
    }

    /**
     * Like every list field in this class, it is given its empty list in the constructor and is
     * never replaced.
     */
    private List<DriversMsg> Drivers;
    public final String FIELD_Drivers = "Drivers";
    /**
     * Returns the list itself rather than a copy, so entries a caller adds or removes through it
     * are what SaveParamMsgInDB later writes.
     */
    public List<DriversMsg> GetDrivers() {
        return Drivers;
    }
    /**
     * Appends without any null or duplicate check; a null entry would be handed to
     * CreateOrUpdateDriver as is during the save.
     */
    public void AddDrivers(DriversMsg drivers){this.Drivers.add(drivers);}
    /**
     * Creates all sixteen lists empty. The list fields have no initializers, so their position in
     * the class does not matter. The FIELD_ constants are already set before this body runs.
     */
    public ParamsMsg(){
        Drivers = new ArrayList<DriversMsg>();
        Vehicles = new ArrayList<VehiclesMsg>();
        Settings = new ArrayList<SettingsMsg>();
        PresetText = new ArrayList<PresetTextMsg>();
        DelayTypes = new ArrayList<DelayTypeMsg>();
        CompletionCodes = new ArrayList<CompletionCodeMsg>();
        Equipments = new ArrayList<EquipmentMsg>();
        Infections = new ArrayList<InfectionMsg>();
        DailyCheckTemplates = new ArrayList<DailyCheckTemplateMsg>();
        HandoverTerms = new ArrayList<HandoverTermsMsg>();
        CompletionChecklistItems = new ArrayList<CompletionCheckListItemMsg>();
        CancellationReasonCodes = new ArrayList<CancellationReasonCodeMsg>();
        TransportTypes = new ArrayList<TransportTypesMsg>();
        MobilityLevels = new ArrayList<MobilityLevelMsg>();
        SalesAccounts = new ArrayList<SalesAccountsMsg>();
        DrugBoxes = new ArrayList<DrugBoxMsg>();
    }

    private List<VehiclesMsg> Vehicles;
    public final String FIELD_Vehicles = "Vehicles";
    /**
     * Returns the live list, the same way as GetDrivers.
     */
    public List<VehiclesMsg> GetVehicles() {
        return Vehicles;
    }
    public void AddVehicles(VehiclesMsg vehicles){this.Vehicles.add(vehicles);}

    private List<DrugBoxMsg> DrugBoxes;
    public final String FIELD_DrugBoxes = "DrugBoxes";
    public List<DrugBoxMsg> GetDrugBoxes() {
        return DrugBoxes;
    }
    /**
     * Appends one drug box; nothing is checked or copied.
     */
    public void AddDrugBox(DrugBoxMsg drugBox){this.DrugBoxes.add(drugBox);}

    private List<SettingsMsg> Settings;
    public final String FIELD_Settings = "Settings";
    /**
     * The settings list is the one SaveParamMsgInDB feeds to ConfigManager instead of an entity
     * manager.
     */
    public List<SettingsMsg> GetSettings() {
        return Settings;
    }
    public void AddSettings(SettingsMsg settings){this.Settings.add(settings);}

    private List<PresetTextMsg> PresetText;
    public final String FIELD_PresetText = "PresetText";
    /**
     * The plural getter name differs from the singular PresetText field and key.
     */
    public List<PresetTextMsg> GetPresetTexts() {
        return PresetText;
    }
    public void AddPresetText(PresetTextMsg presetText){this.PresetText.add(presetText);}

    private List<DelayTypeMsg> DelayTypes;
    public final String FIELD_DelayTypes = "DelayTypes";
    public List<DelayTypeMsg> GetDelayTypes() {
        return DelayTypes;
    }
    public void AddDelayType(DelayTypeMsg delayTypeMsg){this.DelayTypes.add(delayTypeMsg);}


    private List<SalesAccountsMsg> SalesAccounts;
    public final String FIELD_SalesAccounts = "SalesAccounts";
    public List<SalesAccountsMsg> GetSalesAccounts() {
        return SalesAccounts;
    }
    public void AddSalesAccounts(SalesAccountsMsg salesAccountsMsg){this.SalesAccounts.add(salesAccountsMsg);}


    private List<TransportTypesMsg> TransportTypes;
    public final String FIELD_TransportTypes = "TransportTypes";
    /**
     * Singular name, but it returns the whole TransportTypes list.
     */
    public List<TransportTypesMsg> GetTransportType() {
        return TransportTypes;
    }
    public void AddTransportType(TransportTypesMsg transportTypesMsg){this.TransportTypes.add(transportTypesMsg);}


    private List<MobilityLevelMsg> MobilityLevels;
    public final String FIELD_MobilityLevels = "MobilityLevels";
    /**
     * Singular name, but it returns the whole MobilityLevels list.
     */
    public List<MobilityLevelMsg> GetMobilityLevel() {
        return MobilityLevels;
    }
    public void AddMobilityLevel(MobilityLevelMsg mobilityLevelMsg){this.MobilityLevels.add(mobilityLevelMsg);}

    private List<CompletionCodeMsg> CompletionCodes;
    public final String FIELD_CompletionCodes = "CompletionCodes";
    public List<CompletionCodeMsg> GetCompletionCodes() {
        return CompletionCodes;
    }
    public void AddCompletionCode(CompletionCodeMsg CompletionCode){this.CompletionCodes.add(CompletionCode);}

    private List<CancellationReasonCodeMsg> CancellationReasonCodes;
    public final String FIELD_CancellationReasonCodes= "CancellationReasonCodes";
    public List<CancellationReasonCodeMsg> GetCancellationReasonCodes() {
        return CancellationReasonCodes;
    }
    /**
     * Accepts a record whose id may be 0 if the no-argument constructor was used and no id was
     * set.
     */
    public void AddCancellationReasonCode(CancellationReasonCodeMsg cancellationReasonCode){this.CancellationReasonCodes.add(cancellationReasonCode);}


    private List<EquipmentMsg> Equipments;
    public final String FIELD_Equipments = "Equipments";
    public List<EquipmentMsg> GetEquipments() {
        return Equipments;
    }
    public void AddEquipment(EquipmentMsg Equipment){this.Equipments.add(Equipment);}


    private List<InfectionMsg> Infections;
    public final String FIELD_Infections = "Infections";
    public List<InfectionMsg> GetInfections() {
        return Infections;
    }
    public void AddInfection(InfectionMsg Infection){this.Infections.add(Infection);}

    private List<DailyCheckTemplateMsg> DailyCheckTemplates;
    public final String FIELD_DailyCheckTemplates = "DailyCheckTemplates";
    /**
     * Templates in this list may have a null item list; see getFields on the nested class.
     */
    public List<DailyCheckTemplateMsg> GetDailyCheckTemplate() {
        return DailyCheckTemplates;
    }
    public void AddDailyCheckTemplate(DailyCheckTemplateMsg DailyCheckTemplate){this.DailyCheckTemplates.add(DailyCheckTemplate);}

    private List<HandoverTermsMsg> HandoverTerms;
    public final String FIELD_HandoverTerms = "HandoverTerms";
    public List<HandoverTermsMsg> GetHandoverTerms() {
        return HandoverTerms;
    }
    /**
     * The parameter shares the HandoverTerms name with the field, so this.HandoverTerms is what
     * selects the list.
     */
    public void AddHandoverTerms(HandoverTermsMsg HandoverTerms){this.HandoverTerms.add(HandoverTerms);}

    private List<CompletionCheckListItemMsg> CompletionChecklistItems;
    public final String FIELD_CompletionChecklistItems = "CompletionChecklistItems";
    public List<CompletionCheckListItemMsg> GetCompletionChecklistItems() {
        return CompletionChecklistItems;
    }
    /**
     * The parameter name shadows the list field; the this prefix is what makes the call reach the
     * list.
     */
    public void AddCompletionChecklistItems(CompletionCheckListItemMsg CompletionChecklistItems){this.CompletionChecklistItems.add(CompletionChecklistItems);}

    /**
     * This is a non-static inner class, so an instance can only be made through an existing
     * ParamsMsg, for example params.new DriversMsg(), and it keeps a reference to that object. The
     * same holds for every nested class below.
     */
    public class DriversMsg {
        public final String FIELD_DriverId = "DriverId";
        public final String FIELD_DriverBuddyNumber = "DriverBuddyNumber";
        public final String FIELD_DriverPdaPinCode = "DriverPdaPinCode";

        /**
         * Boxed Integer, so a missing id stays null rather than becoming 0.
         */
        private Integer    DriverId;
        public Integer     getDriverId(){return this.DriverId;}
        public void        setDriverId(Integer DriverId){ this.DriverId = DriverId;}

        private String     DriverBuddyNumber;
        public String      getDriverBuddyNumber(){return this.DriverBuddyNumber;}
        public void        setDriverBuddyNumber(String DriverBuddyNumber){ this.DriverBuddyNumber = DriverBuddyNumber;}

        private String     DriverPdaPinCode;
        public String      getDriverPdaPinCode(){return this.DriverPdaPinCode;}
        public void        setDriverPdaPinCode(String DriverPdaPinCode){ this.DriverPdaPinCode = DriverPdaPinCode;}

        /**
         * The semicolon after the empty body is an empty member declaration and has no effect.
         */
        public DriversMsg(){};
        /**
         * Stores the three values in the order given, with no checks.
         */
        public DriversMsg(Integer DriverId, String DriverBuddyNumber, String DriverPdaPinCode){
            this.DriverId = DriverId;
            this.DriverBuddyNumber = DriverBuddyNumber;
            this.DriverPdaPinCode = DriverPdaPinCode;
        }
    }

    /**
     * All values are boxed, so any value left unset stays null. There is only a no-argument
     * constructor, so every value is set through the setters.
     */
    public class VehiclesMsg {
        public final String FIELD_VehicleId = "VehicleId";
        public final String FIELD_VehiclePdaPinCode = "VehiclePdaPinCode";
        public final String FIELD_VehicleBuddyNumber = "VehicleBuddyNumber";
        public final String FIELD_VehicleDailyCheckTemplateId = "VehicleDailyCheckTemplateId";
        public final String FIELD_VehiclePreLogoffInsTempId = "VehiclePreLogoffInsTempId";

        private Integer     VehicleId;
        public Integer      getVehicleId(){return this.VehicleId;}
        public void         setVehicleId(Integer VehicleId){ this.VehicleId = VehicleId; }

        private String      VehiclePdaPinCode;
        public String       getVehiclePdaPinCode(){return this.VehiclePdaPinCode;}
        public void         setVehiclePdaPinCode(String VehiclePdaPinCode){ this.VehiclePdaPinCode = VehiclePdaPinCode; }

        private String      VehicleBuddyNumber;
        public String       getVehicleBuddyNumber(){return this.VehicleBuddyNumber;}
        public void         setVehicleBuddyNumber(String VehicleBuddyNumber){ this.VehicleBuddyNumber = VehicleBuddyNumber; }

        /**
         * Short range is -32768 to 32767; the value is stored as given.
         */
        private Short      VehicleDailyCheckTemplateId;
        public Short       getVehicleDailyCheckTemplateId(){return this.VehicleDailyCheckTemplateId;}
        public void        setVehicleDailyCheckTemplateId(Short VehicleDailyCheckTemplateId){ this.VehicleDailyCheckTemplateId = VehicleDailyCheckTemplateId; }

        /**
         * The key constant's value and the field name match exactly, VehiclePreLogoffInsTempId.
         */
        private Short      VehiclePreLogoffInsTempId;
        public Short getVehiclePreLogoffInsTempId() {
            return VehiclePreLogoffInsTempId;
        }

        public void setVehiclePreLogoffInsTempId(Short vehiclePreLogoffInsTempId) {
            VehiclePreLogoffInsTempId = vehiclePreLogoffInsTempId;
        }

        public VehiclesMsg(){}
    }

    /**
     * A name/value pair that SaveParamMsgInDB passes straight to ConfigManager.SetParameter. Both
     * parts are plain strings, with no parsing or type check here.
     */
    public class SettingsMsg{
        public final String FIELD_SettingValue = "SettingValue";
        public final String FIELD_SettingName = "SettingName";

        private String SettingName;
        public String getSettingName(){return this.SettingName;}
        public void setSettingName(String SettingName){this.SettingName = SettingName;}

        private String SettingValue;

        public String getSettingValue() {
            return SettingValue;
        }

        public void setSettingValue(String SettingValue) {
            this.SettingValue = SettingValue;
        }

        public SettingsMsg(){}
        /**
         * Arguments are the name first and then the value; swapping them would still compile.
         */
        public SettingsMsg(String SettingName, String SettingValue){
            this.SettingName = SettingName;
            this.SettingValue = SettingValue;
        }

    }

    /**
     * Holds a named text; SaveParamMsgInDB passes the whole object to PresetTextMessageManager.
     */
    public class PresetTextMsg{
        public final String FIELD_PresetTextName = "PresetTextName";
        public final String FIELD_PresetTextValue = "PresetTextValue";

        private String PresetTextName;
        public String getPresetTextName(){return this.PresetTextName;}
        public void setPresetTextName(String PresetTextName){this.PresetTextName = PresetTextName;}

        private String PresetTextValue;

        public String getPresetTextValue() {
            return PresetTextValue;
        }

        public void setPresetTextValue(String PresetTextValue) {
            this.PresetTextValue = PresetTextValue;
        }

        public PresetTextMsg(){}
        public PresetTextMsg(String PresetTextName, String PresetTextValue){
            this.PresetTextName = PresetTextName;
            this.PresetTextValue = PresetTextValue;
        }

    }

    /**
     * The id key constant holds "TransportTypeID", with a capital D, while the field is spelled
     * TransportTypeId. Key lookups use the constant's string.
     */
    public class TransportTypesMsg{
        public final String FIELD_TransportTypeId   = "TransportTypeID";
        public final String FIELD_TransportTypeDesc = "TransportTypeDesc";

        private Integer TransportTypeId;
        public Integer getTransportTypeId(){return this.TransportTypeId;}
        public void setTransportTypeId(Integer TransportTypeId){this.TransportTypeId = TransportTypeId;}

        private String TransportTypeDesc;
        public String getTransportTypeDesc(){return this.TransportTypeDesc;}
        public void setTransportTypeDesc(String TransportTypeDesc){this.TransportTypeDesc = TransportTypeDesc;}

        public TransportTypesMsg(){}
    }

    /**
     * All three values are boxed or String and default to null; the no-argument constructor is the
     * only one.
     */
    public class MobilityLevelMsg{
        public final String FIELD_MobLevelID   = "MobLevelID";
        public final String FIELD_MobLevelCode = "MobLevelCode";
        public final String FIELD_MobLevelDesc = "MobLevelDesc";

        private Integer MobLevelID;
        public Integer getMobLevelID(){return this.MobLevelID;}
        public void setMobLevelID(Integer mobLevelID){this.MobLevelID = mobLevelID;}

        private String MobLevelCode;
        public String getMobLevelCode(){return this.MobLevelCode;}
        public void setMobLevelCode(String MobLevelCode){this.MobLevelCode = MobLevelCode;}

        private String MobLevelDesc;
        public String getMobLevelDesc(){return this.MobLevelDesc;}
        public void setMobLevelDesc(String MobLevelDesc){this.MobLevelDesc = MobLevelDesc;}

        public MobilityLevelMsg(){}
    }

    /**
     * The last two constants hold the keys RJ_t and RJ_p. These match the field names below, not
     * the constant names.
     */
    public class SalesAccountsMsg{
        public final String FIELD_AccId   = "AccId";
        public final String FIELD_AccShortName   = "AccShortName";
        public final String FIELD_AccTransportTypeId   = "AccTransportTypeId";
        public final String FIELD_AccResJobTypeId   = "RJ_t";
        public final String FIELD_AccResJobPriorityId   = "RJ_p";

        /**
         * Boxed Short paired with the RJ_t key; it is null when absent.
         */
        private Short RJ_t;
        public Short getRJ_t() {
            return RJ_t;
        }
        public void setRJ_t(Short rj_t) {
            this.RJ_t = rj_t;
        }

        private Short RJ_p;
        public Short getRJ_p() {
            return RJ_p;
        }
        public void setRJ_p(Short rj_p) {
            this.RJ_p = rj_p;
        }

        /**
         * The account id is a Short while AccTransportTypeId is an Integer, so the two ids have
         * different ranges.
         */
        private Short AccId;
        public Short getAccId(){return this.AccId;}
        public void setAccId(Short AccId){this.AccId = AccId;}

        private String AccShortName;
        public String getAccShortName(){return this.AccShortName;}
        public void setAccShortName(String AccShortName){this.AccShortName = AccShortName;}

        private Integer AccTransportTypeId;
        public Integer getAccTransportTypeId(){return this.AccTransportTypeId;}
        public void setAccTransportTypeId(Integer AccTransportTypeId){this.AccTransportTypeId = AccTransportTypeId;}

        public SalesAccountsMsg(){}
    }

    /**
     * Unlike the vehicle and transport classes, this one also offers a constructor that sets all
     * three values.
     */
    public class DelayTypeMsg{
        public final String FIELD_DelayTypeId   = "DelayTypeId";
        public final String FIELD_DelayTypeCode = "DelayTypeCode";
        public final String FIELD_DelayTypeDesc = "DelayTypeDesc";

        private Integer DelayTypeId;
        public Integer getDelayTypeId(){return this.DelayTypeId;}
        public void setDelayTypeId(Integer DelayTypeId){this.DelayTypeId = DelayTypeId;}

        private String DelayTypeCode;
        public String getDelayTypeCode(){return this.DelayTypeCode;}
        public void setDelayTypeCode(String DelayTypeCode){this.DelayTypeCode = DelayTypeCode;}

        private String DelayTypeDesc;
        public String getDelayTypeDesc(){return this.DelayTypeDesc;}
        public void setDelayTypeDesc(String DelayTypeDesc){this.DelayTypeDesc = DelayTypeDesc;}

        public DelayTypeMsg(){}
        /**
         * Arguments are id, code and description, in that order.
         */
        public DelayTypeMsg(Integer DelayTypeId, String DelayTypeCode, String DelayTypeDesc){
            this.DelayTypeId = DelayTypeId;
            this.DelayTypeCode = DelayTypeCode;
            this.DelayTypeDesc = DelayTypeDesc;
        }
    }

    /**
     * The id is a boxed Short here, while the delay type and equipment ids are Integer.
     */
    public class CompletionCodeMsg{
        public final String FIELD_CompletionCodeId   = "CompletionCodeId";
        public final String FIELD_CompletionCodeName = "CompletionCodeName";
        public final String FIELD_CompletionCodeDesc = "CompletionCodeDesc";

        private Short CompletionCodeId;
        public Short getCompletionCodeId(){return CompletionCodeId;}
        public void setCompletionCodeId(Short CompletionCodeId){this.CompletionCodeId = CompletionCodeId;}

        private String CompletionCodeName;
        public String getCompletionCodeName(){return this.CompletionCodeName;}
        public void setCompletionCodeName(String CompletionCodeName){this.CompletionCodeName = CompletionCodeName;}

        private String CompletionCodeDesc;
        public String getCompletionCodeDesc(){return this.CompletionCodeDesc;}
        public void setCompletionCodeDesc(String CompletionCodeDesc){this.CompletionCodeDesc = CompletionCodeDesc;}

        public CompletionCodeMsg(){}
        public CompletionCodeMsg(Short CompletionCodeId, String CompletionCodeName, String CompletionCodeDesc){
            this.CompletionCodeId = CompletionCodeId;
            this.CompletionCodeName = CompletionCodeName;
            this.CompletionCodeDesc = CompletionCodeDesc;
        }
    }

    /**
     * The id is a primitive int, so an unset id reads as 0, not null. The accessors carry a
     * CancellationReasonCode prefix rather than following the ReasonCodeID field name.
     */
    public class CancellationReasonCodeMsg{
        public final String FIELD_ReasonCodeID   = "ReasonCodeID";
        public final String FIELD_ReasonCodeCode = "ReasonCodeCode";
        public final String FIELD_ReasonCodeDesc = "ReasonCodeDesc";

        private int ReasonCodeID;
        public int getCancellationReasonCodeId(){return ReasonCodeID;}
        public void setCancellationReasonCodeId(int ReasonCodeId){this.ReasonCodeID = ReasonCodeId;}

        private String ReasonCodeCode;
        public String getCancellationReasonCodeCode(){return this.ReasonCodeCode;}
        public void setCancellationReasonCodeCode(String ReasonCodeCode){this.ReasonCodeCode = ReasonCodeCode;}

        private String ReasonCodeDesc;
        public String getCancellationReasonCodeDesc(){return this.ReasonCodeDesc;}
        public void setCancellationReasonCodeDesc(String ReasonCodeDesc){this.ReasonCodeDesc = ReasonCodeDesc;}

        public CancellationReasonCodeMsg(){}
        /**
         * Takes a Short and unboxes it with shortValue, and the result is widened to int. A null
         * argument throws NullPointerException there. For example, Short 7 is stored as int 7.
         */
        public CancellationReasonCodeMsg(Short ReasonCodeId, String ReasonCodeCode, String ReasonCodeDesc){
            this.ReasonCodeID = ReasonCodeId.shortValue();
            this.ReasonCodeCode = ReasonCodeCode;
            this.ReasonCodeDesc = ReasonCodeDesc;
        }
    }

    /**
     * EquipmentIsActive is a boxed Boolean, so it can be true, false or null.
     */
    public class EquipmentMsg{
        public final String FIELD_EquipmentID   = "EquipmentID";
        public final String FIELD_EquipmentCode = "EquipmentCode";
        public final String FIELD_EquipmentDesc = "EquipmentDesc";
        public final String FIELD_EquipmentIsActive = "EquipmentIsActive";

        private Integer EquipmentID;
        public Integer getEquipmentID(){return this.EquipmentID;}
        public void setEquipmentID(Integer EquipmentId){this.EquipmentID = EquipmentId;}

        private String EquipmentCode;
        public String getEquipmentCode(){return this.EquipmentCode;}
        public void setEquipmentCode(String EquipmentCode){this.EquipmentCode = EquipmentCode;}

        private String EquipmentDesc;
        public String getEquipmentDesc(){return this.EquipmentDesc;}
        public void setEquipmentDesc(String EquipmentDesc){this.EquipmentDesc = EquipmentDesc;}

        private Boolean EquipmentIsActive;
        public Boolean getEquipmentIsActive() {
            return EquipmentIsActive;
        }
        public void setEquipmentIsActive(Boolean equipmentIsActive) {
            this.EquipmentIsActive = equipmentIsActive;
        }


        public EquipmentMsg(){}
        /**
         * Sets all four values in the order given; a null active flag is kept as null.
         */
        public EquipmentMsg(Integer EquipmentID, String EquipmentCode, String EquipmentDesc, Boolean EquipmentIsActive){
            this.EquipmentID = EquipmentID;
            this.EquipmentCode = EquipmentCode;
            this.EquipmentDesc = EquipmentDesc;
            this.EquipmentIsActive = EquipmentIsActive;
        }
    }

    /**
     * Mirrors EquipmentMsg: an Integer id, code, description and a nullable Boolean active flag.
     */
    public class InfectionMsg{
        public final String FIELD_InfID   = "InfID";
        public final String FIELD_InfCode = "InfCode";
        public final String FIELD_InfDesc = "InfDesc";
        public final String FIELD_InfIsActive = "InfIsActive";

        private Integer InfID;
        public Integer getInfID(){return this.InfID;}
        public void setInfID(Integer InfId){this.InfID = InfId;}

        private String InfCode;
        public String getInfCode(){return this.InfCode;}
        public void setInfCode(String InfCode){this.InfCode = InfCode;}

        private String InfDesc;
        public String getInfDesc(){return this.InfDesc;}
        public void setInfDesc(String InfDesc){this.InfDesc = InfDesc;}

        private Boolean InfIsActive;
        public Boolean getInfIsActive() {
            return InfIsActive;
        }
        public void setInfIsActive(Boolean infIsActive) {
            this.InfIsActive = infIsActive;
        }

        public InfectionMsg(){}
        /**
         * Arguments are id, code, description and active flag, stored without checks.
         */
        public InfectionMsg(Integer InfID, String InfCode, String InfDesc, Boolean InfIsActive){
            this.InfID = InfID;
            this.InfCode = InfCode;
            this.InfDesc = InfDesc;
            this.InfIsActive = InfIsActive;
        }
    }

    /**
     * One item of a daily check template. It holds no reference to its DailyCheckTemplateMsg; the
     * link it carries is DCTI_TemplateId, which nothing here compares with the parent's DCT_Id.
     */
    public class DailyCheckTemplateFieldMsg{
        /**
         * Key constants in this class and the template class use the F_ prefix instead of FIELD_.
         */
        public final String F_DCTI_Id   = "DCTI_Id";
        public final String F_DCTI_TemplateId = "DCTI_TemplateId";
        public final String F_DCTI_Text = "DCTI_Text";
        public final String F_DCTI_ForceCommentsOnFailed = "DCTI_ForceCommentsOnFailed";
        public final String F_DCTI_ForceCommentsOnAdvised = "DCTI_ForceCommentsOnAdvised";
        public final String F_DCTI_ForceCommentsOnPassed = "DCTI_ForceCommentsOnPassed";
        public final String F_DCTI_ForcePhotoOnFailed = "DCTI_ForcePhotoOnFailed";
        public final String F_DCTI_ForcePhotoOnAdvised = "DCTI_ForcePhotoOnAdvised";
        public final String F_DCTI_ForcePhotoOnPassed = "DCTI_ForcePhotoOnPassed";

        private Short DCTI_Id;
        public Short getDCTI_Id(){return this.DCTI_Id;}
        public void setDCTI_Id(Short DCTI_Id){this.DCTI_Id = DCTI_Id;}

        private Short DCTI_TemplateId;
        public Short getDCTI_TemplateId(){return this.DCTI_TemplateId;}
        public void setDCTI_TemplateId(Short DCTI_TemplateId){this.DCTI_TemplateId = DCTI_TemplateId;}

        private String DCTI_Text;
        public String getDCTI_Text(){return this.DCTI_Text;}
        public void setDCTI_Text(String DCTI_Text){this.DCTI_Text = DCTI_Text;}

        /**
         * This and the five flags below are primitive booleans, covering comments and photos for
         * the failed, advised and passed outcomes; each is false until set.
         */
        private boolean DCTI_ForceCommentsOnFailed;
        public boolean isDCTI_ForceCommentsOnFailed() {
            return DCTI_ForceCommentsOnFailed;
        }
        public void setDCTI_ForceCommentsOnFailed(boolean DCTI_ForceCommentsOnFailed) {
            this.DCTI_ForceCommentsOnFailed = DCTI_ForceCommentsOnFailed;
        }

        private boolean DCTI_ForceCommentsOnAdvised;
        public boolean isDCTI_ForceCommentsOnAdvised() {
            return DCTI_ForceCommentsOnAdvised;
        }
        public void setDCTI_ForceCommentsOnAdvised(boolean DCTI_ForceCommentsOnAdvised) {
            this.DCTI_ForceCommentsOnAdvised = DCTI_ForceCommentsOnAdvised;
        }

        private boolean DCTI_ForceCommentsOnPassed;
        public boolean isDCTI_ForceCommentsOnPassed() {
            return DCTI_ForceCommentsOnPassed;
        }
        public void setDCTI_ForceCommentsOnPassed(boolean DCTI_ForceCommentsOnPassed) {
            this.DCTI_ForceCommentsOnPassed = DCTI_ForceCommentsOnPassed;
        }

        private boolean DCTI_ForcePhotoOnFailed;
        public boolean isDCTI_ForcePhotoOnFailed() {
            return DCTI_ForcePhotoOnFailed;
        }
        public void setDCTI_ForcePhotoOnFailed(boolean DCTI_ForcePhotoOnFailed) {
            this.DCTI_ForcePhotoOnFailed = DCTI_ForcePhotoOnFailed;
        }

        private boolean DCTI_ForcePhotoOnAdvised;
        public boolean isDCTI_ForcePhotoOnAdvised() {
            return DCTI_ForcePhotoOnAdvised;
        }
        public void setDCTI_ForcePhotoOnAdvised(boolean DCTI_ForcePhotoOnAdvised) {
            this.DCTI_ForcePhotoOnAdvised = DCTI_ForcePhotoOnAdvised;
        }

        private boolean DCTI_ForcePhotoOnPassed;
        public boolean isDCTI_ForcePhotoOnPassed() {
            return DCTI_ForcePhotoOnPassed;
        }
        public void setDCTI_ForcePhotoOnPassed(boolean DCTI_ForcePhotoOnPassed) {
            this.DCTI_ForcePhotoOnPassed = DCTI_ForcePhotoOnPassed;
        }

        public DailyCheckTemplateFieldMsg(){}
        /**
         * Flags are taken in a fixed order: the three comment flags for failed, advised and
         * passed, then the three photo flags in the same order. Swapping two boolean arguments
         * compiles but swaps the flags.
         */
        public DailyCheckTemplateFieldMsg(Short DCTI_Id, Short DCTI_TemplateId, String DCTI_Text, boolean DCTI_ForceCommentsOnFailed, boolean DCTI_ForceCommentsOnAdvised, boolean DCTI_ForceCommentsOnPassed, boolean DCTI_ForcePhotoOnFailed, boolean DCTI_ForcePhotoOnAdvised, boolean DCTI_ForcePhotoOnPassed){
            this.DCTI_Id = DCTI_Id;
            this.DCTI_TemplateId = DCTI_TemplateId;
            this.DCTI_Text = DCTI_Text;
            this.DCTI_ForceCommentsOnFailed = DCTI_ForceCommentsOnFailed;
            this.DCTI_ForceCommentsOnAdvised = DCTI_ForceCommentsOnAdvised;
            this.DCTI_ForceCommentsOnPassed = DCTI_ForceCommentsOnPassed;
            this.DCTI_ForcePhotoOnFailed = DCTI_ForcePhotoOnFailed;
            this.DCTI_ForcePhotoOnAdvised = DCTI_ForcePhotoOnAdvised;
            this.DCTI_ForcePhotoOnPassed = DCTI_ForcePhotoOnPassed;
        }
    }

    /**
     * Template header plus its items. Unlike the outer lists, Fields starts as null and is created
     * by the first addField, so a template with no items reports null rather than an empty list.
     */
    public class DailyCheckTemplateMsg{
        public final String F_DCT_Id   = "DCT_Id";
        public final String F_DCT_Name = "DCT_Name";
        public final String F_DCT_DamageImageType = "DCT_DamageImageType";
        public final String F_DCT_IsDefault = "DCT_IsDefault";
        public final String F_DCT_AdvisedAsFailure = "DCT_AdvisedAsFailure";
        public final String F_DCT_Duration = "DCT_Duration";
        /**
         * F_DCT_Fields names the key for the nested item list.
         */
        public final String F_DCT_Fields = "DCT_Fields";

        private Short DCT_Id;
        public Short getDCT_Id(){return this.DCT_Id;}
        public void setDCT_Id(Short DCT_Id){this.DCT_Id = DCT_Id;}

        private String DCT_Name;
        public String getDCT_Name(){return this.DCT_Name;}
        public void setDCT_Name(String DCT_Name){this.DCT_Name = DCT_Name;}

        /**
         * Boxed Byte, so it is null when absent and otherwise in the range -128 to 127.
         */
        private Byte DCT_DamageImageType;
        public Byte getDCT_DamageImageType(){return this.DCT_DamageImageType;}
        public void setDCT_DamageImageType(Byte DCT_DamageImageType){this.DCT_DamageImageType = DCT_DamageImageType;}

        /**
         * Primitive flag, so it defaults to false when the message leaves it out.
         */
        private boolean DCT_IsDefault;
        public boolean isDCT_IsDefault() {
            return DCT_IsDefault;
        }
        public void setDCT_IsDefault(boolean DCT_IsDefault) {
            this.DCT_IsDefault = DCT_IsDefault;
        }

        private boolean DCT_AdvisedAsFailure;
        public boolean isDCT_AdvisedAsFailure() {
            return DCT_AdvisedAsFailure;
        }
        public void setDCT_AdvisedAsFailure(boolean DCT_AdvisedAsFailure) {
            this.DCT_AdvisedAsFailure = DCT_AdvisedAsFailure;
        }

        /**
         * Boxed Short; it is null when no duration is set.
         */
        private Short DCT_Duration;
        public Short getDCT_Duration(){return this.DCT_Duration;}
        public void setDCT_Duration(Short DCT_Duration){this.DCT_Duration = DCT_Duration;}

        private List<DailyCheckTemplateFieldMsg> Fields;
        /**
         * Returns the live list, or null until addField has run at least once.
         */
        public List<DailyCheckTemplateFieldMsg> getFields(){
            if(Fields == null) return null;
            return Fields;
        }
        /**
         * Creates a fresh list when Fields is null and also when it exists but is empty, then
         * appends. For example, addField(a) followed by addField(b) leaves [a, b]. A list that a
         * caller got from getFields and emptied is replaced, not reused, so that caller's
         * reference stops tracking later additions.
         */
        public void addField(DailyCheckTemplateFieldMsg field){
            if(Fields == null || Fields.size() <= 0) Fields = new ArrayList<DailyCheckTemplateFieldMsg>();
            Fields.add(field);
        }

        public DailyCheckTemplateMsg(){}
    }

    /**
     * The id constant is named FIELD_Id but holds the key PHTId. Nothing in this class sorts by
     * PHTOrderIndex; list order is the order that is saved.
     */
    public class HandoverTermsMsg{
        public final String FIELD_Id   = "PHTId";
        public final String FIELD_PHTDetails = "PHTDetails";
        public final String FIELD_PHTOrderIndex  = "PHTOrderIndex";

        private Integer PHTId;
        public Integer getPHTId(){return this.PHTId;}
        public void setPHTId(Integer PHTId){this.PHTId = PHTId;}

        private String PHTDetails;
        public String getPHTDetails(){return this.PHTDetails;}
        public void setPHTDetails(String PHTDetails){this.PHTDetails = PHTDetails;}

        /**
         * Boxed Integer that is carried through as is; null if not supplied.
         */
        private Integer PHTOrderIndex;
        public Integer getPHTOrderIndex(){return this.PHTOrderIndex;}
        public void setPHTOrderIndex(Integer PHTOrderIndex){this.PHTOrderIndex = PHTOrderIndex;}

        public HandoverTermsMsg(){}
    }

    /**
     * The id is a primitive int, so an unset id reads as 0.
     */
    public class CompletionCheckListItemMsg{
        public final String FIELD_CCItemId   = "CCItemId";
        public final String FIELD_CCItemText = "CCItemText";

        private int CCItemId;
        public int getCCItemId(){return this.CCItemId;}
        public void setCCItemId(int CCItemId){this.CCItemId = CCItemId;}

        private String CCItemText;
        public String getCCItemText(){return this.CCItemText;}
        public void setCCItemText(String CCItemText){this.CCItemText = CCItemText;}

        public CompletionCheckListItemMsg(){}
        /**
         * Stores the id and text as given; the text may be null.
         */
        public CompletionCheckListItemMsg(int CCItemId, String CCItemText){
            this.CCItemId = CCItemId;
            this.CCItemText = CCItemText;
        }
    }


}
