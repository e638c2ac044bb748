/*
 * Carries one drug entry from an incoming message: the drug's id, name, batch name and quantity,
 * plus the id of the drug box it belongs to. That id matches DrugBoxMsg's id. Every field is boxed
 * or a String and starts as null.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

public class DrugsMsg {

    private String DrugBatchName;
    private Long DrugId;
    private Integer DrugBoxId;
    private String DrugName;
    private Integer DrugQty;

    public String getDrugBatchName() {
        return DrugBatchName;
    }

    public void setDrugBatchName(String drugBatchName) {
        DrugBatchName = drugBatchName;
    }

    public Long getDrugId() {
        return DrugId;
    }

    public void setDrugId(Long drugId) {
        DrugId = drugId;
    }

    public Integer getDrugBoxId() {
        return DrugBoxId;
    }

    public void setDrugBoxId(Integer drugBoxId) {
        DrugBoxId = drugBoxId;
    }

    public String getDrugName() {
        return DrugName;
    }

    public void setDrugName(String drugName) {
        DrugName = drugName;
    }

    /**
     * The accessors use the name Qty while the field is DrugQty; this returns null when no
     * quantity was set.
     */
    public Integer getQty() {
        return DrugQty;
    }

    public void setQty(Integer qty) {
        DrugQty = qty;
    }


}
