package co.gartelor.sdk.api

/** Optional SDK features that a session can have switched on. */
enum class GartelorFeature {
    NOTIFICATIONS,
}
