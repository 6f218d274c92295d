/*
 * Stand-in for the base SDK's stat sender (com.tencent.tmassistantbase.c.b): posts each batch,
 * one "type record" line per record, to statUrl on its own thread and reports the result to the
 * listeners. A refused or failed post (or an unset URL) is a failed result.
 */
package com.tencent.tmassistantbase.c;

import com.tencent.tmassistantbase.jce.StatItem;
import com.tencent.tmassistantbase.jce.StatReportRequest;
import com.tencent.tmassistantbase.jce.StatReportResponse;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class b
{
  /** Where batches are posted; set by the caller. */
  public static volatile String statUrl = "";
  private static final b instance = new b();
  private final List<a> listeners = new CopyOnWriteArrayList<>();
  private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "stat-sender");
    t.setDaemon(true);
    return t;
  });
  private int seq;

  public static b a()
  {
    return instance;
  }

  public void a(a listener)
  {
    this.listeners.add(listener);
  }

  public synchronized int a(ArrayList<StatItem> items)
  {
    int s = ++this.seq;
    StatReportRequest request = new StatReportRequest(new ArrayList<>(items));
    this.executor.execute(() -> {
      int code;
      try
      {
        StringBuilder body = new StringBuilder();
        for (StatItem item : request.items)
          for (String record : item.records)
            body.append(item.type).append(' ').append(record).append('\n');
        HttpURLConnection conn = (HttpURLConnection) new URL(statUrl).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream())
        {
          out.write(body.toString().getBytes("UTF-8"));
        }
        code = conn.getResponseCode();
        conn.disconnect();
      }
      catch (Exception e)
      {
        code = -1;
      }
      int err = code == HttpURLConnection.HTTP_OK ? 0 : code;
      for (a l : this.listeners)
        l.a(s, request, err == 0 ? new StatReportResponse() : null, err);
    });
    return s;
  }
}
