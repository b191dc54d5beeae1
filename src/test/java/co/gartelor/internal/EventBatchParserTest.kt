/*
 * Unit tests for the event batch parser. Each test builds a JSON batch from string snippets and
 * runs it through a parser bound to a session with chosen features. It then checks what lands in
 * the typed lists of the SyncResult, what lands in ignored with its reason, and which currency
 * codes were logged. A bad single event is collected rather than thrown; only an unreadable batch
 * makes the call throw.
 */
package co.gartelor.internal

import co.gartelor.sdk.api.GartelorFeature
import co.gartelor.sdk.api.GartelorNotificationDisplay
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class EventBatchParserTest {

    /**
     * Wraps the given event objects in a batch whose cursor is "next". The session enables
     * notifications unless a test passes other features, and the parser is called directly as a
     * function.
     */
    private fun parse(vararg events: String, features: Set<GartelorFeature> = setOf(GartelorFeature.NOTIFICATIONS)) =
        EventBatchParser(SdkSession(features))("""{"cursor":"next","events":[${events.joinToString(",")}]}""") as SyncResult

    private fun bal(amount: Int, code: String) = """{"amount":$amount,"code":"$code"}"""
    /**
     * Yields task fields without braces, so callers can wrap them and add completedAt,
     * actualReward or progress; the reward is always 1 of the given code.
     */
    private fun task(id: String, code: String = "PTS") = """"id":"$id","name":"Task $id","reward":${bal(1, code)}"""
    /**
     * Builds a progress event with balance 1 and earned 2 in PTS and empty pending and expired
     * lists. The extra text must start with a comma and is spliced in before the closing brace, so
     * a repeated key such as pending comes later, and the first test expects that later value to
     * be read.
     */
    private fun progress(extra: String) = """{"type":"progress","id":"p","timestamp":"t","balance":${bal(1, "PTS")},
        "earned":${bal(2, "PTS")},"pending":[],"expired":[]$extra}"""
    /**
     * Holds only the required notification fields, without braces, so tests can add action or
     * display.
     */
    private val notification = """"type":"notification","id":"n","title":"T","body":"B","timestamp":"t""""

    @Test
    fun everyEventTypeLandsInItsListInBatchOrder() {
        // Sends one event of each kind, with the balance changes and grants placed around the
        // others, so each per-type list must keep batch order.
        val result = parse(
            """{"type":"balanceChanged","id":"b1","balance":${bal(10, "GEM")},"change":${bal(1, "GEM")}}""",
            """{"type":"inGameRewardGrant","id":"g1","timestamp":"t","rewards":[${bal(5, "GOLD")}]}""",
            progress(""","username":"","pending":[{${task("t1", "XP")},"progress":0.5}],
                "completed":[{${task("t0")},"completedAt":"c","actualReward":${bal(3, "PTS")}}]"""),
            """{"type":"taskCompleted","id":"c1","task":{${task("t2")},"completedAt":"c","actualReward":${bal(4, "COIN")}}}""",
            """{$notification,"display":"modal","action":{"type":"openUrl"}}""",
            """{"type":"balanceChanged","id":"b2","balance":${bal(11, "GEM")},"change":${bal(1, "GEM")}}""",
            """{"type":"inGameRewardGrant","id":"g2","timestamp":"t","rewards":[${bal(6, "GOLD")}]}""",
        )
        assertEquals(listOf("b1", "b2"), result.balanceChanges.map { it.id })
        assertEquals(listOf(10.0, 11.0), result.balanceChanges.map { it.balance })
        assertEquals(listOf("g1", "g2"), result.inGameRewardGrants.map { it.id })
        val progress = result.progress.single()
        // The empty username sent in the progress event is expected to come back as null.
        assertEquals(null, progress.username)
        assertEquals(0.5, progress.pending.single().progress)
        assertEquals(3.0, progress.completed.single().actualReward, 0.0)
        assertEquals(4.0, result.taskCompletions.single().task.actualReward, 0.0)
        assertEquals(GartelorNotificationDisplay.MODAL, result.notifications.single().display)
        assertEquals("next", result.cursor)
        assertEquals(emptyList<GartelorSDKError>(), result.ignored)
        // Balances and task rewards are logged; grant rewards are not mapped, so GOLD is not.
        assertEquals(setOf("GEM", "PTS", "XP", "COIN"), result.loggedCurrencyCodes)
    }

    @Test
    fun badEventsAreIgnoredWithTheirReason() {
        // An event is rejected whole. A string amount, one bad entry among good rewards, an empty
        // reward list, or a task without completedAt each yield MalformedEvent with the event
        // type. An unknown type is named as such. A missing type, a non-string type or a
        // non-object event gives MalformedEvent(null).
        val result = parse(
            """{"type":"balanceChanged","id":"b","balance":${bal(1, "GEM")},"change":{"amount":"1","code":"GEM"}}""",
            """{"type":"inGameRewardGrant","id":"g","timestamp":"t","rewards":[${bal(5, "GOLD")},{"amount":1}]}""",
            """{"type":"inGameRewardGrant","id":"g","timestamp":"t","rewards":[]}""",
            """{"type":"taskCompleted","id":"c","task":{${task("t")},"actualReward":${bal(1, "PTS")}}}""",
            """{"type":"levelUp"}""",
            """{"id":"no type"}""",
            """{"type":7}""",
            """"just a string"""",
        )
        assertEquals(
            listOf(
                GartelorSDKError.MalformedEvent("balanceChanged"),
                GartelorSDKError.MalformedEvent("inGameRewardGrant"),
                GartelorSDKError.MalformedEvent("inGameRewardGrant"),
                GartelorSDKError.MalformedEvent("taskCompleted"),
                GartelorSDKError.UnknownEventType("levelUp"),
                GartelorSDKError.MalformedEvent(null),
                GartelorSDKError.MalformedEvent(null),
                GartelorSDKError.MalformedEvent(null),
            ),
            result.ignored,
        )
        // The partly valid grant adds nothing to the lists.
        assertTrue(result.inGameRewardGrants.isEmpty() && result.balanceChanges.isEmpty())
    }

    @Test
    fun progressCompletedMayBeMissingButNotAnythingElse() {
        // A missing or null completed list is read as an empty list.
        val ok = parse(progress(""), progress(""","completed":null"""))
        assertEquals(listOf(emptyList(), emptyList<Any>()), ok.progress.map { it.completed })
        // Each of these breaks one rule: completed given as a string, a completed task without
        // completedAt or actualReward, pending given as an object, and an expired task without a
        // reward.
        val bad = parse(
            progress(""","completed":"none""""),
            progress(""","completed":[{${task("t")}}]"""),
            """{"type":"progress","id":"p","timestamp":"t","balance":${bal(1, "P")},"earned":${bal(2, "P")},"pending":{},"expired":[]}""",
            progress(""","expired":[{"id":"x","name":"no reward"}]"""),
        )
        assertEquals(List(4) { GartelorSDKError.MalformedEvent("progress") }, bad.ignored)
    }

    @Test
    fun notificationActionsAndSuppression() {
        // An unknown action type is reported by name, while an action that is a bare string or has
        // no type is reported as unreadable. A null action with an unknown display is accepted
        // with DEFAULT display, and a missing body and timestamp make the event malformed.
        val result = parse(
            """{$notification,"action":{"type":"launchRocket"}}""",
            """{"type":"notification","action":"openUrl"}""",
            """{$notification,"action":{"url":"x"}}""",
            """{$notification,"action":null,"display":"unheard-of"}""",
            """{"type":"notification","id":"n","title":"T"}""",
        )
        assertEquals(
            listOf(
                GartelorSDKError.UnsupportedNotificationAction("launchRocket"),
                GartelorSDKError.UnsupportedNotificationAction("unreadable"),
                GartelorSDKError.UnsupportedNotificationAction("unreadable"),
                GartelorSDKError.MalformedEvent("notification"),
            ),
            result.ignored,
        )
        assertEquals(GartelorNotificationDisplay.DEFAULT, result.notifications.single().display)

        // With no features enabled, a valid notification is dropped and reported as
        // NotificationSuppressed.
        val suppressed = parse("""{$notification}""", features = emptySet())
        assertEquals(listOf(GartelorSDKError.NotificationSuppressed), suppressed.ignored)
        assertTrue(suppressed.notifications.isEmpty())
    }

    @Test
    fun invalidJsonFailsTheWholeCall() {
        val parser = EventBatchParser(SdkSession(emptySet()))
        // A truncated batch, or one without an events list, throws SerializationException instead
        // of being reported event by event.
        assertThrows(SerializationException::class.java) { parser("""{"events":[""") }
        assertThrows(SerializationException::class.java) { parser("""{"cursor":"c"}""") }
    }
}
