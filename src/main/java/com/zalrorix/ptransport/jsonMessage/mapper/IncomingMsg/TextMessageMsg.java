/*
 * Holds one text message as nullable properties with getters and setters: sender id and user,
 * related job id, body, time and a reply flag. String constants name those properties.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

public class TextMessageMsg {
    //region Private Properties
    private Integer MsgSendId;
    private String MsgSendUser;
    private Integer MsgJobId;
    private String MsgText;
    /**
     * The time is kept as plain text; this class does no date parsing or format check.
     */
    private String MsgDateTime;
    /**
     * Boolean wrapper, so the flag can be true, false, or null when it was never set.
     */
    private Boolean DisableReplyTo;
    //endregion

    //region Fields
    public final String FIELD_MsgSendId = "MsgSendId";
    public final String FIELD_MsgSendUser = "MsgSendUser";
    public final String FIELD_MsgJobId = "MsgJobId";
    public final String FIELD_MsgText = "MsgText";
    public final String FIELD_MsgDateTime = "MsgDateTime";
    /**
     * Unlike the other constants, this value has a Msg prefix that the DisableReplyTo property and
     * its accessors do not have.
     */
    public final String FIELD_MsgDisableReplyTo = "MsgDisableReplyTo";
    //endregion

    //region Property getters and setters
    public Integer getMsgSendId(){
        return this.MsgSendId;
    }

    public void setMsgSendId(Integer value){
        this.MsgSendId = value;
    }

    public String getMsgSendUser(){
        return this.MsgSendUser;
    }

    public void setMsgSendUser(String value){
        this.MsgSendUser = value;
    }

    public Integer getMsgJobId(){
        return this.MsgJobId;
    }

    public void setMsgJobId(Integer value){
        this.MsgJobId = value;
    }

    public String getMsgText(){
        return this.MsgText;
    }

    public void setMsgText(String value){
        this.MsgText = value;
    }

    public String getMsgDateTime(){
        return this.MsgDateTime;
    }

    public void setMsgDateTime(String value) {
        this.MsgDateTime = value;
    }

    public void setDisableReplyTo(Boolean value) {
        this.DisableReplyTo = value;
    }

    public Boolean getDisableReplyTo(){
        return this.DisableReplyTo;
    }
    //endregion

}
