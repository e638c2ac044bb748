/*
 * Holds the result of a PDA validity check: whether the PDA is valid, the current time, a minimum
 * version string, whether an update is needed, and the expiry state and date of an API level.
 * Values pass through the setters and getters unchanged. The class derives nothing, so it does not
 * keep the flags consistent with each other or with the dates.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

import java.util.Date;

public class ValidateMsg {
    //region Private Attributes
    private Boolean PDAIsValid;
    /**
     * Date references are stored and returned as they are, so changing a returned Date changes the
     * held value; ApiLevelExpiryDate behaves the same way.
     */
    private Date CurrentDateTime;
    /**
     * Kept as a string; this class does no version comparison.
     */
    private String MinPDAVersion;
    private Boolean PDARequiresUpdate;
    private Boolean ApiLevelExpired;
    /**
     * A separate flag, not worked out from ApiLevelExpiryDate and CurrentDateTime, so it holds
     * whatever was set, or null.
     */
    private Boolean ApiLevelExpsIn2Months;
    private Date ApiLevelExpiryDate;
    //endregion

    //region Public Fields
    public final String FIELD_PDAIsValid = "PDAIsValid";
    public final String FIELD_CurrentDateTime = "CurrentDateTime";
    public final String FIELD_MinPDAVersion = "MinPDAVersion";
    public final String FIELD_PDARequiresUpdate = "PDARequiresUpdate";
    public final String FIELD_ApiLevelExpired = "ApiLevelExpired";
    public final String FIELD_ApiLevelExpsIn2Months = "ApiLevelExpsIn2Months";
    public final String FIELD_ApiLevelExpiryDate = "ApiLevelExpiryDate";
    //endregion

    //region Property Getters and Setters
    public Boolean getPDAIsValid(){
        return this.PDAIsValid;
    }

    public void setPDAIsValid(Boolean value){
        this.PDAIsValid = value;
    }

    public Date getCurrentDateTime(){
        return this.CurrentDateTime;
    }

    public void setCurrentDateTime(Date value){
        this.CurrentDateTime = value;
    }

    public String getMinPDAVersion(){
        return this.MinPDAVersion;
    }

    public void setMinPDAVersion(String value){
        this.MinPDAVersion = value;
    }

    public Boolean getPDARequiresUpdate(){
        return PDARequiresUpdate;
    }

    public void setPDARequiresUpdate(Boolean value){
        this.PDARequiresUpdate = value;
    }

    public Boolean getApiLevelExpired(){
        return this.ApiLevelExpired;
    }

    public void setApiLevelExpired(Boolean value){
        this.ApiLevelExpired = value;
    }

    public Boolean getApiLevelExpsIn2Months(){
        return this.ApiLevelExpsIn2Months;
    }

    public void setApiLevelExpsIn2Months(Boolean value){
        this.ApiLevelExpsIn2Months = value;
    }

    public Date getApiLevelExpiryDate(){
        return this.ApiLevelExpiryDate;
    }

    public void setApiLevelExpiryDate(Date value){
        this.ApiLevelExpiryDate = value;
    }
    //endregion
}
