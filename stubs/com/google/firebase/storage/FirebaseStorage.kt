// Stand-in for Firebase Storage (not served here): only the type the app injects; no file is stored through it.
package com.google.firebase.storage

class FirebaseStorage private constructor() {
    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}
