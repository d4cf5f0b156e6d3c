package com.welbenex.term;

import java.awt.event.KeyEvent;

/**
 * This is what is known as a struct.
 * It is used to bundle together pieces of data which we wish
 * to be treated as indivisible.  This simplifies
 * calling the ScreenIO methods which require it.
 * <P>
 * The data members are:
 * <PRE>
 *        int keyChar;         the key's ascii same as java.awt.event.KeyEvent.getKeyChar
 *        int keyCode;         the keys unicode same as java.awt.event.KeyEvent.getKeyCode
 *        int keyModifiers;    SHIFT, CONTROL, and or ALT
 * </PRE>
 * The keyModifiers data is kept as the bits described above.<BR>
 */

public class KeyValue {
    /**
     * Mask indicating a shift key has occurred.
     **/
    public static final int SHIFT = 1; // Bit 0

    /**
     * Mask indicating a control has occurred.
     **/
    public static final int CONTROL = 2; // Bit 1

    /**
     * Alternate name to avoid confusion in naming convention:
     * same as CONTROL
     **/
    public static final int CTRL = CONTROL;

    /**
     * Mask indicating an alt key has occurred.
     **/
    public static final int ALT = 8; // Bit 3

    // private fields
    /**
     * A KeyValue built without a char (no-arg or (kcode, kmod) constructor) keeps
     * KeyEvent.CHAR_UNDEFINED (65535) rather than '\0'.
     */
    private char keyChar = KeyEvent.CHAR_UNDEFINED;
    private int keyCode = 0;
    private int keyModifier = 0;

    /**
     * Basic constructor
     **/
    public KeyValue() {
    }

    /**
     * Copy constructor
     *
     * @param kv source data to create the KeyValue
     **/
    public KeyValue(KeyValue kv) {
        // Copies all three fields directly, so the copy compares equal to the source; a null kv
        // throws NullPointerException.
        this(kv.keyChar, kv.keyCode, kv.keyModifier);
    }

    /**
     * this constructs the KeyValue given a regular KeyEvent
     *
     * @param ke     KeyEvent from which to build the KeyValue
     **/
    public KeyValue(KeyEvent ke) {
        keyChar = ke.getKeyChar();
        keyCode = ke.getKeyCode();
        keyModifier = 0;
        if (ke.isShiftDown()) {
            // Plain assignment is enough here because keyModifier was just reset to 0; ALT and
            // CONTROL are then ORed in, so SHIFT+CTRL gives 3. Meta is not recorded.
            keyModifier = SHIFT;
        }
        if (ke.isAltDown()) {
            keyModifier |= ALT;
        }
        if (ke.isControlDown()) {
            keyModifier |= CONTROL;
        }
    }

    /**
     * This constructor creates a KeyValue with full key information
     *
     * @param kchar     the key's ascii same as java.awt.event.KeyEvent.getKeyChar
     * @param kcode     the keys unicode same as java.awt.event.KeyEvent.getKeyCode
     * @param kmod      the key's modifiers (SHIFT, CONTROL and or ALT)
     * <P>
     **/
    public KeyValue(char kchar, int kcode, int kmod) {
        keyChar = kchar;
        keyCode = kcode;
        keyModifier = kmod;
    }

    /**
     * This constructor creates a KeyValue without an ascii representation
     *
     * @param kcode     the keys unicode same as java.awt.event.KeyEvent.getKeyCode
     * @param kmod      the key's modifiers (SHIFT, CONTROL and or ALT)
     * <P>
     **/
    public KeyValue(int kcode, int kmod) {
        // keyChar stays at 65535, so this value only matches through keyCode and keyModifier.
        keyCode = kcode;
        keyModifier = kmod;
    }

    /**
     * Public method to set the class's keyChar value
     *
     * @param kchar     the key's ascii same as java.awt.event.KeyEvent.getKeyChar
     */
    public void setKeyChar(char kchar) {
        keyChar = kchar;
    }

    /**
     * Public method to set the class's keyCode value
     *
     * @param kcode     the keys unicode same as java.awt.event.KeyEvent.getKeyCode.
     */
    public void setKeyCode(int kcode) {
        keyCode = kcode;
    }

    /**
     * Public method to set the class's keyModifier value
     *
     * @param kmod     the key's modifiers (SHIFT, CONTROL and or ALT).
     */
    public void setKeyModifier(int kmod) {
        keyModifier = kmod;
    }

    /**
     * Public method to get the class's keyChar value
     * 
     * @return     the key's ascii same as java.awt.event.KeyEvent.getKeyChar
     */
    public char getKeyChar() {
        return keyChar;
    }

    /**
     * Public method to get the class's keyCode value
     *
     * @return     the keys unicode same as java.awt.event.KeyEvent.getKeyCode.
     */
    public int getKeyCode() {
        return keyCode;
    }

    /**
     * Public method to get the class's keyModifier value
     *
     * @return     the key's modifiers (SHIFT, CONTROL and or ALT).
     */
    public int getKeyModifier() {
        return keyModifier;
    }

    /**
     * Public method to get the class's keyModifier value
     *
     * @return     the key's modifiers (SHIFT, CONTROL and or ALT).
     */
    public int getModifiers() {
        return keyModifier;
    }

    /**
     * public method to compare the KeyValue with a KeyeEvent's three essential fields
     *
     * @param kchar     the key's ascii same as java.awt.event.KeyEvent.getKeyChar
     * @param kcode     the keys unicode same as java.awt.event.KeyEvent.getKeyCode
     * @param kmod      the key's modifiers (SHIFT, CONTROL and or ALT)
     *
     * @return     true if the data matches, false if it does not.
     */
    public boolean equals(char kchar, int kcode, int kmod) {
        // codes 0xf000-0xf00b without modifiers are compared as shifted digit keys
        if ((kcode >= 0xf000) && (kcode <= 0xf00b) && (kmod == 0))
            return equals(kchar, kcode - 0xf000 + KeyEvent.VK_1, SHIFT);
        // Code and modifiers must both match. The char is compared only when both are 0, as for
        // typed characters whose keyCode is VK_UNDEFINED (0); e.g. stored (code 0, mod 0, 'a')
        // matches 'a' but not 'b'.
        if ((keyCode == kcode) && (keyModifier == kmod)) {
            if ((kcode != 0) || (kmod != 0))
                return true;
            return (keyChar == kchar);
        }
        return false;
    }

    /**
     * Public method to compare the KeyValue  KeyEvent's three essential fields
     *
     * @param kv     the KeyValue to compare to ourself
     *
     * @return     true if the data matches, false if it does not.
     */
    public boolean equals(KeyValue kv) {
        // A null argument yields false instead of throwing.
        if (kv == null)
            return false;
        return equals(kv.keyChar, kv.keyCode, kv.keyModifier);
    }

    /**
     * Public method to compare the KeyValue  KeyEvent's three essential fields
     *
     * @param ke     the KeyEvent to compare to ourself
     *
     * @return     true if the data matches, false if it does not.
     */
    public boolean equals(KeyEvent ke) {
        int km;
        char kc;
        int kcode;

        // Builds the modifier mask the same way as the KeyEvent constructor, so a KeyValue made
        // from an event equals that same event.
        kc = ke.getKeyChar();
        kcode = ke.getKeyCode();
        km = 0;
        if (ke.isShiftDown())
            km |= SHIFT;
        if (ke.isAltDown())
            km |= ALT;
        if (ke.isControlDown())
            km |= CONTROL;

        return equals(kc, kcode, km);
    }

    /**
     * public method to return the KeyValue as a string
     *
     * @return     the KeyValue as a string
     */
    @Override
    public String toString() {
        return "char='" + keyChar + "' code=" + keyCode + "  modifier=" + keyModifier;
    }
}
