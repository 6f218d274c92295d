/*
 * Builds pipe-separated report records and passes each one to statSender.a, along with any batch
 * not yet acknowledged. It keeps the last batch sent, keyed by the int that statSender.a returns.
 * reportStatus, reportPackageStatus and reportInstallTest each format one record and hand it to
 * reportRealtime on the singleton. The override a drops the cached batch when its seq comes back
 * with errorCode 0. reportRealtime and a are both synchronized on the instance, so caching and
 * removal do not interleave.
 */
package com.tencent.tmselfupdatesdk.report;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.tencent.tmassistantbase.c.b;
import com.tencent.tmassistantbase.jce.StatItem;
import com.tencent.tmassistantbase.jce.StatReportRequest;
import com.tencent.tmassistantbase.jce.StatReportResponse;
import com.tencent.tmassistantbase.util.h;
import com.tencent.tmassistantbase.util.r;

import java.util.ArrayList;

public class StatReporter implements com.tencent.tmassistantbase.c.a
{
  private static StatReporter instance;
  private b statSender;
  /**
   * Holds at most one batch, because reportRealtime clears it before each put. A batch stays here
   * until errorCode 0 arrives for its seq.
   */
  private SparseArray<ArrayList<StatItem>> timelyStatCache = new SparseArray<>();
  private com.tencent.tmassistantbase.a.a.b configStore;

  /**
   * Private, so instances come only from getInstance. It passes this object, which implements
   * com.tencent.tmassistantbase.c.a, to statSender.a.
   */
  private StatReporter()
  {
    this.statSender = b.a();
    this.configStore = com.tencent.tmassistantbase.a.a.b.b();
    this.statSender.a(this);
  }

  public static synchronized StatReporter getInstance()
  {
    if (instance == null)
      instance = new StatReporter();
    return instance;
  }

  public synchronized void reportRealtime(int type, String record)
  {
    // A negative type, or a null or empty record, is dropped without anything being sent.
    if ((type >= 0) && (!TextUtils.isEmpty(record)))
    {
      ArrayList<String> records = new ArrayList<>();
      records.add(record);
      r.a("selfupdeReport", "test0629 updateReprt realtime type = " + type + ", record.size= " + records.size() + ", records = " + record);
      StatItem statItem = new StatItem(type, records);
      ArrayList<StatItem> items = new ArrayList<>();
      items.add(statItem);
      ArrayList<StatItem> pendingItems = new ArrayList<>();
      // The cache holds at most one entry, so the loop ends with that entry's batch, and an
      // unacknowledged batch rides behind the new record. For example, two failed sends of one
      // record each leave three items for the third send.
      if (this.timelyStatCache.size() > 0)
      {
        for (int i = 0; i < this.timelyStatCache.size(); i++)
          pendingItems = this.timelyStatCache.valueAt(i);
      }
      if (pendingItems.size() > 0)
      {
        for (StatItem pendingItem : pendingItems)
        {
          r.a("selfupdeReport", "test0629 updateReprt realtime type = " + pendingItem.type + ", record.size= " + pendingItem.records.size() + ", records = " + pendingItem.records.get(0));
          items.add(pendingItem);
        }
      }
      int seq = this.statSender.a(items);
      r.a("selfupdeReport", "test0629 put item to mTimelyStatCache seq =" + seq);
      // Clearing before the put replaces the previous batch, whose items are already copied into
      // items, so they survive even if their acknowledgement never comes.
      this.timelyStatCache.clear();
      this.timelyStatCache.put(seq, items);
    }
  }

  public void reportStatus(int type, int status, int extra)
  {
    long timestamp = System.currentTimeMillis() / 1000L;
    String reportField = h.b(h.a().b());
    String data;
    // For example, type 2, status 3 and extra 0 at timestamp 100 give "100\|\|<field>\|3\|". Type
    // 6 always gets the extra slot, so the same values give "100\|\|<field>\|3\|0\|".
    if ((extra == 0) && (type != 6))
      data = timestamp + "||" + reportField + "|" + status + "|";
    else
      data = timestamp + "||" + reportField + "|" + status + "|" + extra + "|";
    Log.d("selfupdeReport", "test0629 type=" + type + ", status=" + status + ",postReport.data: " + data);
    getInstance().reportRealtime(type, data);
  }

  public void reportPackageStatus(int type, int status, String packageName)
  {
    long timestamp = System.currentTimeMillis() / 1000L;
    String data;
    // Type 6 records carry a trailing "0\|" slot; other types end after the status.
    if (type != 6)
      data = timestamp + "|50801|" + packageName + "|" + status + "|";
    else
      data = timestamp + "|50801|" + packageName + "|" + status + "|0|";
    Log.d("selfupdeReport", "test0629 type=" + type + ", status=" + status + ",postReport.data: " + data);
    getInstance().reportRealtime(type, data);
  }

  public void reportInstallTest(int type)
  {
    long timestamp = System.currentTimeMillis() / 1000L;
    String data = timestamp + "|50801|com.tencent.android.qqdownloader|";
    Log.d("selfupdeReport", "test0629 installTest type=" + type + ",postReport.data: " + data);
    getInstance().reportRealtime(type, data);
  }

  @Override
  public synchronized void a(int seq, StatReportRequest request, StatReportResponse response, int errorCode)
  {
    // On a nonzero errorCode the batch stays cached and goes out again with the next
    // reportRealtime call.
    if (errorCode != 0)
    {
      r.a("selfupdeReport", "test0629  onReportFinish errorCode = " + errorCode);
    }
    else
    {
      r.a("selfupdeReport", "test0629 上报成功 onReportFinish errorCode = " + errorCode);
      // Removing a seq that is not cached changes nothing.
      if (this.timelyStatCache.size() > 0)
        this.timelyStatCache.remove(seq);
    }
  }
}
