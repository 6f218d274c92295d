/*
 * Stand-in for the base SDK's device/app info helper (com.tencent.tmassistantbase.util.h):
 * b() is the host app's package name, the field that stat records carry in that place.
 */
package com.tencent.tmassistantbase.util;

public class h
{
  private static final h instance = new h();

  public static h a()
  {
    return instance;
  }

  public String b()
  {
    try
    {
      return (String) Class.forName("android.app.ActivityThread").getMethod("currentPackageName").invoke(null);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /** The value's text for a record: "" for null. */
  public static String b(String value)
  {
    return value == null ? "" : value;
  }
}
