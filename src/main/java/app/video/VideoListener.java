/*
 * Callbacks through which the encoder gets frames drawn and reports progress and outcome.
 */
package app.video;

import android.graphics.Canvas;

public interface VideoListener {

    void drawFrame(Canvas canvas);

    void onError(String message);

    void onProgress(int progress);

    void onSuccess();
}
