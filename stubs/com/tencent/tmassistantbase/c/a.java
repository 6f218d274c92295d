/* Stand-in for the base SDK's stat report listener (com.tencent.tmassistantbase.c.a). */
package com.tencent.tmassistantbase.c;

import com.tencent.tmassistantbase.jce.StatReportRequest;
import com.tencent.tmassistantbase.jce.StatReportResponse;

public interface a
{
  /** A batch's result: errorCode 0 on success, else the HTTP code or -1; response null on failure. */
  void a(int seq, StatReportRequest request, StatReportResponse response, int errorCode);
}
