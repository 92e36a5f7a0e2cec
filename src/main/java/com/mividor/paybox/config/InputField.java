/*
 * Holds one field's text and enabled flag; reset blanks and disables it.
 */
package com.mividor.paybox.config;

public class InputField {
    public String text;
    public boolean enabled;

    public InputField() {
        enabled = true;
    }

    public void reset() {
        text = "";
        enabled = false;
    }
}
