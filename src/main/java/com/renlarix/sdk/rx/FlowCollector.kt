package com.renlarix.sdk.rx

import com.renlarix.sdk.exception.Either

/** Receives each result a flow emits. */
interface FlowCollector {
    fun emit(result: Either)
}
