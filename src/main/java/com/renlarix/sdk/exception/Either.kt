package com.renlarix.sdk.exception

/** The outcome of an SDK flow step. Collectors act on the kinds they know and pass over the rest. */
abstract class Either

/** A step that succeeded; its value may still be null. */
class SuccessResult(val value: Any?) : Either()
