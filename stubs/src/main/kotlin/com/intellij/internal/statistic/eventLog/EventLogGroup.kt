// Stand-in for the IDE platform's usage-statistics EventLogGroup: a named group of events (the stand-in records nothing).
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2

class EventLogGroup(val id: String, val version: Int) {
  fun <T> registerEvent(eventId: String, eventField1: EventField<T>): EventId1<T> = EventId1(eventId, eventField1)

  fun <T1, T2> registerEvent(eventId: String, eventField1: EventField<T1>, eventField2: EventField<T2>): EventId2<T1, T2> =
    EventId2(eventId, eventField1, eventField2)
}
