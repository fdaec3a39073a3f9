// Stand-in for Firebase Authentication's UserProfileChangeRequest (com.google.firebase:firebase-auth):
// a change of the display name, applied by FirebaseUser.updateProfile.
package com.google.firebase.auth

class UserProfileChangeRequest private constructor(internal val displayName: String?, internal val displayNameSet: Boolean) {

    class Builder {
        private var displayName: String? = null
        private var displayNameSet = false

        fun setDisplayName(displayName: String?): Builder = apply {
            this.displayName = displayName
            displayNameSet = true
        }

        fun build(): UserProfileChangeRequest = UserProfileChangeRequest(displayName, displayNameSet)
    }
}
