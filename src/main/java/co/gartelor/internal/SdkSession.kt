package co.gartelor.internal

import co.gartelor.sdk.api.GartelorFeature

/** The state of one SDK session that the parser reads: the features switched on for it. */
internal class SdkSession(val features: Set<GartelorFeature>)
