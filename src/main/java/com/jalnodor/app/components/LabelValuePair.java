package com.jalnodor.app.components;

/**
 * One answered form field: the field's input name and its value.
 */
public class LabelValuePair {

    private final String label;
    private final String value;

    public LabelValuePair(String label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public String toString() {
        return label + "=" + value;
    }
}
