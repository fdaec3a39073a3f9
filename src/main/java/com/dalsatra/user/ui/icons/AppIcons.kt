/*
 * Defines two brand glyphs as vector images on a 24 × 24 viewport, each built once on first use.
 * Strokes and fills are drawn in black; an Icon that applies a tint replaces that colour.
 */
package com.dalsatra.user.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

// ── App Icons ─────────────────────────────────────────────────────────────────
// Brand glyphs drawn as outlines on a 24×24 grid; Icon tints them.
object AppIcons {
    /**
     * by lazy builds the vector on first access and returns the same instance afterwards. The
     * builder's arguments are the name, a default size of 24 dp and a 24-unit viewport.
     */
    val Instagram: ImageVector by lazy {
        ImageVector.Builder("Instagram", 24.dp, 24.dp, 24f, 24f).apply {
            // The outline paths are stroked 2 units wide with no fill, so the lens and square stay
            // hollow.
            path(stroke = SolidColor(Color.Black), strokeLineWidth = 2f) {
                // Rounded square
                moveTo(8f, 3f); lineTo(16f, 3f)
                // Each corner is a radius-5 quarter arc, which rounds a square running from 3 to
                // 21 on both axes.
                arcTo(5f, 5f, 0f, false, true, 21f, 8f); lineTo(21f, 16f)
                arcTo(5f, 5f, 0f, false, true, 16f, 21f); lineTo(8f, 21f)
                arcTo(5f, 5f, 0f, false, true, 3f, 16f); lineTo(3f, 8f)
                arcTo(5f, 5f, 0f, false, true, 8f, 3f); close()
                // Lens
                moveTo(16f, 12f)
                arcTo(4f, 4f, 0f, true, true, 8f, 12f)
                arcTo(4f, 4f, 0f, true, true, 16f, 12f); close()
            }
            path(fill = SolidColor(Color.Black)) {
                // Flash dot
                moveTo(18.5f, 6.5f)
                // The same two-arc trick closes a radius-1 circle around (17.5, 6.5), filled
                // instead of stroked.
                arcTo(1f, 1f, 0f, true, true, 16.5f, 6.5f)
                arcTo(1f, 1f, 0f, true, true, 18.5f, 6.5f); close()
            }
        }.build()
    }

    val WhatsApp: ImageVector by lazy {
        ImageVector.Builder("WhatsApp", 24.dp, 24.dp, 24f, 24f).apply {
            path(stroke = SolidColor(Color.Black), strokeLineWidth = 2f) {
                // Speech bubble with its tail at the lower left
                moveTo(4.5f, 19.5f); lineTo(5.6f, 15.9f)
                // After the short tail segment, one radius-8.5 large arc sweeps around to near the
                // tail's start, and close() joins the gap.
                arcTo(8.5f, 8.5f, 0f, true, true, 8.2f, 18.4f); close()
            }
            path(fill = SolidColor(Color.Black)) {
                // Handset
                moveTo(9f, 7.5f); lineTo(10.5f, 7.5f); lineTo(11.2f, 9.6f); lineTo(10.2f, 10.6f)
                // The quadratic curves round the handset's bends between the straight segments.
                quadTo(11.3f, 12.8f, 13.4f, 13.8f); lineTo(14.4f, 12.8f); lineTo(16.5f, 13.5f)
                lineTo(16.5f, 15f); quadTo(16.5f, 16.5f, 15f, 16.5f)
                quadTo(8.5f, 15.8f, 7.5f, 9f); quadTo(7.5f, 7.5f, 9f, 7.5f); close()
            }
        }.build()
    }
}
