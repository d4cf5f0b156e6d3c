package com.welbenex.ecs.jfc;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

class SJTabbedPane extends JTabbedPane implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Falls back to the component name, then to "Tab n" with n counted from 1. For example, index
     * 2 gives "Tab 3".
     */
    public String getTitleAt(int index)
    {
        String title = null;
        try
        {
            title = super.getTitleAt(index);
        }
        catch (Exception e)
        {
        }

        if (title == null)
        {
            // No title: fall back to the component's name, or a generated tab label.
            Component c = getComponentAt(index);
            title = c.getName();

            if ((title == null) || (title.trim().length() == 0))
                return "Tab " + (index + 1);
        }

        return title;
    }

    /**
     * Negative indexes still reach the superclass. Exceptions from it are swallowed.
     */
    public void setSelectedIndex(int index)
    {
        // Ignore the call if the index is past the last tab.
        if (index < getTabCount())
            try
            {
                super.setSelectedIndex(index);
            }
            catch (Exception e)
            {
            }
    }

    /**
     * Height covers every tab run plus a 5-pixel margin and the 3 pixels paint clips off. For
     * example, 20-pixel tabs in 2 runs give 48. The width is that of the selected tab only.
     * Falls back to JTabbedPane's size when the UI is not a BasicTabbedPaneUI or there is no tab.
     */
    public Dimension getPreferredSize()
    {
        try
        {
            BasicTabbedPaneUI ui = (BasicTabbedPaneUI) getUI();
            int selectedIndex = getSelectedIndex();
            selectedIndex = (selectedIndex < 0) ? 0 : selectedIndex;
            Rectangle r = ui.getTabBounds(this, selectedIndex);
            int clipBottom = 3;
            int height = r.height * getTabRunCount() + 5 + clipBottom;
            return new Dimension(r.width, height);
        }
        catch (Exception e)
        {
            return super.getPreferredSize();
        }
    }

    /**
     * Minimum and maximum match the preferred size, so layouts keep the pane fixed.
     */
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public Dimension getMaximumSize()
    {
        return getPreferredSize();
    }

    public void paint(Graphics g)
    {
        // Must match clipBottom in getPreferredSize.
        int clipBottom = 3;

        if (clipBottom <= 0)
        {
            super.paint(g);
            return;
        }

        Dimension size = getSize();
        Rectangle clip = g.getClipBounds();
        Rectangle savedClip = null;
        int max = size.height - clipBottom;

        // Clips painting to exclude the bottom clipBottom rows. For example, height 48 with clip y
        // 10 and height 40 is cut to height 35.
        if (clip.y + clip.height > max)
        {
            savedClip = new Rectangle(clip.x, clip.y, clip.width, clip.height);
            max -= clip.y;
            if (max < 0)
                max = 0;
            g.clipRect(clip.x, clip.y, clip.width, max);
        }

        super.paint(g);

        if (savedClip != null)
            g.setClip(savedClip);
    }
}
