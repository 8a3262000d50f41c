package net.tordevio.android.service

import android.content.Context
import android.content.Intent

/**
 * Launcher icon badge. Android has no launcher API for it, so the count is kept in preferences
 * and announced with the badge broadcast that launchers supporting badges listen for.
 */
class BadgeHelper(private val context: Context) {

    fun setBadgeCount(badgeCount: Int) {
        context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                .putInt(BADGE_COUNT, badgeCount).apply()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component
        context.sendBroadcast(Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count", badgeCount)
                .putExtra("badge_count_package_name", context.packageName)
                .putExtra("badge_count_class_name", launcher?.className))
    }

    companion object {
        const val PREFERENCES_KEY = "TordeVioBadge"
        const val BADGE_COUNT = "badge_count"
    }
}
