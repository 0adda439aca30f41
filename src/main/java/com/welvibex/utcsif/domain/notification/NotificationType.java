/*
 * The private constructor makes SMS_NOTIFICATION_TYPE the only instance, and toString returns its
 * name, so two types are equal only as the same object.
 */
package com.welvibex.utcsif.domain.notification;

/**
 * The ways a notification message is delivered.
 */
public final class NotificationType
{
    public static final NotificationType SMS_NOTIFICATION_TYPE = new NotificationType("SMS");

    private final String name;

    private NotificationType(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}
