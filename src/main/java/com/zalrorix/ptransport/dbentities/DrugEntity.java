/*
 * Stores one drug row with name, batch, quantity and the id of the box that holds it, filled from
 * a DrugsMsg. drugBoxId links it to a DrugBoxEntity by that box's id, the value
 * DrugBoxEntity.getDrugs passes to DrugManager.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.DrugsMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "drugEntity")
public class DrugEntity
{
	public static final String FIELD_DRUG_NAME = "drugName";
	public static final String FIELD_DRUG_BOX_ID = "drugBoxId";

	/**
	 * A Long key taken from the message, not generated by the database.
	 */
	@DatabaseField(id=true)
	private Long id;
	@DatabaseField(canBeNull=true)
	private String drugName;
	@DatabaseField(canBeNull=true)
	private Integer drugBoxId;
	/**
	 * Batch name and quantity have no FIELD_ constants; only the name and box-id columns do.
	 */
	@DatabaseField(canBeNull=true)
	private String drugBatchName;
	@DatabaseField(canBeNull=true)
	private Integer drugQuantity;
	
	public DrugEntity()
	{
	}

	public DrugEntity(DrugsMsg msg)
	{
		// A message without a drug id leaves id null.
		this.id = msg.getDrugId() != null ? msg.getDrugId(): null;
		this.drugName = msg.getDrugName();
		this.drugBoxId = msg.getDrugBoxId();
		this.drugBatchName = msg.getDrugBatchName();
		this.drugQuantity = msg.getQty();
	}

	public String toString()
	{
		// Name followed by the batch in brackets, e.g. "Paracetamol" and batch "B7" give
		// "Paracetamol (B7)"; a missing batch prints as "(null)".
		return drugName + " ("+drugBatchName+ ")";
	}
	
	public String getDrugBatchName() {
		return drugBatchName;
	}

	public void setDrugBatchName(String drugBatchName) {
		this.drugBatchName = drugBatchName;
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDrugName()
	{
		return this.drugName;
	}
	
	public void setDrugName(String name)
	{
		this.drugName = name;
	}
	
	public Integer getDrugBoxId()
	{
		return this.drugBoxId;
	}
	public void setDrugBoxId(Integer id)
	{
		this.drugBoxId = id;
	}
	
    /**
     * The quantity is boxed, so null stays distinct from zero.
     */
    public void setQty(Integer qty) 
    {
		drugQuantity = qty;
	}

    public Integer getQty() 
    {
		return drugQuantity;
	}
}
