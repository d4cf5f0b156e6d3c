/*
 * Label whose updateUI installs SJLabelUI in place of the look-and-feel's delegate.
 */
package com.welbenex.ecs.jfc;

import javax.swing.JLabel;

class SJLabel
        extends
        JLabel
{
    public SJLabel()
    {
        super();
    }

    public void updateUI()
    {
        setUI(new SJLabelUI());
    }
}
