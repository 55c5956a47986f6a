/*
 * Builds and posts one system notification for an Adv. execute starts a coroutine on the main
 * dispatcher and runs buildNotification on the IO dispatcher. Any exception thrown while building
 * becomes a Result.Failure, and only a successful build is posted. buildNotification chooses
 * builder calls by API level, then sets the title, text, tap and action intents, an optional
 * downloaded image, the color and the group.
 */
package com.zenvebex.proximity.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Build

import androidx.core.content.ContextCompat

import com.zenvebex.proximity.R
import com.zenvebex.proximity.model.adv.Adv
import com.zenvebex.proximity.ui.activity.base.NotificationActivity
import com.zenvebex.proximity.util.BitmapDownloader
import com.zenvebex.proximity.util.Result
import com.zenvebex.proximity.util.createDefaultNotificationChannel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * notificationId is both the posted id under the tag "ZenvebexAdv" and the request passed to every
 * PendingIntent, so posting again with the same id replaces the earlier notification.
 */
class NotificationTask(
  context: Context,
  private val adv: Adv,
  private val notificationId: Int
) {

  private val appContext = context.applicationContext
  /**
   * SupervisorJob keeps one failed launch from cancelling the scope, so later execute calls on
   * this task can still run.
   */
  private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

  @Suppress("DEPRECATION")
  private suspend fun buildNotification(): Notification {
    // On API 26 and above a channel id is required, so the channel is created before the builder
    // refers to "ZenvebexAdv".
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // create default notification channel
      appContext.createDefaultNotificationChannel()
      Notification.Builder(appContext, "ZenvebexAdv")
    } else {
      Notification.Builder(appContext)
    }

    // set `VISIBILITY_PUBLIC` if supported
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      builder.setVisibility(Notification.VISIBILITY_PUBLIC)

    // set basic values
    appContext.getString(R.string.zenvebex_notification_title).also { title ->
      if (title.isNotEmpty())
        builder.setContentTitle(title)
    }
    builder.setSmallIcon(R.drawable.ic_stat_zenvebex_default)

    // Title precedence: adv.title if not blank, otherwise a non-blank resource title. For example,
    // if adv.title is "  " and the resource is "Offers", the title is "Offers".
    val defaultTitle = appContext.getString(R.string.zenvebex_notification_title)
    // set title
    when {
      adv.title.isNotBlank() -> builder.setContentTitle(adv.title)
      defaultTitle.isNotBlank() -> builder.setContentTitle(defaultTitle)
    }
    // set text
    builder.setContentText(adv.message)


    // set auto cancel & defaults
    builder.setAutoCancel(true)
    // From API 26 on, sound and vibration come from the channel, so defaults are applied only on
    // older versions.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      builder.setDefaults(Notification.DEFAULT_ALL)
    }

    // set content intent
    builder.setContentIntent(
      NotificationActivity.getPendingIntent(
        notificationId,
        context = appContext,
        adv = adv,
        content = adv.content
      )
    )

    // add actions, using the API available on each Android version
    adv.actions.map { action ->
      action to NotificationActivity.getPendingIntent(
        notificationId,
        context = appContext,
        adv = adv,
        content = action.content
      )
    }.forEach { pair ->
      when {
        // Android API >= 23
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
          builder.addAction(
            Notification.Action.Builder(null, pair.first.text, pair.second).build()
          )
        // Android API >= 20
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ->
          builder.addAction(Notification.Action(0, pair.first.text, pair.second))
        else ->
          builder.addAction(0, pair.first.text, pair.second)
      }
    }

    // set big text style
    builder.setStyle(Notification.BigTextStyle())

    // The download is why this method suspends and runs on IO. If it fails, the BigTextStyle set
    // above stays in place.
    if (adv.attachment?.type == "image") {
      val result = BitmapDownloader.download(adv.attachment.source)
      if (result is Result.Success) {
        builder.setLargeIcon(result.value)
        builder.setStyle(
          Notification.BigPictureStyle()
            .bigLargeIcon(null as Bitmap?)
            .bigPicture(result.value)
        )
      }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      builder.setColor(ContextCompat.getColor(appContext, R.color.zenvebex_notification_color))
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
      // Notifications from the same rule share a group.
      builder.setGroup(adv.ruleId)
    }

    return builder.build()
  }

  fun execute(): Job = scope.launch {
    val notificationManager =
      appContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    val notification = withContext(Dispatchers.IO) {
      try {
        Result.Success(buildNotification())
      } catch (e: Throwable) {
        Result.Failure(e)
      }
    }

    if (notification is Result.Success) {
      // If the service cannot be cast to NotificationManager, nothing is posted and no error is
      // raised.
      notificationManager?.notify("ZenvebexAdv", notificationId, notification.value)
    }
  }

}
