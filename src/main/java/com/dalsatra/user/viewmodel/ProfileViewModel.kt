/*
 * Backs the profile screen by exposing the signed-in user's profile, notifications, app config and
 * creator rewards as StateFlows, and by turning UI actions into repository calls launched in
 * viewModelScope. Updating the profile, applying as a creator and deleting the account each report
 * progress through their own UiState flow, which the UI puts back to Idle with the matching reset
 * method once it has shown the result. Every call is keyed by the uid read from the auth
 * repository. The photo upload reads an API key from Firestore, posts the image over HTTP and
 * saves the returned URL through the user repository.
 */
package com.dalsatra.user.viewmodel

import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsatra.user.BuildConfig
import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.data.model.AppNotification
import com.dalsatra.user.data.model.CreatorReward
import com.dalsatra.user.data.model.User
import com.dalsatra.user.data.preferences.AppPreferences
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.CreatorRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.utils.UiState
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val userRepo: UserRepository,
    private val authRepo: AuthRepository,
    private val creatorRepo: CreatorRepository,
    private val prefs: AppPreferences
) : ViewModel() {

    /**
     * The uid is read once, when the ViewModel is built, so this flow stays bound to whoever was
     * signed in then. Five seconds after the last collector leaves, the upstream stops, while
     * value keeps its last element.
     */
    val user: StateFlow<User?> = userRepo.getCurrentUser(uid)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val notifications: StateFlow<List<AppNotification>> = userRepo.getNotifications(uid)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Written by updateProfile and also by a failed uploadPhoto, so photo errors surface here too.
     */
    private val _updateState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val updateState = _updateState.asStateFlow()

    // Apply-as-creator state. Idle → Loading → Success / Error.
    private val _creatorState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val creatorState = _creatorState.asStateFlow()

    /** Live app config. */
    val appConfig: StateFlow<AppConfigData> = userRepo.observeAppConfig()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AppConfigData())

    /** Live creator rewards of the current user. */
    val creatorRewards: StateFlow<List<CreatorReward>> = creatorRepo.observeMyRewards(uid)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // True while the profile photo is uploading.
    private val _photoUploading = MutableStateFlow(false)
    val photoUploading = _photoUploading.asStateFlow()

    // Account-deletion state.
    private val _deleteState = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val deleteState = _deleteState.asStateFlow()

    init {
        // Make sure the user has a referral code.
        viewModelScope.launch {
            // Runs once per ViewModel. If the user document comes back null, the referral code
            // step is skipped.
            userRepo.getUserOnce(uid)?.let { u ->
                userRepo.ensureReferralCode(uid, u.name)
            }
        }
    }

    /**
     * Submit the user's "apply as creator" request. Name/email/photo come from
     * the current user flow, or from a one-off fetch if it has no value yet.
     */
    fun applyAsCreator(channelName: String, ytLink: String, subscribers: Long): Job = viewModelScope.launch {
        _creatorState.value = UiState.Loading
        // user.value is still null when nothing has collected the flow yet, hence the one-off
        // fetch. If that also gives null, name, email and photo are sent as empty strings.
        val u = user.value
            ?: userRepo.getUserOnce(uid)
        creatorRepo.applyAsCreator(
            uid = uid,
            displayName = u?.name.orEmpty(),
            email = u?.email.orEmpty(),
            photoUrl = u?.photoUrl.orEmpty(),
            channelName = channelName,
            ytLink = ytLink,
            subscribers = subscribers
        ).onSuccess { _creatorState.value = UiState.Success(Unit) }
         .onFailure { _creatorState.value = UiState.Error(it.message ?: "Failed to apply") }
    }

    /** Claim a creator reward. */
    fun claimCreatorReward(reward: CreatorReward) = viewModelScope.launch {
        // The result of claimReward is ignored, so any change can only reach the UI through
        // creatorRewards.
        creatorRepo.claimReward(uid, reward)
    }

    fun resetCreatorState() { _creatorState.value = UiState.Idle }

    fun updateProfile(
        name: String,
        igName: String,
        igUid: String,
        phone: String,
        game: String
    ) = viewModelScope.launch {
        _updateState.value = UiState.Loading
        userRepo.updateProfile(uid, name, igName, igUid, phone, game)
            .onSuccess { _updateState.value = UiState.Success(Unit) }
            .onFailure { _updateState.value = UiState.Error(it.message ?: "Update failed") }
    }

    fun updatePhoto(url: String) = viewModelScope.launch {
        userRepo.updatePhoto(uid, url)
    }

    /**
     * Uploads the profile photo to ImgBB, using the API key from the global
     * app config. On success the returned URL is saved as the user's photo.
     */
    fun uploadPhoto(bytes: ByteArray) = viewModelScope.launch {
        _photoUploading.value = true
        // The whole network path runs on the IO dispatcher, and any exception collapses to a null
        // URL, which the code below treats as failure.
        val url = withContext(Dispatchers.IO) {
            try {
                val db = FirebaseFirestore.getInstance()
                val cfg = Tasks.await(db.collection("appConfig").document("global").get())
                // Either key spelling is accepted. A missing or blank key returns null before any
                // request is made.
                val apiKey = (cfg.getString("imgbbApiKey")
                    ?: cfg.getString("imgbb_api_key") ?: "").trim()
                if (apiKey.isBlank()) return@withContext null
                val b64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
                // Base64 output can contain +, / and =, so it is URL-encoded to keep the form body
                // intact.
                val form = "image=" + URLEncoder.encode(b64, "UTF-8") + "&name=profile"
                val conn = URL("${BuildConfig.IMAGE_HOST_URL}/1/upload?key=$apiKey")
                    .openConnection() as HttpURLConnection
                conn.apply {
                    requestMethod = "POST"
                    doOutput = true
                    connectTimeout = 60_000
                    readTimeout = 90_000
                    setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    // Writing the body here sends the request, and reading responseCode below then
                    // waits for the server's reply.
                    outputStream.use { it.write(form.toByteArray()) }
                }
                val code = conn.responseCode
                // Non-2xx replies are read from errorStream. If no stream is available the body
                // becomes {}, which has no data object and so yields null.
                val body = (if (code in 200..299) conn.inputStream else conn.errorStream)
                    ?.bufferedReader()?.use { it.readText() } ?: "{}"
                // Prefers data.image.url and falls back to data.display_url. If both are blank the
                // result is null.
                JSONObject(body).optJSONObject("data")?.let { d ->
                    (d.optJSONObject("image")?.optString("url")?.takeIf { it.isNotBlank() }
                        ?: d.optString("display_url").takeIf { it.isNotBlank() })
                }
            } catch (e: Exception) { null }
        }
        // On a null or blank URL nothing is saved, and the error goes to updateState rather than
        // to a photo-specific state.
        if (!url.isNullOrBlank()) userRepo.updatePhoto(uid, url)
        else _updateState.value = UiState.Error("Photo upload failed")
        // Cleared after both branches, so the uploading flag drops on success and failure alike.
        _photoUploading.value = false
    }

    fun markNotificationRead(notifId: String) = viewModelScope.launch {
        userRepo.markNotificationRead(uid, notifId)
    }

    fun markAllNotificationsRead() = viewModelScope.launch {
        userRepo.markAllNotificationsRead(uid)
    }

    fun signOut() { authRepo.signOut() }

    /** Permanently delete the account; the error message is passed to the UI. */
    fun deleteAccount() = viewModelScope.launch {
        _deleteState.value = UiState.Loading
        authRepo.deleteAccount()
            .onSuccess { _deleteState.value = UiState.Success(Unit) }
            .onFailure { _deleteState.value =
                UiState.Error(it.message ?: "Could not delete") }
    }

    fun resetDeleteState() { _deleteState.value = UiState.Idle }

    fun resetUpdateState() { _updateState.value = UiState.Idle }

    /**
     * This getter has no backing field, so the initializers above can read it before this line,
     * and each call re-reads the current user. It falls back to an empty string when nobody is
     * signed in.
     */
    private val uid get() = authRepo.currentUser?.uid ?: ""
}
