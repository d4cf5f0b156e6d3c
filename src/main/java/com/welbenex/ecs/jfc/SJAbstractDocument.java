package com.welbenex.ecs.jfc;

import javax.swing.text.PlainDocument;

/**
 * Base of the documents of terminal fields: plain text, one element a line, over the content it
 * is given.
 */
abstract class SJAbstractDocument extends PlainDocument
{
    protected SJAbstractDocument(Content content)
    {
        super(content);
    }
}
