/*
 * Holds process-wide mutable state; targetHomePage reads and writes the same value as
 * isTargetHomePage.
 */
package net.tordevio.android.utils

import net.tordevio.android.network.models.storage.LanguageModel

object GlobalVariable {
  var languageModel: LanguageModel? = null

  var isTargetHomePage: Boolean = false
  @set:JvmName("setTargetHomePageAlias") var targetHomePage: Boolean by this::isTargetHomePage

}
