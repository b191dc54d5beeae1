package co.gartelor.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** One sync payload. Events stay raw so that each one is parsed, and may fail, on its own. */
@Serializable
internal data class EventBatch(
    val events: List<JsonElement>,
    val cursor: String? = null,
)
