/*
 * Holds the public result types a sync produces. Amounts here are plain Double points values,
 * except in GartelorInGameReward and the rewards of a grant, which keep the amount together with
 * its currency code. Tasks nest inside completed tasks, and both nest inside progress and task
 * completion results.
 */
package co.gartelor.sdk.api

// Reward amounts are points values: the amount of a {"amount", "code"} balance object.

data class GartelorInGameReward(
    val amount: Double,
    val code: String,
)

data class GartelorInGameRewardGrant(
    val id: String,
    val timestamp: String,
    val rewards: List<GartelorInGameReward>,
)

/**
 * reward is a points Double, while the internal task data it is built from keeps the full amount
 * and code object.
 */
data class GartelorTask(
    val id: String,
    val name: String,
    val description: String?,
    val reward: Double,
    val progress: Double?,
    val iconUrl: String?,
)

data class GartelorCompletedTask(
    val completedAt: String,
    val task: GartelorTask,
    val actualReward: Double,
)

data class GartelorProgress(
    val id: String,
    val timestamp: String,
    val username: String?,
    val balance: Double,
    val earned: Double,
    val pending: List<GartelorTask>,
    val completed: List<GartelorCompletedTask>,
    val expired: List<GartelorTask>,
)

data class GartelorTaskCompletion(
    val id: String,
    val task: GartelorCompletedTask,
)

data class GartelorBalanceChange(
    val id: String,
    val balance: Double,
    val change: Double,
)

data class GartelorNotification(
    val id: String,
    val title: String,
    val body: String,
    val timestamp: String,
    val display: GartelorNotificationDisplay,
    val iconUrl: String?,
)
