/*
 * Provides the Swing look-and-feel delegate for the program's text fields and text areas. createUI
 * picks field or area mode from the component type. That mode selects the keymap name, the
 * UIManager property prefix and how property changes are handled. Every view rebuild goes through
 * create, which wraps the document's root element in an SJCustomView and keeps it for getView.
 * Repaint and rebuild failures are logged rather than thrown, and a custom caret updates a field's
 * error state and tooltip on mouse events.
 */
package com.welbenex.ecs.jfc;

import com.welbenex.ecs.exec.LogSetup;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.ToolTipManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Text UI for fields and text areas. Method create supplies an SJCustomView as the view implementation.
 */
class SJTextUI extends BasicTextUI
{
    /**
     * Last view built by create, replaced on every rebuild; null until the first one.
     */
    private SJCustomView customView = null;
    /**
     * True means field mode and false means text-area mode; the no-argument constructor leaves
     * field mode.
     */
    private boolean isField = true;

    public SJTextUI()
    {
    }

    public SJTextUI(final boolean componentIsAField)
    {
        this.isField = componentIsAField;
    }

    /**
     * Any Throwable from repainting the range is swallowed; it is logged at WARNING only when info
     * logging is enabled.
     */
    @Override
    public void damageRange(final JTextComponent t, final int p0, final int p1,
                            final Position.Bias firstBias, final Position.Bias secondBias)
    {
        try
        {
            super.damageRange(t, p0, p1, firstBias, secondBias);
        }
        catch (final Throwable e)
        {
            if (LogSetup.IS_LOGGING_INFO)
                LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
        }
    }

    protected String getKeymapName()
    {
        String name = "JTextField";
        if (!this.isField)
            name = "JTextArea";
        return name;
    }

    /**
     * BasicTextUI prefixes its UIManager default keys with this value, so a text area reads
     * TextArea.* defaults and a field reads TextField.*.
     */
    protected String getPropertyPrefix()
    {
        if (!this.isField)
            return "TextArea";
        return "TextField";
    }

    public SJCustomView getView()
    {
        return this.customView;
    }

    public View create(final Element elem)
    {
        final JTextComponent component = getComponent();
        // The view's flag comes from the component's actual class, not from isField, so it is true
        // for any component that is not a JTextArea.
        final boolean textArea = component instanceof JTextArea;
        this.customView = new SJCustomView(elem, !textArea);
        return this.customView;
    }

    /**
     * In text-area mode, only LineWrap and WrapStyleWord (matched ignoring case) have any effect:
     * they rebuild the view tree so the new wrapping applies. Every other change is dropped
     * without reaching BasicTextUI.
     */
    protected void propertyChange(final PropertyChangeEvent evt)
    {
        if (!this.isField)
        {
            if (evt.getPropertyName().equalsIgnoreCase("LineWrap") ||
                    evt.getPropertyName().equalsIgnoreCase("WrapStyleWord"))
            {
                modelChanged();
            }
        }
        else
            super.propertyChange(evt);
    }

    public static ComponentUI createUI(final JComponent c)
    {
        if (c instanceof JTextArea)
            return new SJTextUI(false);
        return new SJTextUI(true);
    }

    protected Caret createCaret()
    {
        return new BasicFieldCaret();
    }

    /**
     * Rebuilds the whole view hierarchy from the document's default root element; on failure the
     * previous view stays in place and the error is only logged.
     */
    protected void modelChanged()
    {
        try
        {
            final JTextComponent c = getComponent();
            setView(create(c.getDocument().getDefaultRootElement()));
        }
        catch (final Exception e)
        {
            if (LogSetup.IS_LOGGING_INFO)
                LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
        }
    }

    public String toString()
    {
        return "SJTextUI[" + super.toString() + "]";
    }

    /**
     * Installed as the caret for every component using this UI; it casts the component to
     * SJTextArea and logs a failed cast.
     */
    static class BasicFieldCaret extends DefaultCaret implements UIResource
    {
        public BasicFieldCaret()
        {
            super();
        }

        /**
         * Clears the error state of the field when the mouse is released, if style 65536 is set.
         */
        @Override
        public void mouseReleased(final MouseEvent e)
        {
            final Component component = getComponent();
            try
            {
                final SJTextArea field = (SJTextArea)component;
                // The error flag is cleared only when style 65536 is set and the field currently
                // reports an error.
                if (field.isStyle(65536))
                {
                    if (field.getError())
                        field.setError(false);
                }
            }
            catch (final Exception ex)
            {
                if (LogSetup.IS_LOGGING_INFO)
                    LogSetup.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
            }
        } /*-- end of method mouseReleased --*/

        /**
         * Invoked when the mouse enters the text component; sets the tooltip text and notifies the ToolTipManager.
         */
        @Override
        public void mouseEntered(final MouseEvent e)
        {
            final Component component = getComponent();
            try
            {
                final SJTextArea field = (SJTextArea)component;
                // Setting style 32768 makes this tooltip refresh run once; later entries skip it
                // while that style stays set.
                if (!field.isStyle(32768))
                {
                    field.setStyle(32768);
                    // Reset the tooltip to the explicitly set value.
                    final String override = field.getExplicitToolTipText();
                    if (override != null)
                        field.setToolTipText(override);
                    else
                        field.setToolTipText(field.getDefaultToolTipText());
                    ToolTipManager.sharedInstance().mouseEntered(e);
                }
            }
            catch (final Exception ex)
            {
                if (LogSetup.IS_LOGGING_INFO)
                    LogSetup.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
            }
        } /*-- end of method mouseEntered --*/
    }

} /*-- end of class SJTextUI --*/
