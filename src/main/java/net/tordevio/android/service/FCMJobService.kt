package net.tordevio.android.service

import android.app.job.JobParameters
import android.app.job.JobService
import android.util.Log

/**
 * JobService to be scheduled by the JobScheduler.
 */
class FCMJobService : JobService() {
    /**
     * Returning false tells the scheduler the work is already finished, so onStopJob will not
     * follow.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d(TAG, "Performing long running task in scheduled job")
        // TODO(developer): add long running task here.
        return false
    }

    /**
     * false means the job is not rescheduled if it is stopped early.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }
    companion object {
        private const val TAG = "FCMJobService"
    }
}
