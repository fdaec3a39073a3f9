// Stand-in for Cloud Firestore's EventListener (com.google.firebase:firebase-firestore): called with
// each new snapshot (the in-memory store reports no errors, so error stays null).
package com.google.firebase.firestore

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}
