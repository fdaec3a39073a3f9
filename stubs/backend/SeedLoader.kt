// Stand-in for the admin side, which fills Firestore in the real service: writes stubs/seed.json
// (collection → document id → fields) into the Firestore stand-in. Whole numbers become Long,
// {"$hoursFromNow": h} becomes a Timestamp that many hours from now. The writes are not awaited:
// the stand-in applies them at once, and the caller may be the main thread.
package backend

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Date

object SeedLoader {
    fun load(file: File = File("stubs/seed.json"), db: FirebaseFirestore = FirebaseFirestore.getInstance()) {
        val seed = JSONObject(file.readText())
        for (collection in seed.keys()) {
            val docs = seed.getJSONObject(collection)
            for (id in docs.keys()) {
                @Suppress("UNCHECKED_CAST")
                db.collection(collection).document(id).set(value(docs.getJSONObject(id)) as Map<String, Any>)
            }
        }
    }

    private fun value(v: Any): Any = when {
        v is JSONObject && v.has("\$hoursFromNow") ->
            Timestamp(Date(System.currentTimeMillis() + (v.getDouble("\$hoursFromNow") * 3_600_000).toLong()))
        v is JSONObject -> v.keys().asSequence().associateWith { value(v.get(it)) }
        v is JSONArray -> (0 until v.length()).map { value(v.get(it)) }
        v is Int -> v.toLong()
        else -> v
    }
}
