// Stand-in for Firebase Authentication's FirebaseAuthException (com.google.firebase:firebase-auth):
// why a sign-up or sign-in was refused, as an error code and a readable message.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

open class FirebaseAuthException(val errorCode: String, detailMessage: String) : FirebaseException(detailMessage)
