/*
 * Filters text typed into a text component before storing it. insertString reads the component's
 * TerminalAttribute settings (include and exclude sets, mask, case forcing, length and
 * auto-advance), rewrites the input, trims it to the column limit, then hands it to the
 * superclass. remove refuses deletions that would shift masked text, so document offsets keep
 * matching mask positions. The owning component is given at construction and read on every edit;
 * without one, input is stored unchanged.
 */
package com.welbenex.ecs.jfc;

import com.welbenex.ecs.exec.LogSetup;

import java.util.logging.Level;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.StringContent;

class SJCustomDocument extends SJAbstractDocument
{
    static final boolean debugMode = false;
    /**
     * Component whose attributes drive filtering; null means input is stored as typed and no
     * length limit applies.
     */
    private JTextComponent field = null;

    public SJCustomDocument()
    {
        super(new StringContent());
    }

    public SJCustomDocument(JTextComponent field)
    {
        super(new StringContent());
        this.field = field;
    }

    public void insertString(int offs,
                             String input,
                             AttributeSet a)
            throws BadLocationException
    {
        String result = "";
        if ((input == null) || (input.length() == 0))
            return;

        String includeChars = null;
        String excludeChars = null;
        String mask = null;
        boolean forceUppercase = false;
        boolean forceLowercase = false;
        int cols = 0;
        boolean auto = false;

        if (field != null)
        {
            if (field instanceof TerminalAttribute)
            {
                TerminalAttribute ta = (TerminalAttribute) field;
                includeChars = ta.getIncludeChars();
                excludeChars = ta.getExcludeChars();
                mask = ta.getMask();
                forceUppercase = ta.isForceUppercase();
                forceLowercase = ta.isForceLowercase();
                // The limit comes from the data buffer length, falling back to the visible column
                // count only for a JTextField.
                cols = ta.getDataBufferLength();
                if ((cols == 0) && (field instanceof JTextField))
                    cols = ta.getColumns();
                // Auto-advance arms only when a single character lands in the last position; e.g.
                // with cols 8, typing at offset 7 arms it, while pasting two characters there does
                // not.
                if ((ta.getAuto()) && (cols > 0) && (offs == cols - 1) && (input.length() == 1))
                    auto = true;
            } else if (field instanceof JTextField)
            {
                cols = ((JTextField) field).getColumns();
            }
        }

        boolean included = (includeChars != null) && (includeChars.length() > 0);
        boolean excluded = (excludeChars != null) && (excludeChars.length() > 0);
        boolean masked = (mask != null) && (mask.length() > 0);

        // With no rule active the input is kept verbatim, skipping the char-array work.
        if ((!forceUppercase) && (!forceLowercase) && (!included) && (!excluded) && (!masked))
            result = input;
        else
        {
            char[] newerString, newString = input.toCharArray();
            int i, j;

            // Uppercase wins if both case flags are set.
            if (forceUppercase)
                for (i = 0; i < newString.length; i++)
                    newString[i] = Character.toUpperCase(newString[i]);
            else if (forceLowercase)
                for (i = 0; i < newString.length; i++)
                    newString[i] = Character.toLowerCase(newString[i]);

            // Keeps only listed characters; if none survive, the whole insertion is dropped rather
            // than inserting an empty string.
            if (included)
            {
                j = 0;
                newerString = new char[newString.length];
                for (i = 0; i < newString.length; i++)
                    if (includeChars.indexOf(newString[i]) >= 0)
                        newerString[j++] = newString[i];

                if (j > 0)
                {
                    newString = new char[j];
                    System.arraycopy(newerString, 0, newString, 0, j);
                } else
                    return;

            }

            // Then removes listed characters under the same drop-on-empty rule, so a character in
            // both sets is removed.
            if (excluded)
            {
                j = 0;
                newerString = new char[newString.length];
                for (i = 0; i < newString.length; i++)
                    if (excludeChars.indexOf(newString[i]) < 0)
                        newerString[j++] = newString[i];

                if (j > 0)
                {
                    newString = new char[j];
                    System.arraycopy(newerString, 0, newString, 0, j);
                } else
                    return;

            }

            if (masked)
            {
                // Masked text may only be appended at the end, because the insert offset is read
                // as the matching mask position.
                if (offs < getLength())
                    return;

                int maskPosition = offs;
                int newStringPosition = 0;
                char m, c;
                StringBuffer newResult;

                newResult = new StringBuffer(newString.length);
                // Walks mask and input together: '?' takes any character, '#' takes a digit or
                // stops the walk, a matching literal consumes both, and any other literal is
                // copied from the mask without consuming input. E.g. mask '##-##' at offset 2 with
                // input '34' yields '-34'. Input left over when the mask runs out is dropped.
                while ((newStringPosition < newString.length) && (maskPosition < mask.length()))
                {
                    m = mask.charAt(maskPosition);
                    c = newString[newStringPosition];
                    if (m == '?')
                    {
                        newResult.append(c);
                        maskPosition++;
                        newStringPosition++;
                    } else if (m == '#')
                    {
                        if ((c >= '0') && (c <= '9'))
                        {
                            newResult.append(c);
                            maskPosition++;
                            newStringPosition++;
                        } else
                            break;

                    } else if (m == c)
                    {
                        newResult.append(c);
                        maskPosition++;
                        newStringPosition++;
                    } else
                    {
                        newResult.append(m);
                        maskPosition++;
                    }
                }
                result = newResult.toString();
            } else
            {
                result = new String(newString);
            }
        }

        // Overflow is how many characters the new text would push past cols.
        if (cols > 0)
            try
            {
                String text = field.getText();
                int overflow = result.length() + text.length() - cols;
                int index, count, len;

                if (overflow > 0)
                {
                    // If the insertion itself fits, trailing blanks (chars at or below space)
                    // within the overflow span are deleted from the existing text, and only the
                    // rest is cut from the new text. E.g. cols 5, text 'ab  ', insert 'xy' at 2:
                    // overflow 1, one trailing blank removed, 'xy' kept whole.
                    if (offs + result.length() <= cols)
                    {
                        index = text.length() - overflow;
                        for (count = text.length() - 1; count >= index; count--)
                            if (text.charAt(count) > ' ')
                                break;

                        count++;
                        len = text.length() - count;
                        if (len > 0)
                            remove(count, len);
                        index = result.length() - (overflow - len);
                        if (index > 0)
                            result = result.substring(0, index);
                        else
                            result = null;
                    } else
                    {
                        // Otherwise the new text is simply shortened by the overflow, and dropped
                        // if nothing remains.
                        index = result.length() - overflow;
                        if (index > 0)
                            result = result.substring(0, index);
                        else
                            result = null;
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure while trimming is logged, and insertion continues with whatever
                // result held at that point.
                if (LogSetup.IS_LOGGING_INFO)
                    LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
            }

        // Filtering or trimming can leave nothing to insert.
        if ((result == null) || (result.length() == 0))
            return;

        super.insertString(offs, result, a);

        // Runs after the store, so the last character is already in the document when focus moves
        // on.
        if ((auto) &&                                // This is the last character of the field.
                (field instanceof TerminalAttribute) && // The widget is a terminal generated widget.
                (!((TerminalAttribute) field).getError()) &&    // The field has not failed any edits.
                (((TerminalAttribute) field).getAuto()))          // The field's auto attribute is true.
            field.transferFocus();
    }

    /**
     * Under a mask, only deletions reaching the end of the text are performed; others are silently
     * ignored. E.g. with length 5, remove(3,2) proceeds but remove(1,2) does not, since 1 < 3.
     */
    public void remove(int offs, int len)
            throws BadLocationException
    {
        String mask;
        if (field != null)
            if (field instanceof TerminalAttribute)
            {
                mask = ((TerminalAttribute) field).getMask();
                if ((mask != null) && (mask.length() > 0) && (offs < getLength() - len))
                    return;
            }
        super.remove(offs, len);
    }
}
