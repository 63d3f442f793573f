// Stand-in for android-gif-drawable's GifDrawable, whose native decoder can't load on the JVM: it
// takes the place of the served AAR's class in the build and draws the GIF's first frame, decoded
// by Android's BitmapFactory; start/stop/loop count/speed keep their state.
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable {

    private final Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean running = true;
    private int loopCount;
    private float speed = 1f;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(assets.open(assetName));
    }

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        this(res.openRawResource(id));
    }

    public GifDrawable(ContentResolver resolver, Uri uri) throws IOException {
        this(resolver.openInputStream(uri));
    }

    private GifDrawable(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no GIF data");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        byte[] data = out.toByteArray();
        if (data.length < 6 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("not a GIF");
        }
        frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (frame == null) {
            throw new IOException("GIF could not be decoded");
        }
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        // This draws the one decoded frame whatever start, setSpeed or setLoopCount have set,
        // where the library animates every frame.
        canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
