package com.dalsatra.user.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

/**
 * Generates UPI QR code bitmaps for deposits using the upi:// URI scheme.
 */
object UpiQr {

    /**
     * Generate a QR [Bitmap] for the given UPI payment details.
     * Returns null if encoding fails.
     *
     * @param upiId      Receiver UPI ID  (e.g. merchant@ybl)
     * @param name       Receiver display name
     * @param amount     Amount in INR
     * @param note       Transaction note / reference (optional)
     * @param size       Output bitmap size in pixels (default 512)
     */
    fun generate(
        upiId: String,
        name: String,
        amount: Double,
        note: String = "Dalsatra Esports Wallet",
        size: Int = 512
    ): Bitmap? = try {
        val upiUrl = buildUpiUrl(upiId, name, amount, note)
        val hints = mapOf(
            EncodeHintType.MARGIN to 1,
            EncodeHintType.CHARACTER_SET to "UTF-8"
        )
        val bitMatrix = QRCodeWriter().encode(upiUrl, BarcodeFormat.QR_CODE, size, size, hints)
        // RGB_565 uses 2 bytes per pixel, so the default 512 takes 512 KB.
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
        for (x in 0 until size) {
            for (y in 0 until size) {
                bmp.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        bmp
    } catch (_: Throwable) {
        null
    }

    /**
     * Build a generic UPI deep-link URL:
     * upi://pay?pa=UPIID&pn=NAME&am=AMOUNT&cu=INR&tn=NOTE&tr=REF
     */
    fun buildUpiUrl(upiId: String, name: String, amount: Double, note: String): String {
        // URLEncoder uses form encoding, so spaces become '+' while a literal '+' is already %2B;
        // this replace only turns spaces into %20, e.g. "Dalsatra Esports" to "Dalsatra%20Esports".
        fun enc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")
        // Locale.US keeps '.' as the decimal separator on any device locale, so 100.5 becomes
        // "100.50".
        val amtStr = "%.2f".format(Locale.US, amount)   // always 2 decimal places
        // The reference is time-based, so each call gives a different URL for the same payment.
        val tid    = "COD${System.currentTimeMillis()}"
        return "upi://pay?pa=${enc(upiId)}&pn=${enc(name)}&am=${amtStr}&cu=INR&tn=${enc(note)}&tr=${enc(tid)}"
    }

    /**
     * For Google Pay — use intent:// scheme for direct GPay launch
     * with graceful fallback to the web flow.
     */
    @Throws(UnsupportedEncodingException::class)
    fun buildGPayUrl(upiId: String, name: String, amount: Double, note: String): String {
        val pa = URLEncoder.encode(upiId, "UTF-8")
        val pn = URLEncoder.encode(name,  "UTF-8")
        val am = "%.2f".format(Locale.US, amount)
        return "intent://pay?pa=$pa&pn=$pn&am=$am&cu=INR&tn=${URLEncoder.encode(note, "UTF-8")}" +
               "#Intent;scheme=upi;package=com.google.android.apps.nbu.paisa.user;" +
               "S.browser_fallback_url=https://gpay.app.goo.gl/pay;end"
    }
}
