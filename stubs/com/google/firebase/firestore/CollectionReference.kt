// Stand-in for Cloud Firestore's CollectionReference (com.google.firebase:firebase-firestore): a
// collection or sub-collection of the in-memory store in FirebaseFirestore.kt.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {

    val id: String get() = collectionPath.substringAfterLast('/')

    val path: String get() = collectionPath

    val parent: DocumentReference?
        get() = if ('/' in collectionPath) DocumentReference(firestore, collectionPath.substringBeforeLast('/')) else null

    /** A new document with a 20-character automatic id. */
    fun document(): DocumentReference = document(FirebaseFirestore.autoId())

    fun document(documentPath: String): DocumentReference =
        DocumentReference(firestore, FirebaseFirestore.checkPath("$collectionPath/$documentPath", collection = false))

    fun add(data: Any): Task<DocumentReference> {
        val reference = document()
        val stored = reference.set(data)
        return if (stored.isSuccessful) Tasks.forResult(reference) else Tasks.forException(stored.exception!!)
    }
}
