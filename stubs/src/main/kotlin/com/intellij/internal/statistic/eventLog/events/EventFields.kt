// Stand-in for the IDE platform's usage-statistics event fields and event ids: they only build MetricEvents.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.beans.MetricEvent

abstract class EventField<T>(val name: String)

class IntEventField(name: String) : EventField<Int>(name)

class EnumEventField<T : Enum<*>>(name: String, val enumClass: Class<T>) : EventField<T>(name)

class EventId1<T>(val eventId: String, private val field1: EventField<T>) {
  fun metric(value1: T): MetricEvent = MetricEvent(eventId, mapOf(field1.name to value1))
}

class EventId2<T1, T2>(val eventId: String, private val field1: EventField<T1>, private val field2: EventField<T2>) {
  fun metric(value1: T1, value2: T2): MetricEvent = MetricEvent(eventId, mapOf(field1.name to value1, field2.name to value2))
}

object EventFields {
  @JvmField
  val Count: IntEventField = IntEventField("count")

  @JvmStatic
  fun Int(name: String): IntEventField = IntEventField(name)

  @JvmStatic
  fun <T : Enum<*>> Enum(name: String, enumClass: Class<T>): EnumEventField<T> = EnumEventField(name, enumClass)
}
