/*
 * Background check for new signals while the device alerts are on (AppPrefs.SIGNAL_ALERTS): reads
 * the signals created after the last seen mark (AppPrefs.LAST_SEEN_SIGNAL), posts one notification
 * for them and moves the mark to the newest. The first run only sets the mark. The view model
 * schedules it as unique periodic work and cancels it with the alerts switch.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.notifications

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.AppPrefs
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.Signal
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SpotixRepository
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.SupabaseApi
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.isoNowMinus
import java.util.concurrent.TimeUnit

class SignalCheckWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val prefs = applicationContext.getSharedPreferences(AppPrefs.NAME, Context.MODE_PRIVATE)
        if (!prefs.getBoolean(AppPrefs.SIGNAL_ALERTS, false)) return Result.success()
        val mark = prefs.getString(AppPrefs.LAST_SEEN_SIGNAL, null)
        if (mark == null) {
            prefs.edit().putString(AppPrefs.LAST_SEEN_SIGNAL, isoNowMinus(0)).apply()
            return Result.success()
        }
        val fresh = try {
            SpotixRepository(SupabaseApi(applicationContext)).signalsSince(mark)
        } catch (e: Exception) {
            return Result.retry()
        }
        if (fresh.isEmpty()) return Result.success()
        if (canNotify(applicationContext)) post(fresh)
        // Newest first, so the first row carries the new mark.
        prefs.edit().putString(AppPrefs.LAST_SEEN_SIGNAL, fresh.first().createdAt ?: isoNowMinus(0)).apply()
        return Result.success()
    }

    private fun post(signals: List<Signal>) {
        val ctx = applicationContext
        val manager = NotificationManagerCompat.from(ctx)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(ctx.getString(R.string.notif_channel)).build()
        )
        val one = signals.singleOrNull()
        val title = if (one != null) ctx.getString(R.string.notif_new_signal, one.baseSymbol, one.direction.uppercase())
            else ctx.getString(R.string.notif_new_signals, signals.size)
        val text = if (one != null) ctx.getString(R.string.notif_confidence, one.confidence.toInt())
            else signals.joinToString(", ") { "${it.baseSymbol} ${it.direction.uppercase()}" }
        val open = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
            ?.let { PendingIntent.getActivity(ctx, 0, it, PendingIntent.FLAG_IMMUTABLE) }
        val notification = NotificationCompat.Builder(ctx, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        private const val WORK = "signal_check"
        private const val CHANNEL = "signals"
        private const val NOTIFICATION_ID = 1001

        /** Whether notifications may be posted: the 33+ permission and the app's notification switch. */
        fun canNotify(ctx: Context): Boolean =
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) &&
                NotificationManagerCompat.from(ctx).areNotificationsEnabled()

        fun schedule(ctx: Context) {
            val request = PeriodicWorkRequestBuilder<SignalCheckWorker>(15, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(WORK, ExistingPeriodicWorkPolicy.KEEP, request)
        }

        fun cancel(ctx: Context) {
            WorkManager.getInstance(ctx).cancelUniqueWork(WORK)
        }
    }
}
