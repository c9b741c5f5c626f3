// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here
// serves: only the members Analytics.kt calls. It keeps the logged events in memory and sends nothing.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    /** Every event logged since the start, oldest first. */
    val events = mutableListOf<Pair<String, Bundle>>()

    fun logEvent(name: String, params: Bundle?) {
        events += name to (params ?: Bundle())
    }

    object Event {
        const val SCREEN_VIEW = "screen_view"
        const val SIGN_UP = "sign_up"
        const val LOGIN = "login"
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
        const val METHOD = "method"
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics = instance ?: FirebaseAnalytics().also { instance = it }
    }
}
