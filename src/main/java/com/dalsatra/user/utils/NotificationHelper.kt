/*
 * Builds and posts a system notification on a background coroutine, fetching a remote picture
 * first when one is given. The type picks the notification channel, and the route becomes an extra
 * on the intent that reopens MainActivity. A downloaded bitmap switches the layout to big-picture
 * style; without one, big-text style is used. downloadBitmap is the blocking network helper and
 * can also be called directly, but not from the main thread.
 */
package com.dalsatra.user.utils

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.dalsatra.user.MainActivity
import com.dalsatra.user.R
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NotificationHelper {

    // ─────────────────────────────────────────────────────────────────────────
    // Display a styled Android system notification that opens MainActivity,
    // optionally with a deep-link route and a downloaded picture.
    // ─────────────────────────────────────────────────────────────────────────
    fun showSystemNotification(
        context: Context,
        title: String,
        body: String,
        imageUrl: String? = null,
        route: String = "",
        type: String = "system",
        scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    ) {
        // The whole build runs inside this launch, so the call returns at once and the image
        // download blocks only the scope's thread, which is IO by default.
        scope.launch {
            val largeIcon = if (!imageUrl.isNullOrBlank()) downloadBitmap(imageUrl) else null

            // Type matching ignores case, so "Wallet" and "WALLET" both use the wallet channel;
            // any other value falls back to the default channel.
            val channelId = when (type.lowercase()) {
                "tournament" -> "dalsatra_tournament_channel"
                "wallet" -> "dalsatra_wallet_channel"
                else -> "dalsatra_default_channel"
            }

            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                if (route.isNotBlank()) putExtra(MainActivity.EXTRA_ROUTE, route)
            }

            // A non-blank route gives a stable request code, so notifications for the same route
            // share one PendingIntent whose extras FLAG_UPDATE_CURRENT overwrites. Without a
            // route, a random code keeps the intents apart.
            val pendingIntent = PendingIntent.getActivity(
                context, 
                if (route.isNotBlank()) route.hashCode() else kotlin.random.Random.nextInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val builder = NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(android.app.Notification.DEFAULT_ALL)

            if (largeIcon != null) {
                // The picture is the large icon while collapsed, and passing null to bigLargeIcon
                // hides that icon when expanded.
                builder.setLargeIcon(largeIcon)
                    .setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(largeIcon)
                            .bigLargeIcon(null as android.graphics.Bitmap?)
                            .setSummaryText(body)
                    )
            } else {
                // Without an image, use BigTextStyle so the full body is shown
                builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
            }

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A random id means each call adds a new notification rather than replacing an earlier
            // one.
            notificationManager.notify(kotlin.random.Random.nextInt(1000, 999999), builder.build())
        }
    }

    fun downloadBitmap(urlStr: String): Bitmap? {
        // Any failure ends in the catch and yields null, whether from a bad URL, a timeout, or an
        // error response whose inputStream throws.
        return try {
            val url = URL(urlStr)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.instanceFollowRedirects = true
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:100.0) Gecko/100.0 Firefox/100.0")
            connection.connect()
            val input: InputStream = connection.inputStream
            var bitmap = BitmapFactory.decodeStream(input)
            input.close()
            connection.disconnect()
            // Scale large images down to at most 1080 px wide, keeping the aspect ratio
            if (bitmap != null && (bitmap.width > 1200 || bitmap.height > 1200)) {
                // Example: 3000×2000 gives ratio 1.5, so w = 1080 and h = 720.
                val ratio = bitmap.width.toFloat() / bitmap.height
                val w = minOf(1080, bitmap.width)
                val h = (w / ratio).toInt()
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true)
            }
            bitmap
        } catch (e: Exception) {
            null
        }
    }
}
