/*
 * Wraps a private SharedPreferences file, so baseColor and settingVersion read and write it on
 * every property access. Writes use apply.
 */
package net.tordevio.android.utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color

class Prefs(context: Context) {
  private val PREFS_FILENAME = "com.chantz.prefs"
  private val BASE_COLOR = "base_color"
  private val TITLE_COLOR = "title_color"
  private val SECONDARY_COLOR = "secondary_color"
  private val NAVIGATION_TITLE_COLOR = "navigation_title_color"
  private val MENU_TITLE_COLOR = "menu_title_color"
  private val SETTING_VERSION = "setting_version"

  private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

  /**
   * Reads Color.BLACK until a color is stored.
   */
  var baseColor: Int
    get() = prefs.getInt(BASE_COLOR, Color.BLACK)
    set(value) = prefs.edit().putInt(BASE_COLOR, value).apply()

  /**
   * Reads 0 until a version is saved.
   */
  var settingVersion: Long
    get() = prefs.getLong(SETTING_VERSION, 0L)
    set(value) = prefs.edit().putLong(SETTING_VERSION, value).apply()
}
