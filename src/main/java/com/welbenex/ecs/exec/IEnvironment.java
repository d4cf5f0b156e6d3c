/*
 * Supplies string parameters by name, fixing neither where the values come from nor what an
 * unknown name yields.
 */
package com.welbenex.ecs.exec;

//--------------------------------------------------------------------------
//
//      Environment Interface
//
//--------------------------------------------------------------------------

public interface IEnvironment {

  public String getParameter(String name);

}
