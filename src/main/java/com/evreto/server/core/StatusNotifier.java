/*
 * Declares adding and removing NotificationRule objects for status notification.
 */
package com.evreto.server.core;

import com.evreto.server.core.events.NotificationRule;

public interface StatusNotifier
{
	void addNotificationRule(NotificationRule rule);
	void removeNotificationRule(NotificationRule rule);
}
