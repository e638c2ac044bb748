/*
 * Holds one cancellation reason code, id plus code and description, as a row of the table named in
 * @DatabaseTable, filled from a ParamsMsg entry or from explicit values. The FIELD_ constants
 * repeat the column names, which ORMLite takes from the field names, so queries can name the
 * columns without bare strings.
 */
package com.zalrorix.ptransport.dbentities;

import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamsMsg;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CancellationReasonCodeEntity")
public class CancellationReasonCodeEntity 
{
	public static final String FIELD_CANCELLATION_REASON_CODE_ID = "reasonCodeId";
	public static final String FIELD_CANCELLATION_REASON_CODE_CODE = "reasonCodeCode";
	public static final String FIELD_CANCELLATION_REASON_CODE_DESC = "reasonCodeDesc";

	/**
	 * The primary key comes from the supplied data, not generated by the database, so a second
	 * save with the same id reaches the same row.
	 */
	@DatabaseField(id=true)
	private int reasonCodeId;
	@DatabaseField(canBeNull=true)
	private String reasonCodeCode;
	@DatabaseField(canBeNull=true)
	private String reasonCodeDesc;
	
	/**
	 * ORMLite builds instances through this no-argument constructor when it reads rows.
	 */
	public CancellationReasonCodeEntity()
	{		
	}
	
	/**
	 * The short id widens to the int field.
	 */
	public CancellationReasonCodeEntity(short reasonCodeId, String reasonCodeCode, String reasonCodeDesc)
	{
		this.reasonCodeId = reasonCodeId;
		this.reasonCodeCode = reasonCodeCode;
		this.reasonCodeDesc = reasonCodeDesc;
	}
	
	public CancellationReasonCodeEntity(ParamsMsg.CancellationReasonCodeMsg obj)
	{
		this.reasonCodeId = obj.getCancellationReasonCodeId();
		this.reasonCodeCode = obj.getCancellationReasonCodeCode();
		this.reasonCodeDesc = obj.getCancellationReasonCodeDesc();
	}
	
	/**
	 * Joins code and description, e.g. code "C1" and description "No show" give "C1 - No show"; a
	 * missing part prints as null.
	 */
	public String toString()
	{
		String str = reasonCodeCode + " - " + reasonCodeDesc;
		return str;
	}

	public int getId()
	{
		return this.reasonCodeId;
	}
	
	public void setId(int reasonCodeId)
	{
		this.reasonCodeId = reasonCodeId;
	}
	
	/**
	 * CodeName reads and writes the reasonCodeCode column.
	 */
	public String getCodeName()
	{
		return this.reasonCodeCode;
	}
	
	public void setCodeName(String reasonCodeCode)
	{
		this.reasonCodeCode = reasonCodeCode;
	}
	
	public String getCodeDesc()
	{
		return this.reasonCodeDesc;
	}
	
	public void setCodeDesc(String reasonCodeDesc)
	{
		this.reasonCodeDesc = reasonCodeDesc;
	}	
}
