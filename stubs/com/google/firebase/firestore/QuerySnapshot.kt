// Stand-in for Cloud Firestore's QuerySnapshot (com.google.firebase:firebase-firestore): the
// documents a query matched at one moment, with their changes since the listener's last result.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(
    private val snapshots: List<QueryDocumentSnapshot>,
    val documentChanges: List<DocumentChange>
) : Iterable<QueryDocumentSnapshot> {

    val documents: List<DocumentSnapshot> get() = snapshots

    val isEmpty: Boolean get() = snapshots.isEmpty()

    fun size(): Int = snapshots.size

    fun <T> toObjects(clazz: Class<T>): List<T> = snapshots.map { it.toObject(clazz) }

    override fun iterator(): Iterator<QueryDocumentSnapshot> = snapshots.iterator()
}
