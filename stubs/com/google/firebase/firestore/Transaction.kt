// Stand-in for Cloud Firestore's Transaction (com.google.firebase:firebase-firestore): reads the
// in-memory store while FirebaseFirestore.runTransaction holds it, and keeps its writes until the
// function returns; then they are stored all together (none if the function throws).
package com.google.firebase.firestore

class Transaction internal constructor(private val firestore: FirebaseFirestore) {
    internal val writes = ArrayList<Write>()

    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }

    fun get(documentRef: DocumentReference): DocumentSnapshot = firestore.read(documentRef.path)

    fun set(documentRef: DocumentReference, data: Any): Transaction =
        apply { writes += Write.put(documentRef, data, SetOptions.OVERWRITE) }

    fun set(documentRef: DocumentReference, data: Any, options: SetOptions): Transaction =
        apply { writes += Write.put(documentRef, data, options) }

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): Transaction =
        apply { writes += Write.patch(documentRef, data.toList()) }

    fun update(documentRef: DocumentReference, field: String, value: Any?, vararg moreFieldsAndValues: Any?): Transaction =
        apply { writes += Write.patch(documentRef, Write.pairs(field, value, moreFieldsAndValues)) }

    fun delete(documentRef: DocumentReference): Transaction = apply { writes += Write.Remove(documentRef.path) }
}
