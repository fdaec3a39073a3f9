/*
 * Checks that the application Robolectric builds from the manifest has, by the time a test runs,
 * installed the debug App Check provider and created exactly the three notification channels, with
 * the wallet channel at default importance.
 */
package com.dalsatra.user

import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appFromManifestInstallsAppCheckAndCreatesItsThreeChannels() {
        val app = ApplicationProvider.getApplicationContext<DalsatraApp>()
        val nm = app.getSystemService(NotificationManager::class.java)!!
        assertEquals(
            setOf("dalsatra_default_channel", "dalsatra_tournament_channel", "dalsatra_wallet_channel"),
            nm.notificationChannels.map { it.id }.toSet()
        )
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, nm.getNotificationChannel("dalsatra_wallet_channel").importance)
        // assertSame compares identity, so the installed factory must be the debug factory's
        // shared instance, not just an object of the same class.
        assertSame(DebugAppCheckProviderFactory.getInstance(), FirebaseAppCheck.getInstance().providerFactory)
    }
}
