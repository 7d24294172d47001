/*
 * Records this screen as the manager's root activity, then closes it and opens
 * EmptyActivityForCardAd.
 */
package com.cylalor.thirtydaylib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cylalor.thirtydaylib.ThirtyDayManager;

public class EmptyActivityForBannerAd extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThirtyDayManager.rootActivity = this;
        // finish() only schedules closing, so startActivity below still runs from this context.
        finish();
        Intent intent = new Intent(this, EmptyActivityForCardAd.class);
        startActivity(intent);
    }
}
