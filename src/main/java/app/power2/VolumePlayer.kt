/*
 * Keeps a looping MediaPlayer alive for the resource id volumeId, and handles screen-off checks,
 * screen locking and wake-ups around it. start() creates the player and posts checkRunnable on a
 * main-thread handler, which then checks every 3 seconds. The runnable restarts a stopped player,
 * pauses a playing one when the stored battery_optimization flag is set, and calls start() again
 * on any error. stopPlayback() sets the stopped flag and removes the callback, which ends that
 * loop. startCheckScreenOff() and cancelScreenCheck() share screenCheckIntent for a 5-second alarm
 * to MsgReceiver.
 */
package app.power2

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import com.ralvodex.powerlib.bean.FreeTime
import com.ralvodex.powerlib.reciver.MsgReceiver
import com.ralvodex.powerlib.service.PlayerServer
import app.power.PowerStorage
import app.log.Logger
import app.log.NotificationBuilder
import app.log.ProcessName
import power.control.DrawableIds
import power.control.PowerControl
import com.ralvodex.volumepower.R

/**
 * Both context and volumeId may be null; each method checks for that case or catches the resulting
 * error, so construction itself never fails.
 */
@Suppress("DEPRECATION")
class VolumePlayer(private val context: Context?, private val volumeId: Int?) : PowerControl.PowerControlStub(), PowerControl {

    /**
     * Owned here: start() releases and clears it before making a new one, and stopPlayback() does
     * the same; checkRunnable ends its loop when it is null.
     */
    private var player: MediaPlayer? = null
    /**
     * Bound to the main looper, so checkRunnable always runs on the main thread, whichever thread
     * called start().
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())
    /**
     * These public flags are also written by the setters, but isLockScreenEnabled() and
     * isPowerOnEnabled() overwrite them from storage.
     */
    @JvmField var lockScreenEnabled = true
    @JvmField var powerOn = true
    @JvmField var startUpEnabled = true
    /**
     * Set by stopPlayback() and cleared by start(); while it is true, checkRunnable returns
     * without posting itself, so the check loop ends.
     */
    private var stopped = false

    /**
     * Kept so that cancelScreenCheck() can cancel the same alarm startCheckScreenOff() set; null
     * means this instance has no alarm pending.
     */
    private var screenCheckIntent: PendingIntent? = null
    private var freeTimes: ArrayList<FreeTime>? = ArrayList()

    override fun start() {
        // An existing player is released first so two players never loop at once; if release
        // throws, the old reference stays set.
        player?.let {
            try {
                it.release()
                player = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        context ?: run {
            Log.e("VolumePower:" + "Vplay", "startPlayback error context == null")
            return
        }
        volumeId ?: run {
            Log.e("VolumePower:" + "Vplay", "startPlayback error volumeId == null")
            return
        }
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared; the safe calls
            // then skip the apply block and the later start.
            player = MediaPlayer.create(context, volumeId)
            stopped = false
            player?.apply {
                isLooping = true
                // PARTIAL_WAKE_LOCK keeps the CPU running during playback while the screen is off.
                setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                player?.start()
                handler?.run {
                    // Removing before posting leaves a single pending check when start() runs
                    // repeatedly, including from checkRunnable's catch block.
                    removeCallbacks(checkRunnable)
                    postDelayed(checkRunnable, 3000L)
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    fun showAdminNotification() {
        if (context == null) {
            Log.e("VolumePower:" + "Vplay", "makeErrorNotification error")
            return
        }
        try {
            // From Android O no notification is posted here; instead an explicit broadcast goes to
            // MainMsgReceiver, since O limits implicit broadcasts to manifest receivers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.sendBroadcast(Intent("lanMainActivity").apply {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        component = ComponentName(context, "com.ralvodex.volumepower.receiver.MainMsgReceiver")
                    }
                })
                Log.e("VolumePower:" + "Vplay", "sendBroadcast 点击了通知栏发送广播")
            } else {
                // Below O, tapping the notification broadcasts action_service_key with extra 19;
                // request code 3 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
                // its extras.
                val pendingIntent = PendingIntent.getBroadcast(
                    context, 3, Intent("action_service_key").apply {
                        putExtra("action_service_key", 19)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) component = ComponentName(context, MsgReceiver::class.java)
                    }, PendingIntent.FLAG_UPDATE_CURRENT
                )
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // DEFAULT_LIGHTS makes createBuilder set FLAG_SHOW_LIGHTS, so the green 1 s on / 1 s
                // off LED is shown.
                val notification: Notification = NotificationBuilder.createBuilder(context, Notification.DEFAULT_LIGHTS,
                    "You must be an administrator...",
                    "You must be a device administrator in order to use this feature. Click here to enable.",
                    System.currentTimeMillis(), DrawableIds.icon_notification, true, pendingIntent
                ).build().apply {
                    // These legacy fields are set on the built Notification itself; they take
                    // effect only before O, and only that branch reaches this code.
                    sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    ledARGB = Color.GREEN
                    ledOnMS = 1000
                    ledOffMS = 1000
                }
                // The id is fixed at 100, so a repeated call replaces the shown notification
                // instead of adding another.
                manager.notify(100, notification)
            }
        } catch (e: Exception) {
            Logger.instance.logException("Vplay", e)
        }
    }

    /**
     * Returns a built Notification, or null when the context is missing or building throws.
     */
    fun getBuilder(): Notification? {
        val context = context
        if (context == null) {
            Log.e("VolumePower:" + "Vplay", "makeErrorNotification error")
            return null
        }
        return try {
            // A tap delivers extra 18 to PlayerServer; FLAG_CANCEL_CURRENT cancels any earlier
            // PendingIntent with request code 0, so only the new one can fire.
            val pendingIntent = PendingIntent.getService(
                context, 0,
                Intent(context, PlayerServer::class.java).apply {
                    putExtra("action_service_key", 18)
                },
                PendingIntent.FLAG_CANCEL_CURRENT
            )
            NotificationBuilder.createBuilder(
                context,
                Notification.DEFAULT_LIGHTS,
                context.getString(R.string.turn_off_screen),
                context.getString(R.string.volume_power_is_running),
                System.currentTimeMillis(),
                DrawableIds.icon_notification,
                true,
                pendingIntent
            ).build()
        } catch (e: Exception) {
            Logger.instance.logException("Vplay", e)
            null
        }
    }

    fun startCheckScreenOff() {
        try {
            // Reads power_on from storage, default true; when it is off, no alarm is scheduled.
            if (!isPowerOnEnabled()) {
                Log.e("VolumePower:" + "Vplay", "startCheckScreenOff off")
                return
            }
            if (context == null) {
                Log.e("VolumePower:" + "Vplay", "startCheckScreenOff error")
            } else {
                // Request code 5 with FLAG_UPDATE_CURRENT keeps a single PendingIntent, so
                // scheduling again replaces the earlier alarm instead of adding a second one.
                screenCheckIntent = PendingIntent.getBroadcast(
                    context, 5,
                    Intent("action_check_screen_off_key").apply {
                        putExtra("action_service_key", 19)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            component = ComponentName(context, MsgReceiver::class.java)
                        }
                    }, PendingIntent.FLAG_UPDATE_CURRENT
                )
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // Trigger times are based on elapsedRealtime, so the elapsed clock is used
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // setExact fires once, 5000 ms from now, and wakes the device, so each further
                    // check needs another call; the pre-KitKat setRepeating fires now and every
                    // 5000 ms until cancelScreenCheck().
                    alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime + 5000, screenCheckIntent)
                } else {
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime, 5000L, screenCheckIntent)
                }
            }
        } catch (e: Exception) {
            Logger.instance.logException("Vplay", e)
        }
    }

    /**
     * lockNow() throws SecurityException unless the app is an active device admin; that case, like
     * a null context giving a null manager, shows the admin prompt instead of locking.
     */
    fun lockScreen() = try {
        val devicePolicyManager = context?.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager?
        if (devicePolicyManager != null) {
            devicePolicyManager.lockNow()
        } else {
            showAdminNotification()
        }
        Unit
    } catch (e: SecurityException) {
        Log.e("VolumePower:" + "Vplay", e.message.toString())
        showAdminNotification()
    }

    /**
     * Reports whether the screen is on; a null context makes the cast throw, so true is returned,
     * as it is for any other error.
     */
    override fun isRunning(): Boolean = try {
        (context?.getSystemService(Context.POWER_SERVICE) as PowerManager).isScreenOn()
    } catch (e: Exception) {
        Logger.instance.logException("Vplay", e)
        true
    }

    override fun setPowerOn(powerOn: Boolean) {
        this.powerOn = powerOn
    }

    override fun setStartUp(startUpEnabled: Boolean) {
        this.startUpEnabled = startUpEnabled
    }

    override fun setLockScreen(enabled: Boolean) {
        lockScreenEnabled = enabled
    }

    /**
     * Reads lock_screen from storage (default true) and caches it, replacing whatever
     * setLockScreen() stored.
     */
    fun isLockScreenEnabled(): Boolean {
        lockScreenEnabled = PowerStorage.holder.getInstance().get("lock_screen", true)
        return lockScreenEnabled
    }

    /**
     * isPlaying() can throw IllegalStateException on a released or failed player; that case counts
     * as not playing.
     */
    fun isPlaying(): Boolean = try {
        player?.isPlaying() ?: false
    } catch (e: Exception) {
        Logger.instance.logException("Vplay", e)
        false
    }

    fun isPowerOnEnabled(): Boolean {
        // As with lock_screen, the stored power_on value (default true) replaces any value set
        // through setPowerOn().
        powerOn = PowerStorage.holder.getInstance().get("power_on", true)
        return powerOn
    }

    fun cancelScreenCheck() {
        try {
            // Acts only when this instance scheduled an alarm; clearing the field makes a second
            // call do nothing.
            if (screenCheckIntent != null) {
                val alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.cancel(screenCheckIntent)
                screenCheckIntent = null
            }
        } catch (e: Exception) {
            Logger.instance.logException("Vplay", e)
        }
    }

    fun stopPlayback() {
        // Set first, so a check that runs before the callback is removed finds stopped and does
        // not restart the player.
        stopped = true
        handler?.removeCallbacks(checkRunnable)
        player?.let {
            try {
                // A playing player is stopped first; a paused one is released as it is.
                if (it.isPlaying()) {
                    it.stop()
                }
                it.release()
                player = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Counts the restarts done by checkRunnable; it is never reset.
     */
    private var loopCount = 0

    // Checks the player every 3 seconds and restarts or pauses it
    private val checkRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                // With no player the runnable returns without posting itself again, so the loop
                // stays ended until start() posts it.
                if (player == null) return
                if (!stopped) {
                    if (!isPlaying()) {
                        player?.start()
                        handler?.removeCallbacks(this)
                        handler?.postDelayed(this, 3000L)
                        loopCount++
                        if (loopCount % 10 == 0) {
                            val broadcastIntent = Intent(context, MsgReceiver::class.java)
                            broadcastIntent.action = "action_time"
                            context?.sendBroadcast(broadcastIntent)
                        }
                    } else {
                        val logMessage = StringBuilder()
                        // With battery_optimization set, a playing player is paused here and
                        // restarted on the next check, so checks alternate between pause and
                        // restart; loopCount then rises once per 6 s and action_time goes out
                        // every 60 s.
                        if (isBatteryOptimization(this@VolumePlayer)) {
                            player?.pause()
                            logMessage.append("（暂停 3000 秒）")
                        } else {
                            logMessage.append("（不在暂时时间段内）")
                        }
                        logMessage.append(ProcessName.instance.getProcessName()).toString()
                        // Both branches post the check again, so while not stopped it runs every 3
                        // s.
                        handler?.removeCallbacks(this)
                        handler?.postDelayed(this, 3000L)
                    }
                }
            } catch (e: Exception) {
                // A player that cannot restart (e.g. in its error state) is made anew, and start()
                // posts the check again.
                start()
            }
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    fun wakeUpScreen() {
        try {
            val powerManager = context?.getSystemService(Context.POWER_SERVICE) as PowerManager
            if (!powerManager.isScreenOn()) {
                powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.FULL_WAKE_LOCK, "lock").acquire(1000L)
            }
        } catch (e: Exception) {
            Logger.instance.logException("Vplay", e)
        }
    }

    companion object {
        /**
         * The result is only the stored battery_optimization flag, which defaults to false.
         */
        private fun isBatteryOptimization(volumePlayer: VolumePlayer): Boolean {
            val freeTimes = volumePlayer.freeTimes
            if (freeTimes != null) {
                // Free time slots are read but not evaluated
                val iterator = freeTimes.iterator()
                while (iterator.hasNext()) {
                    val freeTime = iterator.next()
                    freeTime.getStartTime()
                    freeTime.getEndTime()
                    System.currentTimeMillis()
                    freeTime.isRepeat()
                }
            }
            return PowerStorage.holder.getInstance().get("battery_optimization", false)
        }
    }
}
