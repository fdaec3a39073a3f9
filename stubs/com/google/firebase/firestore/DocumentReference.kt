// Stand-in for Cloud Firestore's DocumentReference (com.google.firebase:firebase-firestore): one
// document of the in-memory store in FirebaseFirestore.kt, read, written and listened to there.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(internal val firestore: FirebaseFirestore, val path: String) {

    val id: String get() = path.substringAfterLast('/')

    val parent: CollectionReference get() = CollectionReference(firestore, path.substringBeforeLast('/'))

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(firestore, FirebaseFirestore.checkPath("$path/$collectionPath", collection = true))

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(firestore.read(path))

    fun set(data: Any): Task<Void> = firestore.commit(listOf(Write.put(this, data, SetOptions.OVERWRITE)))

    fun set(data: Any, options: SetOptions): Task<Void> = firestore.commit(listOf(Write.put(this, data, options)))

    fun update(data: Map<String, Any?>): Task<Void> = firestore.commit(listOf(Write.patch(this, data.toList())))

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> =
        firestore.commit(listOf(Write.patch(this, Write.pairs(field, value, moreFieldsAndValues))))

    fun delete(): Task<Void> = firestore.commit(listOf(Write.Remove(path)))

    /**
     * The first snapshot reaches the listener synchronously, before this returns, on the
     * registering thread; the real client delivers it later on the main thread.
     */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration = firestore.listen(path, listener)

    override fun equals(other: Any?): Boolean = other is DocumentReference && other.path == path

    override fun hashCode(): Int = path.hashCode()
}
