/*
 * Runs android-job requests the way the platform would. pending fetches the single request under a
 * tag. run builds a PlatformJobService through Robolectric, takes the request through
 * JobProxy.Common, marks it starting and executes it. The job runs on its own thread while
 * Backends.await idles the main looper. If the job waits for an answer delivered there, running it
 * on the main thread would block that answer.
 */
package com.pribelix.stub;

import android.os.Looper;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import java.util.Set;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: plays the platform's part for android-job. The platform starts the job's
 * PlatformJobService, which runs the pending request on a worker thread; here that thread runs
 * while the main looper (where the SDK's HTTP answers arrive) is idled.
 */
public final class Jobs {

    private Jobs() {
    }

    /** The one request pending under the tag. */
    public static JobRequest pending(String tag) {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(tag);
        // No request, or several, fails the test with the count in the message.
        if (requests.size() != 1) {
            throw new AssertionError(requests.size() + " requests pending for " + tag);
        }
        return requests.iterator().next();
    }

    /**
     * Runs each request pending under the tag (after the broadcasts waiting on the main looper, which
     * may schedule them) in turn, as its job service would, and returns the last result.
     */
    public static Job.Result run(String tag) throws Exception {
        // Idling first lets queued broadcasts schedule their requests before the tag is queried.
        shadowOf(Looper.getMainLooper()).idle();
        Job.Result result = null;
        // Earlier results are dropped; the result is null when nothing is pending.
        for (JobRequest pending : JobManager.instance().getAllJobRequestsForTag(tag)) {
            result = run(pending.getJobId());
        }
        return result;
    }

    private static Job.Result run(int id) throws Exception {
        final JobProxy.Common common = new JobProxy.Common(
                Robolectric.setupService(PlatformJobService.class), new JobCat("Jobs"), id);
        final JobRequest request = common.getPendingRequest(true, true);
        common.markStarting(request);
        // The transient extras the library handed to the platform with the request come back with it.
        FutureTask<Job.Result> task = new FutureTask<>(
                () -> common.executeJobRequest(request, request.getTransientExtras()));
        // await polls isDone and fails after 5 s. task.get returns the result, or rethrows the
        // job's exception wrapped in an ExecutionException.
        new Thread(task).start();
        Backends.await(task::isDone);
        return task.get();
    }
}
