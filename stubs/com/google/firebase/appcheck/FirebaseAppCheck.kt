// Stand-in for Firebase App Check (not served here; attestation needs Google's servers). It keeps the provider
// factory that the app installs and attests nothing.
package com.google.firebase.appcheck

interface AppCheckProviderFactory

class FirebaseAppCheck private constructor() {
    var providerFactory: AppCheckProviderFactory? = null
        private set

    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {
        providerFactory = factory
    }

    companion object {
        private val instance = FirebaseAppCheck()

        @JvmStatic
        fun getInstance(): FirebaseAppCheck = instance
    }
}
