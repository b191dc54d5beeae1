package com.fl.saas;

import org.json.JSONObject;

/**
 * The host app's settings for the MRAID bridge: the host that serves two-part creatives, and
 * whether calendar, storePicture and location may be offered to the ad.
 */
public final class EnvConfig {

    private final String host;
    private final boolean calendarEnabled;
    private final boolean storePictureEnabled;
    private final boolean locationSetting;

    private EnvConfig(String host, boolean calendarEnabled, boolean storePictureEnabled,
                      boolean locationSetting) {
        this.host = host;
        this.calendarEnabled = calendarEnabled;
        this.storePictureEnabled = storePictureEnabled;
        this.locationSetting = locationSetting;
    }

    /**
     * Reads "host", "calendar", "storePicture" and "location" from the settings. Null settings,
     * or a missing key, give the default: no host, everything off.
     */
    public static EnvConfig create(JSONObject settings) {
        JSONObject s = settings != null ? settings : new JSONObject();
        return new EnvConfig(s.optString("host", null), s.optBoolean("calendar"),
                s.optBoolean("storePicture"), s.optBoolean("location"));
    }

    public String getHost() {
        return host;
    }

    public boolean isCalendarEnabled() {
        return calendarEnabled;
    }

    public boolean isStorePictureEnabled() {
        return storePictureEnabled;
    }

    public boolean getLocationSetting() {
        return locationSetting;
    }
}
