package com.dalsatra.user.utils

import android.content.Context
import android.provider.Settings
import java.util.UUID

object DeviceUtils {
    /**
     * Returns ANDROID_ID when it is usable. Otherwise it returns a random UUID kept in app
     * preferences, which survives restarts but not clearing app data.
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
            // Any exception from the settings lookup also falls back instead of propagating.
            getFallbackId(context)
        }
    }

    private fun getFallbackId(context: Context): String {
        val prefs = context.getSharedPreferences("dalsatra_device", Context.MODE_PRIVATE)
        var id = prefs.getString("device_uuid", null)
        // Generated once and reused afterwards. apply() writes asynchronously, but the preferences
        // object holds the new value in memory immediately.
        if (id == null) {
            id = UUID.randomUUID().toString()
            prefs.edit().putString("device_uuid", id).apply()
        }
        return id
    }
}
