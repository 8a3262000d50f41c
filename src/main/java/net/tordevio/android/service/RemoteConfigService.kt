/*
 * Wraps Firebase Remote Config for localized strings and the language list. loadRemoteConfig
 * applies defaults from an XML resource and fetches, activating only on success, so earlier reads
 * see defaults or previously activated values. getRCString reads the key from the current
 * language's lang_ JSON and falls back to the plain parameter.
 */
package net.tordevio.android.service

import android.app.Activity
import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import net.tordevio.android.R
import net.tordevio.android.network.models.storage.LanguageModel
import net.tordevio.android.utils.GlobalVariable
import org.json.JSONArray
import org.json.JSONObject

fun loadRemoteConfig(context: Activity) {
    val remoteConfig = FirebaseRemoteConfig.getInstance()

    val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false).build()

    remoteConfig.setConfigSettings(configSettings)
    remoteConfig.setDefaults(R.xml.remote_config_defaults)

    val isDeveloperModeEnabled = remoteConfig.info.configSettings.isDeveloperModeEnabled

    // With developer mode off, fetched values may be reused for up to 3600 seconds.
    val cacheExpiration = (if (isDeveloperModeEnabled) 0 else 3600).toLong()
    remoteConfig.fetch(cacheExpiration).addOnCompleteListener(context) { task ->
        if (task.isSuccessful) {
            Log.d("remoteconfig => ", "Fetch Succeed")
            remoteConfig.activateFetched()
        } else {
            Log.d("remoteconfig => ", "Fetch Failed")
        }
    }
}

fun getRCString(key: String): String {
    val langModel: LanguageModel? = GlobalVariable.languageModel
    val mRemoteConfig = FirebaseRemoteConfig.getInstance()

    // With no language selected, the name becomes lang_null.
    val json = mRemoteConfig.getString("lang_" + langModel?.key)

    var retVal = ""
    Log.d("RCSTRING => ", "key " + key)
    if (json.isEmpty()) retVal = mRemoteConfig.getString(key)
    else {
        val jsonObject = JSONObject(json)
        retVal = jsonObject.optString(key)
        // Example: if "hello" is missing from the language JSON, optString gives an empty string
        // and the plain "hello" parameter is used.
        if (retVal.isEmpty()) retVal = mRemoteConfig.getString(key)
    }
    return retVal
}

@JvmName("getRCStringOf")
fun String.getRCString(): String = getRCString(this)

fun getListLanguages(): ArrayList<LanguageModel> {
    val langList = ArrayList<LanguageModel>()

    val mRemoteConfig = FirebaseRemoteConfig.getInstance()

    val json = mRemoteConfig.getString("available_langs")

    // An empty parameter yields a single English entry.
    if (json.isEmpty()) langList.add(LanguageModel("en", "English"))
    else {
        val jsonArray = JSONArray(json)
        val len = jsonArray.length()

        for (i in 0 until len) {
            val obj = jsonArray.getJSONObject(i)

            val code = obj.optString("code")
            val language = obj.optString("title")

            langList.add(LanguageModel(code, language))
        }
    }

    return langList
}
