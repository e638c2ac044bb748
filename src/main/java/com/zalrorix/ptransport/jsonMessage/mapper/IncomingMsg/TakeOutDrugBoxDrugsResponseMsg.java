/*
 * Groups a vehicle id, a drug box id and a list of drug entries, with string constants that name
 * those three properties.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

import java.util.ArrayList;
import java.util.List;

public class TakeOutDrugBoxDrugsResponseMsg{

    //region Attributes
    private int VehicleId;
    private int DrugBoxId;
    /**
     * Starts as an empty list, so getDrugs returns a usable list before any setter runs. The
     * getter hands out this same list, so a caller's edits change this object's contents.
     */
    private List<DrugsMsg> Drugs = new ArrayList<DrugsMsg>();
    //endregion

    //region Fields
    public final String FIELD_VehicleId = "VehicleId";
    public final String FIELD_Drug_Box_Id = "DrugBoxId";
    public final String FIELD_Drugs = "Drugs";
    //endregion

    public int getDrugBoxId(){
        return this.DrugBoxId;
    }

    public void setDrugBoxId(int value){
        this.DrugBoxId = value;
    }

    public int getVehicleId(){
        return this.VehicleId;
    }

    public void setVehicleId(int value){
        this.VehicleId = value;
    }

    public List<DrugsMsg> getDrugs(){
        return this.Drugs;
    }

    public void setDrugs(List<DrugsMsg> value){
        this.Drugs = value;
    }
}
