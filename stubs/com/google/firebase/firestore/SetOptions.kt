// Stand-in for Cloud Firestore's SetOptions (com.google.firebase:firebase-firestore): whether set()
// replaces the document or merges into it.
package com.google.firebase.firestore

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        internal val OVERWRITE = SetOptions(merge = false)
        private val MERGE = SetOptions(merge = true)

        @JvmStatic
        fun merge(): SetOptions = MERGE
    }
}
