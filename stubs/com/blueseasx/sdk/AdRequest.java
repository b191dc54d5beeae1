/*
 * Stand-in for the Blueseasx ad SDK, an ad service that no registry serves. It fills every request
 * at once with a local ad and shows nothing; it is not the real SDK.
 */
package com.blueseasx.sdk;

/** What each kind of request carries: the placement, the gpid and who mediates it. */
public abstract class AdRequest {

    private final String placementId;
    private final String gpid;
    private final MediationInfo mediationInfo;

    protected AdRequest(Builder<?> builder) {
        this.placementId = builder.placementId;
        this.gpid = builder.gpid;
        this.mediationInfo = builder.mediationInfo;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getGpid() {
        return gpid;
    }

    public MediationInfo getMediationInfo() {
        return mediationInfo;
    }

    public abstract static class Builder<R extends AdRequest> {
        private final String placementId;
        private String gpid;
        private MediationInfo mediationInfo;

        protected Builder(String placementId) {
            this.placementId = placementId;
        }

        public Builder<R> setGpid(String gpid) {
            this.gpid = gpid;
            return this;
        }

        public Builder<R> setMediationInfo(MediationInfo mediationInfo) {
            this.mediationInfo = mediationInfo;
            return this;
        }

        public abstract R build();
    }
}
