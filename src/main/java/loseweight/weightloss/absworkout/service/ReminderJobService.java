/*
 * Turns a scheduled job into a Reminder broadcast to Receiver that carries the job ID and logs it.
 * Both callbacks return false, so the job counts as done at once and is not rescheduled if it is
 * stopped.
 */
package loseweight.weightloss.absworkout.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import com.cylalor.thirtydaylib.utils.AnalyticsUtils;

import loseweight.weightloss.absworkout.utils.reminder.Receiver;

@TargetApi(21)
public class ReminderJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e("-job-", "-job success-" + params.getJobId());
        Intent intent = new Intent(this, Receiver.class);
        intent.setAction("loseweight.weightloss.absworkout.Reminder");
        // Receiver compares this id with the last one it handled, so a matching alarm with the
        // same id is not shown twice.
        intent.putExtra("id", params.getJobId());
        sendBroadcast(intent);
        AnalyticsUtils.trackEventWithValue(this, "JOB", "JOB提醒成功", "", 1);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
