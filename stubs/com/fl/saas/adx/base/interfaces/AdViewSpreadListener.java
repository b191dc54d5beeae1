/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.base.interfaces;

import com.fl.saas.adx.base.exception.FLError;

public interface AdViewSpreadListener {
    void onAdDisplay();

    void onAdClick(String adId);

    void onAdClose();

    void onAdFailed(FLError error);
}
