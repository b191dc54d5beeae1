/*
 * Builds a parser for a session that has only the NOTIFICATIONS feature on. It feeds the parser
 * one JSON payload carrying a cursor and six events of different types, then prints each list of
 * the resulting SyncResult. The payload mixes grant, progress, task completion, balance change and
 * notification events with one event of type levelUp. The printed ignored list and logged currency
 * codes therefore show how the whole batch was handled, not only the events that parsed.
 */
package co.gartelor.internal

import co.gartelor.sdk.api.GartelorFeature
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Plays the SDK's sync: builds the parser for a session and hands it one payload. */
@RunWith(RobolectricTestRunner::class)
class EventBatchParserExample {

    @Test
    fun run() {
        val parser = EventBatchParser(SdkSession(features = setOf(GartelorFeature.NOTIFICATIONS)))
        val payload = """
            {"cursor": "c-42", "events": [
              {"type": "inGameRewardGrant", "id": "g1", "timestamp": "2026-12-01T10:00:00Z",
               "rewards": [{"amount": 50, "code": "GEMS"}]},
              {"type": "progress", "id": "p1", "timestamp": "2026-12-01T10:01:00Z", "username": "ada",
               "balance": {"amount": 120, "code": "PTS"}, "earned": {"amount": 300, "code": "PTS"},
               "pending": [{"id": "t1", "name": "Win a match", "reward": {"amount": 10, "code": "PTS"}, "progress": 0.5}],
               "completed": [{"id": "t0", "name": "Sign in", "reward": {"amount": 5, "code": "PTS"},
                              "completedAt": "2026-11-30T09:00:00Z", "actualReward": {"amount": 5, "code": "PTS"}}],
               "expired": []},
              {"type": "taskCompleted", "id": "c1", "task": {"id": "t1", "name": "Win a match",
               "reward": {"amount": 10, "code": "PTS"}, "completedAt": "2026-12-01T10:02:00Z",
               "actualReward": {"amount": 12, "code": "PTS"}}},
              {"type": "balanceChanged", "id": "b1", "balance": {"amount": 132, "code": "PTS"},
               "change": {"amount": 12, "code": "PTS"}},
              {"type": "notification", "id": "n1", "title": "Well done", "body": "Task complete",
               "timestamp": "2026-12-01T10:02:01Z", "display": "banner", "action": {"type": "openTasks"}},
              {"type": "levelUp", "id": "x1"}
            ]}
        """.trimIndent()

        // The parser is invoked as a function on the raw string. The cast assumes it returns a
        // SyncResult and throws ClassCastException if it returns anything else.
        val result = parser(payload) as SyncResult
        println("notifications: ${result.notifications}")
        println("reward grants: ${result.inGameRewardGrants}")
        println("progress: ${result.progress}")
        println("task completions: ${result.taskCompletions}")
        println("balance changes: ${result.balanceChanges}")
        println("cursor: ${result.cursor}")
        println("ignored: ${result.ignored}")
        // The payload uses two currency codes, GEMS and PTS, so this line shows which of them the
        // parser recorded while handling the batch.
        println("logged currency codes: ${result.loggedCurrencyCodes}")
    }
}
