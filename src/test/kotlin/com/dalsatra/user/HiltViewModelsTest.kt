/*
 * Proves that each of the ten view models can be obtained through hiltViewModel inside
 * MainActivity's composition, which needs every constructor dependency to be bound. An account is
 * created first, so the checks can show that the injected repositories see the signed-in user and
 * that the wallet view model holds the same auth repository as the activity.
 */
package com.dalsatra.user

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.test.core.app.ApplicationProvider
import com.dalsatra.user.viewmodel.AuthViewModel
import com.dalsatra.user.viewmodel.ChallengeViewModel
import com.dalsatra.user.viewmodel.HomeViewModel
import com.dalsatra.user.viewmodel.MainViewModel
import com.dalsatra.user.viewmodel.MyTournamentsViewModel
import com.dalsatra.user.viewmodel.ProfileViewModel
import com.dalsatra.user.viewmodel.SupportViewModel
import com.dalsatra.user.viewmodel.TaskViewModel
import com.dalsatra.user.viewmodel.TournamentViewModel
import com.dalsatra.user.viewmodel.WalletViewModel
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HiltViewModelsTest {

    @Test fun everyViewModelComesOutOfHiltInjected() {
        // System.nanoTime() makes the address new on each run, because accounts outlive a test and
        // a repeated address would fail sign-up.
        val uid = runBlocking {
            FirebaseAuth.getInstance().createUserWithEmailAndPassword("hilt${System.nanoTime()}@mail.test", "secret123").await().user!!.uid
        }
        val app = ApplicationProvider.getApplicationContext<DalsatraApp>()
        val activity = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        var made: List<ViewModel> = emptyList()
        // made is assigned inside the composition, so it stays empty until the main looper runs
        // the first composition.
        activity.setContent {
            made = listOf(
                hiltViewModel<AuthViewModel>(), hiltViewModel<MainViewModel>(), hiltViewModel<HomeViewModel>(),
                hiltViewModel<ProfileViewModel>(), hiltViewModel<SupportViewModel>(), hiltViewModel<TaskViewModel>(),
                hiltViewModel<TournamentViewModel>(), hiltViewModel<MyTournamentsViewModel>(),
                hiltViewModel<ChallengeViewModel>(), hiltViewModel<WalletViewModel>()
            )
        }
        // Idling the main looper lets setContent compose, which fills made before the assertions
        // read it.
        shadowOf(Looper.getMainLooper()).idle()
        // Ten distinct classes means no call returned a view model of another type; the indexes
        // used below follow the listOf order, so 0 is Auth, 5 is Task and 9 is Wallet.
        assertEquals(10, made.map { it::class }.distinct().size)
        // The injected repositories are the app's singletons, reading the signed-in account.
        assertEquals(uid, (made[0] as AuthViewModel).currentUid)
        assertEquals(uid, (made[5] as TaskViewModel).myUid)
        assertEquals(uid, (made[9] as WalletViewModel).getCurrentUid())
        // assertEquals compares with equals, so the wallet view model's auth repository must match
        // the one injected into the activity.
        assertEquals(activity.authRepo, (made[9] as WalletViewModel).authRepo)
    }
}
