package com.welbenex.ecs.exec;

/**
 * Delegates applet frame handling to {@link Utilities}.
 */
public class BlueJ
{
    /**
     * Returns the default applet frame.
     */
    public static Object getDefaultAppletFrame()
    {
        return Utilities.getDefaultAppletFrame();
    }
    
    /**
     * Initializes the applet panel as an application in the given frame.
     */
    public static void initializeAppletAsApplication(Object panel,Object frame)
    {
        Utilities.initializeAppletAsApplication(panel,frame);
    }
}
