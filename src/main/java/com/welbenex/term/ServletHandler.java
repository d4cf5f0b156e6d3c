package com.welbenex.term;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;

/**
 * This class is a convenience interface used to hide implementation details from the user and also simply the interface itself
 **/
public class ServletHandler implements ScreenHandler
{
    /**
     * Line-oriented handler: output goes to the PrintWriter given to setObject, or to System.out
     * while that is null. It has no screen mode, so most screen calls are no-ops or return
     * -1/null.
     */
    private PrintWriter out = null;

    /**
     * getTerminator always returns this one instance, so a caller that changes it changes every
     * later result.
     */
    private KeyValue    enter = new KeyValue('\r', KeyEvent.VK_ENTER, 0);
    /**
     * This (optional) method can associated objects
     * the screen so a process can easily do 
     * additional input/output to the screen.
     *
     * @param o the object to associated to the screen.
     **/
    public void setObject(Object o)
    {
        // A non-PrintWriter argument throws ClassCastException, which is swallowed and leaves the
        // previous writer in place. Passing null sends output back to System.out.
        try {
            this.out = (PrintWriter)o;
        } catch (Exception ex) {}
    }

    /**
     * This (optional) method can be used to map objects
     * to the screen so a process can easily do 
     * additional input/output to the screen.
     *
     * @return the object associated to the frame screen.
     **/
    public Object getObject()
    {
        return out;
    }

    /**
     * This method allows you to set the default colors used
     * on a screen.
     *
     * @return true
     **/
    public boolean setDefaultColors(int defaultFG, int defaultBG)
    {
        // Reports success without storing anything; colors have no effect on plain text output.
        return true;
    }

    /**
     * This method allows you to set the default colors used
     * on a screen.
     *
     * @return true
     **/
    public boolean setDefaultColors(Color defaultFG, Color defaultBG)
    {
        return true;
    }

    /**
     * This method allows you to set the resolution of the screen.
     *
     * @param x number of columns or -1.
     * @param y number of lines or -1.
     *
     * @return true
     **/
    public boolean setScreenResolution(int x, int y)
    {
        return true;
    }

    /**
     * This method allows you to set the font size of the screen.
     *
     * @param size the font size
     *
     * @return true
     **/
    public boolean setFontSize(int size)
    {
        return true;
    }

    public int getLines()
    {
        // -1 tells callers, per ScreenHandler, that this is not screen mode and that line/column
        // based methods should not be used.
        return -1;
    }

    public int getColumns()
    {
        return -1;
    }

    /**
     * This clears the screen to eol
     */
    public void clrtoeol()
    {
    }

    /**
     * This clears the screen to the bottom.
     */
    public void clrtobot()
    {
    }

    /**
     * Sound the beep.
     */
    public void beep()
    {
        Utilities.beep();
    }

    /**
     * This method returns the current X position of the associated
     * output channel.
     *
     * @return the column number of the next output position or -1
     *         if the panel has been set to not have a cursor.
     **/
    public int getCursorX()
    {
        return -1;
    }

    /**
     * This method returns the current Y position of the associated
     * output channel
     *
     * @return the row number of the next output position or -1
     *         if the panel has been set to not have a cursor.
     **/
    public int getCursorY()
    {
        return -1;
    }

    /**
     * Set the last character's attributes for output.
     * Note this is a bitmapped value.
     *
     * @param attr  the attributes to write in (combine by ORing)
     **/
    public void setAttributes(int attr, int fgcolor, int bgcolor)
    {
    }

    /**
     * Clear the attributes for output.
     **/
    public void clearAttributes()
    {
    }

    /**
     * Get the last attributes for output.
     * Returns the bitmapped values.
     *
     * @return the attributes written using setAttributes
     **/
    public int getAttributes()
    {
        // 0 means no attributes, matching a handler that never stores any.
        return 0;
    }

    public int getFG()
    {
        return -1;
    }

    public int getBG()
    {
        return -1;
    }

    public int getDefaultFG()
    {
        return -1;
    }

    public int getDefaultBG()
    {
        return -1;
    }

    /**
     * Set scrolling
     *
     * @param scroll    allow scrolling if true
     **/
    public void setScrollable(boolean scroll)
    {
    }

    /**
     * Make the cursor visible.
     **/
    public void showCursor()
    {
    }

    /**
     * Make the cursor invisible
     **/
    public void hideCursor()
    {
    }

    /**
     * move the cursor to the edit window position
     * @param line the row to move the cursor position to
     * @param column the column to move the cursor position to
     */
    public boolean move(int line, int column)
    {
        // Always reports success although no cursor exists; getCursorX/Y still return -1.
        return true;
    }

    /**
     * This clears the screen and moves the cursor to the "home" (0,0) position.
     */
    public void clearScreen()
    {
        // first clear the screen
        for (int line = 0; line < getLines(); line++) {
            // getLines() is -1, so this loop never runs and clearScreen only flushes output.
            move(line, 0);
            clrtoeol();
        }
        move(0, 0);
        // then make us visible
        forceRefresh();
    }

    /**
     * repaint the window if it can  - really only refresh makes sense
     */
    public boolean refresh()
    {
        // The target is chosen on each call, so a writer set later by setObject is honoured.
        if (out != null) {
            out.flush();
        } else {
            System.out.flush();
        }
        return true;
    }

    /**
     * repaint the window if it can  - really only refresh makes sense
     */
    public void forceRefresh()
    {
        if (out != null) {
            out.flush();
        } else {
            System.out.flush();
        }
    }

    /**
     * Prints the string in the manner of the System.out.print() method.
     *
     * @param str   the string to output
     */
    public boolean print(String str)
    {
        // PrintWriter does not throw IOException, so this returns true even when the write failed.
        if (out != null) {
            out.print(str);
        } else {
            System.out.print(str);
        }
        return true;
    }

    /**
     * This public method prints a line of output to the graphic screen.
     * Much like System.out.println() method.
     *
     * @param str   the line of output to print to the screen
     **/
    public boolean println(String str)
    {
        if (out != null) {
            out.println(str);
        } else {
            System.out.println(str);
        }
        return true;
    }


   /**
    * Pause for input like System.in.read; all the options are ignored.
    *
    * @param prompt  the prompt to use when reading data
    * @param echo    true to echo the data insert in the line
    * @param required true if we target to a required field
    * @param terminators list of KeyValues that can terminate the get
    * @param maxLen  the maximum length of the field
    * @param secure  true if this parm is to be secure (ignored)
    * @param secureEcho the echo char for secure data
    * @param def     the default value or null
    * @param overwrite  the first key hit will destroy existing data in it
    * @param fillChar the fill characters of the field
    **/
    public String getString(String    prompt, 
                    boolean echo, 
                    boolean required,
                    KeyValue []    terminators,
                    int     maxLen, 
                    boolean secure, 
                    char    secureEcho, 
                    String  def,
                    boolean overwrite,
                    String fillChar)
    {
        // Every option is ignored, including prompt, which is not printed.
        return getString();
    }

    /**
     * Pause for input like System.in.read; a trailing newline is removed.
     **/
    public String getString()
    {
        String input;
        // A null result is passed through unchanged. acceptStdin already drops the line end.
        input = Utilities.acceptStdin();
        if ((input != null) && (input.length() != 0)) {
            int len = input.length();
            if (input.charAt(len-1) == '\n')
                input = input.substring(0, len-1);
        }
        return input;
    }

    /**
     * Pause for input and return the first character entered.
     *
     * @return the first character or null if nothing was entered
     **/
    public KeyValue getChar()
    {
        String cs = getString();
        if ((cs != null) && (cs.length() != 0)) {
            // Only the first char is kept and the rest of the line is discarded. An empty line
            // yields null. keyCode and modifier stay 0, so equals compares this value by char
            // alone.
            char c = cs.charAt(0);
            KeyValue kv = new KeyValue();
            kv.setKeyChar(c);
            return kv;
        } else return null;
    }

    /**
     * Pause for a line of input; the keys are ignored.
     * 
     * @param keys Key values indicating a terminator.
     **/
    public void waitForTerminatorKey (KeyValue keys[])
    {
        // Reads and discards one input line; keys is never examined.
        Utilities.acceptStdin();
    }

    /**
     * This indicates the terminator key to indicate that
     * the input program has issued a refresh.
     *
     * @return the terminator key (always enter).
     */
    public KeyValue getTerminator()
    {
        return enter;
    }

    /**
     * This indicates the key to pass an exit or break (SIGTERM).
     *
     * @return the exit key or null if none was hit.
     */
    public KeyValue getExitKey()
    {
        // Always null, so callers must handle a missing exit key.
        return null;
    }

    /**
     * Input is always treated as modified.
     *
     * @return true
     **/
    public boolean isDataModified()
    {
        // There is no way to detect an unchanged value, so this always reports modified.
        return true;
    }

    /**
     * Timeouts are not supported; this does nothing.
     * @param milliseconds     the number of milliseconds to wait before timing out
     **/
    public void setGetStringTimeout(long milliseconds)
    {
    }

    /**
     * Timeouts are not supported.
     *
     * @return false
     **/
    public boolean isGetStringTimeout()
    {
        return false;
    }

    /**
     * The secure char is not supported; this does nothing.
     * @param secureChar     the secure char
     **/
    public void setSecureChar(char secureChar)
    {
    }

    /**
     * The secure char is not supported.
     *
     * @return a space
     **/
    public char getSecureChar()
    {
        // A space is returned even though setSecureChar stores nothing.
        return ' ';
    }

    /**
     * Timeouts are not supported; this does nothing.
     **/
    public void forceGetStringTimeout()
    {
    }

    /**
     * Nothing to release for this handler.
     **/
    public void end()
    {
    }

    /**
     * return the panel that has been associated with the screen
     *
     * @return null as this line oriented screen has no panel.
     **/
    public Container getPanelForWindow()
    {
        return null;
    }

    /**
     * add an ActionLister (ignored) */
    public void addActionListener(ActionListener actionListener)
    {
    }

    /**
     * Remove an ActionLister (ignored) */
    public void removeActionListener(ActionListener actionListener)
    {
    }

    /**
     * get the pixel width on each item on a user level basis
     **/
    public int getCellWidth()
    {
        return -1;
    }

    /**
     * set the pixel width on each item on a user level basis
     **/
    public void setCellWidth(int cellWidth)
    {
    }

    /**
     * get the pixel height on each item on a user level basis
     **/
    public int getCellHeight()
    {
        return -1;
    }

    /**
     * set the pixel height on each item on a user level basis
     **/
    public void setCellHeight(int cellHeight)
    {
    }

    /**
     * get the Font being used
     */
    public Font getFont()
    {
        return null;
    }

    /**
     * set the font that will be used by the screen
     *
     * @param font  (java.awt.Font)
     */
    public void setFont(Font font)
    {
    }


    /**
     * This method allows you to set the foreground explicitly 
     *
     * @param color the explicit foreground color to use from this point forward
     **/
    public void setFG(Color color)
    {
    }
    
    /**
     * This method allows you to set the background explicitly 
     *
     * @param color the explicit background color to use from this point forward
     **/
    public void setBG(Color color)
    {
    }
    
    /**
     * This method allows you to set the foreground explicitly 
     *
     * @param color the foreground color to use from this point forward
     **/
    public void setFG(int color)
    {
    }
    
    /**
     * This method allows you to set the background explicitly 
     *
     * @param color the background color to use from this point forward
     **/
    public void setBG(int color)
    {
    }


} // ServletHandler
