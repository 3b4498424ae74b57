/*
 * Lists the error kinds a server check can report, each holding two string resource ids, one for
 * normal text and one for widget text. fromCode turns a stored ordinal back into a constant.
 */
package me.lormerex.minecraftserverstatuslib.server;

import android.content.Context;

import me.lormerex.minecraftserverstatuslib.StringResources;

public enum ErrorType {

  NONE(0, 0),
  CONNECTION(StringResources.server_error_connection, StringResources.widget_error_connection),
  COMMUNICATION(StringResources.server_error_communication, StringResources.widget_error_communication),
  RESOLVE(StringResources.server_error_resolve, StringResources.widget_error_resolve),
  CLIENT_OFFLINE(0, 0);

  /**
   * Cached because values() builds a new array on each call.
   */
  private static final ErrorType[] VALUES = values();

  private final int textRes;
  private final int widgetTextRes;

  ErrorType(int textRes, int widgetTextRes) {
    this.textRes = textRes;
    this.widgetTextRes = widgetTextRes;
  }

  /**
   * Codes are ordinals in declaration order: 1 gives CONNECTION, and -1 or 5 give NONE.
   */
  public static ErrorType fromCode(int code) {
    return code >= 0 && code < VALUES.length ? VALUES[code] : NONE;
  }

  public String getText(Context context, boolean forWidget) {
    return context.getString(forWidget ? widgetTextRes : textRes);
  }

}
