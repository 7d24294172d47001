/*
 * Starts a Google Fit sync on every other matching broadcast by toggling the stored
 * google_fit_retry_tag: when it reads true (the default) it stores false and starts
 * GoogleFitService, otherwise it only stores true again.
 */
package loseweight.weightloss.absworkout.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylalor.thirtydaylib.utils.AppPrefs;

public class ClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("loseweight.weightloss.absworkout.googlefit")){
            boolean isCanPull = AppPrefs.getBoolean2(context,"google_fit_retry_tag",true);
            if(isCanPull){
                AppPrefs.putBoolean2(context,"google_fit_retry_tag",false);
                Intent intent1 = new Intent(context,GoogleFitService.class);
                context.startService(intent1);
            }else {
                AppPrefs.putBoolean2(context,"google_fit_retry_tag",true);
            }
        }
    }
}
