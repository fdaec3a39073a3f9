// Stand-in for Google's sign-in on the device (Google Play services' account picker), which needs
// Google's servers: it takes the Google account signed in on this device (Android's account list,
// type "com.google") and hands back an ID token for its e-mail, a JWT (header.payload.signature,
// each part base64url) whose payload carries "email" and "name", the form the Auth stand-in reads.
// Nothing signs it: there is no Google key here.
package googlesignin

import android.accounts.AccountManager
import android.content.Context
import org.json.JSONObject
import java.util.Base64

object GoogleSignIn {

    /** The ID token of the device's first Google account, or null when the device has none. */
    fun signIn(context: Context): String? =
        AccountManager.get(context).getAccountsByType("com.google").firstOrNull()?.let { idTokenFor(it.name) }

    private fun idTokenFor(email: String): String {
        val now = System.currentTimeMillis() / 1000
        val payload = JSONObject()
            .put("iss", "https://accounts.google.com")
            .put("email", email)
            .put("name", email.substringBefore('@'))
            .put("iat", now)
            .put("exp", now + 3600)
        return listOf(JSONObject().put("alg", "none").put("typ", "JWT"), payload)
            .joinToString(".", postfix = ".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toString().toByteArray()) }
    }
}
