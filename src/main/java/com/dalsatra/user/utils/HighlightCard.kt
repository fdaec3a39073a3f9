/*
 * Paints a fixed 1080×1080 result card onto a Bitmap and passes it to the system share sheet.
 * render draws its layers in sequence with one shared Paint, resetting shader, typeface, color,
 * size, spacing and style before each element. Order matters, because a shader left set would
 * override the later text colors. share writes the bitmap as a PNG into the cache and sends it
 * through a FileProvider URI. If no provider matches the authority packageName.fileprovider, or
 * any other step throws, share returns false.
 */
package com.dalsatra.user.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

object HighlightCard {

    private const val W = 1080
    private const val H = 1080

    fun render(
        playerName: String,
        rank: Int,
        kills: Int,
        prize: Double,
        mode: String,
        matchTitle: String
    ): Bitmap {
        // At 4 bytes per pixel this bitmap takes 4,665,600 bytes, allocated on every call.
        val bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val p = Paint(Paint.ANTI_ALIAS_FLAG)

        // ── Background gradient ─────────────────────────────────────────
        p.color = 0xFF0B0A18.toInt()
        c.drawRect(0f, 0f, W.toFloat(), H.toFloat(), p)

        // Purple glow top-left
        p.shader = RadialGradient(
            120f, 90f, 900f,
            intArrayOf(0x808B5CF6.toInt(), 0x00000000),
            null, Shader.TileMode.CLAMP
        )
        // Only the gradient's alpha lets the dark base show through; each full-canvas pass blends
        // over the one before it.
        c.drawRect(0f, 0f, W.toFloat(), H.toFloat(), p)

        // Gold glow bottom-right
        p.shader = RadialGradient(
            960f, 1000f, 780f,
            intArrayOf(0x59FFD700.toInt(), 0x00000000),
            null, Shader.TileMode.CLAMP
        )
        c.drawRect(0f, 0f, W.toFloat(), H.toFloat(), p)
        // Cleared here because the text below must take its color from p.color, not from the
        // gradient.
        p.shader = null

        val bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        val regular = Typeface.DEFAULT

        // ── Header — rank ───────────────────────────────────────────────
        p.typeface = bold
        p.color = 0xFFFFD700.toInt()
        p.textSize = 40f
        p.letterSpacing = 0.22f
        // Rank 1 gets the special header. Every other value, including 0 or negative, is printed
        // as given.
        val crown = if (rank == 1) "BOOYAH  ·  RANK #1" else "RANK #$rank"
        c.drawText(crown, 80f, 190f, p)

        // ── Player name ─────────────────────────────────────────────────
        p.color = 0xFFF1F0FF.toInt()
        p.textSize = 132f
        p.letterSpacing = -0.02f
        // take caps the character count, not the drawn pixel width.
        c.drawText(playerName.take(14), 80f, 330f, p)

        // Sub title
        p.typeface = regular
        p.color = 0xFF9B99C0.toInt()
        p.textSize = 40f
        p.letterSpacing = 0f
        c.drawText(matchTitle.take(30), 80f, 396f, p)

        // ── Stats row ───────────────────────────────────────────────────
        // 3 cells: KILLS, PRIZE, MODE
        val labels = listOf("KILLS", "PRIZE", "MODE")
        // prize.toInt() truncates toward zero, so 149.99 shows "₹149". A blank mode is shown as
        // "Solo".
        val values = listOf(kills.toString(), "₹${prize.toInt()}", if (mode.isBlank()) "Solo" else mode)

        // Three 290-wide boxes with 25 gaps from x=80 cover 80–370, 395–685 and 710–1000, so the
        // row ends at 1000, where the footer bar ends.
        val boxW = 290f
        val boxH = 220f
        val gap = 25f
        val startX = 80f
        val topY = 520f
        var x = startX

        for ((i, label) in labels.withIndex()) {
            // Each box is filled first, then outlined. The style must go back to FILL before
            // drawing text, or the glyphs would render as outlines.
            p.color = 0xFF131326.toInt()
            val r = RectF(x, topY, x + boxW, topY + boxH)
            c.drawRoundRect(r, 28f, 28f, p)
            p.style = Paint.Style.STROKE
            p.strokeWidth = 2f
            p.color = 0xFF1F1F3A.toInt()
            c.drawRoundRect(r, 28f, 28f, p)
            p.style = Paint.Style.FILL

            // label
            p.typeface = regular
            p.color = 0xFF4E4C72.toInt()
            p.textSize = 30f
            p.letterSpacing = 0.12f
            c.drawText(label, x + 30f, topY + 62f, p)

            // value
            p.typeface = bold
            p.color = when (i) {
                0 -> 0xFF06B6D4.toInt()    // cyan for kills
                1 -> 0xFF10B981.toInt()    // green for prize
                else -> 0xFF8B5CF6.toInt() // mode
            }
            p.textSize = 76f
            p.letterSpacing = -0.01f
            // Values are cut to 9 characters to fit inside a box.
            c.drawText(values[i].take(9), x + 30f, topY + 158f, p)

            x += boxW + gap
        }

        // ── Footer ──────────────────────────────────────────────────────
        // Thin gradient bar
        p.shader = LinearGradient(
            80f, 0f, 1000f, 0f,
            intArrayOf(0xFF8B5CF6.toInt(), 0xFF06B6D4.toInt()),
            null, Shader.TileMode.CLAMP
        )
        // An 8-pixel-tall bar from x=80 to 1000; the shader is cleared right after so the brand
        // text uses plain colors.
        c.drawRoundRect(RectF(80f, 860f, 1000f, 868f), 4f, 4f, p)
        p.shader = null

        // Brand
        p.typeface = bold
        p.color = 0xFFF1F0FF.toInt()
        p.textSize = 44f
        p.letterSpacing = 0.16f
        c.drawText("DALSATRA ESPORTS", 80f, 950f, p)

        p.typeface = regular
        p.color = 0xFF9B99C0.toInt()
        p.textSize = 32f
        p.letterSpacing = 0.04f
        c.drawText("Play. Compete. Win big.", 80f, 1000f, p)

        return bmp
    }

    /** Saves bitmap to cache and opens a chooser for an ACTION_SEND intent. */
    fun share(context: Context, bitmap: Bitmap): Boolean {
        // Every failure is caught and reported only as false, so the caller cannot tell which step
        // failed.
        return try {
            val dir = File(context.cacheDir, "shared").apply { mkdirs() }
            // The fixed name means each share overwrites the previous image.
            val file = File(dir, "dalsatra_win.png")
            // PNG is lossless, so the quality argument of 100 has no effect.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val uri: Uri = FileProvider.getUriForFile(
                context, "${context.packageName}.fileprovider", file
            )
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_TEXT, "Won on Dalsatra Esports 🏆")
                // Without this grant the receiving app could not read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // With a non-Activity context, startActivity throws because FLAG_ACTIVITY_NEW_TASK is
            // not set, and share returns false.
            context.startActivity(Intent.createChooser(intent, "Share your win"))
            true
        } catch (e: Exception) { false }
    }
}
