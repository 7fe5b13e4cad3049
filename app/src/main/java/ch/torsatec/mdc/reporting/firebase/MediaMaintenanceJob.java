/*
 * Runs media maintenance as a JobScheduler job, either a check-only pass or a cleanup pass, each
 * under its own fixed job id. schedule enqueues a job unless one with that id is already pending.
 * onStartJob hands the work to a single background thread and tracks it in a map keyed by job id.
 * The background run posts its result back to the main thread, where the map entry decides whether
 * jobFinished is still called. A deferred run asks the scheduler to retry it.
 */
package ch.torsatec.mdc.reporting.firebase;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.media.MediaMaintenance;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class MediaMaintenanceJob extends JobService {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Touched only on the main thread, by onStartJob, onStopJob, onDestroy and the posted
     * completion, so it needs no locking.
     */
    private final Map<Integer, MaintenanceRun> running = new HashMap<>();

    private final static int CHECK = 20470, CLEANUP = 20471;
    private final static long RETRY_DELAY_MS = 10 * 1000L;

    static void schedule(Context context, boolean cleanup) {
        int job = cleanup ? CLEANUP : CHECK;
        JobScheduler plan = context.getSystemService(JobScheduler.class);
        // getPendingJob returns null when no job with this id is pending, which keeps repeated
        // pushes from stacking jobs. Backoff policy 0 is linear, so a rescheduled run retries
        // after roughly 10 s, 20 s, 30 s and so on.
        if (plan.getPendingJob(job) == null)
            if (plan.schedule(new JobInfo.Builder(job,
                    new ComponentName(context, MediaMaintenanceJob.class))
                    .setBackoffCriteria(RETRY_DELAY_MS, 0)
                    .build()) != JobScheduler.RESULT_SUCCESS)
                Log.w("MediaMaintenance", "Could not schedule media maintenance, job=" + job);
    }

    @Override
    public boolean onStartJob(JobParameters p) {
        MaintenanceRun run = new MaintenanceRun(p);
        running.put(p.getJobId(), run);
        // task is set before onStartJob returns, and onStopJob also runs on the main thread, so
        // onStopJob never sees a null task. Returning true keeps the job open until jobFinished is
        // called.
        run.task = worker.submit(run);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters j) {
        // Removing the entry first means the posted completion finds no match and skips
        // jobFinished. Returning true asks the scheduler to reschedule the job.
        MaintenanceRun run = running.remove(j.getJobId());
        if (run != null)
            run.task.cancel(true);
        return true;
    }

    @Override
    public void onDestroy() {
        running.clear();
        // Interrupts a run still in progress; if it still posts a completion, that completion
        // finds the map cleared and does nothing.
        worker.shutdownNow();
        super.onDestroy();
    }

    private final class MaintenanceRun implements Runnable {
        private final JobParameters params;
        private Future<?> task;

        private MaintenanceRun(JobParameters params) {
            this.params = params;
        }

        @Override
        public void run() {
            int jobId = params.getJobId();

            // A null report means maintenance could not run now and is treated as a deferral; a
            // jobId equal to CLEANUP selects the cleaning pass.
            String report = MediaMaintenance.tryClean(MediaMaintenanceJob.this, jobId == CLEANUP);
            boolean reschedule = report == null;

            if (reschedule) Log.d("MediaMaintenance","Media maintenance deferred, job=" + jobId);
            main.post(() -> {
                // remove(key, value) succeeds only if this run is still registered, so a run that
                // was stopped or replaced in the meantime does not call jobFinished.
                if (running.remove(jobId, this)) {
                    // Only a completed check pass uploads its report, as a Crashlytics log line
                    // followed by a submitted exception; cleanup reports are not sent.
                    if (jobId == CHECK && report != null) {
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.log("MediaMaintenance | " + report);
                        AcoLog.submitException(new Exception("Orphaned media check report"));
                    }
                    jobFinished(params, reschedule);
                }
            });
        }
    }
}
