/*
 * Copies values between a tree of Variable nodes and a flat Hashtable or Properties keyed by
 * dotted paths. The get methods walk each node's child and then that child's siblings, storing
 * each leaf's toString under the identifiers on its path joined with '.'; a group A holding B and
 * C, where C holds D, yields "A.B" and "A.C.D". The set methods walk the same way and move each
 * found value back into its leaf.
 */
package com.welbenex.ecs.exec;

import java.util.Hashtable;
import java.util.Properties;

public class ObjectConverter {
  public Properties getProperties(Variable variable, Properties old) {
    // The cast holds because the table passed in is filled and returned as the same object.
    return (Properties)getHashtable(variable, old);
  }
  
  public Properties getProperties(Variable variable) {
    Properties props = new Properties();
    return getProperties(variable, props);
  }
  
  /**
   * Only the starting node and its child chain are walked, not its siblings; a node without a
   * child is stored under its bare identifier.
   */
  public Hashtable getHashtable(Variable variable, Hashtable old) {
  	Variable child = variable.getChild();
    String id = variable.getIdentifier();
    if (child != null) {
      return getHashtable(child, old, id + ".");
    }
    old.put(id, variable.toString());
    return old;
  }
  /**
   * mainPropertyName is the prefix built so far and always ends in '.'.
   */
  private Hashtable getHashtable(Variable variable, Hashtable old, String mainPropertyName) {
    while (variable != null) {
      Variable child = variable.getChild();
      String id = variable.getIdentifier();
      if (child != null) {
        getHashtable(child, old, mainPropertyName + id + '.');
      }
      else {
        old.put(mainPropertyName + id, variable.toString());
      }
      variable = variable.getSibling();
    }
    return old;
  }
  public Hashtable getHashtable(Variable variable) {
  	Hashtable hash = new Hashtable();
    return getHashtable(variable, hash);
  }
  
  public Properties setProperties(Variable variable, Properties old) {
    return (Properties)setHashtable(variable, old);
  }
  
  public Hashtable setHashtable(Variable variable, Hashtable old) {
  	Variable child = variable.getChild();
    String id = variable.getIdentifier();
    if (child != null) {
      return setHashtable(child, old, id + ".");
    }
    // A key absent from the table leaves the variable unchanged.
    Object value = old.get(id);
    if (value != null) {
      variable.move(value.toString());
    }
    return old;
  }
  private Hashtable setHashtable(Variable variable, Hashtable old, String mainPropertyName) {
    while (variable != null) {
      Variable child = variable.getChild();
      String id = variable.getIdentifier();
      if (child != null) {
        setHashtable(child, old, mainPropertyName + id + '.');
      }
      else {
        Object value = old.get(mainPropertyName + id);
        if (value != null) {
          variable.move(value.toString());
        }
      }
      variable = variable.getSibling();
    }
    return old;
  }
  
}
