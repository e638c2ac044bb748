/*
 * Holds one completion code, a Short id plus name and description, as an ORMLite row, built from a
 * ParamsMsg entry or from explicit values. The FIELD_ constants equal the field names that ORMLite
 * uses as column names.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "completionCodeEntity")
public class CompletionCodeEntity 
{
	public static final String FIELD_COMPLETION_CODE_ID = "id";
	public static final String FIELD_COMPLETION_CODE_NAME = "codeName";
	public static final String FIELD_COMPLETION_CODE_DESC = "codeDesc";

	/**
	 * Boxed, so the id stays null until set; getId unboxes it and so needs the id to be set first.
	 */
	@DatabaseField(id=true)
	private Short id;
	@DatabaseField(canBeNull=true)
	private String codeName;
	@DatabaseField(canBeNull=true)
	private String codeDesc;
	
	/**
	 * Needed by ORMLite to create instances for rows it reads.
	 */
	public CompletionCodeEntity()
	{		
	}
	
	public CompletionCodeEntity(short completionCodeId, String codeName, String codeDesc)
	{
		this.id = completionCodeId;
		this.codeName = codeName;
		this.codeDesc = codeDesc;
	}
	
	public CompletionCodeEntity(ParamsMsg.CompletionCodeMsg obj)
	{
		this.id = obj.getCompletionCodeId();
		this.codeName = obj.getCompletionCodeName();
		this.codeDesc = obj.getCompletionCodeDesc();
	}
	
	public String toString()
	{
		// Name and description joined by " - ", e.g. "01" and "Completed" give "01 - Completed";
		// null parts print as null.
		String str = codeName + " - " + codeDesc;
		return str;
	}

	public short getId()
	{
		// Returns the primitive short taken from the boxed field.
		return this.id;
	}
	
	public void setId(short completionCodeId)
	{
		this.id = completionCodeId;
	}
	
	public String getCodeName()
	{
		return this.codeName;
	}
	
	public void setCodeName(String name)
	{
		this.codeName = name;
	}
	
	public String getCodeDesc()
	{
		return this.codeDesc;
	}
	
	public void setCodeDesc(String desc)
	{
		this.codeDesc = desc;
	}	
}
