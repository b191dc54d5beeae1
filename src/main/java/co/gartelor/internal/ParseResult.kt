package co.gartelor.internal

import co.gartelor.sdk.api.GartelorBalanceChange
import co.gartelor.sdk.api.GartelorInGameReward
import co.gartelor.sdk.api.GartelorInGameRewardGrant
import co.gartelor.sdk.api.GartelorNotification
import co.gartelor.sdk.api.GartelorProgress
import co.gartelor.sdk.api.GartelorTaskCompletion

/** The outcome of parsing one event. */
internal sealed interface ParseResult

internal data class NotificationResult(val value: GartelorNotification) : ParseResult
internal data class GrantResult(val value: GartelorInGameRewardGrant) : ParseResult
internal data class ProgressResult(val value: ProgressData) : ParseResult
internal data class TaskCompletedResult(val value: TaskCompletionData) : ParseResult
internal data class BalanceChangedResult(val value: BalanceChangeData) : ParseResult
internal data class ParseFailure(val error: GartelorSDKError) : ParseResult

// Parsed events still hold raw balances; the parser maps them to points through one mapper per
// batch, so that it can log their currency codes.

internal data class TaskData(
    val id: String,
    val name: String,
    val description: String?,
    val reward: GartelorInGameReward,
    val progress: Double?,
    val iconUrl: String?,
)

internal data class CompletedTaskData(
    val task: TaskData,
    val completedAt: String,
    val actualReward: GartelorInGameReward,
)

internal data class ProgressData(
    val id: String,
    val timestamp: String,
    val username: String?,
    val balance: GartelorInGameReward,
    val earned: GartelorInGameReward,
    val pending: List<TaskData>,
    val completed: List<CompletedTaskData>,
    val expired: List<TaskData>,
)

internal data class TaskCompletionData(
    val id: String,
    val completedTask: CompletedTaskData,
)

internal data class BalanceChangeData(
    val id: String,
    val balance: GartelorInGameReward,
    val change: GartelorInGameReward,
)

/** What one payload gave: each list in batch order, and the events that were ignored. */
internal data class SyncResult(
    val notifications: List<GartelorNotification>,
    val inGameRewardGrants: List<GartelorInGameRewardGrant>,
    val progress: List<GartelorProgress>,
    val taskCompletions: List<GartelorTaskCompletion>,
    val balanceChanges: List<GartelorBalanceChange>,
    val cursor: String?,
    val ignored: List<GartelorSDKError>,
    val loggedCurrencyCodes: Set<String>,
)
