package com.welbenex.ecs.exec;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Hashtable;

/**
 * E' un registro usato a runtime per memorizzare gli oggetti.
 */
public class ObjectRegistry {
  private static final Hashtable<String, Object> objects = new Hashtable<String, Object>();
  private static final Hashtable<String, Class<?>> classes = new Hashtable<String, Class<?>>();
  private static Class<?> dialogClass;
  // Without a display no Frame can be made; get() makes one when a Dialog is asked for.
  private static Frame dialogFrame = GraphicsEnvironment.isHeadless() ? null : new Frame();
  
  static {
    try {
      dialogClass = Class.forName("java.awt.Dialog");
    }
    catch (Exception e) {
    }
  }
  
  /**
   * Imposta il frame usato per istanziare i Dialog
   */
  public static void setDialogFrame(Frame frame) {
    dialogFrame = frame;
  }
  
  /**
   * Get the frame used to instantiate Dialog's
   */
  public static Frame getDialogFrame() {
    return dialogFrame;
  }
  
  /**
   * Elimina un oggetto dal registro.
   */
  public static void remove(String variableName) {
    Object object = objects.get(variableName);
    if (object != null) {
      // A Window is disposed before removal so its native resources are released.
      if (object instanceof Window) {
        ((Window)object).dispose();
      }
      objects.remove(variableName);
    }
  }
  /**
   * Ottiene un oggetto dal registro. Se l'oggetto non esiste viene restituito null.
   */
  public static Object get(String variableName, Class<?> className) {
    // The requested class is recorded even when the object already exists. A later get(String)
    // creates a missing object from the latest class recorded for that name.
    classes.put(variableName, className);
    try {
      return objects.get(variableName);
    }
    catch (Exception e) {
      return null;
    }
  }
  public static Object set(String variableName, Object object) {
    objects.put(variableName, object);
    return object;
  }
  /**
   * Ottiene un oggetto dal registro. Se l'oggetto non esiste viene creato se
   * lo specifichiamo.
   */
  public static Object get(String variableName, Class<?> className, boolean create) {
    Object object = get(variableName, className);
    if (object != null) {
      return object;
    }
    if (create) {
      return get(variableName);
    }
    return null;
  }
  
  /**
   * Ottiene un oggetto dal registro. Se l'oggetto non esiste viene creato.
   */
  public static Object get(String variableName) {
    try {
      Object object = objects.get(variableName);
      if (object != null) {
        return object;
      }
    }
    catch (Exception e) {
    }
    try {
      Class<?> classType = classes.get(variableName);
      Object object;
      // Dialog has no no-argument constructor, so it is built with the owner frame, which is
      // recreated if it was set to null.
      if (classType == dialogClass) {
        if (dialogFrame == null) {
          dialogFrame = new Frame();
        }
        object = new java.awt.Dialog(dialogFrame);
      }
      else {
        // Needs an accessible no-argument constructor. If no class was recorded for the name, or
        // on any other failure, null is returned and nothing is stored.
        object = classType.newInstance();
      }
      objects.put(variableName, object);
      return object;
    }
    catch (Exception e) {
      return null;
    }
  }
  
}
