/*
 * Stand-in for the cat.lib.timers library, which no package registry serves: a small working
 * replacement with only what this app calls.
 */
package cat.lib.timers;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeating timer: once started, calls onTimer every period, on the Looper of the thread that
 * started it, until it is stopped.
 */
public class TimerEx {

    private Handler handler = null;

    public void start(final Timezable listener, final int periodMs) {
        handler = new Handler(Looper.myLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onTimer(TimerEx.this);
                handler.postDelayed(this, periodMs);
            }
        }, periodMs);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

}
