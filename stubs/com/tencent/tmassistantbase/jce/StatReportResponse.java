/* Stand-in for the TMAssistant SDK's stat response (com.tencent.tmassistantbase.jce.StatReportResponse); it carries nothing. */
package com.tencent.tmassistantbase.jce;

public class StatReportResponse
{
}
