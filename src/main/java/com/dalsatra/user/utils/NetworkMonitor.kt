/*
 * Turns connectivity callbacks into a cold Flow of online/offline booleans. Each collector
 * registers its own default-network callback, first sends a synchronous check of the active
 * network, and unregisters when collection ends. Repeated equal values are not filtered out.
 */
package com.dalsatra.user.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Reactive network-state stream.
 *
 * Emits `true` when online and `false` when offline.
 */
object NetworkMonitor {

    /** True iff the active network has the NET_CAPABILITY_INTERNET capability. */
    private fun isOnline(cm: ConnectivityManager): Boolean {
        val active = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(active) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun flow(context: Context): Flow<Boolean> = callbackFlow {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Emit the current state immediately (cold start).
        trySend(isOnline(cm))

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { trySend(true) }
            // Losing one network need not mean offline if another became the default, so the state
            // is read again instead of sending false.
            override fun onLost(network: Network)      { trySend(isOnline(cm)) }
            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                trySend(caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            }
        }
        cm.registerDefaultNetworkCallback(callback)
        // Suspends until the collector cancels; callbackFlow requires this, and unregistering here
        // releases the callback.
        awaitClose { cm.unregisterNetworkCallback(callback) }
    }

}
