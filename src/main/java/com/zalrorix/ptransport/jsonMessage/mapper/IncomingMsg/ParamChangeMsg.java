/*
 * Holds one key and value pair of a parameter change as read from an incoming message.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

public class ParamChangeMsg {
    /**
     * Both fields start as empty strings, so an unset field reads as "" rather than null.
     */
    private String ParamKey = "";
    private String ParamValue = "";

    public String getParamKey() {
        return ParamKey;
    }

    public void setParamKey(String paramKey) {
        ParamKey = paramKey;
    }

    public String getParamValue() {
        return ParamValue;
    }

    public void setParamValue(String paramValue) {
        ParamValue = paramValue;
    }
}
