/*
 * Hands out connection objects built with an empty manager class name.
 */
package com.ibm.lwc.console.utils.connect;

public class ConnectionFactory
{
   public static IConnectionObject getConnectionObject()
   {
      return new ConnectionObject("");
   }
}
