// Stand-in for the IDE platform's ApplicationUsagesCollector: reports application-level metrics (the stand-in never asks for them).
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup

abstract class ApplicationUsagesCollector {
  abstract fun getGroup(): EventLogGroup?

  open fun getMetrics(): Set<MetricEvent> = emptySet()
}
