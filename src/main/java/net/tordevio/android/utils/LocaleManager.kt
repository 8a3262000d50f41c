/*
 * Applies an app language. initDefLocale records the code in Constant.languageCode and writes it
 * to the "localePref" preferences only when it differs from the stored value. It then sets the
 * matching Locale on the context's resource configuration.
 */
package net.tordevio.android.utils

import android.content.Context
import net.tordevio.android.settings.Constant
import java.util.Locale

class LocaleManager {

  enum class LanguageCode(val language: String) {

    ENGLISH("en"),
    KHMER("km"),
    JAPAN("jp");

    /**
     * KHMER maps to Locale("km"), JAPAN maps to Locale.JAPAN, and ENGLISH falls through to
     * Locale.US.
     */
    fun toLocal(): Locale {
      return when (this) {
        LanguageCode.KHMER ->  Locale("km")
        LanguageCode.JAPAN ->  Locale.JAPAN
        else -> Locale.US
      }
    }
  }

  companion object {

    fun initDefLocale(context: Context, defLocale: LanguageCode) {
      Constant.languageCode = defLocale.language

      val pref = context.getSharedPreferences("localePref", Context.MODE_PRIVATE)
      // A missing key reads as an empty string, and every language code is non-empty, so the first
      // call always saves.
      val locale = pref.getString("locale", "")

      // Save for future calls
      if (Constant.languageCode != locale) {
        val editor = pref.edit()
        editor.putString("locale", Constant.languageCode)
        editor.apply()
      }

      updateResources(context, defLocale)
    }


    // Switch between languages
    private fun updateResources(context: Context, language: LanguageCode) {
      val res = context.resources
      val conf = res.configuration

      conf.setLocale(language.toLocal())
      res.updateConfiguration(conf, res.displayMetrics)
    }
  }
}
