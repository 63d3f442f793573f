/*
 * Replays a picture being colored shape by shape, both live in the view and as an MP4 file.
 * setSvgEntity supplies the shapes, and startAnimation copies their ids into pathIdList and starts
 * a background timer. Each tick raises animatedCount and asks for a redraw, and onDraw lazily
 * builds pathMap, fitMatrix and an offscreen cache before painting the outline paths plus the
 * first animatedCount shapes. startVideoRecording prepares separate paints and a 1000-pixel-wide
 * matrix, then starts VideoRenderThread, whose encoder listener draws each frame through the
 * static accessors at the end. The recording reads pathIdList filled by startAnimation and pathMap
 * filled by onDraw; if neither has run, its frames carry only the outline paths.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.appcompat.widget.AppCompatImageView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.video.VideoEncoder;
import app.video.VideoListener;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import t4.PaintColorList;
import t4.ShapeItem;

import app.util.AppLog;
import io.reactivex.schedulers.Schedulers;

/**
 * View that replays a picture being colored, from white
 * to colorful, and can record the replay as a video
 */
public class SharePathView extends AppCompatImageView {

    /**
     * Background picture decoded at half size in RGB_565; with useTexture set it lies under the
     * shapes in onDraw and fills them in the video.
     */
    public Bitmap textureBgBitmap;
    public Paint strokePaint;
    public Paint bitmapPaint;

    /**
     * Shape ids in the order the entity lists its paths; both the preview and the video reveal
     * shapes in this order.
     */
    public List<Integer> pathIdList;
    /**
     * Shapes keyed by id, built lazily by onDraw and cleared by setSvgEntity.
     */
    public SparseArray<ShapeItem> pathMap;

    public boolean isAnimating;
    public int animationIndex;
    /**
     * Number of shapes the preview shows; each timer tick raises it by one, up to
     * pathIdList.size() + 1.
     */
    public int animatedCount;
    public Disposable subscription;

    public PaintColorList svgEntity;

    public int viewWidth;
    public int viewHeight;

    /**
     * Offscreen ARGB_4444 bitmap of the content area; onDraw draws outlines and shapes here, then
     * copies it to the screen in one call.
     */
    public Bitmap cacheBitmap;
    public Canvas cacheCanvas;
    /**
     * Maps entity units to view pixels by viewWidth / entity width; null until computeFitMatrix
     * succeeds, and stopAnimation clears it again.
     */
    public Matrix fitMatrix;

    public boolean useTexture = false;
    public Bitmap scaledTextureBitmap;
    public Paint texturePaint;

    /**
     * Video progress: frameIndex counts shapes shown in the progressive frames and grows by
     * stepSize per frame, while paintedCount counts the opening full-picture frames.
     */
    public int stepSize = 1;
    public int frameIndex = 0;
    public int paintedCount = 0;

    /**
     * Maps entity units onto the 1000-pixel-wide video frame.
     */
    public Matrix scaleMatrix;

    /**
     * Copies of strokePaint and pathPaint made when recording starts; the recording changes colors
     * and shaders on these, so the preview paints keep their settings.
     */
    public Paint outlinePaint;
    public Paint fillPaint;
    public Paint pathPaint = new Paint();
    /**
     * After startVideoRecording this is the same object as pathMap, and the video reads its shapes
     * from here.
     */
    public SparseArray<ShapeItem> pathArrayCopy;

    public VideoEncoder videoEncoder;

    public String videoFileName = "colorByNumber";
    /**
     * Video frame size; the width is fixed at 1000 and the height follows the entity's aspect
     * ratio, raised to an even number.
     */
    public int baseWidth;
    public int baseHeight;

    public VideoCallback callback;
    /**
     * When true, drawWatermark adds nothing, so templates and video frames carry no watermark.
     */
    public boolean userSubscription;

    public String imageName;

    public Bitmap watermarkBitmap;

    public SharePathView(Context context) {
        this(context, null);
    }

    public SharePathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharePathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Uses the default black color; its style is FILL, so the stroke width has no effect on
        // the filled paths it draws.
        strokePaint = new Paint();
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(4);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setAntiAlias(true);

        pathIdList = new ArrayList<>();
        pathMap = new SparseArray<>();

        texturePaint = new Paint();
        texturePaint.setStyle(Paint.Style.FILL);
        texturePaint.setFilterBitmap(true);
        texturePaint.setDither(true);
        texturePaint.setAntiAlias(true);
    }

    /**
     * Does nothing while the content size is zero, leaving cacheBitmap null; onDraw calls it again
     * whenever the cache is missing or recycled.
     */
    private void initCacheBitmap() {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        cacheBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
        cacheCanvas = new Canvas(cacheBitmap);
    }

    /**
     * The first decode only fills options with the resource's dimensions. The second decode runs
     * at inSampleSize 2, halving width and height, so a 400×160 resource would yield a 200×80
     * bitmap.
     */
    private void loadWatermark() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.watermark, options);
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark, options);
    }

    /**
     * Keys each entity path by its id, and a later path with an id already in use replaces the
     * earlier one; onDraw calls this only while the map is empty.
     */
    private void buildPathMap() {
        for (int i = 0; i < svgEntity.getPaths().size(); i++) {
            pathMap.put(svgEntity.getPaths().get(i).getId(), svgEntity.getPaths().get(i));
        }
        AppLog.logError("mSvgPathWrapperIdHashMap=" + pathMap.size());
    }

    /**
     * Builds a uniform scale from entity width to content width; a 540-px content width and a
     * 1080-unit entity give 0.5. When either width is zero, fitMatrix is left as it was.
     */
    private void computeFitMatrix() {
        if (viewWidth > 0 && svgEntity.getWidth() > 0) {
            fitMatrix = new Matrix();
            float scale = (float) viewWidth / svgEntity.getWidth();
            fitMatrix.postScale(scale, scale);
        }
    }


    /**
     * Draws the overlay paths and then the paint layers with the one given paint, skipping either
     * list when it is null; preview, template and video all use it for their line work.
     */
    private void drawPathsWithPaint(Canvas canvas, Paint paint) {
        if (svgEntity.getOverlayPaths() != null) {
            for (int j = 0; j < svgEntity.getOverlayPaths().size(); j++) {
                canvas.drawPath(svgEntity.getOverlayPaths().get(j).getPath(), paint);
            }
        }

        if (svgEntity.getPaintLayers() != null) {
            for (int j = 0; j < svgEntity.getPaintLayers().size(); j++) {
                canvas.drawPath(svgEntity.getPaintLayers().get(j).getPath(), paint);
            }
        }
    }


    /**
     * Without a texture it fills white, then draws every shape in its own color, then the overlay
     * and layer paths above them, all under matrix. With a texture it only sets the matrix between
     * save and restore, so nothing is drawn and the caller supplies the picture.
     */
    private void drawTemplate(Canvas canvas, Matrix matrix) {
        if (useTexture) {
            canvas.save();
        } else {
            canvas.drawColor(Color.WHITE);
        }
        canvas.setMatrix(matrix);

        if (!useTexture) {
            if (svgEntity.getPaths() != null) {
                for (int i = 0; i < svgEntity.getPaths().size(); i++) {
                    ShapeItem svgParse = svgEntity.getPaths().get(i);
                    if (svgParse != null) {
                        pathPaint.setColor(svgParse.getColor());
                        canvas.drawPath(svgParse.getPath(), pathPaint);
                    }
                }
            }
        }

        if (useTexture) {
            canvas.restore();
        } else {
            drawPathsWithPaint(canvas, strokePaint);
        }
    }


    /**
     * Decodes the watermark anew on each call and clears the matrix so the position is in canvas
     * pixels. It sits bottom-right with a 5-pixel margin: on a 1000×1000 canvas a 200×80 mark
     * lands at (795, 915). Any exception is swallowed and leaves the canvas without the mark.
     */
    private void drawWatermark(Canvas canvas) {
        try {
            if (!userSubscription) {
                loadWatermark();
                canvas.setMatrix(null);
                canvas.drawBitmap(watermarkBitmap,
                        canvas.getWidth() - watermarkBitmap.getWidth() - 5, canvas.getHeight() - watermarkBitmap.getHeight() - 5, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Recycles each bitmap that is still live and releases the entity. The fields keep their
     * references, and onDraw re-creates the cache when it finds it recycled.
     */
    public void recycleBitmaps() {
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
        }
        if (textureBgBitmap != null && !textureBgBitmap.isRecycled()) {
            textureBgBitmap.recycle();
        }
        if (scaledTextureBitmap != null && !scaledTextureBitmap.isRecycled()) {
            scaledTextureBitmap.recycle();
        }
        if (svgEntity != null) {
            svgEntity.release();
        }
        if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
            watermarkBitmap.recycle();
        }
    }

    /**
     * 打开背景
     *
     * @param context 上下文
     * @return 位图
     */
    public Bitmap loadBackgroundBitmap(Context context) {
        // Decodes at half width and height in RGB_565; an exception during decoding is logged and
        // null is returned.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            Bitmap colorBitmap = BitmapFactory.decodeStream(openBackgroundStream(context), null, options);
            return colorBitmap;
        } catch (Exception ex) {
            AppLog.logError("绘制一个彩色背景底图失败");
        }
        return null;
    }

    /**
     * Checks, in order, <files>/<name>/<name>.jpg, <files>/<name>.jpg, <files>/<name>/<name>.png
     * and <files>/<name>.png, and opens the first that exists. Returns null when none exists or
     * opening fails.
     */
    public FileInputStream openBackgroundStream(Context context) {
        FileInputStream inputStream = null;
        try {
            File file = new File(context.getFilesDir() + File.separator + imageName + File.separator + imageName + ".jpg");
            if (file.exists()) {
                inputStream = new FileInputStream(file);
            } else {
                file = new File(context.getFilesDir() + File.separator + imageName + ".jpg");
                if (file.exists()) {
                    inputStream = new FileInputStream(file);
                } else {
                    file = new File(context.getFilesDir() + File.separator + imageName + File.separator + imageName + ".png");
                    if (file.exists()) {
                        inputStream = new FileInputStream(file);
                    } else {
                        file = new File(context.getFilesDir() + File.separator + imageName + ".png");
                        if (file.exists()) {
                            inputStream = new FileInputStream(file);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            AppLog.logError("查找底图失败");
            return null;
        }
        return inputStream;
    }

    /**
     * Resets the video counters, sizes the frame and builds scaleMatrix, then hands encoding to a
     * new VideoRenderThread and returns at once; progress and the result arrive through callback.
     * With a null entity it returns before the thread starts, so callback is never called.
     */
    public void startVideoRecording(VideoCallback callback) {
        this.callback = callback;
        fillPaint = new Paint(pathPaint);
        outlinePaint = new Paint(strokePaint);
        pathArrayCopy = new SparseArray<>();
        // The assignment makes pathArrayCopy the very map onDraw filled, so the video draws the
        // shapes already keyed there.
        pathArrayCopy = pathMap;
        frameIndex = 0;
        stepSize = 1;

        paintedCount = 0;

        baseWidth = 1000;

        if (svgEntity == null) {
            return;
        }

        // A 600×901 entity gives 1000 × 1.5017 = 1501 after truncation, which the odd check raises
        // to 1502.
        float baseScale1 = (float) svgEntity.getHeight() / svgEntity.getWidth();
        baseHeight = (int) (baseWidth * baseScale1);
        if (baseHeight % 2 != 0) {
            baseHeight = baseHeight + baseHeight % 2;
        }

        if (scaleMatrix == null) {
            scaleMatrix = new Matrix();
        }
        scaleMatrix.reset();
        // Scales entity units so that the entity's width spans exactly baseWidth pixels.
        float baseScale = (float) baseWidth / svgEntity.getWidth();
        scaleMatrix.postScale(baseScale, baseScale);

        if (useTexture) {
            // The reset drops the settings copied from pathPaint, so the shader set below supplies
            // the fill.
            fillPaint.reset();
            if (textureBgBitmap != null && !textureBgBitmap.isRecycled()) {
                Matrix tempMatrix = new Matrix();
                // The texture is resized to baseWidth pixels wide. Because the canvas matrix will
                // scale by baseScale, the shader's local matrix applies the inverse. With a
                // 500-unit entity (baseScale 2) and a 2000-px texture, the bitmap becomes 1000 px,
                // the local matrix maps it to 500 units, and the canvas brings it back to 1000
                // frame pixels.
                float textureScale = (float) baseWidth / textureBgBitmap.getWidth();
                tempMatrix.postScale(textureScale, textureScale);
                scaledTextureBitmap = Bitmap.createBitmap(textureBgBitmap, 0, 0,
                        textureBgBitmap.getWidth(), textureBgBitmap.getHeight(), tempMatrix, true);
                tempMatrix.reset();
                float targetScale = 1.0f / baseScale;
                tempMatrix.postScale(targetScale, targetScale);
                BitmapShader cacheShader = new BitmapShader(scaledTextureBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                cacheShader.setLocalMatrix(tempMatrix);
                fillPaint.setShader(cacheShader);
            }
        }
        new VideoRenderThread().start();
    }

    public boolean isUserSubscription() {
        return userSubscription;
    }

    /**
     * Runs the encoding on its own thread. It removes an earlier file of the same name in the
     * external Paint By Number folder and sets 36 frames per second. It then derives stepSize and
     * a loop count from the shape count and calls encodeVideo with the listener whose drawFrame
     * paints each frame.
     */
    public class VideoRenderThread extends Thread {

        @Override
        public void run() {
            super.run();
            String videoFullName = getVideoFileName(SharePathView.this) + ".mp4";
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/", videoFullName);
            videoEncoder = new VideoEncoder(new VideoListener() {
                // Forwards the encoder's progress to callback when one is set.
                @Override
                public void onProgress(int frameIndex) {
                    if (getCallback(SharePathView.this) != null) {
                        getCallback(SharePathView.this).onProgress(frameIndex);
                    }
                }

                // Paints a frame in three phases: the finished picture, then a reveal in
                // pathIdList order, then the finished picture again. Each phase draws outline
                // paths and shapes under scaleMatrix, and the watermark after restoring. With a
                // null entity the method draws nothing.
                @Override
                public void drawFrame(Canvas canvas) {
                    if (getEntityOf(SharePathView.this) == null) {
                        return;
                    }
                    //绘制一个颜色背景
                    canvas.drawColor(Color.WHITE);

                    // The first 36 calls draw every shape, which at 36 frames per second shows the
                    // finished picture for one second before the reveal starts.
                    if (getPaintedCount(SharePathView.this) < 36) {
                        canvas.save();
                        canvas.setMatrix(getScaleMatrix(SharePathView.this));
                        drawPathsOn(SharePathView.this, canvas, getOutlinePaint(SharePathView.this));
                        for (int i = 0; i < getPathIdList(SharePathView.this).size(); i++) {
                            int id = getPathIdList(SharePathView.this).get(i);
                            if (getPathMapOf(SharePathView.this).get(id) != null) {
                                ShapeItem shapeItem = getPathMapOf(SharePathView.this).get(id);
                                if (shapeItem != null) {
                                    // With a texture no color is set, so fillPaint's shader paints
                                    // the texture inside each shape instead of a flat color.
                                    if (!isUseTexture(SharePathView.this)) {
                                        getPathPaint(SharePathView.this).setColor(shapeItem.getColor());
                                    }
                                    canvas.drawPath(shapeItem.getPath(), getPathPaint(SharePathView.this));
                                }
                            }
                        }
                        nextPaintedIndex(SharePathView.this);
                        canvas.restore();
                        drawWatermarkOn(SharePathView.this,canvas);
                    } else if (getFrameIndex(SharePathView.this) <= getPathIdList(SharePathView.this).size()) {
                        canvas.save();
                        canvas.setMatrix(getScaleMatrix(SharePathView.this));
                        drawPathsOn(SharePathView.this, canvas, getOutlinePaint(SharePathView.this));
                        for (int i = 0; i < getFrameIndex(SharePathView.this); i++) {
                            int id = getPathIdList(SharePathView.this).get(i);
                            if (getPathMapOf(SharePathView.this).get(id) != null) {
                                ShapeItem shapeItem = getPathMapOf(SharePathView.this).get(id);
                                if (shapeItem != null) {
                                    if (!isUseTexture(SharePathView.this)) {
                                        getPathPaint(SharePathView.this).setColor(shapeItem.getColor());
                                    }
                                    canvas.drawPath(shapeItem.getPath(), getPathPaint(SharePathView.this));
                                }
                            }
                        }
                        canvas.restore();
                        drawWatermarkOn(SharePathView.this, canvas);

                        // Advances after drawing, so the next frame shows stepSize more shapes.
                        setFrameIndex(SharePathView.this,getFrameIndex(SharePathView.this)+ getStepSize(SharePathView.this));
                    } else {
                        canvas.save();
                        canvas.setMatrix(getScaleMatrix(SharePathView.this));
                        drawPathsOn(SharePathView.this, canvas, getOutlinePaint(SharePathView.this));
                        for (int i = 0; i < getPathIdList(SharePathView.this).size(); i++) {
                            int id = getPathIdList(SharePathView.this).get(i);
                            if (getPathMapOf(SharePathView.this).get(id) != null) {
                                ShapeItem shapeItem = getPathMapOf(SharePathView.this).get(id);
                                if (shapeItem != null) {
                                    if (!isUseTexture(SharePathView.this)) {
                                        getPathPaint(SharePathView.this).setColor(shapeItem.getColor());
                                    }
                                    canvas.drawPath(shapeItem.getPath(), getPathPaint(SharePathView.this));
                                }
                            }
                        }

                        canvas.restore();
                        drawWatermarkOn(SharePathView.this,canvas);
                    }
                }

                // Encoder failures and success are only logged here and passed on to callback when
                // one is set.
                @Override
                public void onError(String message) {
                    AppLog.logMessage("XYZ==kouhong", "onError" + message);
                    if (getCallback(SharePathView.this) != null) {
                        getCallback(SharePathView.this).onError();
                    }
                }

                @Override
                public void onSuccess() {
                    AppLog.logMessage("XYZ==kouhong", "onSuccess");
                    if (getCallback(SharePathView.this) != null) {
                        getCallback(SharePathView.this).onSuccess();
                    }
                }
            }, 2);
            // 如果文件存在，删掉
            if (file.exists()) {
                file.delete();
            }

            //设置视频的帧率
            getVideoEncoder(SharePathView.this).setFrameRate(36);

            // 36 × (n / 36 + 3) equals n + 108, one frame per shape plus three seconds at 36 fps.
            // Larger totals get a coarser step: 150 shapes give 258 and step 1, 300 give 408 and
            // step round(2.04) = 2, and 500 give 608 and step round(6.08) = 6.
            float frames = (36 * ((float) getPathIdList(SharePathView.this).size() / 36 + 3));

            if (frames < 300) {
                setStepSize(SharePathView.this,1);
            } else if (frames < 600) {
                setStepSize(SharePathView.this, Math.round(frames / 200));
            } else if (frames < 2000) {
                setStepSize(SharePathView.this, Math.round(frames / 100));
            } else {
                setStepSize(SharePathView.this, Math.round(frames / 50));
            }

            // For 500 shapes at step 6 this is (500 / 6) / 36 + 2 ≈ 4.31, which is passed to
            // encodeVideo with the frame size and output path.
            float loopCount = ((float) getPathIdList(SharePathView.this).size() / getStepSize(SharePathView.this)) / 36 + 2;

            getVideoEncoder(SharePathView.this).encodeVideo(loopCount,
                    getBaseWidth(SharePathView.this),
                    getBaseHeight(SharePathView.this),
                    file.getAbsolutePath()//设置输出文件
            );
        }
    }

    /**
     * The image name is kept for finding the background file. The bitmap loads only when
     * useTexture is true, and a failed load leaves textureBgBitmap null, which onDraw and
     * getTemplateBitmap treat as no texture.
     */
    public void setTextureBackground(boolean useTexture, Context context, String imageName) {
        this.imageName = imageName;
        this.useTexture = useTexture;
        if (useTexture) {
            textureBgBitmap = loadBackgroundBitmap(context);
        }
    }

    /**
     * Restarts the preview from zero by refilling pathIdList and resetting the counters; it
     * returns early for a null entity or while isAnimating is true. The timer is created only if
     * none exists, so once a run has finished, a second call reuses the still-running timer and
     * replays.
     */
    public void startAnimation() {
        if (svgEntity == null) {
            return;
        }
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        pathIdList.clear();
        for (int i = 0; i < svgEntity.getPaths().size(); i++) {
            pathIdList.add(svgEntity.getPaths().get(i).getId());
        }
        animationIndex = 0;
        animatedCount = 0;
        if (subscription == null) {
            // The first tick comes after 200 ms and the rest every 60 ms, on a computation thread,
            // which is why the redraw uses postInvalidate. Tick k lands at 200 + 60k ms, so with
            // 100 shapes the count reaches 101 at 6200 ms and the next tick clears isAnimating.
            // The timer keeps ticking until stopAnimation.
            subscription = Observable.interval(200, 60, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .subscribe(aLong -> {
                        if (pathIdList != null) {
                            if (pathIdList.size() > 0) {
                                if (animatedCount <= pathIdList.size()) {
                                    animatedCount++;
                                    postInvalidate();
                                } else {
                                    isAnimating = false;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Disposing and dropping the timer lets the next startAnimation create a new one; clearing
     * fitMatrix makes onDraw recompute it.
     */
    public void stopAnimation() {
        isAnimating = false;
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        fitMatrix = null;
    }


    public interface VideoCallback {
        void onProgress(int frameIndex);

        void onSuccess();

        void onError();
    }

    /**
     * Clearing pathMap makes the next onDraw rebuild it for the new entity. fitMatrix is computed
     * here only when it is absent, and that succeeds only once the content width is known.
     */
    public void setSvgEntity(PaintColorList svgEntity) {
        this.svgEntity = svgEntity;
        if (fitMatrix == null) {
            computeFitMatrix();
        }
        if (pathMap != null) {
            pathMap.clear();
        }
    }

    public PaintColorList getSvgEntity() {
        return svgEntity;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    /**
     * Returns null for a missing entity or zero width. A tall entity with a texture uses the
     * texture's own size; otherwise the bitmap is 1024 wide and 1024 × height/width tall, so
     * 800×600 gives 1024×768. With a texture it draws the texture unscaled at the origin,
     * otherwise drawTemplate. It then adds the watermark unless subscribed.
     */
    public Bitmap getTemplateBitmap() {
        if (svgEntity == null || svgEntity.getWidth() == 0) {
            return null;
        }

        float baseScale;

        baseScale = (float) svgEntity.getHeight() / svgEntity.getWidth();

        Bitmap bitmap;
        if (baseScale > 1 && useTexture && textureBgBitmap != null) {
            bitmap = Bitmap.createBitmap(textureBgBitmap.getWidth(), textureBgBitmap.getHeight(), Bitmap.Config.RGB_565);
        } else {
            bitmap = Bitmap.createBitmap(1024, (int) (1024 * baseScale), Bitmap.Config.RGB_565);
        }

        Matrix matrix = new Matrix();
        // Scales entity units to the bitmap's width, uniformly, so the height keeps the same
        // ratio.
        float scale = (float) bitmap.getWidth() / svgEntity.getWidth();
        matrix.postScale(scale, scale);
        Canvas canvas = new Canvas(bitmap);
        if (useTexture && textureBgBitmap != null) {
            if (!textureBgBitmap.isRecycled()) {
                canvas.drawBitmap(textureBgBitmap, 0, 0, texturePaint);
            }
        } else {
            drawTemplate(canvas, matrix);
        }
        if (!userSubscription) {
            if (watermarkBitmap == null) {
                loadWatermark();
            }
            canvas.setMatrix(null);
            drawWatermark(canvas);
        }
        return bitmap;
    }

    /**
     * @return the background texture bitmap
     */
    public Bitmap getTextureBgBitmap() {
        return textureBgBitmap;
    }

    /**
     * Draws only the base ImageView until an entity and a non-zero content size exist. It then
     * lazily builds pathMap, fitMatrix and the cache, shifts by the start and top padding, and
     * copies the cache at that offset. Any exception ends the frame silently.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try{
            if (svgEntity == null) {
                return;
            }
            if (viewWidth == 0 || viewHeight == 0) {
                return;
            }
            if (pathMap.size() <= 0) {
                buildPathMap();
            }
            if (fitMatrix == null) {
                computeFitMatrix();
            }
            if (cacheBitmap == null || cacheBitmap.isRecycled()) {
                initCacheBitmap();
            }
            canvas.drawColor(Color.WHITE);
            cacheCanvas.drawColor(Color.WHITE);
            canvas.translate(getPaddingStart(), getPaddingTop());
            // The texture goes straight onto the view canvas, and the cache is cleared to
            // transparent so it can lie over it. The loop looks up keys 0 to pathMap.size() − 1.
            // Shapes with a key below animatedCount are drawn transparent, which under default
            // blending leaves the texture visible, while the rest are painted white over it.
            if (useTexture && textureBgBitmap != null && !textureBgBitmap.isRecycled()) {
                //draw texture
                canvas.save();
                // A uniform scale from texture width to content width: a 2000-px texture in a
                // 1000-px view draws at 0.5.
                canvas.scale((float) viewWidth / textureBgBitmap.getWidth(), (float) viewWidth / textureBgBitmap.getWidth());
                canvas.drawBitmap(textureBgBitmap, 0, 0, texturePaint);
                canvas.restore();
                //draw outline
                cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                cacheCanvas.save();
                cacheCanvas.setMatrix(fitMatrix);
                drawPathsWithPaint(cacheCanvas, strokePaint);
                //draw filter
                for (int i = 0; i < pathMap.size(); i++) {
                    ShapeItem shapeItem = pathMap.get(i);
                    if (shapeItem != null) {
                        if (i < animatedCount) {
                            pathPaint.setColor(Color.TRANSPARENT);
                            cacheCanvas.drawPath(shapeItem.getPath(), pathPaint);
                        } else {
                            pathPaint.setColor(Color.WHITE);
                            cacheCanvas.drawPath(shapeItem.getPath(), pathPaint);
                        }
                    }
                }
            } else {
                // Flat colors: outline paths first, then the first animatedCount ids of pathIdList
                // in their own colors. The size check covers animatedCount reaching size + 1 on
                // the final tick.
                cacheCanvas.save();
                cacheCanvas.setMatrix(fitMatrix);
                drawPathsWithPaint(cacheCanvas, strokePaint);
                for (int i = 0; i < animatedCount; i++) {
                    if (i < pathIdList.size() && pathMap.get(pathIdList.get(i)) != null) {
                        ShapeItem shapeItem = pathMap.get(pathIdList.get(i));
                        if (shapeItem != null) {
                            pathPaint.setColor(shapeItem.getColor());
                            cacheCanvas.drawPath(shapeItem.getPath(), pathPaint);
                        }
                    }
                }
            }
            // Undoes the cache's matrix, saved in either branch, before the cache is copied to the
            // screen.
            cacheCanvas.restore();
            canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);

        }catch (Exception e){
        }

    }

    /**
     * Stores the content area without padding: a 1080-px-wide view with 20 px padding on each side
     * gives 1040.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w - getPaddingStart() - getPaddingEnd();
        viewHeight = h - getPaddingTop() - getPaddingBottom();
    }

    public void setUserSubscription(boolean userSubscription) {
        this.userSubscription = userSubscription;
    }

    /**
     * These static accessors let the encoder listener inside VideoRenderThread read and change
     * this view's recording state.
     */
    public static String getVideoFileName(SharePathView sharePathView) {
        return sharePathView.videoFileName;
    }

    public static VideoEncoder getVideoEncoder(SharePathView sharePathView) {
        return sharePathView.videoEncoder;
    }

    /**
     * Returns fillPaint, the recording paint, not the preview's pathPaint.
     */
    public static Paint getPathPaint(SharePathView sharePathView) {
        return sharePathView.fillPaint;
    }

    public static VideoEncoder setVideoEncoder(SharePathView sharePathView, VideoEncoder videoEncoder) {
        sharePathView.videoEncoder = videoEncoder;
        return sharePathView.videoEncoder;
    }

    public static void drawWatermarkOn(SharePathView sharePathView, Canvas canvas) {
        sharePathView.drawWatermark(canvas);
    }

    public static int getFrameIndex(SharePathView sharePathView) {
        return sharePathView.frameIndex;
    }

    public static int setFrameIndex(SharePathView sharePathView, int frameIndex) {
        sharePathView.frameIndex = frameIndex;
        return sharePathView.frameIndex;
    }

    public static int getStepSize(SharePathView sharePathView) {
        return sharePathView.stepSize;
    }

    public static int setStepSize(SharePathView sharePathView, int stepSize) {
        sharePathView.stepSize = stepSize;
        return sharePathView.stepSize;
    }

    public static VideoCallback getCallback(SharePathView sharePathView) {
        return sharePathView.callback;
    }

    public static int getBaseWidth(SharePathView sharePathView) {
        return sharePathView.baseWidth;
    }

    public static int getBaseHeight(SharePathView sharePathView) {
        return sharePathView.baseHeight;
    }

    public static PaintColorList getEntityOf(SharePathView sharePathView) {
        return sharePathView.svgEntity;
    }

    public static int getPaintedCount(SharePathView sharePathView) {
        return sharePathView.paintedCount;
    }

    /**
     * Post-increment: returns the count as it was before adding one.
     */
    public static int nextPaintedIndex(SharePathView sharePathView) {
        return sharePathView.paintedCount++;
    }

    public static Matrix getScaleMatrix(SharePathView sharePathView) {
        return sharePathView.scaleMatrix;
    }

    public static Paint getOutlinePaint(SharePathView sharePathView) {
        return sharePathView.outlinePaint;
    }

    public static void drawPathsOn(SharePathView sharePathView, Canvas canvas, Paint outlinePaint) {
        sharePathView.drawPathsWithPaint(canvas,outlinePaint);
    }

    public static List<Integer> getPathIdList(SharePathView sharePathView) {
        return sharePathView.pathIdList;
    }

    /**
     * Returns pathArrayCopy, the map set up by startVideoRecording.
     */
    public static SparseArray<ShapeItem> getPathMapOf(SharePathView sharePathView) {
        return sharePathView.pathArrayCopy;
    }

    public static boolean isUseTexture(SharePathView sharePathView) {
        return sharePathView.useTexture;
    }

}
