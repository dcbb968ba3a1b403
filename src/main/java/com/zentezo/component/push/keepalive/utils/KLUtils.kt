/*
 * Helpers for the keep-alive component that deal with wake-ups and process identity.
 * scheduleWakeUp arranges a later broadcast to KLReceiver1, either through an AlarmManager
 * PendingIntent or through a one-time WorkManager request whose WeakUpWorker sends the same
 * broadcast. getProcessName resolves the current process name and caches it in processName.
 * getProcessTag and isMainProcess build on that cached name, so the first non-blank lookup decides
 * their answers for the life of the process. isTopActivityPackage looks through the running tasks
 * for a given package.
 */
package com.zentezo.component.push.keepalive.utils

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zentezo.component.push.keepalive.alive.impl.filelock.receiver.KLReceiver1
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.util.Logger
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 *  KeepLive Utils
 *
 */
object KLUtils {
    /**
     * This caches the resolved name. Once it is non-blank, getProcessName returns it straight away
     * without reading /proc or asking ActivityManager.
     */
    private var processName: String? = null
    /**
     * 设置定时主动唤醒
     * type: 0、1、2 使用 AlarmManager，3 使用 WorkManager
     */
    fun scheduleWakeUp(context: Context, wakeupMs: Long, type: Int) {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // This uses the boot-relative clock, which keeps counting during sleep. For example,
            // wakeupMs 60000 gives a trigger one minute from now.
            val triggerTime = SystemClock.elapsedRealtime() + wakeupMs
            val intent = Intent(context, KLReceiver1::class.java)
            intent.putExtra("from", "${"AlarmManager："}wakeupMs$wakeupMs")
            // Request code 0 and the same target are used on every call, so an alarm set here
            // takes the place of an earlier alarm that used this PendingIntent.
            val sender = PendingIntent.getBroadcast(context, 0, intent, 0)
            // Any type other than 0 to 3 schedules nothing.
            when (type) {
                0 -> {
                    // This is the indexed form of AlarmManager.set, and Doze can defer it.
                    alarmManager[AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime] =
                        sender
                }
                1 -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // This variant may still fire while the device is in Doze. Before M, the
                        // plain set is used instead.
                        alarmManager.setAndAllowWhileIdle(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            triggerTime,
                            sender
                        )
                    } else {
                        alarmManager[AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime] =
                            sender
                    }
                }
                2 -> {
                    // After the first trigger, the alarm repeats about every 3600000 ms (one
                    // hour). It is inexact, so the system may shift it to batch it with other
                    // alarms.
                    alarmManager.setInexactRepeating(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + wakeupMs,
                        3600000L,
                        sender
                    )
                }
                3 -> {
                    // The WorkManager path runs only once the network is connected and the battery
                    // is not low, and it may therefore run well after wakeupMs.
                    val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(true)
                        .build()
                    // initialize throws if WorkManager is already set up. Catching that lets every
                    // call after the first go on to getInstance and enqueue.
                    try {
                        WorkManager.initialize(context.applicationContext, Configuration.Builder()
                            .setMinimumLoggingLevel(Log.VERBOSE).build())
                    } catch (e: Exception) {
                        Log.w("VolumePower:", e.message.toString())
                    }
                    val requestTask =
                        OneTimeWorkRequest.Builder(WeakUpWorker::class.java)
                            .setInitialDelay(wakeupMs, TimeUnit.MILLISECONDS)
                            .setConstraints(constraints)
                            .build()
                    WorkManager.getInstance(context.applicationContext)
                        .enqueue(requestTask)
                }

            }
        } catch (e: Exception) {
            Logger.logError(e)
        }
    }

    /**
     * 获取进程号对应的进程名
     */
    fun getProcessName(context: Context?): String? {
        var processName: String? = null
        val processNameU = KLUtils.processName
        if (!(processNameU.isNullOrBlank())) {
            return processNameU
        }
        // cmdline holds the process arguments separated by NUL bytes. One read of at most 1024
        // bytes is taken.
        val fn = "/proc/" + Process.myPid() + "/" + "cmdline"
        var fis: FileInputStream? = null
        var len = 0
        val buffer = ByteArray(1024)
        try {
            fis = FileInputStream(fn)
            len = fis.read(buffer)
        } catch (e: Exception) {
            Logger.logError(e)
        } finally {
            try {
                fis?.close()
            } catch (e: IOException) {
                Logger.logError(e)
            }
        }
        if (len > 0) {
            processName = String(buffer, 0, len).trim { it <= ' ' }
        }
        // The cache is written even when the read failed, which leaves it null.
        KLUtils.processName = processName
        // 首先都使用/proc/pid/cmdline方式，/proc方式失败后再使用老方式
        if (!KLUtils.processName.isNullOrBlank()) {
            return KLUtils.processName
        }
        // This fallback scans running app processes for the current pid. Its result, even null, is
        // cached and returned.
        if (context != null) {
            var name: String? = null
            try {
                val pid = Process.myPid()
                val am =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val processes = am.runningAppProcesses
                if (processes != null) {
                    for (process in processes) {
                        if (process != null && process.pid == pid) {
                            name = process.processName
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.logError(e)
            }
            KLUtils.processName = name
            return KLUtils.processName
        }
        // This is reached only with a null context after /proc failed, so the result is "Unknown".
        if (KLUtils.processName.isNullOrBlank()) {
            return "Unknown"
        }
        return KLUtils.processName
    }

    /**
     * 获取进程名中 ":" 之后的进程标签
     */
    fun getProcessTag(context: Context?): String {
        var tag = getProcessName(context)
        if (tag.isNullOrBlank()) {
            return "Unknown"
        } else {
            // For example, "com.app:push" splits into ["com.app", "push"] and gives "push", and
            // "a:b:c" gives "c". A name with no colon, such as the main process, gives "Unknown"
            // followed by a random number from 1 to 10 (for example "Unknown7"), so repeated calls
            // can differ.
            var tags = tag.split(":")
            if (tags.isNotEmpty() && tags.size > 1) {
                tag = tags[tags.size - 1]
            } else {
                tag = "Unknown${(1..10).toMutableList().apply { shuffle() }.last()}"
            }
            return tag
        }
    }

    /**
     * 获取 应用主包名
     */
    fun getPackageName(context: Context?): String? {
        return context?.packageName
    }

    /**
     *
     * @param context
     * 判断当前顶端的activity是不是本app的activity
     */
    @Suppress("DEPRECATION")
    fun isTopActivityPackage(context: Context?, topActivity: String?): Boolean {
        try {
            context ?: return false
            val am =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // This checks at most 100 tasks. From Lollipop on, the platform returns only the
            // caller's own tasks here.
            val taskInfos = am.getRunningTasks(100)
            if (taskInfos == null || taskInfos.size == 0) {
                return false
            } else {
                if (topActivity.isNullOrBlank()) {
                    return false
                }
                for (taskInfo in taskInfos) {
                    // 判断是否属于本app的activity
                    if (taskInfo.topActivity?.packageName == topActivity && taskInfo.baseActivity?.packageName == topActivity) {
                        return true
                    }
                }
            }
        } catch (w: Exception) {
            Logger.logWarning(w)
        }
        return false
    }

    /**
     * 获取 进程名 与 主包名
     * @param context
     */
    fun isMainProcess(context: Context?): Boolean {
        val processName = getProcessName(context)
        val packName = getPackageName(context)
        // For example, "com.app" and "com.app" give true, while "com.app:push" gives false. A
        // blank name on either side also gives false.
        return if (packName.isNullOrBlank() || processName.isNullOrBlank()) {
            false
        } else {
            TextUtils.equals(packName, processName)
        }
    }

    /**
     * 定时唤醒任务，向 KLReceiver1 发送广播
     * **/
    class WeakUpWorker(appContext: Context, workerParams: WorkerParameters) :
        Worker(appContext, workerParams) {
        /**
         * This holds the context passed to the worker, which the broadcast in doWork uses.
         */
        var context: Context? = appContext

        override fun doWork(): ListenableWorker.Result {
            try {
                context?.let { contextU ->
                    val intent = Intent(contextU, KLReceiver1::class.java)
                    intent.putExtra("from", "WorkManager")
                    intent.action =
                        "alive.impl.filelock.receiver.KLReceiver1"
                    // The receiver is named by an explicit component with a fixed class name, so
                    // delivery does not depend on matching the action.
                    intent.component = ComponentName(
                        contextU.packageName,
                        "com.zentezo.component.push.keepalive.alive.impl.filelock.receiver.KLReceiver1"
                    )
                    contextU.sendBroadcast(intent)
                }
            } catch (e: Exception) {
                Log.e("VolumePower:", e.message.toString())
            }
            // Success is reported even when the broadcast threw, so WorkManager never retries this
            // request.
            return ListenableWorker.Result.success()
        }
    }
}
