/*
 * Reports network connectivity in two ways: the receiver computes a connected flag from the active
 * network on each broadcast and pushes it to one static listener, while the companion's
 * isConnected lets callers poll the same check through the application context. The listener slot
 * is global, so setting a new one replaces the old.
 */
package net.tordevio.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import net.tordevio.android.BaseApplication

class ConnectivityReceiver : BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = cm.activeNetworkInfo
        // Connecting counts as connected; no active network yields false.
        val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting

        // With no listener set, the result is dropped.
        if (connectivityReceiverListener != null){
            connectivityReceiverListener!!.onNetworkConnectionChanged(isConnected)
        }
    }
    companion object {
        var connectivityReceiverListener : ConnectivityReceiverListener? = null

        fun isConnected() : Boolean {
            val cm = BaseApplication.instance.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetwork = cm.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting
        }
    }
    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }
}
