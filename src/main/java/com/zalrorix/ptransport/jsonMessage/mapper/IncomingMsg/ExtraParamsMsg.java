/*
 * Groups the lists of reference data that an incoming message can carry: form templates, vehicle
 * inventory, shifts, responder job priorities, types and outcome codes, medical histories, drug
 * boxes and drugs. Each list starts as an empty ArrayList, so a getter returns an empty list
 * rather than null until a setter replaces it. Setters store the list they are given, so passing
 * null makes the matching getter return null. Getters return the live list, so adding through a
 * getter changes this object.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

import java.util.ArrayList;
import java.util.List;

public class ExtraParamsMsg {
    //Fields to match json field
    public final String FIELD_FormTemplates = "FormTemplates";
    public final String FIELD_VehicleInventory = "VehicleInventory";
    public final String FIELD_VehicleShifts = "VehicleShifts";
    public final String FIELD_ResponderJobPriority = "ResponderJobPriority";
    public final String FIELD_ResponderJobType = "ResponderJobType";
    /**
     * The JSON key is "OutcomeCodes", which differs from the field name ResponderJobOutcomeCodes.
     */
    public final String FIELD_ResponderJobOutcomeCode = "OutcomeCodes";
    public final String FIELD_MedicalHistories = "MedicalHistories";
    public final String FIELD_DrugBoxes = "DrugBoxes";
    public final String FIELD_Drugs = "Drugs";

    /**
     * The field has the same name as its element type; inside List<...> Java reads the name as a
     * type, so it still refers to the class.
     */
    private List<FormsMsg> FormsMsg = new ArrayList<>();
    private List<InventoryItemsMsg> VehicleInventoryMsg = new ArrayList<>();
    private List<VehicleShiftsMsg> VehicleShiftsMsg = new ArrayList<>();
    private List<ResponderJobPriorityMsg> ResponderJobPriority = new ArrayList<>();
    private List<ResponderJobTypeMsg> ResponderJobType = new ArrayList<>();
    private List<MedicalHistoryMsg> medicalHistoryMsgs = new ArrayList<>();
    private List<ResponderJobOutcomeCodeMsg> ResponderJobOutcomeCodes = new ArrayList<>();
    /**
     * Drug boxes and drugs arrive as separate lists; a drug is tied to its box through a matching
     * DrugBoxId.
     */
    private List<DrugBoxMsg> drugBoxesMsg = new ArrayList<>();
    private List<DrugsMsg> drugsMsg = new ArrayList<>();

    /**
     * Leaves every list empty and not null.
     */
    public ExtraParamsMsg() {
    }

    public List<DrugBoxMsg> getDrugBoxesMsg() {
        return drugBoxesMsg;
    }

    public void setDrugBoxesMsg(List<DrugBoxMsg> drugBoxesMsg) {
        this.drugBoxesMsg = drugBoxesMsg;
    }

    public List<DrugsMsg> getDrugsMsg() {
        return drugsMsg;
    }

    public void setDrugsMsg(List<DrugsMsg> drugsMsg) {
        this.drugsMsg = drugsMsg;
    }

    public List<ResponderJobOutcomeCodeMsg> getResponderJobOutcomeCodes() {
        return ResponderJobOutcomeCodes;
    }

    public void setResponderJobOutcomeCodes(List<ResponderJobOutcomeCodeMsg> responderJobOutcomeCodes) {
        ResponderJobOutcomeCodes = responderJobOutcomeCodes;
    }

    public List<MedicalHistoryMsg> getMedicalHistoryMsgs() {
        return medicalHistoryMsgs;
    }

    public void setMedicalHistoryMsgs(List<MedicalHistoryMsg> medicalHistoryMsgs) {
        this.medicalHistoryMsgs = medicalHistoryMsgs;
    }

    public List<ResponderJobTypeMsg> getResponderJobType() {
        return ResponderJobType;
    }

    public void setResponderJobType(List<ResponderJobTypeMsg> responderJobType) {
        ResponderJobType = responderJobType;
    }

    public List<ResponderJobPriorityMsg> getResponderJobPriority() {
        return ResponderJobPriority;
    }

    public void setResponderJobPriority(List<ResponderJobPriorityMsg> responderJobPriority) {
        ResponderJobPriority = responderJobPriority;
    }

    public List<FormsMsg> getFormsMsg() {
        return FormsMsg;
    }

    public void setFormsMsg(List<FormsMsg> formsMsg) {
        FormsMsg = formsMsg;
    }

    public List<InventoryItemsMsg> getVehicleInventoryMsg() {
        return VehicleInventoryMsg;
    }

    public void setVehicleInventoryMsg(List<InventoryItemsMsg> vehicleInventoryMsg) {
        VehicleInventoryMsg = vehicleInventoryMsg;
    }

    public List<VehicleShiftsMsg> getVehicleShiftsMsg() {
        return VehicleShiftsMsg;
    }

    public void setVehicleShiftsMsg(List<VehicleShiftsMsg> vehicleShiftsMsg) {
        VehicleShiftsMsg = vehicleShiftsMsg;
    }

    
}
