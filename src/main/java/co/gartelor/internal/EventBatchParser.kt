/*
 * Converts a raw JSON event batch into one SDK result by decoding the batch and turning each event
 * into a typed record or a recorded error. invoke walks the events in order and routes them
 * through parseEvent, which picks a per-type parser by the "type" string. Each parser returns null
 * on a missing or mistyped field, and parseEvent turns that null into a MalformedEvent failure. A
 * single RewardPointsMapper per call converts every balance and reward, and its logged codes are
 * reported with the result. A bad event is collected as an error rather than aborting the batch.
 */
package co.gartelor.internal

import co.gartelor.sdk.api.GartelorBalanceChange
import co.gartelor.sdk.api.GartelorCompletedTask
import co.gartelor.sdk.api.GartelorFeature
import co.gartelor.sdk.api.GartelorInGameReward
import co.gartelor.sdk.api.GartelorInGameRewardGrant
import co.gartelor.sdk.api.GartelorNotification
import co.gartelor.sdk.api.GartelorNotificationDisplay
import co.gartelor.sdk.api.GartelorProgress
import co.gartelor.sdk.api.GartelorTask
import co.gartelor.sdk.api.GartelorTaskCompletion
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

/**
 * Used as a plain function from raw text to a result, reading the enabled features from the
 * session on each call.
 */
internal class EventBatchParser(private val session: SdkSession) : (String) -> Any {

    override fun invoke(raw: String): Any {
        // Decoding the batch envelope goes through kotlinx.serialization, which throws on invalid
        // JSON, so a broken envelope fails the whole call while a broken single event only lands
        // in the ignored list.
        val batch = JsonSerializer.json.decodeFromString(EventBatch.serializer(), raw)
        // A fresh mapper per batch, so the loggedCodes reported at the end cover only conversions
        // made for this batch.
        val mapper = RewardPointsMapper()
        // The feature flag is read once, so every notification in the same batch is treated the
        // same way.
        val notificationsEnabled = GartelorFeature.NOTIFICATIONS in session.features
        val knownActions = JsonParsing.KnownActionTypes

        val notifications = mutableListOf<GartelorNotification>()
        val rewardGrants = mutableListOf<GartelorInGameRewardGrant>()
        val progressUpdates = mutableListOf<GartelorProgress>()
        val taskCompletions = mutableListOf<GartelorTaskCompletion>()
        val balanceChanges = mutableListOf<GartelorBalanceChange>()
        val ignored = mutableListOf<GartelorSDKError>()

        for (event in batch.events) {
            // Each result goes to exactly one list, and each list keeps the events' batch order.
            when (val result = parseEvent(event, notificationsEnabled, knownActions)) {
                is NotificationResult -> notifications.add(result.value)
                is GrantResult -> rewardGrants.add(result.value)
                is ProgressResult -> {
                    // Progress stays in raw form until here, where the shared mapper converts the
                    // balance, the earned amount and every task reward.
                    val data = result.value
                    progressUpdates.add(
                        GartelorProgress(
                            id = data.id,
                            timestamp = data.timestamp,
                            username = data.username,
                            balance = mapper.toRewardPoints(data.balance),
                            earned = mapper.toRewardPoints(data.earned),
                            pending = data.pending.map { it.toGartelorTask(mapper) },
                            completed = data.completed.map { ct ->
                                GartelorCompletedTask(
                                    completedAt = ct.completedAt,
                                    task = ct.task.toGartelorTask(mapper),
                                    actualReward = mapper.toRewardPoints(ct.actualReward),
                                )
                            },
                            expired = data.expired.map { it.toGartelorTask(mapper) },
                        )
                    )
                }
                is TaskCompletedResult -> {
                    val data = result.value
                    taskCompletions.add(
                        GartelorTaskCompletion(
                            id = data.id,
                            task = GartelorCompletedTask(
                                completedAt = data.completedTask.completedAt,
                                task = data.completedTask.task.toGartelorTask(mapper),
                                actualReward = mapper.toRewardPoints(data.completedTask.actualReward),
                            ),
                        )
                    )
                }
                is BalanceChangedResult -> {
                    val data = result.value
                    balanceChanges.add(
                        GartelorBalanceChange(
                            id = data.id,
                            balance = mapper.toRewardPoints(data.balance),
                            change = mapper.toRewardPoints(data.change),
                        )
                    )
                }
                is ParseFailure -> ignored.add(result.error)
            }
        }

        // The cursor is copied from the batch unchanged. loggedCodes is snapshotted into a set
        // only after every event has been converted.
        return SyncResult(
            notifications = notifications,
            inGameRewardGrants = rewardGrants,
            progress = progressUpdates,
            taskCompletions = taskCompletions,
            balanceChanges = balanceChanges,
            cursor = batch.cursor,
            ignored = ignored,
            loggedCurrencyCodes = mapper.loggedCodes.toSet(),
        )
    }

    /**
     * Only the reward goes through the mapper; the other task fields are copied as they are.
     */
    private fun TaskData.toGartelorTask(mapper: RewardPointsMapper) = GartelorTask(
        id = id,
        name = name,
        description = description,
        reward = mapper.toRewardPoints(reward),
        progress = progress,
        iconUrl = iconUrl,
    )

    /**
     * Returns a ParseFailure for anything it cannot turn into a typed result, so the caller never
     * sees null.
     */
    private fun parseEvent(
        element: JsonElement,
        notificationsEnabled: Boolean,
        knownActions: Set<String>,
    ): ParseResult {
        // A non-object element, or one without a readable "type" string, is malformed with no
        // event type to report.
        val obj = element as? JsonObject
            ?: return ParseFailure(GartelorSDKError.MalformedEvent(eventType = null))
        val eventType = JsonParsing.getString(obj, "type")
            ?: return ParseFailure(GartelorSDKError.MalformedEvent(eventType = null))

        // A parser's null means a required field was bad, reported as MalformedEvent with the
        // known type. A notification can also return its own failure, which passes through
        // unchanged.
        return when (eventType) {
            "inGameRewardGrant" -> parseRewardGrant(obj)
                ?: ParseFailure(GartelorSDKError.MalformedEvent(eventType))
            "progress" -> parseProgress(obj)
                ?: ParseFailure(GartelorSDKError.MalformedEvent(eventType))
            "taskCompleted" -> parseTaskCompleted(obj)
                ?: ParseFailure(GartelorSDKError.MalformedEvent(eventType))
            "notification" -> parseNotification(obj, notificationsEnabled, knownActions)
                ?: ParseFailure(GartelorSDKError.MalformedEvent(eventType))
            "balanceChanged" -> parseBalanceChanged(obj)
                ?: ParseFailure(GartelorSDKError.MalformedEvent(eventType))
            else -> ParseFailure(GartelorSDKError.UnknownEventType(eventType))
        }
    }

    /**
     * Requires id, timestamp and a rewards array whose entries each have a numeric amount and a
     * string code.
     */
    private fun parseRewardGrant(obj: JsonObject): GrantResult? {
        val id = JsonParsing.getString(obj, "id") ?: return null
        val timestamp = JsonParsing.getString(obj, "timestamp") ?: return null
        val rewardsArr = obj["rewards"] as? JsonArray ?: return null
        // The return null inside map is a non-local return from parseRewardGrant, because map is
        // inline, so one bad reward entry rejects the whole grant.
        val rewards = rewardsArr.map { elem ->
            val rewardObj = elem as? JsonObject ?: return null
            val amount = JsonParsing.getDouble(rewardObj, "amount") ?: return null
            val code = JsonParsing.getString(rewardObj, "code") ?: return null
            GartelorInGameReward(amount = amount, code = code)
        }
        // A grant with an empty rewards array is treated as malformed.
        if (rewards.isEmpty()) return null
        return GrantResult(
            GartelorInGameRewardGrant(id = id, timestamp = timestamp, rewards = rewards)
        )
    }

    /**
     * Every field except "completed" and "username" is required, and the first missing one rejects
     * the event.
     */
    private fun parseProgress(obj: JsonObject): ProgressResult? {
        val id = JsonParsing.getString(obj, "id") ?: return null
        val timestamp = JsonParsing.getString(obj, "timestamp") ?: return null
        val balObj = obj["balance"] as? JsonObject ?: return null
        val balance = JsonParsing.parseBalance(balObj) ?: return null
        val earnedObj = obj["earned"] as? JsonObject ?: return null
        val earned = JsonParsing.parseBalance(earnedObj) ?: return null
        val pending = JsonParsing.getTaskList(obj, "pending") ?: return null

        // A missing or null "completed" field means no completed tasks; any other non-array value is malformed.
        val completed = run {
            val completedArr = obj["completed"] as? JsonArray
            if (completedArr != null) {
                parseCompletedTasks(completedArr) ?: return null
            } else {
                val rawCompleted = obj["completed"]
                if (rawCompleted == null || rawCompleted is JsonNull) emptyList() else return null
            }
        }

        val expired = JsonParsing.getTaskList(obj, "expired") ?: return null
        // An empty username string is treated the same as an absent one, giving null.
        val username = JsonParsing.getString(obj, "username").takeIf { !it.isNullOrEmpty() }

        return ProgressResult(
            ProgressData(id, timestamp, username, balance, earned, pending, completed, expired)
        )
    }

    /**
     * Returns null for the whole list if any entry is not an object or lacks the task fields,
     * completedAt or an actualReward object. The return null inside map leaves the function
     * through inline map.
     */
    private fun parseCompletedTasks(arr: JsonArray): List<CompletedTaskData>? {
        return arr.map { elem ->
            val obj = elem as? JsonObject ?: return null
            val task = JsonParsing.parseTask(obj) ?: return null
            val completedAt = JsonParsing.getString(obj, "completedAt") ?: return null
            val actualRewardObj = obj["actualReward"] as? JsonObject ?: return null
            val actualReward = JsonParsing.parseBalance(actualRewardObj) ?: return null
            CompletedTaskData(task, completedAt, actualReward)
        }
    }

    /**
     * Only the event id is read at the top level.
     */
    private fun parseTaskCompleted(obj: JsonObject): TaskCompletedResult? {
        val id = JsonParsing.getString(obj, "id") ?: return null
        val taskObj = obj["task"] as? JsonObject ?: return null
        val task = JsonParsing.parseTask(taskObj) ?: return null
        // completedAt and actualReward are read from inside the nested task object, unlike the
        // progress event, where they sit beside each completed task entry.
        val completedAt = JsonParsing.getString(taskObj, "completedAt") ?: return null
        val actualRewardObj = taskObj["actualReward"] as? JsonObject ?: return null
        val actualReward = JsonParsing.parseBalance(actualRewardObj) ?: return null
        return TaskCompletedResult(
            TaskCompletionData(id, CompletedTaskData(task, completedAt, actualReward))
        )
    }

    private fun parseNotification(
        obj: JsonObject,
        notificationsEnabled: Boolean,
        knownActions: Set<String>,
    ): ParseResult? {
        // Notification events are passed on only while the notifications feature is enabled.
        if (!notificationsEnabled) return ParseFailure(GartelorSDKError.NotificationSuppressed)

        val actionValue = obj["action"]
        // The action is optional. A present action is rejected when it is not an object, has no
        // readable type, or has a type outside knownActions.
        val unsupportedType = when {
            actionValue == null || actionValue is JsonNull -> null
            actionValue is JsonObject -> {
                val actionType = JsonParsing.getString(actionValue, "type")
                // A missing type becomes "unreadable". A type found in knownActions yields null,
                // which lets the notification through.
                if (actionType == null) "unreadable" else actionType.takeIf { !knownActions.contains(it) }
            }
            else -> "unreadable"
        }
        // The action check runs before the required fields are read, so a notification with both
        // an unsupported action and no id is reported as an unsupported action, not as malformed.
        if (unsupportedType != null) {
            return ParseFailure(GartelorSDKError.UnsupportedNotificationAction(unsupportedType))
        }

        val id = JsonParsing.getString(obj, "id") ?: return null
        val title = JsonParsing.getString(obj, "title") ?: return null
        val body = JsonParsing.getString(obj, "body") ?: return null
        val timestamp = JsonParsing.getString(obj, "timestamp") ?: return null
        // "display" may be absent, and its nullable string is handed to fromString. iconUrl is
        // optional and may stay null.
        val display = GartelorNotificationDisplay.fromString(JsonParsing.getString(obj, "display"))
        val iconUrl = JsonParsing.getString(obj, "iconUrl")

        return NotificationResult(
            GartelorNotification(
                id = id,
                title = title,
                body = body,
                timestamp = timestamp,
                display = display,
                iconUrl = iconUrl,
            )
        )
    }

    /**
     * Both the new balance and the change must be objects that parseBalance accepts, or the event
     * is malformed.
     */
    private fun parseBalanceChanged(obj: JsonObject): BalanceChangedResult? {
        val id = JsonParsing.getString(obj, "id") ?: return null
        val balObj = obj["balance"] as? JsonObject ?: return null
        val balance = JsonParsing.parseBalance(balObj) ?: return null
        val changeObj = obj["change"] as? JsonObject ?: return null
        val change = JsonParsing.parseBalance(changeObj) ?: return null
        return BalanceChangedResult(BalanceChangeData(id, balance, change))
    }
}
