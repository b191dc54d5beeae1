/*
 * Stand-in for the Blueseasx ad SDK, an ad service that no registry serves. It fills every request
 * at once with a local ad and shows nothing; it is not the real SDK.
 */
package com.blueseasx.sdk;

/** Who mediates the request: the mediation's name and version, and the adapter's version. */
public class MediationInfo {

    private final String name;
    private final String sdkVersion;
    private final String adapterVersion;

    public MediationInfo(String name, String sdkVersion, String adapterVersion) {
        this.name = name;
        this.sdkVersion = sdkVersion;
        this.adapterVersion = adapterVersion;
    }

    public String getAdapterVersion() {
        return adapterVersion;
    }
}
