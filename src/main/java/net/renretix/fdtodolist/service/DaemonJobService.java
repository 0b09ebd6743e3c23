package net.renretix.fdtodolist.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * The periodic job that test.TestAc schedules: each run makes sure CoreService is running. The
 * work is done when onStartJob returns, so nothing is left to finish or reschedule.
 */
public class DaemonJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        if (!CoreService.isRunning()) {
            startService(new Intent(this, CoreService.class));
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
