package co.gartelor.internal

import co.gartelor.sdk.api.GartelorInGameReward
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

internal object JsonParsing {
    // The notification action types this SDK carries out. Nothing else names them, so the set
    // stays small: a type outside it is reported as unsupported.
    val KnownActionTypes: Set<String> = setOf("openUrl", "openTasks")

    /** The value only when the key holds a JSON string. */
    fun getString(obj: JsonObject, key: String): String? =
        (obj[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

    /** The value only when the key holds a JSON number. */
    fun getDouble(obj: JsonObject, key: String): Double? =
        (obj[key] as? JsonPrimitive)?.takeIf { !it.isString }?.doubleOrNull

    /** A balance is {"amount": <number>, "code": "<currency>"}, like a reward entry. */
    fun parseBalance(obj: JsonObject): GartelorInGameReward? {
        val amount = getDouble(obj, "amount") ?: return null
        val code = getString(obj, "code") ?: return null
        return GartelorInGameReward(amount = amount, code = code)
    }

    /** id, name and a reward balance are required; description, progress and iconUrl are not. */
    fun parseTask(obj: JsonObject): TaskData? {
        val id = getString(obj, "id") ?: return null
        val name = getString(obj, "name") ?: return null
        val reward = (obj["reward"] as? JsonObject)?.let(::parseBalance) ?: return null
        return TaskData(
            id = id,
            name = name,
            description = getString(obj, "description"),
            reward = reward,
            progress = getDouble(obj, "progress"),
            iconUrl = getString(obj, "iconUrl"),
        )
    }

    /** Null when the key is not an array or any entry is not a valid task. */
    fun getTaskList(obj: JsonObject, key: String): List<TaskData>? {
        val arr = obj[key] as? JsonArray ?: return null
        return arr.map { elem -> (elem as? JsonObject)?.let(::parseTask) ?: return null }
    }
}
