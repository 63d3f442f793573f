/*
 * Keeps at most two presentables, the one showing (current) and one waiting (next), and decides
 * when each is shown or dismissed. Timeouts are posted on a main-looper Handler as MSG_DISMISS
 * messages whose obj is the Record, so removeCallbacksAndMessages(record) cancels exactly one
 * record's timer. Callers drive the order of events. show queues a presentable and asks the
 * current one to dismiss. The presentable then reports back through onDismissed, which promotes
 * next. restartTimeout or resume starts the timer. Every public method except getInstance reads
 * and changes current and next under lock.
 */
package app.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Manager class that handles global Presentable display, timeout, and dismissal.
 * <p>
 * Shows one Presentable at a given moment.
 * Will queue the next Presentable after the current one.
 * <p>
 * If the Presentable is already showing, restart the timer.
 */
public class SnackbarManager {

    /**
     * The message code the handler reacts to; event 2 passed to onDismissed means a timeout, and
     * event 4 means a newer presentable replaced this one.
     */
    public static final int MSG_DISMISS = 0;
    /**
     * Both durations are in milliseconds and are used only when a record's duration is zero or
     * negative.
     */
    public static final int LONG_DURATION = 2750;
    public static final int SHORT_DURATION = 1500;
    /**
     * Created lazily by getInstance.
     */
    public static SnackbarManager instance;
    @NonNull
    public final Object lock = new Object();
    @NonNull
    public final Handler handler;
    @Nullable
    public Record current;
    @Nullable
    public Record next;

    public SnackbarManager() {
        // The handler runs on the main looper, so onTimeout, and through it onDismissed(2), are
        // called on the main thread. Returning false for other message codes lets the Handler
        // handle them its normal way.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {
                if (message.what != MSG_DISMISS) {
                    return false;
                }
                onTimeout((Record) message.obj);
                return true;
            }
        });
    }

    /**
     * Cancels the record's pending timeout and tells its presentable to dismiss. It returns false
     * when the presentable has already been garbage collected, and then nothing is called.
     */
    private boolean dismissRecord(@NonNull Record record, int event) {
        Presentable callback = record.callback.get();
        if (callback != null) {
            handler.removeCallbacksAndMessages(record);
            callback.onDismissed(event);
            return true;
        }
        return false;
    }

    public static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    private boolean isCurrent(Presentable presentable) {
        return current != null && current.matches(presentable);
    }

    private boolean isNext(Presentable presentable) {
        return next != null && next.matches(presentable);
    }


    /**
     * Example: duration 0 or -5 gives 2750 ms, -1 gives 1500 ms, 4000 stays 4000 ms, and -2 posts
     * nothing. Any earlier timer for the same record is removed first, so calling this twice
     * leaves a single pending message.
     */
    private void scheduleTimeout(@NonNull Record record) {
        int duration = record.duration;
        // -2: shown until dismissed, -1: short, other non-positive values: long
        if (duration == -2) {
            return;
        }
        if (duration <= 0) {
            duration = duration == -1 ? SHORT_DURATION : LONG_DURATION;
        }
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_DISMISS, record), duration);
    }

    /**
     * This only calls show(). It does not start a timeout. If next's presentable was collected,
     * both slots end up null.
     */
    private void showNext() {
        if (next != null) {
            current = next;
            next = null;

            Presentable callback = current.callback.get();
            if (callback != null) {
                callback.show();
            } else {
                current = null;
            }
        }
    }

    public void dismiss(Presentable presentable, int event) {
        synchronized (lock) {
            if (isCurrent(presentable)) {
                dismissRecord(current, event);
            } else if (isNext(presentable)) {
                dismissRecord(next, event);
            }
        }
    }

    /**
     * A timer can fire after its record has left both slots; the identity check makes that stale
     * message do nothing.
     */
    public void onTimeout(@NonNull Record record) {
        synchronized (lock) {
            if (current == record || next == record) {
                // 2: dismissed by timeout
                dismissRecord(record, 2);
            }
        }
    }

    public boolean isShowing(Presentable presentable) {
        synchronized (lock) {
            return isCurrent(presentable);
        }
    }

    public boolean isQueued(Presentable presentable) {
        synchronized (lock) {
            return isCurrent(presentable) || isNext(presentable);
        }
    }

    /**
     * current is cleared only when the reported presentable is the current one, so a dismissed
     * next record leaves the queue as it is.
     */
    public void onDismissed(Presentable presentable) {
        synchronized (lock) {
            if (isCurrent(presentable)) {
                current = null;
                if (next != null) {
                    showNext();
                }
            }
        }
    }

    public void restartTimeout(Presentable presentable) {
        synchronized (lock) {
            if (isCurrent(presentable)) {
                scheduleTimeout(current);
            }
        }
    }

    /**
     * Removes the pending message without remembering the time left.
     */
    public void pause(Presentable presentable) {
        synchronized (lock) {
            if (isCurrent(presentable) && !current.paused) {
                current.paused = true;
                handler.removeCallbacksAndMessages(current);
            }
        }
    }

    /**
     * The timer restarts with the record's full duration, not the time remaining when it was
     * paused.
     */
    public void resume(Presentable presentable) {
        synchronized (lock) {
            if (isCurrent(presentable) && current.paused) {
                current.paused = false;
                scheduleTimeout(current);
            }
        }
    }

    /**
     * Calling this for the presentable already showing only updates its duration and restarts the
     * timer. Otherwise it takes the next slot: an existing next record for another presentable is
     * replaced without its onDismissed being called.
     */
    public void show(int duration, Presentable presentable) {
        synchronized (lock) {
            if (isCurrent(presentable)) {
                current.duration = duration;
                handler.removeCallbacksAndMessages(current);
                scheduleTimeout(current);
                return;
            }
            if (isNext(presentable)) {
                next.duration = duration;
            } else {
                next = new Record(duration, presentable);
            }
            // 4: dismissed because the next one is shown
            if (current != null && dismissRecord(current, 4)) {
                return;
            } else {
                current = null;
                showNext();
            }
        }
    }

    public interface Presentable {

        void show();

        void onDismissed(int event);
    }

    /**
     * Holds the presentable weakly, so a queued record does not keep it alive. matches compares by
     * identity, and a null argument never matches.
     */
    public static class Record {
        @NonNull
        public final WeakReference<Presentable> callback;
        public int duration;
        public boolean paused;

        public Record(int duration, Presentable presentable) {
            this.callback = new WeakReference<>(presentable);
            this.duration = duration;
        }

        public boolean matches(@Nullable Presentable presentable) {
            return presentable != null && callback.get() == presentable;
        }
    }
}
