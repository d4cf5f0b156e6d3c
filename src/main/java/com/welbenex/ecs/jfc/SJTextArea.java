package com.welbenex.ecs.jfc;

import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * Text area built for a terminal field. Its document is an SJCustomDocument that applies the
 * field's input rules, and its UI is an SJTextUI.
 */
class SJTextArea extends JTextArea implements TerminalAttribute
{
    private static final long serialVersionUID = 1L;

    private String includeChars;
    private String excludeChars;
    private String mask;
    private boolean forceUppercase;
    private boolean forceLowercase;
    private int dataBufferLength;
    private boolean auto;
    private boolean error;
    private int style;
    private String explicitToolTipText;

    public SJTextArea()
    {
        super();
    }

    protected Document createDefaultModel()
    {
        return new SJCustomDocument(this);
    }

    public void updateUI()
    {
        setUI(new SJTextUI(false));
    }

    public String getIncludeChars() { return includeChars; }
    public void setIncludeChars(String includeChars) { this.includeChars = includeChars; }

    public String getExcludeChars() { return excludeChars; }
    public void setExcludeChars(String excludeChars) { this.excludeChars = excludeChars; }

    public String getMask() { return mask; }
    public void setMask(String mask) { this.mask = mask; }

    public boolean isForceUppercase() { return forceUppercase; }
    public void setForceUppercase(boolean forceUppercase) { this.forceUppercase = forceUppercase; }

    public boolean isForceLowercase() { return forceLowercase; }
    public void setForceLowercase(boolean forceLowercase) { this.forceLowercase = forceLowercase; }

    public int getDataBufferLength() { return dataBufferLength; }
    public void setDataBufferLength(int dataBufferLength) { this.dataBufferLength = dataBufferLength; }

    public boolean getAuto() { return auto; }
    public void setAuto(boolean auto) { this.auto = auto; }

    public boolean getError() { return error; }
    public void setError(boolean error) { this.error = error; }

    /** True when any of the given style bits is set. */
    public boolean isStyle(int bits) { return (style & bits) != 0; }
    /** Sets the given style bits, keeping the others. */
    public void setStyle(int bits) { style |= bits; }

    /** The tooltip the program set for the field, or null. */
    public String getExplicitToolTipText() { return explicitToolTipText; }
    public void setExplicitToolTipText(String text) { this.explicitToolTipText = text; }

    /** The tooltip the component holds without an explicit one. */
    public String getDefaultToolTipText() { return super.getToolTipText(); }
}
