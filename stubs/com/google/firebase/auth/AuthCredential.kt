// Stand-in for Firebase Authentication's AuthCredential and GoogleAuthProvider
// (com.google.firebase:firebase-auth). A Google ID token is a JWT (header.payload.signature, each
// part base64url); its payload's "email" (and "name") say whose account FirebaseAuth signs in.
// The signature is not checked: there is no Google server here to check it against.
package com.google.firebase.auth

import org.json.JSONObject
import java.util.Base64

open class AuthCredential internal constructor(private val idToken: String?) {

    /** The token's payload, or null if it is no JWT. */
    internal fun claims(): JSONObject? = try {
        JSONObject(String(Base64.getUrlDecoder().decode(idToken.orEmpty().split('.')[1])))
    } catch (e: Exception) {
        null
    }
}

class GoogleAuthProvider private constructor() {
    companion object {
        @JvmStatic
        fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken)
    }
}
