/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.api;

public class AdParams {

    private final String key;

    private AdParams(Builder builder) {
        this.key = builder.key;
    }

    public String getKey() {
        return key;
    }

    public static class Builder {
        private final String key;

        public Builder(String key) {
            this.key = key;
        }

        public AdParams build() {
            return new AdParams(this);
        }
    }
}
