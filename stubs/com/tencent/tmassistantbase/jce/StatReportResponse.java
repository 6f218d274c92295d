/* Stand-in for the base SDK's stat response (com.tencent.tmassistantbase.jce.StatReportResponse); it carries nothing. */
package com.tencent.tmassistantbase.jce;

public class StatReportResponse
{
}
