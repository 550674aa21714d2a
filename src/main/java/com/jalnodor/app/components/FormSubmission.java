/*
 * Holds one answered form as a plain mutable value: recipient, app name, issue and a list of
 * label/value answers, with getters, setters and a toString that prints every field. The
 * constructor, setForms and getForms hand over the list itself rather than a copy, so later
 * changes to it by any holder show up here.
 */
package com.jalnodor.app.components;

import java.util.List;

/**
 * Form submission class for reading answered forms
 */
public class FormSubmission {

    private String recipient;
    private String appname;
    /**
     * The caller's list reference is stored as given.
     */
    private List<LabelValuePair> forms;
    private String issue;

    public FormSubmission(String recipient, String appname, List<LabelValuePair> forms, String issue) {
        this.recipient = recipient;
        this.appname = appname;
        this.forms = forms;
        this.issue = issue;
    }

    @Override
    public String toString() {
        // Prints the list through its own toString, so each LabelValuePair is shown as its class
        // formats itself.
        return "FormSubmission{" +
                "recipient='" + recipient + '\'' +
                ", appname='" + appname + '\'' +
                ", forms=" + forms +
                ", issue='" + issue + '\'' +
                '}';
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public List<LabelValuePair> getForms() {
        return forms;
    }

    public void setForms(List<LabelValuePair> forms) {
        this.forms = forms;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }
}
