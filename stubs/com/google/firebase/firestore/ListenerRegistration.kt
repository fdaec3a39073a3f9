// Stand-in for Cloud Firestore's ListenerRegistration (com.google.firebase:firebase-firestore).
package com.google.firebase.firestore

interface ListenerRegistration {
    /** Stops the listener; no call reaches it afterwards. */
    fun remove()
}
