/*
 * Supplies a per-install device identifier and stateless helpers that turn money, coins, Firestore
 * timestamps and strings into display text. getDeviceId prefers ANDROID_ID and otherwise uses a
 * random UUID kept in private SharedPreferences, so the fallback stays the same across calls until
 * app data is cleared.
 */
package com.dalsatra.user.utils

import android.content.Context
import android.provider.Settings
import com.google.firebase.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

object DeviceUtils {
    /**
     * Any exception thrown while reading the setting also leads to the fallback, so callers always
     * get a non-null string.
     */
    fun getDeviceId(context: Context): String {
        return try {
            val id = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // A missing ID or the well-known shared ID is not usable
            if (id.isNullOrBlank() || id == "9774d56d682e549c") {
                getFallbackId(context)
            } else {
                id
            }
        } catch (e: Exception) {
            getFallbackId(context)
        }
    }

    /**
     * The first call generates and stores a UUID, and later calls read it back. apply() updates
     * the in-memory preferences at once, even though the disk write happens later.
     */
    private fun getFallbackId(context: Context): String {
        val prefs = context.getSharedPreferences("dalsatra_device", Context.MODE_PRIVATE)
        var id = prefs.getString("device_uuid", null)
        if (id == null) {
            id = UUID.randomUUID().toString()
            prefs.edit().putString("device_uuid", id).apply()
        }
        return id
    }
}

// ── Extension functions ─────────────────────────────────────────────
fun Double.toRupees(): String = "₹${String.format("%.2f", this)}"

/**
 * Examples: 250000.0 gives "₹2.5L", 1500.0 gives "₹1.5K" and 750.0 gives "₹750". Negative amounts
 * always take the last branch. String.format uses the default locale.
 */
fun Double.toRupeesShort(): String = when {
    this >= 100_000 -> "₹${String.format("%.1fL", this / 100_000)}"
    this >= 1_000   -> "₹${String.format("%.1fK", this / 1_000)}"
    else            -> "₹${String.format("%.0f", this)}"
}

fun Int.toRupeesShort(): String = this.toDouble().toRupeesShort()

/**
 * Integer division truncates, so 1999 gives "1K Coins" and 2500000 gives "2M Coins".
 */
fun Long.coinDisplay(): String = when {
    this >= 1_000_000 -> "${this / 1_000_000}M Coins"
    this >= 1_000     -> "${this / 1_000}K Coins"
    else              -> "$this Coins"
}

/**
 * SimpleDateFormat uses the device's default time zone. A new formatter is built on each call
 * because the class is not thread-safe.
 */
fun Timestamp.toFormattedDate(): String {
    val sdf = SimpleDateFormat("dd MMM, hh:mm a", Locale("en", "IN"))
    return sdf.format(this.toDate())
}

fun Timestamp.toFormattedDateTime(): String {
    val sdf = SimpleDateFormat("EEE, dd MMM yyyy • hh:mm a", Locale("en", "IN"))
    return sdf.format(this.toDate())
}

/**
 * The added ellipsis makes the result maxLength+1 characters long: "abcdef".truncate(3) gives
 * "abc…". A negative maxLength makes take throw.
 */
fun String.truncate(maxLength: Int): String =
    if (this.length > maxLength) this.take(maxLength) + "…" else this
