// Stand-in for Firebase Cloud Messaging's push token (needs Google's servers): one random token
// per app process, handed out as a finished Task.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val pushToken = "push-" + UUID.randomUUID()

    val token: Task<String> get() = Tasks.forResult(pushToken)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic fun getInstance(): FirebaseMessaging = instance
    }
}
