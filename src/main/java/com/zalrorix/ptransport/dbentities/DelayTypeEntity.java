/*
 * Holds one delay type, id, code and description, as a row of the delayType table, built from a
 * ParamsMsg entry, from explicit values, or from an id alone. The code column must not be null,
 * while the description may be.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "delayType")
public class DelayTypeEntity 
{
	public static final String FIELD_DELAY_ID = "id";
	public static final String FIELD_DELAY_CODE = "code";

	@DatabaseField(id=true)
	private int id;
	/**
	 * canBeNull=false makes the database refuse a row without a code, so an insert fails while
	 * code is null.
	 */
	@DatabaseField(columnName ="code", canBeNull=false)
	private String code;
	@DatabaseField(canBeNull=true)
	private String typeDesc;
	
	public DelayTypeEntity()
	{		
	}
	
	/**
	 * Leaves code null, so this instance cannot be stored until setCode gives it a code.
	 */
	public DelayTypeEntity(int id)
	{
		this.id = id;
	}
	
	public DelayTypeEntity(int id, String code, String typeDesc)
	{
		this.id = id;
		this.code = code;
		this.typeDesc = typeDesc;
	}
	
	public DelayTypeEntity(ParamsMsg.DelayTypeMsg msg)
	{
		this.id = msg.getDelayTypeId();
		this.code = msg.getDelayTypeCode();
		this.typeDesc = msg.getDelayTypeDesc();
	}
	
	public String toString()
	{
		// No spaces around the dash, unlike the other code entities, e.g. "D2" and "Traffic" give
		// "D2-Traffic".
		String str = code + "-" + typeDesc;
		return str;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) 
	{
		this.id = id;
	}
	
	public String getCode() 
	{
		return code;
	}
	
	public void setCode(String code) 
	{
		this.code = code;
	}
	
	public String getTypeDesc() 
	{
		return typeDesc;
	}
	
	public void setTypeDesc(String typeDesc) 
	{
		this.typeDesc = typeDesc;
	}
}
