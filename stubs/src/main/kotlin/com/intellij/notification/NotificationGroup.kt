// Stand-in for the IDE platform's NotificationGroup: makes notifications of its id.
package com.intellij.notification

open class NotificationGroup(
  name: String,
  val displayType: NotificationDisplayType = NotificationDisplayType.BALLOON,
  val isLogByDefault: Boolean = true,
) {
  val displayId: String = name

  open fun createNotification(title: String, content: String, type: NotificationType): Notification =
    Notification(displayId, title, content, type)

  open fun createNotification(content: String, type: NotificationType): Notification =
    Notification(displayId, "", content, type)
}
