/*
 * Compose UI tests, under Robolectric, for the wallet and add-money screens, which share one
 * WalletViewModel. Before each test the backend is started, the store is cleared and seed data is
 * loaded. The tests expect that seed data to provide the ₹100 offer, the ₹100 withdrawal minimum,
 * the allowDepositWithdrawal config and the welcome50 code. show signs up a fresh player whose
 * profile holds the given balance or state fields, then opens the wallet screen. Tests act through
 * visible labels and check the on-screen messages against the users, walletTransactions and
 * depositRequests documents.
 */
package com.dalsatra.user.ui.screens.wallet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import backend.BackendServer
import backend.SeedLoader
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.SupportRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.data.repository.WalletRepository
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.utils.StateRestriction
import com.dalsatra.user.viewmodel.WalletViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.net.URL

/** The wallet and add-money screens on their real view model, the Firestore stand-in and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class WalletScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()

    @Before fun start() = runBlocking {
        // Seed data is loaded after the clear, so it survives; the backend is started first
        // because payment checks and screenshot uploads go to it.
        BackendServer.start()
        db.clearPersistence().await()
        SeedLoader.load()
    }

    /** Signs up a player whose profile holds [fields] and shows both screens, from the wallet, on one view model. */
    private fun show(vararg fields: Pair<String, Any>): String {
        val uid = runBlocking {
            // nanoTime keeps each email unique across tests and runs.
            val email = "p${System.nanoTime()}@test.example"
            val uid = auth.createUserWithEmailAndPassword(email, "secret12").await().user!!.uid
            // Adding the given pairs to the map means a key in fields replaces a default of the
            // same name.
            db.collection("users").document(uid).set(mapOf("uid" to uid, "name" to "Mina", "email" to email) + fields).await()
            uid
        }
        val userRepo = UserRepository(db)
        // One view model serves both destinations, so what the add-money screen does is seen by
        // the wallet screen after going back.
        val vm = WalletViewModel(WalletRepository(db), AuthRepository(auth, db, userRepo), SupportRepository(db), userRepo)
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Wallet.route) {
                composable(Screen.Wallet.route) { WalletScreen(nav, vm) }
                composable(Screen.AddMoney.route) { AddMoneyScreen(nav, vm) }
            }
        }
        return uid
    }

    /**
     * Waits up to twenty seconds for a node with the text, matching the whole text unless
     * substring is set.
     */
    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Finds the field by its label text, so a label change breaks these tests.
     */
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)

    private fun user(uid: String) = runBlocking { db.collection("users").document(uid).get().await() }

    /**
     * Every wallet transaction of the player; tests call single() on the result to show exactly
     * one was written.
     */
    private fun transactions(uid: String) =
        runBlocking { db.collection("walletTransactions").whereEqualTo("uid", uid).get().await().documents }

    /**
     * Changes the seeded config flag in place; a Firestore update fails if the document does not
     * exist.
     */
    private fun allowDepositWithdrawal(allowed: Boolean) = runBlocking {
        db.collection("appConfig").document("global").update("allowDepositWithdrawal", allowed).await()
    }

    @Test fun aPaymentTheServerKnowsIsCreditedOnceWithTheOffersBonusAndShowsInTheHistory() {
        val uid = show()
        rule.onNodeWithText("➕ Add Money").performClick()
        waitFor("₹100 +5%")
        // The offer adds 5% to ₹100, so ₹105.00 is credited.
        rule.onNodeWithText("₹100 +5%").performClick()
        rule.onNodeWithContentDescription("UPI QR").assertExists()
        type("UTR / Transaction ID", "412345678901")
        rule.onNodeWithText("Verify").performClick()
        waitFor("✅ ₹105.00 added to your wallet")

        rule.onNodeWithText("Verify").performClick()   // the same UTR again
        waitFor("❌ This payment was already credited")
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("upi •", substring = true)
        // Balance and history each hold 105 exactly once, so the repeated UTR credited nothing.
        assertEquals(105.0, user(uid).getDouble("walletBalance"))
        assertEquals(105.0, transactions(uid).single().getDouble("amount"))
    }

    @Test fun anUnknownPaymentEndsInTheManualPathWhereAScreenshotFilesAPendingRequest() {
        val uid = show()
        rule.onNodeWithText("➕ Add Money").performClick()
        type("Amount (min ₹10.00)", "250")
        // A UTR the backend does not recognise sends the flow to the manual screenshot path.
        type("UTR / Transaction ID", "999")
        rule.onNodeWithText("Verify").performClick()
        waitFor("📷 Upload Screenshot")
        rule.onNodeWithText("📷 Upload Screenshot").performClick()

        // No real gallery opens under Robolectric. The launched picker intent is answered with
        // RESULT_OK and a content Uri whose supplier returns three bytes.
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        val picked = Uri.parse("content://gallery/payment.jpg")
        shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(byteArrayOf(1, 2, 3)) }
        shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))

        waitFor("📨 Screenshot sent", substring = true)
        val request = runBlocking { db.collection("depositRequests").whereEqualTo("uid", uid).get().await().documents.single() }
        assertEquals(250.0, request.getDouble("amount"))
        assertEquals("999", request.getString("txnId"))
        assertEquals("pending", request.getString("status"))
        // The screenshot URL must serve exactly the picked bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(request.getString("screenshotUrl")).readBytes())
        // A pending request credits nothing; a missing balance counts as 0.
        assertEquals(0.0, user(uid).getDouble("walletBalance") ?: 0.0, 0.0)
    }

    @Test fun aWithdrawalOverTheWinningsDrawsOnTheDepositOnlyWhereTheConfigAllowsIt() {
        // 200 is more than the 150 in winnings. With deposit withdrawal off, the 100 deposit may
        // not cover the rest, so the request is refused.
        allowDepositWithdrawal(false)
        val uid = show("winningsBalance" to 150.0, "walletBalance" to 100.0)
        waitFor("Amount (min ₹100.00)")
        type("Amount (min ₹100.00)", "200")
        type("UPI ID", "mina@upi")
        rule.onNodeWithText("Request Withdrawal").performClick()
        waitFor("❌ Insufficient balance")

        allowDepositWithdrawal(true)
        type("Amount (min ₹100.00)", "200")
        rule.onNodeWithText("Request Withdrawal").performClick()
        waitFor("✅ Withdrawal requested", substring = true)
        rule.onNodeWithText("Withdrawals").performClick()
        waitFor("pending")
        // With it allowed, 150 comes from winnings and the remaining 50 from the deposit, leaving
        // 0 and 50.
        assertEquals(0.0 to 50.0, user(uid).getDouble("winningsBalance") to user(uid).getDouble("walletBalance"))
        // single() also shows that the refused first attempt wrote no transaction.
        assertEquals("mina@upi", transactions(uid).single().getString("upiId"))
    }

    @Test fun anAmountBelowTheMinimumCannotBeWithdrawn() {
        show("winningsBalance" to 150.0)
        waitFor("Amount (min ₹100.00)")
        // 50 is under the minimum, so the hint shows and the button is disabled before any
        // request.
        type("Amount (min ₹100.00)", "50")
        rule.onNodeWithText("Minimum withdrawal is ₹100.00").assertExists()
        rule.onNodeWithText("Request Withdrawal").assertIsNotEnabled()
    }

    @Test fun aRestrictedStateGetsTheRestrictionMessageInsteadOfTheForm() {
        show("state" to "Assam", "winningsBalance" to 150.0)
        // The expected text comes from the same helper the screen uses, so the check does not
        // depend on the exact wording.
        waitFor(StateRestriction.getRestrictionMessage("Assam"))
        rule.onNodeWithText("Request Withdrawal").assertDoesNotExist()
    }

    @Test fun aRedeemCodeCreditsOnce() {
        val uid = show()
        waitFor("Instagram giveaways")
        // The padded input is typed on purpose and is still expected to be accepted.
        type("Code", " welcome50 ")
        // Limited to clickable nodes, so the button is chosen rather than other nodes containing
        // Redeem.
        val redeem = hasText("Redeem") and hasClickAction()
        rule.onNode(redeem).performClick()
        waitFor("🎉 ₹50.00 added to your wallet")
        rule.onNode(redeem).performClick()
        waitFor("❌ You have already used this code")
        // Only the first redemption credited, so the balance is 50, not 100.
        assertEquals(50.0, user(uid).getDouble("walletBalance"))
    }
}
