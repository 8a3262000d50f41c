package net.tordevio.android

import android.support.v7.app.AppCompatActivity
import android.widget.FrameLayout
import net.tordevio.android.network.models.storage.LanguageModel
import net.tordevio.android.utils.GlobalVariable
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Every layout of the app inflates with the views it names. */
@RunWith(RobolectricTestRunner::class)
class LayoutsInflateTest {
    @Test
    fun everyLayoutInflates() {
        GlobalVariable.languageModel = LanguageModel("en", "English")
        val files = File("src/main/res/layout").listFiles()!!.sorted()
        var activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        for (file in files) {
            val name = file.name.removeSuffix(".xml")
            // A layout holding a fragment gets an activity of its own: fragment ids repeat across layouts.
            if (file.readText().contains("<fragment")) activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            val id = R.layout::class.java.getField(name).getInt(null)
            assertNotNull(name, activity.layoutInflater.inflate(id, FrameLayout(activity), false))
        }
    }
}
