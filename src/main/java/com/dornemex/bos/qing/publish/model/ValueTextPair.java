/*
 * A value with its display text, set through setters only.
 */
package com.dornemex.bos.qing.publish.model;

public class ValueTextPair {
    private String value;
    private String text;

    public void setValue(String value) {
        this.value = value;
    }

    public void setText(String text) {
        this.text = text;
    }
}
