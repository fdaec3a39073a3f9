// Stand-in for Cloud Firestore's client (com.google.firebase:firebase-firestore), which no registry
// here serves. The whole database lives in this JVM's memory: collections, documents and
// sub-collections, batches, transactions and snapshot listeners. Listeners are called on the
// writer's thread once the write is stored, outside the store's lock.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.TreeMap
import kotlin.random.Random

class FirebaseFirestore private constructor() {

    // ── Store: collection path → document id → fields. A stored map is never changed in place. ──
    private val lock = Any()
    private val collections = HashMap<String, TreeMap<String, Map<String, Any?>>>()
    private val documentListeners = ArrayList<DocumentListener>()
    private val queryListeners = ArrayList<QueryListener>()

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(this, checkPath(collectionPath, collection = true))

    fun document(documentPath: String): DocumentReference =
        DocumentReference(this, checkPath(documentPath, collection = false))

    fun batch(): WriteBatch = WriteBatch(this)

    /** Runs [updateFunction] holding the store, then stores its writes all together. */
    fun <TResult> runTransaction(updateFunction: Transaction.Function<TResult>): Task<TResult> {
        // The function runs exactly once, synchronously, while holding the store's lock. The real
        // client runs it off the calling thread and may run it again after contention, so code
        // here never sees a retry.
        val (result, deliveries) = try {
            synchronized(lock) {
                val transaction = Transaction(this)
                val result = updateFunction.apply(transaction)
                result to storeLocked(transaction.writes)
            }
        } catch (e: Exception) {
            return Tasks.forException(e)
        }
        deliveries.forEach { it() }
        return Tasks.forResult(result)
    }

    /** Drops every document and every listener (the start and tests begin from an empty store). */
    fun clearPersistence(): Task<Void> {
        // Here this deletes all data and silences every listener. The real clearPersistence clears
        // only the local cache, and its Task fails with FAILED_PRECONDITION unless the instance
        // has not started or has been terminated.
        synchronized(lock) {
            collections.clear()
            documentListeners.forEach { it.active = false }
            queryListeners.forEach { it.active = false }
            documentListeners.clear()
            queryListeners.clear()
        }
        return Tasks.forResult<Void>(null)
    }

    // ── Reads ──
    internal fun read(path: String): DocumentSnapshot = synchronized(lock) {
        DocumentSnapshot(this, path, collections[path.substringBeforeLast('/')]?.get(path.substringAfterLast('/')))
    }

    internal fun run(query: Query): List<QueryDocumentSnapshot> = synchronized(lock) {
        var found = collections[query.collectionPath].orEmpty().entries
            .filter { (_, data) -> query.filters.all { it.matches(data) } }
            .filter { (_, data) -> query.orders.all { (field, _) -> FirestoreValues.hasPath(data, field) } }
            .map { (id, data) -> QueryDocumentSnapshot(this, "${query.collectionPath}/$id", data) }
        val byFields = query.orders.map { (field, direction) ->
            val ascending = Comparator<QueryDocumentSnapshot> { a, b ->
                FirestoreValues.compare(FirestoreValues.getPath(a.stored, field), FirestoreValues.getPath(b.stored, field))
            }
            if (direction == Query.Direction.DESCENDING) ascending.reversed() else ascending
        }
        val byId = compareBy<QueryDocumentSnapshot> { it.id }
            .let { if (query.orders.lastOrNull()?.second == Query.Direction.DESCENDING) it.reversed() else it }
        found = found.sortedWith((byFields + byId).reduce { a, b -> a.then(b) })
        query.limit?.let { found = found.take(it.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()) }
        found
    }

    // ── Writes ──
    internal fun commit(writes: List<Write>): Task<Void> {
        // When commit returns, the Task has already finished and the listeners have already been
        // called; the real client completes it later.
        val deliveries = try {
            synchronized(lock) { storeLocked(writes) }
        } catch (e: Exception) {
            return Tasks.forException(e)
        }
        deliveries.forEach { it() }
        return Tasks.forResult<Void>(null)
    }

    /** Works out every write first (so a failing one stores nothing), stores them, and returns the listener calls due. */
    private fun storeLocked(writes: List<Write>): List<() -> Unit> {
        // FieldValue markers resolve here, at write time: serverTimestamp becomes this JVM's
        // current time at once. The real client first shows such a field as null in local
        // snapshots until the server sets it.
        val staged = LinkedHashMap<String, Map<String, Any?>?>()
        for (write in writes) {
            val old = if (write.path in staged) staged[write.path] else read(write.path).stored
            staged[write.path] = when (write) {
                is Write.Put -> if (write.merge) FirestoreValues.merge(old, write.data) else FirestoreValues.resolveMap(write.data, old)
                is Write.Patch -> write.fields.fold(old ?: throw FirebaseFirestoreException(
                    "No document to update: ${write.path}", FirebaseFirestoreException.Code.NOT_FOUND
                )) { data, (field, value) -> FirestoreValues.setPath(data, field.split('.'), value) }
                is Write.Remove -> null
            }
        }
        for ((path, data) in staged) {
            val collectionPath = path.substringBeforeLast('/')
            if (data == null) collections[collectionPath]?.remove(path.substringAfterLast('/'))
            else collections.getOrPut(collectionPath) { TreeMap() }[path.substringAfterLast('/')] = data
        }
        val touchedCollections = staged.keys.map { it.substringBeforeLast('/') }.toSet()
        return documentListeners.filter { it.path in staged }.mapNotNull { it.next() } +
            queryListeners.filter { it.query.collectionPath in touchedCollections }.mapNotNull { it.next() }
    }

    // ── Listeners ──
    internal fun listen(path: String, listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        val registration = DocumentListener(path, listener)
        synchronized(lock) {
            documentListeners += registration
            registration.next()
        }?.invoke()
        return registration
    }

    internal fun listen(query: Query, listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val registration = QueryListener(query, listener)
        synchronized(lock) {
            queryListeners += registration
            registration.next()
        }?.invoke()
        return registration
    }

    private inner class DocumentListener(val path: String, val listener: EventListener<DocumentSnapshot>) : ListenerRegistration {
        @Volatile var active = true
        private var last: DocumentSnapshot? = null

        /** The call due if the document differs from what this listener last got (under the lock). */
        fun next(): (() -> Unit)? {
            val snapshot = read(path)
            if (last != null && last?.stored == snapshot.stored) return null
            last = snapshot
            return { if (active) listener.onEvent(snapshot, null) }
        }

        override fun remove() {
            active = false
            synchronized(lock) { documentListeners.remove(this) }
        }
    }

    private inner class QueryListener(val query: Query, val listener: EventListener<QuerySnapshot>) : ListenerRegistration {
        @Volatile var active = true
        private var last: List<QueryDocumentSnapshot>? = null

        /** The call due if the result differs from what this listener last got, with its changes (under the lock). */
        fun next(): (() -> Unit)? {
            val documents = run(query)
            val before = last.orEmpty().associateBy { it.id }
            val ids = documents.map { it.id }.toSet()
            val changes = last.orEmpty().filter { it.id !in ids }.map { DocumentChange(DocumentChange.Type.REMOVED, it) } +
                documents.mapNotNull { document ->
                    val old = before[document.id]
                    when {
                        old == null -> DocumentChange(DocumentChange.Type.ADDED, document)
                        old.stored != document.stored -> DocumentChange(DocumentChange.Type.MODIFIED, document)
                        else -> null
                    }
                }
            if (last != null && changes.isEmpty() && before.keys.toList() == documents.map { it.id }) return null
            last = documents
            val snapshot = QuerySnapshot(documents, changes)
            return { if (active) listener.onEvent(snapshot, null) }
        }

        override fun remove() {
            active = false
            synchronized(lock) { queryListeners.remove(this) }
        }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance

        private const val ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        internal fun autoId(): String = (1..20).map { ID_CHARACTERS[Random.nextInt(ID_CHARACTERS.length)] }.joinToString("")

        /** A collection path has an odd number of segments, a document path an even number; none is empty. */
        internal fun checkPath(path: String, collection: Boolean): String {
            val segments = path.split('/')
            require(segments.none { it.isEmpty() } && (segments.size % 2 == 1) == collection) {
                "Invalid ${if (collection) "collection" else "document"} path: '$path'"
            }
            return path
        }
    }
}
