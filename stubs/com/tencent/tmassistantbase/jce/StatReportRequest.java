/* Stand-in for the base SDK's stat request (com.tencent.tmassistantbase.jce.StatReportRequest): one batch. */
package com.tencent.tmassistantbase.jce;

import java.util.ArrayList;

public class StatReportRequest
{
  public final ArrayList<StatItem> items;

  public StatReportRequest(ArrayList<StatItem> items)
  {
    this.items = items;
  }
}
