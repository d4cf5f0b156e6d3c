package com.welbenex.term;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionListener;

/***********************************************************
 * <P>This interface defines the functions required of a 'screen'
 * (display terminal) in order to support an IBM-mainframe-type
 * application.  The API provided here makes assumptions based on
 * how mainframe apps handle screen interaction.
 * <P>
 *      When the application has finished writing to a screen, it must 
 * do a refresh() as well.  This guarantees that the data has been sent
 * to the display.  If the refresh is successful, the return is true.
 *      When the application wants data from the user, the following 
 * methods are used:
 *<UL>
 *  <LI> waitForTerminatorKey(KeyValue []terminators) 
 *  <LI> getChar()
 *  <LI> getString(...)
 *  <LI> isDataModified()
 *</UL>
 * <P>A screen that is not running in screen mode (e.g. a pure
 * line oriented text stream) returns -1 for getLines and getColumns.
 *<P>Note:  Some methods might not be implemented in all handlers.
 *          For example, in a java.io.PrintWriter based handler,
 *          the erase commands would not be done - it would be
 *          pure text in and text out.
 *
 *********************************************************************/
public interface ScreenHandler
{
    /**
     * get the pixel width on each item on a user level basis
     **/
    int getCellWidth();

    /**
     * set the pixel width on each item on a user level basis
     **/
    void setCellWidth(int cellWidth);

    /**
     * get the pixel height on each item on a user level basis
     **/
    int getCellHeight();

    /**
     * set the pixel height on each item on a user level basis
     * or if it is set explicitly by the subclass, for it to be read only.
     **/
    void setCellHeight(int cellHeight);

    /**
     * This method returns the number of lines on the current screen. 
     * If the screen has transitioned to a scrollable mode, the number
     * of lines should return -1 indicating that screen based methods
     * are not to be used.
     *
     * @return the number of line of the current screen or -1 to indicate
     *         that we are not running in screen mode.
     **/
    int getLines();

    /**
     * This method returns the number of columns on the current screen. 
     * If the screen has transitioned to a scrollable mode, the number
     * of columns should return -1 indicating that screen based methods
     * are not to be used.
     *
     * @return the number of columns of the current screen or -1 to indicate
     *         that we are not running in screen mode.
     **/
    int getColumns();

    /**
     * This method allows size of the associated output device to be set or
     * if it is predetermined by the subclass, for it to be read only.
     *
     * @param screenWidth   Width (pixels)
     * @param screenHeight  Height (pixels)
     *
     * @return true if the size could be set or false otherwise
     */
    boolean setScreenResolution(int screenWidth, int screenHeight);

    /**
     * get the Font being used
     **/
    Font getFont();

    /**
     * set the font that will be used by the screen
     *
     * @param font (java.awt.Font)
     */
    void setFont(Font font);

    /**
     * set the font size that will be used by the screen
     * or if it is predetermined by the subclass, for it to be read only.
     * @param size  the font size
     *
     * @return true if the font size was set as specified or
     *         false if it could not be set as specified.
     */
    boolean setFontSize(int size);

    /**
     * Move the cursor to the indicated position.  The args passed
     * are row and col on the screen to position the cursor at.  Note,
     * the cursor will not be made visible unless you call showCursor
     * or the user moves the keyboard cursor around.
     *<P>
     * The move() method is considered to be a positioning of both
     * the "output" and "input" cursors.
     * 
     * @param line
     * @param col
     *
     * @return true if the move was successful, false otherwise.
     */
    boolean move(int line, int col);

    /**
     * This method returns the current string cursor
     * x position.
     *
     * @return the X position of the current cursor position
     *         or -1 if the implementation does not allow for
     *         explicit movement of the screen cursor.
     */
    int getCursorX();

    /**
     * This method returns the current string cursor
     * Y position.
     *
     * @return the Y position of the current cursor position
     *         or -1 if the implementation does not allow for
     *         explicit movement of the screen cursor.
     */
    public int getCursorY();

    /**
     * Get the last char attributes set for output.
     * Returns the bitmapped values as they were set using
     * the setAttributes method.
     *
     * @return the attributes set for output.
     **/
    int getAttributes();

    /**
     * Set the attributes for output.
     *
     * @param attr      the attributes to set on the output channel
     * @param fgcolor   the foreground color index or -1 (nc)
     * @param bgcolor   the background color index of -1 (nc)
     **/
    void setAttributes(int attr, int fgcolor, int bgcolor);

    /**
     * clear any previously set attributes (so any subsequent output
     * uses the default which is no attributes set (no fg, bg, or attrs).
     **/
    void clearAttributes();

    /**
     * return the current default forground color
     *
     * @return the default forground color index or -1 if none set
     **/
    int getDefaultFG();

    /**
     * return the current default background color
     *
     * @return the default background color index or -1 if none set
     **/
    int getDefaultBG();

    /**
     * Set the default colors for writing and background color.
     * 
     * @param defaultFG the default forground color index
     * @param defaultBG the default background color index
     * @return true if the foreground and background could be set or false otherwise
     */
    boolean setDefaultColors(int defaultFG, int defaultBG);

    /**
     * Set the default colors for writing and background color.
     * 
     * @param defaultFG the default forground color
     * @param defaultBG the default background color
     * @return true if the foreground and background could be set or false otherwise
     */
    boolean setDefaultColors(Color defaultFG, Color defaultBG);

    /**
     * return the forground color index or -1 if not set
     *
     * @return the default forground color index or -1 if none set
     **/
    int getFG();

    /**
     * set the foreground color to the specified color
     *
     * @param color   sets the forground color to the index given.
     **/
    void setFG(int color);

    /**
     * return the background color index or -1 if not set.
     *
     * @return the background color index or -1 if not set.
     **/
    int getBG();

    /**
     * sets the background color to the index given.
     *
     * @param color the index of the background color to set (or reset to the default if -1).
     **/
    void setBG(int color);

    /**
     * set the foreground color to the specified color
     *
     * @param clr the forground color
     **/
    void setFG(Color clr);

    /**
     * sets the background color to the color given.
     *
     * @param clr  the background color (or reset to the default if null).
     **/
    void setBG(Color clr);

    /**
     * Set the scroll mode to allow scrolling and or overfilling 
     *        of the output area
     *
     * @param allow if true then scrolling is allowed
     **/
    public void setScrollable(boolean allow);

    /**
     * This clears the complete screen
     */
    void clearScreen();

    /**
     * This clears the remaining columns of the screen.
     * (If we have virtual scrolling, this does not affect the
     * extended data.)
     */
    void clrtoeol();

    /**
     * This clears from the current row down on the current
     * physical screen. (If we have virtual scrolling, this does
     * not affect outside the current screen.)
     */
    void clrtobot();

    /**
     * cause the speaker to beep (if there is one on this platform)
     */
    void beep();

    /**
     * Make the cursor visible. 
     */
    void showCursor();

    /**
     * Make the cursor invisible. 
     */
    void hideCursor();

    /**
     * Refresh the GUI screen.
     *
     * @return true if the refresh was successful
     */
    boolean refresh();

    /**
     * Refresh the GUI screen.
     */
    void forceRefresh();

    /**
     * Output the text at the current cursor position.
     *
     * @param txt     The normal text to display on the communication channel.
     *
     * @return true  If the output was written, false otherwise (check status)
     */
    boolean print(String txt);

    /**
     * Output the text at the current cursor position followed by
     * a move to the next line.
     *
     * @param txt     The normal text to display on the communication channel.
     *
     * @return true If the output was written, false otherwise (check status)
     */
    boolean println(String txt);

    /**
     * Prompt for data and return the value entered terminated
     * in the manner specified.
     * <P>
     * Secure strings are hidden from the user with an echo of each
     * input edit value using the secureChar.  * or X are typically used,
     * but the client is free to use any valid ASCII char.
     * <P>
     * The calling program should call isDataModified
     * afterwards to determine whether the user changed the value.
     *
     * @param prompt        the prompt to print out before reading data
     * @param echo          true if this is to be echoed, false if to be read silently
     * @param required      true if the user must enter some string
     * @param keys          the keys to use as terminators
     * @param maxLen        the maximum length to accept for this input string
     * @param secure        true if this is to be read in as secure data
     * @param secureChar    the echo char for secure data or 0
     * @param defaultValue  the default value or null
     * @param overwrite     true if the first key hit overwrites the default value
     * @param fillChar      the fill characters of the field
     *
     * @return the string read in from the input stream
     */
    String getString(String prompt, boolean echo, boolean required, KeyValue[] keys, int maxLen, boolean secure, char secureChar, String defaultValue, boolean overwrite, String fillChar);

    /**
     * This method simply accepts input without any prompt
     * or editing options.
     *
     * @return the input read as a string.
     */
    String getString();

    /**
     * This method simply accepts the one value - either an enter
     * or a function character.  You can determine the nature of the
     * "char" by comparing the value against:
     * <ul> <LI> Terminator keys from the most recent waitForTerminatorKey
     * <LI> exit keys (getExitKey)
     * </ul>
     *
     * @return the KeyValue for the key read
     */
    KeyValue getChar();

    /**
     * Wait for one of the given terminator keys.
     *
     * @param keys key values indicating a terminator.
     */
    void waitForTerminatorKey(KeyValue[] keys);

    /**
     * This method returns the terminator keystroke.
     *
     * @return the terminator key strokes as a KeyValue.
     **/
    KeyValue getTerminator();

    /**
     * This method returns the exit keystroke.
     *
     * @return the exit key strokes as a KeyValue.
     **/
    KeyValue getExitKey();

    /**
     * This method returns true if the last input was modified
     * by the user.
     *
     * @return a flag indicating the last screen was modified
     **/
    boolean isDataModified();

    /**
     * This (optional) method allows an alternate timeout for getString/getChar
     *
     * @param timeout the timeout (in ms) before returning input.
     **/
    void setGetStringTimeout(long timeout);

    /**
     * This (optional) method forces a timeout return at the next opportunity to
     * getString.
     **/
    void forceGetStringTimeout();

    /**
     * This (optional) method returns the timeout status of getString().
     *
     * @return the timeout status of getString().
     **/
    boolean isGetStringTimeout();

    /**
     * This (optional) method allows an alternate secure char for secure getString
     *
     * @param sc a char to use for secure getString on a printing device without
     *           an input capability.
     **/
    void setSecureChar(char sc);

    /**
     * This (optional) method returns secure char that will be used on a getString
     *
     * @return the secure character to use on a getString of a secure string.
     **/
    char getSecureChar();

    /**
     * This method cleans up the screen, releases resources allocated
     * to it and kills the screen display if that is how the
     * screen was mapped.
     */
    void end();

    /**
     * This method returns the panel for the implementation.
     *
     * @return the panel for the platform specific implementation.
     **/
    Container getPanelForWindow();

    /**
     * This method allows command event listeners to be added.
     *
     * @param listener the ActionListener to handle command events
     **/
    void addActionListener(ActionListener listener);

    /**
     * Remove a command event listener (ActionListener).
     *
     * @param listener the ActionListener to remove
     **/
    void removeActionListener(ActionListener listener);
} // ScreenHandler
