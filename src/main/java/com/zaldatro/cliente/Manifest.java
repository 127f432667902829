/*
 * Holds the app-specific permission name string for receiving map data.
 */
package com.zaldatro.cliente;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.mb.cliente.conguruexpresso.MAPS_RECEIVE";
  }
}
