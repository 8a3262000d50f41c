package net.tordevio.android.view.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.save

import net.tordevio.android.R
import net.tordevio.android.extensions.goToSplashScreen
import net.tordevio.android.network.models.storage.LanguageModel
import net.tordevio.android.service.getListLanguages
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.CHANGE_LANGUAGE_MESSAGE
import net.tordevio.android.utils.GlobalVariable

/**
 * Lists the languages remote config offers. The one picked replaces the stored language and the
 * app starts again from the splash screen, which loads it.
 */
class LanguagesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_languages)
        onSetUpGeneralBackPressToolbar(getRCString(CHANGE_LANGUAGE_MESSAGE))

        val languages = getListLanguages()
        val listView = findViewById<ListView>(R.id.languageListView)
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, languages.map { it.label })
        val current = languages.indexOfFirst { it.key == GlobalVariable.languageModel?.key }
        if (current >= 0) listView.setItemChecked(current, true)

        listView.setOnItemClickListener { _, _, position, _ ->
            LanguageModel().deleteAll()
            languages[position].save()
            goToSplashScreen()
            // The screens below were drawn in the old language, so they go too.
            finishAffinity()
        }
    }
}
