/* Stand-in for the base SDK's logger (com.tencent.tmassistantbase.util.r). */
package com.tencent.tmassistantbase.util;

import android.util.Log;

public class r
{
  public static void a(String tag, String msg)
  {
    Log.d(tag, msg);
  }
}
