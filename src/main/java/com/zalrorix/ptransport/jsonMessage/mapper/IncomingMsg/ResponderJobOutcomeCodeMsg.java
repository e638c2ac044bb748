/*
 * Carries an outcome code's id, short name and description as plain properties of an incoming
 * message.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

public class ResponderJobOutcomeCodeMsg {
    /**
     * A boxed Integer, so a missing id stays null instead of becoming 0.
     */
    private Integer Id;
    private String CodeName;
    private String Description;

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public String getCodeName() {
        return CodeName;
    }

    public void setCodeName(String codeName) {
        CodeName = codeName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
