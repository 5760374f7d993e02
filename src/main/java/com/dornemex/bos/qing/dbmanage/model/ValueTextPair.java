package com.dornemex.bos.qing.dbmanage.model;

/**
 * An id with its display text (a user or a role).
 */
public class ValueTextPair {
    private String value;
    private String text;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
