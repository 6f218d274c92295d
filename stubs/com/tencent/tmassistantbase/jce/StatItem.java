/* Stand-in for the base SDK's stat item (com.tencent.tmassistantbase.jce.StatItem): a type and its records. */
package com.tencent.tmassistantbase.jce;

import java.util.ArrayList;

public class StatItem
{
  public int type;
  public ArrayList<String> records;

  public StatItem(int type, ArrayList<String> records)
  {
    this.type = type;
    this.records = records;
  }
}
