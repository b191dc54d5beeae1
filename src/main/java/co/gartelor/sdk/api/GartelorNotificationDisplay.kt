package co.gartelor.sdk.api

/** How a notification asks to be shown. */
enum class GartelorNotificationDisplay {
    DEFAULT,
    BANNER,
    MODAL;

    companion object {
        /** Matches a name regardless of case. Null or a name this SDK doesn't know gives DEFAULT. */
        fun fromString(value: String?): GartelorNotificationDisplay =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: DEFAULT
    }
}
