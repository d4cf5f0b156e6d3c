package com.welbenex.ecs.jfc;

import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.FieldView;

/**
 * View of the text of a field or a text area. A field is centred vertically and scrolled
 * sideways as a JTextField's view is; a text area is drawn line by line from the top.
 */
class SJCustomView extends FieldView
{
    private final boolean isField;

    public SJCustomView(Element elem, boolean isField)
    {
        super(elem);
        this.isField = isField;
    }

    protected Shape adjustAllocation(Shape a)
    {
        if (!this.isField)
            return a;
        return super.adjustAllocation(a);
    }
}
