/*
 * Restricts a Swing text field to a byte value from 0 to 255. Each insertion is stripped of
 * non-digits and cut to fit three characters, and then the whole text is parsed again. An
 * out-of-range or unparsable value paints the optional colour target red, a valid one restores the
 * background captured by setColorTarget or refreshDefaultColor, and a valid three-digit value
 * moves focus to the optional focus target. remove reruns the same check through an empty
 * insertion.
 */
package com.welvibex.uploader.client.visualclient;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class ByteValueDocument extends PlainDocument {

    /**
     * Three digits also admit 256 to 999; those are caught by the range check, not by the length
     * limit.
     */
    private int maxLength = 3;
    private JComponent focusTarget = null;
    private JComponent colorTarget = null;
    private Color defaultColor;

    public void setColorTarget(JComponent target) {
        this.colorTarget = target;
        if (colorTarget != null) {
            defaultColor = target.getBackground();
        }
    }
    
    /**
     * Reads the current background, so calling it while the field is red makes red the colour
     * restored later.
     */
    public void refreshDefaultColor() {
        if (colorTarget != null) {
            defaultColor = colorTarget.getBackground();
        }
    }

    public void setFocusTarget(JComponent target) {
        this.focusTarget = target;
    }

    public void insertString(int offset, String s, AttributeSet style) throws BadLocationException {

        // Example: "1a2" becomes "12"; the character after a removed one is re-checked because i
        // steps back.
        s = filterDigits(s);

        // Only as many characters as still fit are inserted; when the field already holds three
        // characters the insertion is dropped, though validation below still runs on the
        // existing text.
        if (super.getLength() < maxLength) {
            // With "12" present and "345" inserted at the end, only "3" fits, giving 123, which is
            // valid and moves focus.
            if (s != null && s.length() > maxLength - super.getLength())
                s = s.substring(0, maxLength - super.getLength());
            super.insertString(offset, s, style);
        }

        // An empty field makes Integer.valueOf throw NumberFormatException, so clearing the field
        // turns it red.
        String currValue = super.getText(0, super.getLength());
        int val;
        try {
            val = Integer.valueOf(currValue).intValue();
            if (val > 255 || val < 0) {
                if (colorTarget != null) {
                    colorTarget.setBackground(Color.red);
                }
            } else {
                if (currValue.length() >= 3) {
                    // Full, jump forward
                    if (focusTarget != null) {
                        focusTarget.requestFocusInWindow();
                    }
                }
                if (colorTarget != null) {
                    colorTarget.setBackground(defaultColor);
                }
            }
        } catch (NumberFormatException e) {
            if (colorTarget != null) {
                colorTarget.setBackground(Color.red);
            }
        }
    }

    public void remove(int offset, int length) throws BadLocationException {
        super.remove(offset, length);
        // An empty insertion validates what is left, as after any insertion.
        insertString(offset, "", null);
    }

    private String filterDigits(String s) {
        if (s != null) {
            char[] target = s.toCharArray();
            int count = target.length;
            for (int i = 0; i < count; i++) {
                if (target[i] < '0' || target[i] > '9') {
                    // shift column left
                    if (i < count - 1) {
                        for (int k = i + 1; k < count; k++) {
                            target[k - 1] = target[k];
                        }
                    }
                    count--;
                    i--;
                }
            }
            return new String(target, 0, count);
        } else {
            return s;
        }

    }
}
