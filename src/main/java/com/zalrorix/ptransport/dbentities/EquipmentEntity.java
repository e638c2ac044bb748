/*
 * Stores one equipment item with code, description and an active flag as a row of equipmentEntity,
 * built from a ParamsMsg entry or from explicit values. The id is a Short key narrowed from the
 * message value; code and description have getters only, so they change only through a constructor
 * or when ORMLite loads a row.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "equipmentEntity")
public class EquipmentEntity 
{
	public static final String FIELD_EQUIPMENT_ID = "id";
	public static final String FIELD_EQUIPMENT_CODE = "equipmentCode";
	public static final String FIELD_EQUIPMENT_DESC = "equipmentDesc";
	public static final String FIELD_EQUIPMENT_ACTIVE = "equipmentActive";

	@DatabaseField(id=true)
	private Short id;
	@DatabaseField(canBeNull=true)
	private String equipmentCode;
	@DatabaseField(canBeNull=true)
	private String equipmentDesc;
	/**
	 * A Boolean, so the flag can be true, false or null when the source gave no value.
	 */
	@DatabaseField(canBeNull=true)
	private Boolean equipmentActive;
	
	/**
	 * ORMLite uses this constructor to create instances for rows it reads.
	 */
	public EquipmentEntity()
	{		
	}
	
	public EquipmentEntity(short equipmentId, String equipmentCode, String equipmentDesc, Boolean equipmentActive)
	{
		this.id = equipmentId;
		this.equipmentCode = equipmentCode;
		this.equipmentDesc = equipmentDesc;
		this.equipmentActive = equipmentActive;
	}
	
	public EquipmentEntity(ParamsMsg.EquipmentMsg obj)
	{
		// shortValue narrows the message id, so values outside -32768 to 32767 wrap, e.g. 40000
		// becomes -25536; a null id stays null.
		this.id = obj.getEquipmentID() != null ? (short)(obj.getEquipmentID().shortValue()): null;
		this.equipmentCode = obj.getEquipmentCode();
		this.equipmentDesc = obj.getEquipmentDesc();
		this.equipmentActive = obj.getEquipmentIsActive();
	}
	
	public String toString()
	{
		// Shows the description alone, null if unset.
		return this.equipmentDesc;
	}

	public Boolean getEquipmentActive()
	{
		return this.equipmentActive;
	}
	
	public void setEquipmentActive(Boolean equipmentActive)
	{
		this.equipmentActive = equipmentActive;
	}
	
	public short getId()
	{
		// Unboxes the Short field, so the id must be set before this is called.
		return this.id;
	}
	
	public void setId(short equipmentId)
	{
		this.id = equipmentId;
	}
	
	public String getEquipmentCode()
	{
		return this.equipmentCode;
	}
	
	public String getEquipmentDesc()
	{
		return this.equipmentDesc;
	}
}
