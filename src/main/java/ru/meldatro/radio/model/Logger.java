/*
 * Writes an error message to Android's error log under one fixed tag, adding the throwable's stack
 * trace when one is given.
 */
package ru.meldatro.radio.model;

import android.support.annotation.Nullable;
import android.util.Log;

public class Logger {

  private static final String ERROR_TAG = "ERROR_MESSAGE:";
  public static void printError(String message, @Nullable Throwable e) {
    Log.e(ERROR_TAG, message, e);
  }


}
