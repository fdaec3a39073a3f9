// Stand-in for Cloud Firestore's DocumentChange (com.google.firebase:firebase-firestore): how one
// document of a query's result changed since the listener's previous result.
package com.google.firebase.firestore

class DocumentChange internal constructor(val type: Type, val document: QueryDocumentSnapshot) {
    enum class Type { ADDED, MODIFIED, REMOVED }
}
