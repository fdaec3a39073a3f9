// Stand-in for Cloud Firestore's FirebaseFirestoreException (com.google.firebase:firebase-firestore):
// the failure of a write (e.g. an update of a missing document) or one a transaction throws.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

class FirebaseFirestoreException(detailMessage: String, val code: Code) : FirebaseException(detailMessage) {
    enum class Code { ABORTED, FAILED_PRECONDITION, NOT_FOUND }
}
