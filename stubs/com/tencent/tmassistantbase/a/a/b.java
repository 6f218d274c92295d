/* Stand-in for the base SDK's config store (com.tencent.tmassistantbase.a.a.b); its caller only holds it. */
package com.tencent.tmassistantbase.a.a;

public class b
{
  private static final b instance = new b();

  public static b b()
  {
    return instance;
  }
}
