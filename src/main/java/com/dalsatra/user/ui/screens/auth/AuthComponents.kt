/*
 * Shared pieces for the sign-in screens: a single-line text field that can act as a password
 * field, and a two-line heading. Both read LocalAppTheme.current and use orange accents and cut
 * corners in the Naruto theme, violet and rounded corners otherwise. The field holds no state of
 * its own; the caller keeps both the text and the password visibility flag and passes them back
 * in.
 */
package com.dalsatra.user.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary

// ── Text Field ────────────────────────────────────────────────────────────────
// Single-line themed field. A password field shows dots until showPassword is set; its eye
// button calls onTogglePassword, and the caller keeps the flag.
@Composable
fun DalsatraTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    leadingIcon: ImageVector,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    showPassword: Boolean = false,
    onTogglePassword: () -> Unit = {}
) {
    // The theme is read once per composition and drives the accent, shape and unfocused border
    // below.
    val theme = LocalAppTheme.current
    val accent = if (theme.isNaruto) ChakraOrange else NeonViolet
    // For a password field, keyboardType is replaced by KeyboardType.Password whatever the caller
    // passed. The text is masked only while isPassword is true and showPassword is false. The
    // Naruto border colour comes from the theme; the other theme uses BorderColor.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        leadingIcon = { Icon(leadingIcon, contentDescription = null) },
        trailingIcon = if (isPassword) {
            {
                // The button only reports the tap; the caller must flip showPassword for the mask
                // to change.
                IconButton(onClick = onTogglePassword) {
                    // The icon and its description name the action a tap will take: a crossed eye
                    // while the password is visible, an open eye while it is hidden.
                    Icon(
                        if (showPassword) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
                        contentDescription = if (showPassword) "Hide password" else "Show password"
                    )
                }
            }
        } else null,
        visualTransformation = if (isPassword && !showPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else keyboardType),
        singleLine = true,
        shape = if (theme.isNaruto) CutCornerShape(topStart = 10.dp, bottomEnd = 10.dp) else RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextPrimary,
            unfocusedTextColor = TextPrimary,
            focusedBorderColor = accent,
            unfocusedBorderColor = if (theme.isNaruto) theme.border else BorderColor,
            focusedLabelColor = accent,
            unfocusedLabelColor = TextSecondary,
            cursorColor = accent,
            focusedLeadingIconColor = accent,
            unfocusedLeadingIconColor = TextMuted,
            focusedTrailingIconColor = accent,
            unfocusedTrailingIconColor = TextMuted
        )
    )
}

// ── Heading ───────────────────────────────────────────────────────────────────
// Two big lines, the second in the theme accent, over a subtitle line.
@Composable
fun AuthHeading(line1: String, line2: String, subtitle: String) {
    // Only line2's colour depends on the theme; line1 and the subtitle use fixed text colours.
    val theme = LocalAppTheme.current
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(line1, style = MaterialTheme.typography.headlineLarge.copy(color = TextPrimary, fontWeight = FontWeight.Black))
        Text(line2, style = MaterialTheme.typography.headlineLarge.copy(
            color = if (theme.isNaruto) ChakraOrange else NeonViolet, fontWeight = FontWeight.Black))
        Spacer(Modifier.height(6.dp))
        Text(subtitle, style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary))
    }
}
