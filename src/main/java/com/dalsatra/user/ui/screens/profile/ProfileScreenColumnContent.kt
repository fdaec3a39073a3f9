package com.dalsatra.user.ui.screens.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material.icons.rounded.Tag
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalsatra.user.data.model.User
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.components.OutlinedNeonButton
import com.dalsatra.user.ui.components.WARRIOR_AVATARS
import com.dalsatra.user.ui.screens.auth.DalsatraTextField
import com.dalsatra.user.ui.theme.ThemeState
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.RasenganCyan
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.ProfileViewModel
import java.io.InputStream

/**
 * Holds the hoisted edit-form state passed in by the caller. Every field edit writes straight into
 * those MutableStates, so the caller sees changes immediately.
 */
internal class ProfileScreenColumnContent(
    private val theme: ThemeState,
    private val user: State<User?>,
    private val viewModel: ProfileViewModel,
    private val isEditing: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val igName: MutableState<String>,
    private val igUid: MutableState<String>,
    private val phone: MutableState<String>,
    private val selectedGame: MutableState<String>,
    private val updateState: State<UiState<Unit>>,
) {

    /**
     * Renders the edit form. Each text, colour and accent choice depends on theme.isNaruto.
     */
    @Composable
    operator fun invoke(thisGlassCard: ColumnScope) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Edit,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = if (theme.isNaruto) ChakraOrange else NeonViolet
                    )
                    Text(
                        text = "Edit Profile",
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
                // Closes the form without saving. Field values are left as they are.
                IconButton(
                    onClick = { isEditing.value = false },
                    modifier = Modifier.size(28.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null
                    )
                }
            }
            Text(
                text = (if (theme.isNaruto) "CHOOSE SHINOBI AVATAR" else "CHOOSE GAMING AVATAR"),
                style = MaterialTheme.typography.labelSmall.copy(
                    color = if (theme.isNaruto) RasenganCyan else NeonCyan,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.2.sp
                )
            )
            // Lazy, so only the avatar options in view are composed.
            LazyRow(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // One option per entry in WARRIOR_AVATARS, identified by its index. An empty list
                // shows an empty row.
                items(count = WARRIOR_AVATARS.size) { index ->
                    WarriorAvatarOption(
                        index = index,
                        theme = theme,
                        user = user.value,
                        viewModel = viewModel
                    )
                }
            }
            // Captured during composition so the picker callback, which runs later outside
            // composition, can still reach the content resolver.
            val context = LocalContext.current
            // Drives both the button label and its loading indicator, so the two always switch
            // together.
            val photoUploading by viewModel.photoUploading.collectAsState()
            // Reads the picked image and hands its bytes to the view model for upload
            val photoPicker = rememberLauncherForActivityResult(
                ActivityResultContracts.GetContent()
            ) { uri ->
                if (uri != null) {
                    // openInputStream can return null for a URI it cannot open, in which case
                    // nothing is uploaded. `use` closes the stream even if reading fails, and the
                    // whole image is read into memory before upload.
                    val bytes = context.contentResolver.openInputStream(uri)
                        ?.use(InputStream::readBytes)
                    // A null result is dropped silently, so the user sees no error and the button
                    // state does not change.
                    if (bytes != null) viewModel.uploadPhoto(bytes)
                }
            }
            GradientButton(
                text = if (photoUploading) "Uploading..." else "📷 Upload Photo from Gallery",
                onClick = {
                    photoPicker.launch("image/*")
                },
                modifier = Modifier.fillMaxWidth(),
                isLoading = photoUploading
            )
            // The colour is drawn at half opacity so the divider stays faint against either
            // theme's border colour.
            HorizontalDivider(
                color = (if (theme.isNaruto) theme.border else BorderColor).copy(alpha = 0.5f)
            )
            Text(
                text = (if (theme.isNaruto) "SHINOBI IDENTITY" else "PLAYER DETAILS"),
                style = MaterialTheme.typography.labelSmall.copy(
                    color = if (theme.isNaruto) ChakraOrange else NeonViolet,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.2.sp
                )
            )
            DalsatraTextField(
                value = name.value,
                onValueChange = { name.value = it },
                label = "Full Name",
                leadingIcon = Icons.Rounded.Person
            )
            DalsatraTextField(
                value = igName.value,
                onValueChange = { igName.value = it },
                label = "In-Game Name",
                leadingIcon = Icons.Rounded.SportsEsports
            )
            DalsatraTextField(
                value = igUid.value,
                onValueChange = { igUid.value = it },
                label = "In-Game UID",
                leadingIcon = Icons.Rounded.Tag
            )
            DalsatraTextField(
                value = phone.value,
                onValueChange = { phone.value = it },
                label = "Mobile",
                leadingIcon = Icons.Rounded.Phone
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Reads all five fields at click time, including selectedGame, which this form
                // never edits and sends as it currently stands.
                GradientButton(
                    text = "Save",
                    onClick = {
                        viewModel.updateProfile(
                            name.value,
                            igName.value,
                            igUid.value,
                            phone.value,
                            selectedGame.value
                        )
                    },
                    modifier = Modifier.weight(1.0f),
                    isLoading = updateState.value is UiState.Loading
                )
                // Like the close icon, this only leaves edit mode. The name, igName, igUid and
                // phone states keep whatever was typed.
                OutlinedNeonButton(
                    text = "Cancel",
                    onClick = { isEditing.value = false },
                    modifier = Modifier.weight(1.0f)
                )
            }
        }
    }
}
