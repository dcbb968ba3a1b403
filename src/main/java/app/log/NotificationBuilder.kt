/*
 * Builds notifications and, on Android O and later, makes sure a notification channel exists
 * before the builder is returned. createBuilder registers a channel through createChannel inside a
 * when block, then fills a NotificationCompat.Builder bound to the "power_channel_default" id with
 * the caller's defaults, title, text, time, icon, auto-cancel flag and content intent.
 * createChannel registers a channel only when the manager does not already know its id, and
 * silences two of the channel ids.
 */
package app.log

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

object NotificationBuilder {
    fun createBuilder(context: Context, defaults: Int, title: CharSequence?, text: CharSequence?, time: Long, icon: Int, autoCancel: Boolean, pendingIntent: PendingIntent?): NotificationCompat.Builder {
        // Channels exist only from API 26; on older releases the builder's channel id is ignored,
        // so no setup is needed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Only the default channel type is in use
            val channelType = 1
            when (channelType) {
                1 -> createChannel(notificationManager, "power_channel_default", "Power通知", NotificationManager.IMPORTANCE_HIGH)
                2 -> createChannel(notificationManager, "power_channel_chat", "聊天通知", NotificationManager.IMPORTANCE_HIGH)
                3 -> createChannel(notificationManager, "power_channel_chat_mute", "聊天通知", NotificationManager.IMPORTANCE_LOW)
                4 -> createChannel(notificationManager, "power_channel_player", "荔枝播放控制条", NotificationManager.IMPORTANCE_HIGH)
                5 -> createChannel(notificationManager, "power_channel_download_upload", "Power通知", NotificationManager.IMPORTANCE_HIGH)
                6 -> createChannel(notificationManager, "power_channel_lock_control", "锁屏控制", NotificationManager.IMPORTANCE_HIGH)
                7 -> createChannel(notificationManager, "power_channel_game_center", "游戏中心", NotificationManager.IMPORTANCE_HIGH)
            }
        }
        // The builder is returned unbuilt, so callers can change fields before calling build()
        // themselves.
        val builder = NotificationCompat.Builder(context, "power_channel_default")
        builder.setDefaults(defaults)
        builder.setContentText(text)
        builder.setWhen(time)
        builder.setSmallIcon(icon)
        builder.setAutoCancel(autoCancel)
        builder.setContentTitle(title)
        builder.setContentIntent(pendingIntent)
        return builder
    }

    /**
     * A null manager ends the call without creating anything.
     */
    fun createChannel(notificationManager: NotificationManager?, id: String?, name: String?, importance: Int) {
        if (notificationManager == null) {
            return
        }
        // An existing channel is left as it is, because recreating a registered channel does not
        // change its importance or sound; repeated calls therefore do nothing after the first.
        if (notificationManager.getNotificationChannel(id) == null) {
            val notificationChannel = NotificationChannel(id, name, importance)
            // The player and download/upload channels get no vibration, lights or sound, so
            // notifications posted to them stay silent.
            if ("power_channel_player" == id || "power_channel_download_upload" == id) {
                notificationChannel.enableVibration(false)
                notificationChannel.enableLights(false)
                notificationChannel.vibrationPattern = longArrayOf(0)
                notificationChannel.setSound(null, null)
            }
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }
}
