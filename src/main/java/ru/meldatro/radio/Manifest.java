/*
 * Exposes a custom permission name as a string constant under Manifest.permission.
 */
package ru.meldatro.radio;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ru.meldatro.radio.permission.C2D_MESSAGE";
  }
}
