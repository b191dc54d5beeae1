package co.gartelor.internal

import co.gartelor.sdk.api.GartelorInGameReward

/** Turns balances into points values, noting each currency code it has seen, in order. */
internal class RewardPointsMapper {
    val loggedCodes = linkedSetOf<String>()

    fun toRewardPoints(balance: GartelorInGameReward): Double {
        loggedCodes.add(balance.code)
        return balance.amount
    }
}
