/*
 * Copies finished workouts into Google Fit as sessions that carry calorie data. On create it
 * connects a GoogleApiClient when the network is up, or stops at once when it is not. The
 * connection callback starts a background thread that inserts one session per new workout record
 * and advances a stored last-update time after each successful insert. The thread reports its
 * result, and the connection callbacks report failure or suspension, as messages to the handler,
 * which logs them, disconnects the client and stops the service.
 */
package loseweight.weightloss.absworkout.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.AppPrefs;
import com.cylalor.thirtydaylib.utils.CalorieCalculator;

import java.util.List;
import java.util.concurrent.TimeUnit;

import loseweight.weightloss.absworkout.R;

import unnamed.NetworkUtil;
import unnamed.WorkoutRecord;

public class GoogleFitService extends Service{
    /**
     * Used as the session name, the session description and the name of the calorie data stream.
     */
    private final String sessionName = "Abs workout";
    /**
     * Stays null when onCreate finds no network, which is why the handler checks it before
     * disconnecting.
     */
    private GoogleApiClient fitClient = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Without a network nothing is connected; the service logs the reason and stops itself
        // here.
        if(NetworkUtil.isConnected(this)){
            connectFitClient();
        }else {
            AnalyticsUtils.trackEvent(this,"GoogleFitService","结束","没有网络");
            GoogleFitService.this.stopSelf();
        }

    }

    /**
     * Message codes that the sync thread and the connection callbacks send to the handler; only
     * success shows a toast.
     */
    private final int successWhat = 1;
    private final int failWhat = 2;
    private final int noDataWhat = 3;
    private final int connectFailWhat = 4;

    /**
     * Built while the service is being constructed, so its messages, including toasts and
     * stopSelf, run on that thread and not on the sync thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case successWhat:
                    AnalyticsUtils.trackEvent(GoogleFitService.this,"GoogleFitService","同步成功","");
                    Toast.makeText(GoogleFitService.this, getString(R.string.sync_success),Toast.LENGTH_LONG).show();
                    break;
                case failWhat:
                case connectFailWhat:
                    if(msg.what==failWhat)
                        AnalyticsUtils.trackEvent(GoogleFitService.this,"GoogleFitService","同步失败","");
                    else if(msg.what==connectFailWhat)
                        AnalyticsUtils.trackEvent(GoogleFitService.this,"GoogleFitService","连接失败","");
                    break;
                case noDataWhat:
                    AnalyticsUtils.trackEvent(GoogleFitService.this,"GoogleFitService","结束","没有数据需要同步");
                    break;
            }
            // Runs after every code, so each message disconnects a connected client and ends the
            // run.
            if(fitClient!=null&&fitClient.isConnected()){
                fitClient.disconnect();
            }
            GoogleFitService.this.stopSelf();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void connectFitClient() {
        // 构建 fitClient
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        // Session inserts go through the sessions API; the history API is added as well, with
        // write scopes for activity and body data.
        builder.addApi(Fitness.SESSIONS_API);
        builder.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"));
        builder.addApi(Fitness.HISTORY_API);
        builder.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"));
        builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                // A successful connection records the account as authorised and only then starts
                // the sync.
                AppPrefs.putBoolean2(GoogleFitService.this, "google_fit_authed", true);
                syncFitData();
            }

            @Override
            public void onConnectionSuspended(int i) {
                handler.sendEmptyMessage(connectFailWhat);
            }
        });
        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                // google_fit_authed is cleared only when hasResolution() holds, but every failure still ends
                // the run.
                if (connectionResult.hasResolution()) {
                    AppPrefs.putBoolean2(GoogleFitService.this, "google_fit_authed", false);
                }
                handler.sendEmptyMessage(connectFailWhat);
            }
        });
        fitClient = builder.build();
        // connect() returns at once; the outcome arrives through the callbacks registered above.
        fitClient.connect();
    }

    /**
     * Runs on a new thread because each insert blocks on await for up to a minute.
     */
    private void syncFitData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The client may have disconnected before the thread runs; in that case it
                    // returns without sending any message.
                    if(fitClient==null||!fitClient.isConnected()){
                        return;
                    }
                    long lastExercise = AppPrefs.getLong2(GoogleFitService.this,"google_fit_last_update_time",0L);
                    ThirtyDayManager thirtyDayManager = ThirtyDayManager.getInstance(getApplicationContext());
                    List<WorkoutRecord> days = thirtyDayManager.getDays(true);
                    boolean isSuccess = true;
                    boolean isSynchroniz = false;
                    for(WorkoutRecord localDay:days){
                        // A record is skipped when the value used as its end time (temp4) is not
                        // after the last synced time, or not after its start (date). Example:
                        // lastExercise 1000 and date 500; temp4 900 is skipped, temp4 1200 is
                        // inserted and lastExercise becomes 1200, so a later record with temp4
                        // 1100 is also skipped in this run.
                        if(localDay.getTemp4()<=lastExercise||localDay.getTemp4()<=localDay.getDate())continue;
                        Session.Builder builder = new Session.Builder();
                        builder.setActivity("calisthenics");
                        builder.setName(sessionName);
                        builder.setStartTime(localDay.getDate(), TimeUnit.MILLISECONDS);
                        builder.setDescription(sessionName);
                        builder.setIdentifier(""+localDay.getTemp4());
                        builder.setEndTime(localDay.getTemp4(), TimeUnit.MILLISECONDS);
                        Session session = builder.build();

                        DataSet dataSet = DataSet.create(new DataSource.Builder()
                                .setAppPackageName(getPackageName()) //包的名字
                                .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                                .setStreamName(sessionName)
                                .setType(0)
                                .build());
                        DataPoint dataPoint = dataSet.createDataPoint();
                        dataPoint.setTimestamp(localDay.getTemp4(), TimeUnit.MILLISECONDS);
                        dataPoint.setTimeInterval(localDay.getDate(), localDay.getTemp4(), TimeUnit.MILLISECONDS);
                        // Calories come from the record's duration, exercise count and day,
                        // narrowed to float for the calories field.
                        dataPoint.getValue(Field.FIELD_CALORIES).setFloat((float) CalorieCalculator.getCalories(GoogleFitService.this,
                                localDay.getDuring(), localDay.getExerciseCount(), localDay.getDay()));
                        dataSet.add(dataPoint);

                        SessionInsertRequest.Builder request = new SessionInsertRequest.Builder();
                        request.setSession(session);
                        request.addDataSet(dataSet);
                        SessionInsertRequest sessionRequest = request.build();

                        // await blocks this thread for up to one minute; a timeout yields a
                        // non-success status and is handled like a failed insert.
                        Status insertStatus = Fitness.SessionsApi.insertSession(fitClient, sessionRequest)
                                .await(1, TimeUnit.MINUTES);

                        if (insertStatus.isSuccess()) {
                            // The stored time moves forward after each insert, so a later run
                            // resumes after the last record that was inserted.
                            lastExercise = localDay.getTemp4();
                            AppPrefs.putLong2(GoogleFitService.this,"google_fit_last_update_time",lastExercise);
                            isSynchroniz = true;
                        } else {
                            // The first failed insert stops the loop, and records inserted before
                            // it stay marked as synced.
                            isSuccess = false;
                            break;
                        }
                    }
                    // Failure outranks the other outcomes: one failed insert reports failure even
                    // if earlier inserts succeeded, and success needs at least one insert.
                    if(!isSuccess){
                        handler.sendEmptyMessage(failWhat);
                    }else if(!isSynchroniz){
                        handler.sendEmptyMessage(noDataWhat);
                    }else{
                        handler.sendEmptyMessage(successWhat);
                    }
                }catch (Exception e){
                    // Any exception is logged and reported as failure, so the handler still stops
                    // the service.
                    e.printStackTrace();
                    AnalyticsUtils.logException(GoogleFitService.this,"Exception-insertFitnessData",e,false);
                    handler.sendEmptyMessage(failWhat);
                }catch (Error e){
                    // An Error is only printed, and no message is sent to the handler.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
