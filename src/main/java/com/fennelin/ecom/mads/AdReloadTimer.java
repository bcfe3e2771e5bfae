package com.fennelin.ecom.mads;

import android.content.Context;

import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Calls ad.loadAd every interval on a java.util.Timer thread. All state changes go through lock.
 */
public final class AdReloadTimer {

    private Timer timer;
    private TimerTask reloadTask;
    private Ad ad;
    private int intervalMillis = 30 * 1000; // 30 seconds
    private Lock lock = new ReentrantLock();

    protected volatile boolean suspended = false;

    public AdReloadTimer(Context context, Ad ad) {
        this.ad = ad;
    }


    /**
     * A new interval applies only from the next start().
     */
    public void setInterval(int value) { // in ms
        lock.lock();
        try {
            intervalMillis = value;
        } finally {
            lock.unlock();
        }
    }
    
    public int getInterval() { // in ms
    	lock.lock();
    	try {
    		return intervalMillis;
    	} finally {
    		lock.unlock();
    	}
    }


    public void start() {
        LogUtils.d("AdReloadTimer", "Start up Ad Reload Timer.");

        lock.lock();
        try {
            // One Timer is reused across restarts, so each instance has at most one background
            // thread.
            if (timer == null) {
                // Insures we only create one timer.
                timer = new Timer();
            }

            // kill the existing task, start anew.
            cancelReloadTask();

            // Create a new reload task
            TimerTask newReloadTask = new TimerTask() {
                public void run() {
                    LogUtils.d("AdReloadTimer", "refresh Ad by timer task");
                    // Only AdView2 honours suspended. Other ads reload regardless.
                    if (ad instanceof AdView2) {
                        // refresh only if the view is not suspended
                        if (suspended) {
                            return;
                        }
                    }
                    ad.loadAd();
                }
            };
            // The first run comes after one interval, not immediately. With the default, runs
            // happen at 30 s, 60 s, and so on.
            timer.schedule(newReloadTask, intervalMillis, intervalMillis);

            reloadTask = newReloadTask;
        } catch (Exception e) {
            ExceptionTracker.getInstance().reportException(e);
            
            LogUtils.d("AdReloadTimer", e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Cancelling the Timer drops all its tasks. A cancelled Timer cannot schedule again, so it is
     * always set to null, and start() creates a fresh one.
     */
    public void stop(boolean destory) {
        lock.lock();
        try {
            if (timer != null) {
                try {
                    LogUtils.d("AdReloadTimer", "timer stopped");
                    timer.cancel();
                    // Set to null so we don't try to cancel it again. start will
                    // create another
                    timer = null;
                } catch (Exception e) {
                    ExceptionTracker.getInstance().reportException(e);
                    
                    LogUtils.d("AdReloadTimer", e.getMessage());
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Cancels only the current task. The Timer and its thread stay alive.
     */
    public void cancelReloadTask() {
        lock.lock();
        try {
            if (reloadTask != null) {
                LogUtils.d("AdReloadTimer", "timer task cancelled");
                reloadTask.cancel();
                reloadTask = null;
            }
        } finally {
            lock.unlock();
        }
    }
}
