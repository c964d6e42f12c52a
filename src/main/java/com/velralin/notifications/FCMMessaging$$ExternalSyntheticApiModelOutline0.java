/*
 * Declares an empty final class with no members or behaviour.
 */
package com.velralin.notifications;

public final class FCMMessaging$$ExternalSyntheticApiModelOutline0 {
}
