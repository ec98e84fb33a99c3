// Stand-in for the IDE platform's usage-statistics MetricEvent: an event id with its field values (the stand-in sends nothing).
package com.intellij.internal.statistic.beans

data class MetricEvent(val eventId: String, val data: Map<String, Any?>)
