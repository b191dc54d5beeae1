package co.gartelor.internal

import kotlinx.serialization.json.Json

internal object JsonSerializer {
    // A payload may carry fields this SDK version doesn't read; they must not fail the batch.
    val json = Json { ignoreUnknownKeys = true }
}
