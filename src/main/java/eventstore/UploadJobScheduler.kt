/*
 * Turns a transport context into a JobScheduler job that runs JobInfoSchedulerService on any
 * network. The job id comes from the context, so repeated calls for one context reuse it. The
 * context and the attempt number travel in the job's extras.
 */
package eventstore

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import android.util.Base64
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import transport.TransportContext

/** Schedules the upload job of a transport context; one job id per context. */
class UploadJobScheduler(private val context: Context) {

    /** Unless force is set, a context whose job is still pending is left alone. */
    fun schedule(target: TransportContext, attempt: Int, force: Boolean) {
        val jobs = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Hashes the backend name, the priority ordinal and the content hash of the extras, so
        // equal contexts give equal ids; distinct contexts can still collide.
        val id = arrayOf<Any?>(target.backendName, target.priority.ordinal, target.extras?.contentHashCode()).contentHashCode()
        if (!force && jobs.allPendingJobs.any { it.id == id }) return
        val extras = PersistableBundle()
        extras.putString("backendName", target.backendName)
        extras.putInt("priority", target.priority.ordinal)
        extras.putInt("attemptNumber", attempt)
        // Stored as Base64 because PersistableBundle has no byte-array type; when extras are
        // absent the key is left unset.
        target.extras?.let { extras.putString("extras", Base64.encodeToString(it, Base64.DEFAULT)) }
        // Scheduling with an id already in use replaces that job, which is how force reschedules.
        jobs.schedule(JobInfo.Builder(id, ComponentName(context, JobInfoSchedulerService::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setExtras(extras)
            .build())
    }
}
