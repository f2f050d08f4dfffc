// Stands in for the datatransport runtime's upload job service.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Handler
import android.os.Looper
import app.dispatch.DispatchRunnable

class JobInfoSchedulerService : JobService() {
    // Finishes the job from the main thread, through DispatchRunnable kind 0.
    override fun onStartJob(params: JobParameters): Boolean = Handler(Looper.getMainLooper()).post(DispatchRunnable(0, this, params))

    override fun onStopJob(params: JobParameters) = false
}
