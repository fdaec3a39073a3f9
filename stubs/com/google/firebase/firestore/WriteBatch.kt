// Stand-in for Cloud Firestore's WriteBatch (com.google.firebase:firebase-firestore): writes kept
// until commit(), which stores them all or (if one fails) none.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val writes = ArrayList<Write>()

    fun set(documentRef: DocumentReference, data: Any): WriteBatch =
        apply { writes += Write.put(documentRef, data, SetOptions.OVERWRITE) }

    fun set(documentRef: DocumentReference, data: Any, options: SetOptions): WriteBatch =
        apply { writes += Write.put(documentRef, data, options) }

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch =
        apply { writes += Write.patch(documentRef, data.toList()) }

    fun update(documentRef: DocumentReference, field: String, value: Any?, vararg moreFieldsAndValues: Any?): WriteBatch =
        apply { writes += Write.patch(documentRef, Write.pairs(field, value, moreFieldsAndValues)) }

    fun delete(documentRef: DocumentReference): WriteBatch = apply { writes += Write.Remove(documentRef.path) }

    /**
     * Unlike Firestore, whose WriteBatch throws IllegalStateException on any write or commit after
     * commit(), this stub sets no committed flag: it passes a copy of the list, so the batch keeps
     * taking writes and can commit again.
     */
    fun commit(): Task<Void> = firestore.commit(writes.toList())
}

/** One pending write; data is already in stored form, FieldValue markers still in it. */
internal sealed class Write(val path: String) {
    class Put(path: String, val data: Map<String, Any?>, val merge: Boolean) : Write(path)
    class Patch(path: String, val fields: List<Pair<String, Any?>>) : Write(path)
    class Remove(path: String) : Write(path)

    companion object {
        fun put(reference: DocumentReference, data: Any, options: SetOptions): Write {
            @Suppress("UNCHECKED_CAST")
            val stored = FirestoreValues.toStored(data) as? Map<String, Any?>
                ?: throw IllegalArgumentException("Data to set must be a map or an object, not ${data.javaClass.name}")
            return Put(reference.path, stored, options.merge)
        }

        fun patch(reference: DocumentReference, fields: List<Pair<String, Any?>>): Write =
            Patch(reference.path, fields.map { (field, value) -> field to FirestoreValues.toStored(value) })

        fun pairs(field: String, value: Any?, more: Array<out Any?>): List<Pair<String, Any?>> =
            listOf(field to value) + more.toList().chunked(2).map { (name, next) -> name as String to next }
    }
}
