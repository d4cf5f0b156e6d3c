package com.welbenex.term;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * This class is a convenience class used to bridge the gap between
 * the line oriented screen and a socket connection.
 **/
public class SocketHandler implements ScreenHandler
{
    /**
     * socket, writer and reader stay null until setObject succeeds. Until then output falls back to
     * System.out, and getString's read throws inside its try and returns "".
     */
    private Socket              socket = null;
    private PrintWriter         writer;
    private InputStreamReader   reader;
    /**
     * getTerminator always returns this shared instance.
     */
    private KeyValue            enter = new KeyValue('\r', KeyEvent.VK_ENTER, 0);

    /**
     * This (optional) method allows references of objects to be associated
     * to the screen.  This lets you  additional input/output to the screen.
     *
     * @param o the object to associate to the screen.
     **/
    public void setObject(Object o)
    {
        // socket is assigned before the streams are opened. If a stream fails, the exception is
        // swallowed and writer/reader keep their old values, possibly null. The PrintWriter is not
        // auto-flushing, so output waits for refresh or forceRefresh. The reader uses the platform
        // default charset.
        try {
            socket = (Socket)o;
            writer = new PrintWriter(new DataOutputStream(socket.getOutputStream()));
            reader = new InputStreamReader(socket.getInputStream());
        } catch (Throwable ex) {
        }
    }

    /**
     * (Optional)  return the socket associated with the screen.
     *
     * @return the object associated to the screen.
     **/
    public Object getObject()
    {
        return socket;
    }

    /**
     * This method allows you to set the default colors used
     * on a screen.
     *
     * @return true
     **/
    public boolean setDefaultColors(int defaultFG, int defaultBG)
    {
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

    /**
     * -1 marks non-screen mode per ScreenHandler.
     */
    public int getLines()
    {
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
        return true;
    }

    /**
     * This clears the screen and moves the cursor to the "home" (0,0) position.
     */
    public void clearScreen()
    {
        // first clear the screen
        for (int line = 0; line < getLines(); line++) {
            // getLines() is -1, so the loop never runs and clearScreen only flushes.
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
        // Output is buffered in writer, so nothing reaches the client until this flush.
        if (writer != null) {
            writer.flush();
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
        if (writer != null) {
            writer.flush();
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
        // PrintWriter reports I/O errors only through checkError, so a broken socket still returns
        // true; only runtime exceptions give false.
        try {
            if (writer != null) {
                writer.print(str);
            } else {
                System.out.print(str);
            }
        } catch (Exception ex) {
            return false;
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
        try {
            if (writer != null) {
                writer.println(str);
            } else {
                System.out.println(str);
            }
        } catch (Exception ex) {
            return false;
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
    * @param secureChar the echo char for secure data
    * @param defaultStr the default value or null
    * @param overwrite  the first key hit will destroy existing data in it
    * @param fillChar the fill characters of the field
    **/
    public String getString( String      prompt,
                             boolean     echo, 
                             boolean     required,
                             KeyValue[]  terminators, 
                             int         maxLen, 
                             boolean     secure, 
                             char        secureChar, 
                             String      defaultStr,
                             boolean     overwrite,
                             String      fillChar)
    {
        return getString();
    }

    /**
     * Pause for input like System.in.read, echoing the characters back
     * to the socket.
     **/
    public String getString()
    {
        // Flushes pending output such as a prompt, so the client sees it before the blocking read.
        forceRefresh();
        StringBuffer buffer = new StringBuffer();
        try {
            int c;
            while (true) {
                // Reads one char at a time. -1 (end of stream) returns whatever has been
                // collected, possibly "".
                c = reader.read();
                if (c < 0)
                    return buffer.toString();
                // Backspace (8) removes the last buffered char. On an empty buffer it is skipped
                // without echo, so the client cursor never moves back past the start of input.
                if (c == 8) {
                    if (buffer.length() > 0)
                        buffer.setLength(buffer.length()-1);
                    else
                        continue;
                }
                // if backspacing, backspace the client too
                if (c == 8) {
                    // Together with the echo below this sends 8, ' ', 8, which erases the char on
                    // the client's display.
                    writer.write(8);
                    writer.write(' ');    // rubout
                }
                // Every accepted char is echoed and flushed at once, including CR and LF.
                writer.write(c);  // echo too
                writer.flush();
                // LF ends the line and is echoed but not stored. E.g. input "ab\r\n" returns "ab",
                // because CR is below 32 and dropped.
                if (c == 10)
                    return buffer.toString();
                // Control chars below 32 (tab, CR, backspace) are never stored.
                if (c >= 32)
                    buffer.append((char)c);
                
            }
        } catch (Exception ex) {
        }
        // Reached after an I/O error; returns the partial input.
        return buffer.toString();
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
            // Only the first char is kept and the rest of the line is dropped. An empty line
            // yields null, and the KeyValue's code and modifier stay 0.
            char c = cs.charAt(0);
            KeyValue kv = new KeyValue();
            kv.setKeyChar(c);
            return kv;
        } else return null;
    }

    /**
     * Pause for a line of input; the terminators are ignored.
     * 
     * @param terminators Key values indicating a terminator.
     **/
    public void waitForTerminatorKey (KeyValue[] terminators)
    {
        // Reads and echoes one line, which is then discarded; terminators is never examined.
        getString();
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

} // SocketHandler
