/*
 * Glide transformation that circle-crops a bitmap and strokes a white ring just inside its edge.
 * equals, hashCode and the disk cache key all depend on the border width, so cached results are
 * shared only between equal widths.
 */
package account;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Crops the avatar to a circle and rings it with a white border of the given width in dp.
 */
public class AvatarTransformation extends BitmapTransformation {

    /**
     * Fixed identity string fed into hashCode and the disk cache key; it has to stay unique among
     * transformations.
     */
    private static final String ID = "account.AvatarTransformation";

    public final float borderWidthDp;

    public AvatarTransformation(float borderWidthDp) {
        this.borderWidthDp = borderWidthDp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        // Converts dp to pixels with the system density; for example, 2 dp at density 3 gives a 6
        // px stroke.
        float border = borderWidthDp * Resources.getSystem().getDisplayMetrics().density;
        // A width of zero or below returns the plain circle crop.
        if (border > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(border);
            // A stroke is centred on its path, so drawing at the radius minus half the width keeps
            // it inside the bitmap. With radius 50 and border 6 it is drawn at 47 and covers 44 to
            // 50.
            float radius = Math.min(circle.getWidth(), circle.getHeight()) / 2f;
            new Canvas(circle).drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, radius - border / 2, paint);
        }
        return circle;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AvatarTransformation && ((AvatarTransformation) o).borderWidthDp == borderWidthDp;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Float.floatToIntBits(borderWidthDp);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Whenever the output would differ, the bytes fed here must differ too, or Glide serves a
        // stale cached avatar.
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(4).putFloat(borderWidthDp).array());
    }
}
