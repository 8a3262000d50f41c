/*
 * Acts as a pass-through entry point: it copies the "id" and "promotion_type" extras from its
 * launching intent into a fresh bundle, then either starts the app from the splash screen or opens
 * a promotion or notification detail screen, and finishes itself in every case.
 */
package net.tordevio.android.view.activity

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log

import net.tordevio.android.extensions.goToNotificationDetailWithID
import net.tordevio.android.extensions.goToPromotionDetails
import net.tordevio.android.extensions.goToSplashScreen

class DummyActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "DummyActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "DummyActivity : onCreate: ${intent.extras}")
        val data = Bundle()
        // Only these two keys are forwarded to the next screen; any other extras are dropped.
        if (intent.extras != null) {
            if (intent.extras.containsKey("id")) {
                data.putString("id", intent.getStringExtra("id"))
            }
            if (intent.extras.containsKey("promotion_type")) {
                data.putString("promotion_type", intent.getStringExtra("promotion_type"))
            }
        }
        openTarget(data)
    }

    private fun openTarget(bundle: Bundle) {
        // Looks at up to ten running tasks, and the first entry is treated as the current one.
        val taskList = (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningTasks(10)
        Log.d(TAG,
                "constainer key ${bundle.containsKey("id")}  notification type => ${bundle.getString("promotion_type")}")
        val topActivity = taskList[0].topActivity
        // Launched as the only activity of its task: start the app from the splash screen
        if (topActivity.className == javaClass.name && taskList[0].numActivities == 1) {
            goToSplashScreen(bundle)
        } else {
            // With an id present, "promotion" opens promotion details and "notification" opens
            // notification details; any other type, or a missing id, opens nothing before the
            // activity finishes.
            if (bundle.containsKey("id") && bundle.getString("promotion_type") == "promotion") {
                goToPromotionDetails("", bundle.getString("id"))
            } else if (bundle.containsKey("id") && bundle.getString("promotion_type") == "notification") {
                goToNotificationDetailWithID(bundle.getString("id"))
            }
        }
        finish()
    }
}
