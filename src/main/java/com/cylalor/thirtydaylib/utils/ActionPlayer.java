/*
 * Plays a frame animation in an ImageView, using bitmaps stored in the app's assets as listed by
 * an ActionList. A PlayTask decodes each frame on a single background thread. It hands the frame
 * to a Handler on the thread that built the player, which shows it there and recycles the previous
 * bitmap. With auto-play off, each shown frame schedules the next decode, and that frame's message
 * waits for its duration, so frames loop continuously; with auto-play on, each playIfAutoPlay call
 * advances one frame. setPaused cancels pending work before resuming, and release clears the
 * handler, executor and context so later tasks have nothing to post to.
 */
package com.cylalor.thirtydaylib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zj.lib.guidetips.BitmapInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ActionList;
import unnamed.AdLogger;

public class ActionPlayer {

    /**
     * Read by the worker thread in loadBitmap; release sets it to null, after which decoding
     * returns no bitmaps.
     */
    private volatile Context context;
    private ImageView imageView;
    private ActionList actions;
    /**
     * A single thread, so frame decodes run one after another and never overlap.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final int width;
    private final int height;
    /**
     * Index of the next frame to decode, shared by the worker thread and the handler thread; it
     * wraps to 0 once it reaches the action count.
     */
    private volatile int frameIndex = 0;
    private Handler handler;
    private boolean autoPlay = false;
    /**
     * Pairs each submitted task with its Future so cancelAll can both flag the task and interrupt
     * it; a task removes its own entry when it finishes a run.
     */
    private ConcurrentHashMap<PlayTask, Future<?>> taskFutures = new ConcurrentHashMap<PlayTask, Future<?>>();
    private String name = "";

    public ActionPlayer(Context context, ImageView image_view, ActionList actionList, int width, int height) {
        this.context = context;
        this.imageView = image_view;
        this.actions = actionList;
        this.width = width;
        this.height = height;
        // Bound to the Looper of the constructing thread, so frames are shown on that thread;
        // because showBitmap touches the view, that must be the UI thread.
        handler = new PlayHandler(Looper.myLooper());
        this.name = "";
    }

    /**
     * Leaves the action list unset; setActions must be called before any frame is shown or played.
     */
    public ActionPlayer(Context context, ImageView image_view, int width, int height, String name) {
        this.context = context;
        this.imageView = image_view;
        this.width = width;
        this.height = height;
        handler = new PlayHandler(Looper.myLooper());
        this.name = name;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * In auto-play mode the handler never reschedules, so each call decodes and shows exactly one
     * more frame.
     */
    public void playIfAutoPlay() {
        if (autoPlay) {
            scheduleNext();
        }
    }

    public void setActions(ActionList actions) {
        this.actions = actions;
    }

    /**
     * Decodes frame 0 synchronously on the caller's thread, then moves the index to 1 so the next
     * scheduled task continues from the second frame; a failed load is only printed and the index
     * still advances.
     */
    public void showFirstFrame() {
        frameIndex = 0;
        try {
            showBitmap(loadBitmap(actions.getItem(frameIndex).getPath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        frameIndex++;
    }

    /**
     * Pausing and resuming both drop the pending frame message and cancel queued tasks first, so
     * resuming never starts a second, overlapping chain; a resume restarts the chain only when
     * auto-play is off.
     */
    public void setPaused(boolean b) {
        Log.v("ActionPlayer", "setPaused=" + b);
        if (handler != null) {
            handler.removeMessages(0);
        }
        cancelAll();
        if (!b && !autoPlay) {
            scheduleNext();
        }
    }

    public void release(boolean destroyImageView) {
        Log.v("ActionPlayer", "stop");
        setPaused(true);

        if (handler != null) {
            // Clearing the handler after pausing makes any task still running skip posting,
            // because PlayTask checks it for null.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts a decode in progress; afterwards scheduleNext finds no
            // executor and schedules nothing.
            executor.shutdownNow();
            executor = null;
        }

        synchronized (ActionPlayer.this) {
            // With the context gone, loadBitmap returns null instead of opening assets.
            this.context = null;
        }
        Log.v("ActionPlayer", "mContext = null");

        //clean view
        showBitmap(null);
        // Removes every child of the image view's parent, not only the image view itself.
        if (destroyImageView && imageView != null && imageView.getParent() != null) {
            try {
                ((ViewGroup) imageView.getParent()).removeAllViews();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        imageView = null;


        cancelAll();
    }

    public void destroy() {
        release(true);
    }

    /**
     * Returns null when the context has been cleared, when decoding yields no bitmap, or on any
     * caught error, including OutOfMemoryError; each failure is logged through AdLogger and
     * AnalyticsUtils. The asset stream is closed in finally whether or not decoding succeeds.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        try {
            if (context != null) {
                InputStream in = context.getAssets().open(path);
                try {
                    bitmap = BitmapFactory.decodeStream(new BitmapInputStream(in));
                } finally {
                    in.close();
                }

                if (bitmap == null) {
                    AdLogger.getInstance().log(context, "图片解析Exception: bitmap == null");
                    AnalyticsUtils.trackEvent(context, "图片解析", "Exception", "bitmap == null");
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            AdLogger.getInstance().log(context, "图片解析OutOfMemoryError:" + e.getMessage());
            AnalyticsUtils.trackEvent(context, "图片解析", "OutOfMemoryError", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            AdLogger.getInstance().log(context, "图片解析IOException:" + e.getMessage());
            AnalyticsUtils.trackEvent(context, "图片解析", "IOException", e.getMessage());
        } catch (Exception e) {
            AdLogger.getInstance().log(context, "图片解析Exception:" + e.getMessage());
            AnalyticsUtils.trackEvent(context, "图片解析", "Exception", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    private class PlayTask implements Runnable {
        private AtomicBoolean running = new AtomicBoolean(true);

        public PlayTask() {
        }

        public void cancel() {
            running.set(false);
        }

        @Override
        public void run() {
            // A task cancelled before it started does nothing here; cancelAll has already removed
            // it from the map.
            if (running.get()) {
                // Example: with 3 frames and the index at 3 after the last frame, playback
                // restarts at 0.
                if (frameIndex >= actions.getCount()) {
                    frameIndex = 0;
                }

                if (actions.isMultiple()) {
                    if (ActionPlayer.this.handler != null) {
                        Bitmap bitmap = loadBitmap(actions.getItem(frameIndex).getPath());
                        // Cancellation can arrive while the bitmap is decoding; returning here
                        // keeps a stale frame from being posted after a pause.
                        if (!running.get()) {
                            return;
                        }
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = bitmap;
                        // Keeps at most one frame message pending at a time.
                        handler.removeMessages(0);
                        // Auto-play posts the frame at once; otherwise the frame waits for its own
                        // duration before the handler shows it.
                        if (autoPlay) {
                            handler.sendMessage(msg);
                        } else {
                            handler.sendMessageDelayed(msg, actions.getItem(frameIndex).getDuration());
                        }
                        frameIndex++;
                    }
                }

                taskFutures.remove(this);
            }
        }
    }

    private class PlayHandler extends Handler {

        PlayHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Bitmap bitmap = (Bitmap) msg.obj;
                showBitmap(bitmap);
                // Showing a frame queues the next decode, which closes the playback loop when
                // auto-play is off.
                if (!autoPlay) {
                    scheduleNext();
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }

    private void scheduleNext() {
        if (executor != null && !executor.isShutdown()) {
            PlayTask task = new PlayTask();
            Future<?> future = executor.submit(task);
            taskFutures.put(task, future);
        }
    }

    /**
     * Detaches the old bitmap from the view before the new one is set, and recycles it only
     * afterwards, so the view never draws a recycled bitmap; a null or invalid bitmap leaves the
     * view empty.
     */
    private void showBitmap(Bitmap bitmap) {
        if (imageView != null) {
            Bitmap oldBitmap = null;
            Drawable oldDrawable = imageView.getDrawable();
            if (imageView.getDrawable() != null
                    && ((BitmapDrawable) oldDrawable).getBitmap() != null
                    && !((BitmapDrawable) oldDrawable).getBitmap().isRecycled()) {
                oldBitmap = ((BitmapDrawable) oldDrawable).getBitmap();
                imageView.setImageBitmap(null);
            }

            if (ThirtyDayUtils.isBitmapValid(bitmap)) {
                imageView.setImageBitmap(bitmap);
            }

            if (null != oldBitmap && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
        }
    }

    private void cancelAll() {
        if (taskFutures != null) {
            Iterator iter = taskFutures.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                PlayTask task = (PlayTask) entry.getKey();
                Future<?> future = (Future<?>) entry.getValue();

                if (task != null) {
                    task.cancel();
                }

                if (future != null) {
                    // cancel(true) interrupts a task that is already decoding, while the flag set
                    // just above stops tasks that are still queued.
                    future.cancel(true);
                }
            }

            taskFutures.clear();
        }
    }

}
