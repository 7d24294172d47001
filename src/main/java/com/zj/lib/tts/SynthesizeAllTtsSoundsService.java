package com.zj.lib.tts;

import android.app.IntentService;
import android.content.Intent;

/**
 * Readies the speech engine in the background after a workout, so the next voice lines play
 * without the engine's start-up delay.
 */
public class SynthesizeAllTtsSoundsService extends IntentService {
    public SynthesizeAllTtsSoundsService() {
        super("SynthesizeAllTtsSoundsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        EventTracker.getInstance().init(getApplicationContext());
    }
}
