/*
 * Records crash details and sets stored switches, then passes each uncaught exception on to the
 * handler that was the default before it. A random id is created once and kept in the "Global"
 * preferences file along with a crash counter, and both go into the note sent with the report. The
 * exception type, message, thread name and stack-frame class names are matched against fixed
 * patterns. Matches mark an ad error or turn features off through AdConfig, AnalyticsUtils and
 * PrefsHelper.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import com.cylalor.thirtydaylib.utils.AdConfig;
import com.cylalor.thirtydaylib.utils.AnalyticsUtils;
import com.cylalor.thirtydaylib.utils.CrashReporter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;

    public CrashHandler(Context c) {
        context = c;
        // The handler that is the default at construction time is kept and called last in
        // uncaughtException, so the usual crash handling still runs.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // An empty stored id means none exists yet. A random long in decimal text is then saved,
        // so later crashes report the same id.
        if(getUuid(context).equals("")){
            setUuid(context, ""+new Random().nextLong());
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        SharedPreferences mPrefs = null;
        // Mode 0 is Context.MODE_PRIVATE.
        mPrefs = context.getSharedPreferences("Global", 0);
        return mPrefs;
    }

    public static void setUuid(Context mContext, String uuid) {
        getPrefs(mContext).edit().putString("anr_uuid", uuid).apply();;
    }
    public static String getUuid(Context mContext) {
        return getPrefs(mContext).getString("anr_uuid", "");
    }

    public int getErrorCount(Context mContext){
        return getPrefs(mContext).getInt("anr_tracker",0);
    }

    public void setErrorCount(Context mContext, int value){
        getPrefs(mContext).edit().putInt("anr_tracker",value).apply();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // the stored count starts at 1000 and only grows from there
        int c = getErrorCount(context);
        // Trace: the first crash reads 0, stores 1000 and reports "ErrorCount: 1". The next crash
        // reads 1000, stores 1001 and reports 1001.
        if(c >= 1000){
            setErrorCount(context, c + 1);
        }else{
            setErrorCount(context, 1000);
        }
        c++;

        // note the num of error
        CrashReporter.reportErrorWithNote(context, ex, true, "ErrorCount: "+c+"\n\n"+getUuid(context));
        StackTraceElement[] arr = ex.getStackTrace();
        String report = "";
        if(ex.getClass()!=null){
            report = report + ex.getClass().getName();
        }
        // Only NullPointerException and IllegalArgumentException are checked against frame class
        // names. One matching frame is enough, and each further matching frame calls saveAdError
        // again.
        if (report.equals("java.lang.NullPointerException")
                || report.equals("java.lang.IllegalArgumentException")) {
            for (StackTraceElement element : arr) {
                String info = "" + element.getClassName();
                if (info.contains("zo") && element.getMethodName().equals("a")
                        && element.getLineNumber() == 172) {
                    AdConfig.saveAdError(context);
                }
                if (info.contains("android.webkit.WebViewClassic")) {
                    AdConfig.saveAdError(context);
                }
                if (info.contains("com.google.android.gms.ads")) {
                    AdConfig.saveAdError(context);
                }
                if (info.contains("com.android.webview.chromium")) {
                    AdConfig.saveAdError(context);
                }
            }
        } else if (report.equals("java.lang.SecurityException")) {
            // Concatenating with "" turns a null message into "null", so contains never throws
            // here.
            if(("" + ex.getMessage()).contains("READ_GSERVICES")){
                AdConfig.saveAdError(context);
            }
        }
        if(report.equals("java.lang.SecurityException")){
            for (StackTraceElement element : arr) {
                String info = "" + element.getClassName();
                if (info.contains("com.google.android.gms.analytics")) {
                    AnalyticsUtils.disableAnalytics(context);
                }
            }
        }

        //webView error
        if( ("" + ex.getMessage()).contains("Cannot load WebView")){
            AdConfig.saveAdError(context);
        }
        if (thread.getName()!=null && thread.getName().contains("AdWorker")) {
            AdConfig.saveAdError(context);
        }

        // This scan runs for every exception type: a frame from one of these libraries turns the
        // matching switch off in PrefsHelper's file.
        for (StackTraceElement element : arr) {
            String info = "" + element.getClassName();
            if (info.contains("com.crashlytics.android") || info.contains("io.fabric.sdk.android")){
                PrefsHelper.setBoolean(context,"enable_fabric",false);
            }
            if (info.contains("mobvista")){
                PrefsHelper.setBoolean(context,"enable_mobvista",false);
            }
        }
        if(("" + ex.getMessage()).contains("com.android.server.job.controllers.JobStatus.getUid()")){
            PrefsHelper.setBoolean(context,"enable_job",false);
        }

        defaultHandler.uncaughtException(thread, ex);
    }
}
