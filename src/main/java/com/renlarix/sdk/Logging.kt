package com.renlarix.sdk

import android.util.Log

/** Logs an error through Android's log, tagged with the class of the object it is called on. */
fun Any.logError(message: String) {
    Log.e(javaClass.simpleName, message)
}
