package co.gartelor.internal

/** Why an event of a batch was ignored. */
internal sealed class GartelorSDKError {
    /** The event is not an object, has no type, or its fields don't parse. */
    data class MalformedEvent(val eventType: String?) : GartelorSDKError()

    data class UnknownEventType(val eventType: String) : GartelorSDKError()

    /** Notifications are passed on only while the notifications feature is enabled. */
    data object NotificationSuppressed : GartelorSDKError()

    /** A notification action this SDK doesn't carry out, or "unreadable". */
    data class UnsupportedNotificationAction(val actionType: String) : GartelorSDKError()
}
