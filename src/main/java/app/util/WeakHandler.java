/*
 * Handler that passes each message to a MessageCallback held only through a weak reference, so
 * queued messages do not keep the callback reachable. Once the callback is collected, messages are
 * dropped silently.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    public final WeakReference<MessageCallback> targetRef;

    public WeakHandler(MessageCallback target) {
        targetRef = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        // Reading the reference once into a local keeps the target from being cleared between the
        // null check and the call.
        MessageCallback target = targetRef.get();
        if (target != null && msg != null) {
            target.handleMsg(msg);
        }
    }

    public WeakHandler(Looper looper, MessageCallback target) {
        super(looper);
        targetRef = new WeakReference<>(target);
    }

    public interface MessageCallback {
        void handleMsg(Message message);
    }
}
