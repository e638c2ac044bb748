/*
 * Holds one drug entry for an outgoing message: box id, drug id, quantity and name, read and
 * written through getters and setters. The no-argument constructor leaves the numbers at zero and
 * the name null.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.OutgoingMsg;

public class DrugDetails {

    public String getDrugName() {
        return DrugName;
    }

    public void setDrugName(String drugName) {
        DrugName = drugName;
    }

    public int getDrugBoxId() {
        return DrugBoxId;
    }
    public void setDrugBoxId(int drugBoxId) {
        DrugBoxId = drugBoxId;
    }

    public long getDrugId() {
        return DrugId;
    }
    public void setDrugId(long drugId) {
        DrugId = drugId;
    }

    public int getDrugQty() {
        return DrugQty;
    }
    public void setDrugQty(int drugQty) {
        DrugQty = drugQty;
    }

    private int DrugBoxId;
    private long DrugId;
    private int DrugQty;
    private String DrugName;


    public DrugDetails() {

    }

    /**
     * Sets all four fields at once; the name comes second in the argument list, after the box id.
     */
    public DrugDetails(int drugBoxId, String drugName, long drugId, int drugQty){
        DrugBoxId = drugBoxId;
        DrugId = drugId;
        DrugQty = drugQty;
        DrugName = drugName;
    }
}
