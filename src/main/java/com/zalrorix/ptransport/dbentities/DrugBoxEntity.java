/*
 * Stores a drug box with its name and the id of the vehicle it is assigned to, built from a
 * DrugBoxMsg or from id and name. getDrugs and getAssignedVehicleBuddyNumber go past the stored
 * fields: each call asks the DrugManager or VehicleManager singleton for related data, so those
 * managers must be usable whenever these methods run.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.entityManagers.DrugManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.DrugBoxMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "drugBoxEntity")
public class DrugBoxEntity
{
	public static final String FIELD_BOX_ID = "id";
	public static final String FIELD_BOX_NAME = "drugBoxName";
	public static final String FIELD_BOX_VEHICLE_ID = "currentlyAssignedVehicleId";
	
	@DatabaseField(id=true)
	private Integer id;
	@DatabaseField(canBeNull=true)
	private String drugBoxName;
	/**
	 * Null means no vehicle is assigned; getAssignedVehicleBuddyNumber checks this before any
	 * lookup.
	 */
	@DatabaseField(canBeNull=true)
	private Integer currentlyAssignedVehicleId;
	
	public DrugBoxEntity()
	{
	}
	
	/**
	 * Leaves the vehicle id null, so the box starts with no vehicle.
	 */
	public DrugBoxEntity(int id, String drugBoxName)
	{
		this.id = id;
		this.drugBoxName = drugBoxName;
	}
	
	public DrugBoxEntity(DrugBoxMsg msg)
	{
		// The id stays null when the message has no box id.
		this.id = msg.getDrugBoxId() != null ? msg.getDrugBoxId(): null;
		this.drugBoxName = msg.getDrugBoxName();
		this.currentlyAssignedVehicleId = msg.getAssignedVehicleId();
	}
	
	/**
	 * Fetches the drugs whose box id matches this box; a null or empty result becomes a new empty
	 * list, so callers can iterate without a null check.
	 */
	public List<DrugEntity> getDrugs()
	{
		List<DrugEntity> drugList = 
				DrugManager.getInstance().getAllDrugsByBoxId(getId());

		if (drugList != null && drugList.size() > 0)
			return drugList;
		else
			return new ArrayList<DrugEntity>();
	}
	
	/**
	 * Gives the registration that getReg returns for the assigned vehicle, or null when no vehicle
	 * is assigned or the id matches no vehicle.
	 */
	public String getAssignedVehicleBuddyNumber()
	{		
		if (this.getAssignedVehicleId() != null)
		{
			VehicleEntity v = 
				VehicleManager.getInstance().getVehicleById(this.getAssignedVehicleId());
			if (v != null)
				return v.getReg();
		}
		return null;
	}

	public String toString()
	{
		// Shows the box name alone, null if unset.
		return drugBoxName;
	}
	
	public Integer getId()
	{
		return this.id;
	}
	
	public void setId(Integer id)
	{
		this.id = id;
	}
	
	public String getDrugBoxName()
	{
		return this.drugBoxName;
	}
	
	public void setDrugBoxName(String drugBoxName)
	{
		this.drugBoxName = drugBoxName;
	}
	
	public Integer getAssignedVehicleId()
	{
		return this.currentlyAssignedVehicleId;
	}
	
	public void setAssignedVehicleId(Integer currentlyAssignedVehicleId)
	{
		this.currentlyAssignedVehicleId = currentlyAssignedVehicleId;
	}
}
