/*
 * Keeps a service coming back through a loop of JobScheduler jobs and broadcasts. When
 * ScheduleService starts and KeepLiveLimiter.instance.canKeepLive allows it, it schedules a job
 * for MyJobervice. That job starts ScheduleService again and broadcasts to ScheduleReceiver. The
 * receiver checks the same limiter, schedules the job again and sends a further broadcast with a
 * ".msg" action. useJobServiceForKeepAlive is the single scheduling path shared by the service and
 * the receiver.
 */
package com.zentezo.component.push.keepalive.alive.impl.jobscheduler.service

import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import push.keepalive.limit.KeepLiveLimiter
import app.util.Logger

class ScheduleService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.logDebug(TAG, "onStartCommand")
        // When the limiter refuses, nothing is scheduled and the base class result is returned in
        // place of START_STICKY, so the loop is not renewed from this call.
        if (KeepLiveLimiter.instance.canKeepLive(this, 4)) {
            useJobServiceForKeepAlive(this)
        } else {
            Logger.logWarning(TAG, "Is Stop")
            return super.onStartCommand(intent, flags, startId)
        }
        return START_STICKY
    }

    companion object {
        /**
         * Every job is scheduled under this one id, so a new schedule takes the place of the
         * pending one.
         */
        const val JOBID = 1024
        const val TAG = "job->SService"
        fun useJobServiceForKeepAlive(context: Context?) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val jobScheduler =
                        context?.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                    // JobScheduler 进行保活
                    jobScheduler.cancel(JOBID)
                    // The cancel just above removes any pending job with JOBID first, so repeated
                    // calls leave one job instead of adding more.
                    val builder =
                        JobInfo.Builder(JOBID, ComponentName(context.packageName, MyJobervice::class.java.name))
                    // On N and later this builds a one-shot job due at 30000 ms (latency and
                    // deadline both 30 s), retried in linear 30 s backoff steps. Below N it builds
                    // a job that repeats every 30 s.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setMinimumLatency(30000)
                        builder.setOverrideDeadline(30000)
                        builder.setMinimumLatency(30000) // 延迟时间
                        builder.setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_LINEAR) //设置重试策略
                    } else {
                        builder.setPeriodic(30000) // 周期
                    }
                    builder.setPersisted(true) // 设置设备重启时，执行该任务
                    // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so a value above
                    // zero means the job was accepted.
                    if (jobScheduler.schedule(builder.build()) > 0) {
                        Logger.logDebug(TAG, "schedule success！")
                    } else {
                        Logger.logWarning(TAG, "schedule error！")
                    }
                } else {
                    Logger.logWarning(TAG, "no support JobScheduler")
                }
            } catch (e: Exception) {
                Logger.logDebug(TAG, e)
            }
        }
    }

    class MyJobervice : JobService() {

        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            return START_STICKY
        }

        /**
         * All the work happens inside this call, and false tells the scheduler that nothing is
         * still running for this job.
         */
        override fun onStartJob(jobParameters: JobParameters?): Boolean {
            Logger.logDebug(TAG, "onStartJob")
            try {
                val intent = Intent(this, ScheduleService::class.java)
                startService(intent)
            } catch (e: Exception) {
                Logger.logWarning(TAG, e)
            } finally {
                // 在任务执行的过程，发出广播
                try {
                    // This is sent from finally, so the receiver still schedules the next job even
                    // when starting the service throws.
                    val intent = Intent(this, ScheduleReceiver::class.java)
                    intent.action = "alive.impl.jobscheduler.service.ScheduleReceiver"
                    sendBroadcast(intent)
                } catch (e: Exception) {
                    Logger.logWarning(TAG, e)
                }
            }
            try {
                if (jobParameters != null) {
                    // On N and later the job is one-shot, so true asks for a retry under the
                    // backoff criteria. Below N the job already repeats by itself, so false is
                    // passed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        jobFinished(jobParameters, true)
                    } else {
                        jobFinished(jobParameters, false)
                    }
                }
            } catch (e: Exception) {
                Logger.logWarning(TAG, e)
            }
            return false
        }

        override fun onStopJob(params: JobParameters?): Boolean {
            return false
        }
    }

    class ScheduleReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (!KeepLiveLimiter.instance.canKeepLive(context, 4)) {
                Logger.logWarning(TAG, "Is Stop")
            } else {
                Logger.logDebug(TAG, "action=" + intent?.action)
                useJobServiceForKeepAlive(context)
                try {
                    val intentMain = Intent()
                    // The intent names no component, so only receivers registered for this action
                    // get it.
                    intentMain.action = "alive.impl.jobscheduler.service.ScheduleReceiver.msg"
                    context?.sendBroadcast(intentMain)
                } catch (e: Exception) {
                    Logger.logWarning(TAG, e)
                }
            }
        }
    }
}
