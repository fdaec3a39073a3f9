// Stand-in for Cloud Firestore's Query (com.google.firebase:firebase-firestore): filters, order and
// limit over one collection of the in-memory store in FirebaseFirestore.kt.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    internal val filters: List<Filter> = emptyList(),
    internal val orders: List<Pair<String, Direction>> = emptyList(),
    internal val limit: Long? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?): Query = where(field, Filter.Operator.EQUAL, value)
    fun whereNotEqualTo(field: String, value: Any?): Query = where(field, Filter.Operator.NOT_EQUAL, value)
    fun whereGreaterThan(field: String, value: Any): Query = where(field, Filter.Operator.GREATER, value)
    fun whereGreaterThanOrEqualTo(field: String, value: Any): Query = where(field, Filter.Operator.GREATER_OR_EQUAL, value)
    fun whereLessThan(field: String, value: Any): Query = where(field, Filter.Operator.LESS, value)
    fun whereLessThanOrEqualTo(field: String, value: Any): Query = where(field, Filter.Operator.LESS_OR_EQUAL, value)
    /**
     * An empty list is accepted here and matches nothing; the real client throws for an empty 'in'
     * list.
     */
    fun whereIn(field: String, values: List<Any?>): Query = where(field, Filter.Operator.IN, values)
    fun whereArrayContains(field: String, value: Any): Query = where(field, Filter.Operator.ARRAY_CONTAINS, value)

    fun orderBy(field: String): Query = orderBy(field, Direction.ASCENDING)
    fun orderBy(field: String, direction: Direction): Query =
        Query(firestore, collectionPath, filters, orders + (field to direction), limit)

    /**
     * Any limit is accepted. The real client throws IllegalArgumentException for zero or less,
     * while here zero yields no documents and a negative limit throws only when the query runs.
     */
    fun limit(limit: Long): Query = Query(firestore, collectionPath, filters, orders, limit)

    fun get(): Task<QuerySnapshot> {
        val documents = firestore.run(this)
        return Tasks.forResult(QuerySnapshot(documents, documents.map { DocumentChange(DocumentChange.Type.ADDED, it) }))
    }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration = firestore.listen(this, listener)

    private fun where(field: String, operator: Filter.Operator, value: Any?): Query =
        Query(firestore, collectionPath, filters + Filter(field, operator, FirestoreValues.toStored(value)), orders, limit)
}

/** One where-clause; [value] is already in stored form. */
internal class Filter(private val field: String, private val operator: Operator, private val value: Any?) {
    enum class Operator { EQUAL, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL, IN, ARRAY_CONTAINS }

    fun matches(data: Map<String, Any?>): Boolean {
        if (!FirestoreValues.hasPath(data, field)) return false
        val stored = FirestoreValues.getPath(data, field)
        val comparable = FirestoreValues.sameKind(stored, value)
        return when (operator) {
            Operator.EQUAL -> FirestoreValues.same(stored, value)
            Operator.NOT_EQUAL -> stored != null && !FirestoreValues.same(stored, value)
            Operator.GREATER -> comparable && FirestoreValues.compare(stored, value) > 0
            Operator.GREATER_OR_EQUAL -> comparable && FirestoreValues.compare(stored, value) >= 0
            Operator.LESS -> comparable && FirestoreValues.compare(stored, value) < 0
            Operator.LESS_OR_EQUAL -> comparable && FirestoreValues.compare(stored, value) <= 0
            Operator.IN -> (value as List<*>).any { FirestoreValues.same(stored, it) }
            Operator.ARRAY_CONTAINS -> stored is List<*> && stored.any { FirestoreValues.same(it, value) }
        }
    }
}
