/*
 * Holds one form template: its id, version, name, flags for whether it relates to PT or responder
 * jobs, an email-option flag and its list of fields. Fields starts as null and is created on the
 * first addField call.
 */
package com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg;

import java.util.ArrayList;
import java.util.List;

public class FormsMsg {
    /**
     * Package-private, so other classes in this package can read these fields without the
     * accessors.
     */
    int TemplateId;
    int TemplateVersion;
    String Name;
    boolean PTJobRelated;
    boolean ResponderJobRelated;
    List<FormFieldsMsg> Fields;
    boolean ShowEmailOption;

    public List<FormFieldsMsg> getFields() {
        // Both branches return Fields, so the result is null until addField has run at least once.
        return Fields == null ? null : Fields;
    }

    public void addField(FormFieldsMsg fields) {
        // Builds a new list when there is none. An existing empty list is also replaced, which
        // loses nothing because it holds no items.
        if (Fields == null || Fields.size() <= 0) {
            Fields =  new ArrayList<>();
        }
        Fields.add(fields);
    }

    public boolean isShowEmailOption(){
        return  ShowEmailOption;
    }

    public void setShowEmailOption(boolean showEmailOption){
        this.ShowEmailOption = showEmailOption;
    }

    public int getTemplateId() {
        return TemplateId;
    }

    public void setTemplateId(int templateId) {
        TemplateId = templateId;
    }

    public int getTemplateVersion() {
        return TemplateVersion;
    }

    public void setTemplateVersion(int templateVersion) {
        TemplateVersion = templateVersion;
    }

    /**
     * The Name field is exposed under the accessor name TemplateName.
     */
    public String getTemplateName() {
        return Name;
    }

    public void setTemplateName(String templateName) {
        Name = templateName;
    }

    public boolean isPTJobRelated(){
        return PTJobRelated;
    }

    public void setPTJobRelated(boolean isPTJobRelated){
        PTJobRelated = isPTJobRelated;
    }

    public boolean isResponderJobRelated(){
        return ResponderJobRelated;
    }

    public void setResponderJobRelated(boolean isResponderJobRelated){
        ResponderJobRelated = isResponderJobRelated;
    }

}
