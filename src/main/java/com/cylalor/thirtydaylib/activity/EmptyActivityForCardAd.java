/*
 * Sets no layout; it only stores itself in the manager's static currentActivity field and closes,
 * so no content is ever shown.
 */
package com.cylalor.thirtydaylib.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cylalor.thirtydaylib.ThirtyDayManager;

public class EmptyActivityForCardAd extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 记录当前Activity后立即关闭
        ThirtyDayManager.currentActivity = this;
        finish();
    }
}
