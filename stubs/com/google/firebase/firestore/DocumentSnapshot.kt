// Stand-in for Cloud Firestore's DocumentSnapshot and QueryDocumentSnapshot
// (com.google.firebase:firebase-firestore): a document's fields as read from the in-memory store in
// FirebaseFirestore.kt at one moment; toObject fills a model class from them by field name.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

open class DocumentSnapshot internal constructor(
    private val firestore: FirebaseFirestore,
    private val path: String,
    internal open val stored: Map<String, Any?>?
) {
    val id: String get() = path.substringAfterLast('/')

    val reference: DocumentReference get() = DocumentReference(firestore, path)

    fun exists(): Boolean = stored != null

    @Suppress("UNCHECKED_CAST")
    open val data: Map<String, Any>? get() = stored?.let { FirestoreValues.copy(it) as Map<String, Any> }

    /** A field's value; a dotted name reads inside maps. */
    fun get(field: String): Any? = stored?.let { FirestoreValues.copy(FirestoreValues.getPath(it, field)) }

    fun getString(field: String): String? = typed(field)

    fun getBoolean(field: String): Boolean? = typed(field)

    fun getTimestamp(field: String): Timestamp? = typed(field)

    fun getLong(field: String): Long? = typed<Number>(field)?.toLong()

    fun getDouble(field: String): Double? = typed<Number>(field)?.toDouble()

    open fun <T> toObject(valueType: Class<T>): T? = stored?.let { FirestoreValues.toObject(it, valueType) }

    private inline fun <reified V> typed(field: String): V? = when (val value = get(field)) {
        null -> null
        is V -> value
        else -> throw RuntimeException("Field '$field' of $path holds a ${value.javaClass.simpleName}, not a ${V::class.java.simpleName}")
    }
}

/** A snapshot of a document that exists, as queries return it. */
class QueryDocumentSnapshot internal constructor(
    firestore: FirebaseFirestore,
    path: String,
    override val stored: Map<String, Any?>
) : DocumentSnapshot(firestore, path, stored) {

    @Suppress("UNCHECKED_CAST")
    override val data: Map<String, Any> get() = FirestoreValues.copy(stored) as Map<String, Any>

    override fun <T> toObject(valueType: Class<T>): T = FirestoreValues.toObject(stored, valueType)
}
