/*
 * Plays short workout sound effects through one shared SoundPool-based player. The first
 * getInstance call builds the player, which loads five raw clips and records, under each public id
 * constant, the sample id the pool returned; playSound then looks a constant up and plays that
 * sample. A static load listener, set through getInstanceWithListener before construction, is
 * attached to the pool, and releasePool frees the pools so a later call can rebuild the player.
 */
package com.cylalor.thirtydaylib.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.cylalor.thirtydaylib.R;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {

    private static SoundPlayer instance = null;
    private AudioManager audiomanager;
    private SoundPool pool;
    private SoundPool singlePool;
    /**
     * These are keys into soundIds, not SoundPool sample ids; pass them to playSound.
     */
    public static int whistleId = 0;
    public static int dingId = 1;
    public static int countdownId = 2;
    public static int tickId = 3;
    public static int cheerId = 4;

    private Map<Integer, Integer> soundIds;
    /**
     * Static so it can be set before the constructor runs; it stays set for later getInstance
     * calls until clearLoadListener.
     */
    private static SoundPool.OnLoadCompleteListener loadListener;

    /**
     * 0 means the next toggleDing loads td_di_2, and 1 means it loads td_di.
     */
    private int toggleState = 0;


    public SoundPlayer(Context ctx) {
        loadSounds(ctx);
    }

    public synchronized static SoundPlayer getInstance(Context ctx) {
        if (instance == null) {
            instance = new SoundPlayer(ctx);
        } else {
            if (loadListener != null) {
                // An existing player produces no new load events, so a newly set listener is
                // called directly, with a null pool and zero ids.
                loadListener.onLoadComplete(null, 0, 0);
            }
        }
        return instance;
    }

    public static void clearLoadListener() {
        loadListener = null;
    }

    public synchronized static SoundPlayer getInstanceWithListener(Context ctx, SoundPool.OnLoadCompleteListener listener) {
        // The listener must be stored before getInstance, because a new player attaches it while
        // loading.
        loadListener = listener;
        return getInstance(ctx);
    }

    public void loadSounds(Context ctx) {
        try {
            // Create a SoundPool to hold audio resources
            pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            // The pool created above plays at most four streams at once on the music stream; the
            // listener, if set, is attached before any load starts so it hears every completion.
            if (loadListener != null) {
                pool.setOnLoadCompleteListener(loadListener);
            }
            soundIds = new HashMap<Integer, Integer>();

            // Each load returns the pool's sample id at once while decoding continues
            // asynchronously; the listener reports when each clip finishes.
            soundIds.put(whistleId, pool.load(ctx, R.raw.td_whistle, 1));
            soundIds.put(dingId, pool.load(ctx, R.raw.td_ding, 1));
            soundIds.put(countdownId, pool.load(ctx, R.raw.td_countdown, 1));
            soundIds.put(tickId, pool.load(ctx, R.raw.td_tick, 1));
            soundIds.put(cheerId, pool.load(ctx, R.raw.td_cheer, 1));

            audiomanager = (AudioManager) ctx
                    .getSystemService(Context.AUDIO_SERVICE);


            // Second pool with a single stream
            singlePool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);


        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call alternately loads td_di_2 or td_di into the countdown slot. The sample it replaces
     * is unloaded from the pool.
     */
    public void toggleDing(Context ctx) {
        Integer previousId = soundIds.get(countdownId);
        if (previousId != null) {
            pool.unload(previousId);
        }
        if (toggleState == 0) {
            soundIds.put(
                    countdownId,
                    pool.load(ctx,
                            R.raw.td_di_2, 1)
            );
            toggleState = 1;
        } else {
            soundIds.put(
                    countdownId,
                    pool.load(ctx,
                            R.raw.td_di, 1)
            );
            toggleState = 0;
        }
    }

    /**
     * Does nothing until loading has set up the pool, the id map and the audio manager; it plays
     * at full volume on both sides, with priority 1, no loop and normal rate.
     */
    public void playSound(int key) {
        if (pool == null) {
            return;
        }
        if (pool == null) {
            return;
        }
        if (soundIds == null || audiomanager == null) {
            return;
        }

        pool.play(soundIds.get(key), 1.0f, 1.0f, 1, 0, 1.0f);
    }

    /**
     * Releases both pools. Clearing instance makes the next getInstance build and load a fresh
     * player.
     */
    public void releasePool() {
        if (pool != null) {
            pool.release();
        }
        if (singlePool != null) {
            try {
                singlePool.release();
                instance = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
