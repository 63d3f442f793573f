/*
 * A view that shows a color-by-number picture made of vector shapes, lets the user pan, pinch-zoom
 * and fling it, and fills a shape in on tap. Each frame is drawn in layers: a white bitmap holding
 * the filled shapes is drawn through baseMatrix, then outline and overlay tiles pre-rendered on a
 * thread pool at integer zoom scales, then number labels once zoomed past a threshold. Setup runs
 * in a fixed order: setSvgEntity sizes the bitmap space, setImgInfo queues saved fills, and
 * setupLayout draws those fills and builds the tiles. Every gesture, fling and animation writes to
 * the one shared baseMatrix. Progress is saved as a JSON list of filled shape ids, and the view
 * also provides a share replay, a bitmap export and an MP4 export.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.PaintInfo;
import com.obtetro.coloringbynumber.database.UserWork;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.video.VideoEncoder;
import app.video.VideoListener;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import t4.PaintColorList;
import t4.ShapeItem;

import app.util.AdTestPrefs;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.GameConfig;

import x3.PaintListener;

import z3.SaleType;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Most fields are public and are read and written directly by the touch handler, the animators,
 * the tile tasks and the export threads, so each field's meaning below is shared by all of them.
 */
public class PathViewPro extends View {

    /**
     * Flat grey used for unfilled shapes in previews and exports, and as the highlight fill when
     * no texture asset is found for the configured block style.
     */
    public static final String PLACEHOLDER_COLOR = "#bbbbbb";

    /**
     * Gesture states kept in touchMode and mode; ACTION_DOWN starts in MODE_LONG_PRESS, which
     * becomes MODE_DRAG once the finger moves past touchSlop.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_DRAG = 1;
    public static final int MODE_ZOOM = 2;
    /**
     * Set on every ACTION_DOWN while the 500 ms long-press timer runs; ACTION_MOVE handles it like
     * any state other than NONE, so movement can turn it into a drag.
     */
    public static final int MODE_LONG_PRESS = 3;

    /**
     * Length in milliseconds of a fling and of the zoomIn and resetZoom animations.
     */
    public static final long ANIMATION_DURATION = 300L;

    public static final long SCALE_ANIM_DURATION = 300L;

    /**
     * Only paint mode defined here; paintAtPoint hit-tests the highlighted shapes only when the
     * request carries this mode, and only then notifies the listener.
     */
    public static final int PAINT_MODE_MANUAL = 1;

    public static final String TAG = PathViewPro.class.getSimpleName();

    /**
     * Current reveal radius, set from the shape bounds by RevealAnimator and reset to 0 when it
     * ends.
     */
    public float animDistance;
    /**
     * Picture model; most drawing, touch and save methods read its paths without a null check, so
     * setSvgEntity must run first.
     */
    public PaintColorList svgData;
    public TextPaint textPaint;
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint placeholderPaint;
    public Paint selectPaint;
    /**
     * White fill that redrawHighlights uses to paint the previous selection back to blank in
     * paintBitmap.
     */
    public Paint highlightPaint;
    /**
     * Bitmap filtering smooths paintBitmap and the tiles when they are drawn at non-integer
     * scales.
     */
    public Paint bitmapPaint;
    //矩阵类
    public Matrix baseMatrix;
    /**
     * Scratch inverse of baseMatrix, refilled on every convertToSvg call.
     */
    public Matrix inverseMatrix;
    /**
     * Fitted matrix captured at the end of setupLayout; startAutoPaint animates back to it.
     */
    public Matrix savedMatrix;
    /**
     * Scratch copy used by constrainMatrix so the matrix passed in is only changed by the final
     * translate.
     */
    public Matrix tempMatrix;
    /**
     * Drives ACTION_MOVE handling for the current gesture and is reset to NONE when a finger
     * lifts.
     */
    public int touchMode = MODE_NONE;
    /**
     * Records that a pinch happened so onFling ignores flings during zoom gestures; a started
     * fling puts it back to NONE.
     */
    public int mode = MODE_NONE;
    /**
     * Finger spacing from the previous pinch event; each move scales by new/old spacing and then
     * stores the new one, so the zoom builds up step by step.
     */
    public float pinchDistance = 1.0F;
    //最小的缩放倍数
    public float minScale;
    //最大的缩放倍数
    public float maxZoom;
    //超过此倍数时绘制编号
    public float zoomThreshold;
    //定位到色块时的缩放倍数
    public float focusScale;
    /**
     * View centre set by setupLayout; zoomIn scales about it and focusSelected moves the target
     * shape onto it.
     */
    public float pivotX;
    public float pivotY;
    /**
     * Last touch point; drag moves add only the distance since this point, and a tap passes it to
     * paintAtPoint.
     */
    public PointF lastTouch;
    /**
     * Midpoint of the two pinch fingers, rewritten on every pinch move so zoom follows the
     * fingers.
     */
    public PointF startTouch;
    /**
     * Kept as a single point at the screen centre; constrainMatrix keeps the picture covering that
     * point.
     */
    public RectF viewRect;
    /**
     * Scratch rectangle for the picture bounds mapped through a matrix in constrainMatrix.
     */
    public RectF transformedRect;
    /**
     * One 9-value buffer shared by every getMatrix helper; each call overwrites it, so a value
     * must be read before the next helper call, and the helpers assume callers on one thread.
     */
    public float[] matrixValValues;
    /**
     * Color number now chosen, compared with ShapeItem.getNumber(); -1 until setSelectPathId is
     * called.
     */
    public int selectedId = -1;
    /**
     * Shape being revealed by RevealAnimator; onTouchEvent ends that animation when both this and
     * scaleAnimator are set.
     */
    public ShapeItem selectedPath;
    public Paint greyPaint;
    public float centerX;
    public float centerY;
    public RevealAnimator scaleAnimator;
    public boolean drawing;
    /**
     * svgWidth by svgHeight RGB_565 bitmap holding white plus every filled shape and the current
     * highlight; recreated from scratch by renderPendingPaths.
     */
    public Bitmap paintBitmap;
    //离屏canvas
    public Canvas tileCanvas;
    /**
     * Number of painted ids the share replay currently shows; advanced by AutoPaintThread and read
     * by drawShareView.
     */
    public int videoIndex;
    /**
     * While true, onDraw shows the share replay and touches only react to the watermark badge.
     */
    public boolean showingShare;
    //绘制后的路径Id列表
    public List<Integer> paintedIds;
    /**
     * Shapes keyed by id, filled once on the first onDraw that finds it empty.
     */
    public HashMap<Integer, ShapeItem> pathsById = new HashMap<>();
    /**
     * Shapes marked filled by setImgInfo and waiting to be drawn into the new bitmap by
     * renderPendingPaths.
     */
    public List<ShapeItem> pendingPaths = new LinkedList<>();
    /**
     * While true, onTouchEvent consumes every event without acting; set by the animate-to methods
     * and held during a long-press lookup.
     */
    public boolean locked;
    public AppCompatActivity activity;
    /**
     * Badge bitmap for non-subscribers, loaded once by layoutView; hintRect is where it is drawn
     * and where a tap in share view opens the popup.
     */
    public Bitmap decorBitmap;
    /**
     * Bitmap stamped in the bottom-right corner of exports and video frames for non-subscribers;
     * reloaded by drawWatermark if it was recycled.
     */
    public Bitmap watermark;
    public RectF hintRect;
    /**
     * True from ACTION_DOWN until a drag or pinch starts; still true on ACTION_UP means the
     * gesture was a tap.
     */
    public boolean dragging;
    /**
     * When true, the next tap zooms to absolute scale 1.2 at the finger instead of painting; a
     * pinch, zoomToPoint or focusSelected clears it.
     */
    public boolean zoomPending = false;
    /**
     * Filled shapes show a photo texture through textureShader instead of their flat color.
     */
    public boolean textureMode = false;
    public Bitmap textureBitmap;
    public Paint texturePaint;
    /**
     * Repeating shader over textureBitmap whose local matrix scales by textureScale, so the
     * texture spans paintBitmap's width.
     */
    public BitmapShader textureShader;
    public Matrix textureMatrix;
    public PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    public Paint outlinePaint;
    /**
     * Pixels a finger must move from lastTouch before the touch counts as a drag.
     */
    public float touchSlop = 20.0F;
    public GestureDetector gestureDetector;
    /**
     * Fling animation now running; any new touch event cancels it.
     */
    public FlingAnimator flinger;
    /**
     * Lets onTouchEvent pass events to the fling detector.
     */
    public boolean gestureEnabled = true;
    public int paintMode = PAINT_MODE_MANUAL;
    /**
     * Receives fill, long-press and layout callbacks; every use is null-checked.
     */
    public PaintListener paintListener;
    // 触点是否移动
    public boolean hasMoved;
    // 长按 计时
    public LongPressHandler longPressTask;
    /**
     * Set when the long-press runnable ran, so ACTION_UP returns before any tap handling or tile
     * refresh.
     */
    public boolean longPressActive;
    /**
     * Number of shapes, set by applySvgEntity.
     */
    public int totalPaths;
    /**
     * Raised on each tap and by the number of ids restored in setImgInfo.
     */
    public int paintedCount;
    public int paintedTotal;
    /**
     * Counts taps that follow a pinch; reaching hintScaleCount resets it and plays the color hint.
     */
    public int tapCount;
    /**
     * Read from preferences in the constructor; 0 turns the post-pinch hint off.
     */
    public int hintScaleCount;
    /**
     * Set by each pinch move and consumed by the next ACTION_UP that is not a tap.
     */
    public boolean pendingTapFlag;
    public int screenWidth;
    public int screenHeight;
    public boolean audioPic;
    /**
     * Subscription from the latest paintAtPoint call, disposed in recyle.
     */
    public Disposable disposable;
    public boolean longPressEnabled;
    /**
     * Size of the bitmap space: height is 1.5 times the screen width capped at 2048, and width
     * follows the picture's aspect ratio.
     */
    public int svgWidth;
    public int svgHeight;
    //base瓦片,默认为2倍
    public int tileBaseScale = 2;
    /**
     * Scratch matrix that maps a tile bitmap onto its screen rectangle in onDraw.
     */
    public Matrix polyMatrix = new Matrix();
    /**
     * Scratch matrix for label positions: baseMatrix with extra 0.1 and svgScale pre-scales.
     */
    public Matrix tileMatrix = new Matrix();
    /**
     * All overlay paths merged into one path and scaled by svgScale, used by the tile renderer and
     * the share view.
     */
    public Path overlayPath = new Path();
    /**
     * Factor from picture units to bitmap units, svgWidth divided by the picture width.
     */
    public float svgScale = 1.0F;
    /**
     * Scale and translation of baseMatrix, refreshed on every onDraw and convertToSvg; hit tests
     * and label culling read its scale.
     */
    public MatrixState matrixState;
    /**
     * Stroke added to each fill, 2 divided by display density; at density 3 it is about 0.67 px,
     * enough to close hairline gaps between shapes.
     */
    public float strokeWidth = 2.0F / getResources().getDisplayMetrics().density;
    public boolean hasOverlay;
    public boolean hasPaintLayer;
    public boolean hasPaths;
    public boolean havePaint;
    /**
     * Unfilled shapes of the selected number now drawn with selectPaint in paintBitmap; also the
     * only shapes a tap can fill.
     */
    public List<ShapeItem> highlightPaths = new ArrayList<>();
    /**
     * Set while paintAtPoint handles a tap; a second tap arriving meanwhile is ignored.
     */
    public boolean painting = false;
    /**
     * Target matrix for animateMatrix, reused between calls.
     */
    public Matrix flingMatrix;
    public boolean subscribed;
    /**
     * Top-left of the fitted picture on screen, set by the layout methods and used by resetZoom.
     */
    public float offsetX;
    public float offsetY;
    public float contentWidth;
    public float contentHeight;
    /**
     * Picture height divided by width.
     */
    public float aspectRatio = 1.0F;
    /**
     * Screen rectangle of the fitted picture; the share view draws the texture into it.
     */
    public RectF clipRect = new RectF();
    /**
     * Turns on the black masks and bottom gradient around the picture in onDraw.
     */
    public boolean shareMode;
    public LinearGradient shadowGradient;
    public Paint shadowPaint;
    public RectF shareShadow;
    public RectF shareTop;
    public RectF shareLeft;
    public RectF shareRight;
    public RectF shareBottom;
    /**
     * While set, each setSelectPathId call schedules one automatic fill tick.
     */
    public boolean autoPainting;
    /**
     * Copy of pathsById read by the video thread, so later changes to the map do not affect the
     * frames being encoded.
     */
    public HashMap<Integer, ShapeItem> pathCache;
    public Paint videoPaint;
    public Paint videoBorderPaint;
    /**
     * Number of painted ids added per video frame, chosen from the estimated frame count in
     * VideoExportThread.
     */
    public int frameStep = 1;
    /**
     * Texture scaled to the 1000 px video width, used as the video shader in texture mode.
     */
    public Bitmap scaledTexture;
    public ImgInfo imgInfo;
    /**
     * Number of painted ids drawn in the current video frame; grows by frameStep per frame.
     */
    public int videoStep = 0;
    //记录当前的播放动画的步数
    public int animStep = 0;
    /**
     * Maps picture units to the 1000 px video frame; built once and reused by later exports.
     */
    public Matrix drawMatrix;
    /**
     * Video width is fixed at 1000 and the height follows the aspect ratio, rounded up to an even
     * number.
     */
    public int baseSize;
    public int videoSize;
    /**
     * Idle replay ticks after every painted id is shown; at 120 the replay restarts from empty.
     */
    public int frameIndex;
    public boolean finished = false;
    /**
     * svgWidth divided by the loaded texture width, used to scale textureShader.
     */
    public float textureScale;
    /**
     * Pool that runs tile render tasks; recyle shuts it down and executeTask skips work after
     * that.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Keys run from tileBaseScale to maxZoom in insertion order, so iteration goes from low to
     * high resolution; each list is a grid covering paintBitmap enlarged by its key.
     */
    public LinkedHashMap<Integer, List<Tile>> tilesByScale;
    /**
     * Number of base-scale tiles queued by buildTiles; onTileRendered hides the loading screen
     * once completedTiles reaches it.
     */
    public int tileCount;
    public int completedTiles;
    /**
     * Corner lists (TL, TR, BR, BL) for setPolyToPoly in onDraw, reused every frame to avoid
     * allocation.
     */
    public float[] srcPoints = new float[8];
    public float[] dstPoints = new float[8];

    public PathViewPro(Context context) {
        this(context, null);
    }

    //获取到伸缩变换矩阵的translateX
    private float getMatrixTranslateX(Matrix matrix) {
        if (matrixValValues == null) {
            matrixValValues = new float[9];
        }
        matrix.getValues(matrixValValues);
        return matrixValValues[2];
    }

    //将触点坐标转换为SVG矩阵的x坐标
    private float toSvgX(float x) {
        // Undoes baseMatrix's translate and scale only, which is valid because the matrix has no
        // rotation or skew; with translate 100 and scale 2, x 300 maps to 100.
        return (x - getMatrixTranslateX(baseMatrix)) / getMatrixScaleX(baseMatrix);
    }

    //获取到伸缩变换上的translateY
    private float getMatrixTranslateY(Matrix matrix) {
        if (matrixValValues == null) {
            matrixValValues = new float[9];
        }
        matrix.getValues(matrixValValues);
        return matrixValValues[5];
    }

    //将触点坐标转换为SVG矩阵的y坐标
    private float toSvgY(float y) {
        // Same inverse mapping as toSvgX on the vertical axis.
        return (y - getMatrixTranslateY(baseMatrix)) / getMatrixScaleY(baseMatrix);
    }

    /**
     * Looks for the saved image in four places, in this order: picName/picName.jpg, picName.jpg,
     * picName/picName.png, picName.png under the app files folder, and opens the first that
     * exists.
     */
    private FileInputStream openSavedImage(Context context) {
        FileInputStream inputStream = null;
        try {
            // Only the coloring activity carries picName; with any other activity, or on any
            // exception, the method returns null and the caller must handle that.
            if (activity instanceof NewToolPathActivity) {
                String picName = ((NewToolPathActivity) activity).picName;
                File file = new File(context.getFilesDir() + File.separator + picName + File.separator + picName + ".jpg");
                if (file.exists()) {
                    inputStream = new FileInputStream(file);
                } else {
                    file = new File(context.getFilesDir() + File.separator + picName + ".jpg");
                    if (file.exists()) {
                        inputStream = new FileInputStream(file);
                    } else {
                        file = new File(context.getFilesDir() + File.separator + picName + File.separator + picName + ".png");
                        if (file.exists()) {
                            inputStream = new FileInputStream(file);
                        } else {
                            file = new File(context.getFilesDir() + File.separator + picName + ".png");
                            if (file.exists()) {
                                inputStream = new FileInputStream(file);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return inputStream;
    }

    /**
     * Rebuilds paintBitmap as a white RGB_565 image, which discards anything drawn before, then
     * draws the queued fills; it needs svgWidth and svgHeight from setSvgEntity.
     */
    private void renderPendingPaths() {
        paintBitmap = Bitmap.createBitmap(svgWidth, svgHeight, Bitmap.Config.RGB_565);
        paintBitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(paintBitmap);
        tileCanvas = canvas;
        if (!pendingPaths.isEmpty()) {
            for (int i = 0; i < pendingPaths.size(); i++) {
                // In texture mode every queued shape gets the same texture shader; otherwise each
                // gets its own color.
                if (textureMode) {
                    if (textureShader != null) {
                        fillPaint.setShader(textureShader);
                    }
                } else {
                    fillPaint.setColor(pendingPaths.get(i).getColor());
                }

                canvas.drawPath(pendingPaths.get(i).getScaledPath(), fillPaint);
                // The shader is cleared after each shape so a later flat-color draw with fillPaint
                // does not still show the texture.
                fillPaint.setShader(null);
            }
        }
        // The queue is emptied so a later rebuild does not draw the same shapes again.
        pendingPaths.clear();
        // The highlight is drawn last so the selected number's unfilled shapes show over the
        // restored fills.
        redrawHighlights();
    }

    /**
     * Two-pass decode: the first pass reads only the size, the second subsamples toward 192 by
     * 248; a 384 by 496 source gives min(2, 2) = 2, and results below 1 are treated as 1 by the
     * decoder.
     */
    private void loadPlaceholder() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, options);
        int targetWidth = 192;
        int targetHeight = 248;
        int inSampleSize = (int) Math.min(options.outWidth / (float) targetWidth, options.outHeight / (float) targetHeight);
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, options);
        watermark = b;
    }

    /**
     * Picks the highlight fill: a known block drawable maps to a repeating asset pattern, and
     * anything else gives the flat placeholder grey.
     */
    private void loadShaderTexture(Context context, int resId) {
        String textureName = "";
        switch (resId) {
            case R.drawable.purple:
                textureName = "shader/purple2.png";
                break;
            case R.drawable.green:
                textureName = "shader/green2.png";
                break;

            case R.drawable.blue:
                textureName = "shader/blue2.png";
                break;

            case R.drawable.pink:
                textureName = "shader/pink2.png";
                break;

            case R.drawable.grayblock:
                textureName = "shader/grayblock2.png";
                break;
            default:
                break;
        }

        if (TextUtils.isEmpty(textureName)) {
            selectPaint.setColor(Color.parseColor(PLACEHOLDER_COLOR));
        } else {
            // If the asset cannot be opened or decoded, the grey fallback is used instead.
            try {
                InputStream assetStream = context.getAssets().open(textureName);
                Bitmap bitmap = BitmapFactory.decodeStream(assetStream);
                BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);

                selectPaint.setShader(bitmapShader);
            } catch (Exception e) {
                selectPaint.setColor(Color.parseColor(PLACEHOLDER_COLOR));
            }
        }
    }

    /**
     * Sizes the bitmap space and prepares each shape for drawing and hit testing; a null model or
     * zero size leaves every value unchanged.
     */
    private void applySvgEntity(PaintColorList iconData) {
        PaintColorList listData = iconData;
        if (listData == null || listData.getWidth() == 0 || listData.getHeight() == 0) {
            return;
        }
        aspectRatio = (float) listData.getHeight() / (float) listData.getWidth();

        // With a 1080 px wide screen the height is 1620; with 1440 it would be 2160 and is capped
        // at 2048. A 600 by 800 picture then gives width 1215 and svgScale 2.025.
        int dh = (int) (getResources().getDisplayMetrics().widthPixels * 1.5);
        if (dh > 2048) {
            dh = 2048;
        }
        svgHeight = dh;
        svgWidth = (int) (svgHeight / aspectRatio);

        // Each layer flag is set only when its list is non-empty, and the draw methods test these
        // flags instead of the lists.
        if (listData.getOverlayPaths() != null && listData.getOverlayPaths().size() > 0) {
            hasOverlay = true;
        }
        if (listData.getPaths() != null && listData.getPaths().size() > 0) {
            hasPaths = true;
        }
        if (listData.getPaintLayers() != null && listData.getPaintLayers().size() > 0) {
            hasPaintLayer = true;
        }
        Matrix bindMatrix = new Matrix();
        svgScale = (float) svgWidth / (float) listData.getWidth();
        bindMatrix.postScale(svgScale, svgScale);

        if (hasPaintLayer) {
            for (int j = 0; j < listData.getPaintLayers().size(); j++) {
                // Writes the scaled copy of the layer path into the item's scaled path object,
                // leaving getPath() in picture units for the exports.
                listData.getPaintLayers().get(j).setScaledPath(listData.getPaintLayers().get(j).getScaledPath());
                listData.getPaintLayers().get(j).getPath().transform(bindMatrix, listData.getPaintLayers().get(j).getScaledPath());
            }
        }

        if (hasOverlay) {
            for (int j = 0; j < listData.getOverlayPaths().size(); j++) {
                // Overlay paths are merged first and the whole merged path is scaled once after
                // the loop.
                listData.getOverlayPaths().get(j).setScaledPath(listData.getOverlayPaths().get(j).getScaledPath());
                overlayPath.addPath(listData.getOverlayPaths().get(j).getScaledPath());
            }
            overlayPath.transform(bindMatrix);
        }

        // For each shape: scaled path, bounds in bitmap units, and a Region used by hitTest.
        for (int i = 0; i < listData.getPaths().size(); i++) {
            listData.getPaths().get(i).setScaledPath(listData.getPaths().get(i).getScaledPath());

            RectF bounds = new RectF();
            listData.getPaths().get(i).getPath().transform(bindMatrix, listData.getPaths().get(i).getScaledPath());
            listData.getPaths().get(i).getScaledPath().computeBounds(bounds, false);
            listData.getPaths().get(i).setBounds(bounds);

            Path path = new Path(listData.getPaths().get(i).getScaledPath());
            RectF rectF = new RectF();
            path.computeBounds(rectF, false);

            // The Region is the path clipped to its bounds rounded to whole pixels; a shape too
            // thin to cover any pixel gives an empty region.
            Region region = new Region();
            Region clip = new Region((int) rectF.left, (int) rectF.top,
                    (int) rectF.right, (int) rectF.bottom);
            region.setPath(path, clip);
            // Shapes with an empty region are flagged so a tap on the selected number fills them
            // without a pixel test.
            if (region.isEmpty()) {
                AppLog.logMessage("CJY==path", "error");
                listData.getPaths().get(i).emptyRegion = true;
            }
            listData.getPaths().get(i).setRegion(region);
        }

        // Counters restart from zero; setImgInfo adds the restored amounts afterwards.
        totalPaths = listData.getPaths().size();
        paintedCount = 0;
        paintedTotal = 0;
    }

    /**
     * Filled only while empty, so shapes added to the model later are not mapped.
     */
    private void populatePathMap() {
        if (pathsById.isEmpty()) {
            for (int l = 0; l < svgData.getPaths().size(); l++) {
                pathsById.put(svgData.getPaths().get(l).getId(), svgData.getPaths().get(l));
            }
        }
    }

    /**
     * Only the coloring activity has a loading screen to hide.
     */
    private void notifyActivity() {
        if (activity != null && activity instanceof NewToolPathActivity) {
            ((NewToolPathActivity) activity).hideLoadingContainer();
        }
    }

    //构造瓦片
    private void buildTiles(PointF pointF) {
        tilesByScale = new LinkedHashMap<>();

        for (int i = tileBaseScale; i <= maxZoom; i++) {
            int svgMapWidth = svgWidth * i;
            int svgMapHeight = svgHeight * i;

            // Dividing by 1 leaves the value unchanged; the loops below shrink these sizes.
            int mapWidth = svgMapWidth / 1;
            int mapHeight = svgMapHeight / 1;

            //横向切分多少份
            int countWidth = 1;
            int countHeight = 1;

            //切分多少分
            while (mapWidth > pointF.x) {
                countWidth++;
                mapWidth = svgMapWidth / countWidth;
            }

            while (mapHeight > pointF.y) {
                countHeight++;
                mapHeight = svgMapHeight / countHeight;
            }

            //瓦片集合
            List<Tile> tileList = new ArrayList<>();

            for (int j = 0; j < countWidth; j++) {
                for (int t = 0; t < countHeight; t++) {
                    Tile tile = new Tile();
                    tile.scale = i;
                    // Only base-scale tiles start visible; the others become visible through
                    // updateTiles when the zoom reaches their scale.
                    tile.visible = tile.scale == tileBaseScale;
                    int left = j * mapWidth;
                    int top = t * mapHeight;
                    // The last column and row are clamped to the enlarged bitmap's edge.
                    Rect rect = new Rect(left, top, Math.min(left + mapWidth, svgMapWidth),
                            Math.min(top + mapHeight, svgMapHeight));
                    tile.srcRect = rect;
                    tile.dstRect = new Rect();
                    tileList.add(tile);
                }
            }
            tilesByScale.put(i, tileList);

            // After the last scale is built, every base tile is queued for rendering so the
            // outlines appear at load; the return ends the loop there.
            if (i == maxZoom) {
                List<Tile> tiles = tilesByScale.get(tileBaseScale);
                if (tiles != null) {
                    tileCount = tiles.size();
                    for (int j = 0; j < tiles.size(); j++) {
                        TileRenderTask task = new TileRenderTask(this, tiles.get(j), new Path(overlayPath));
                        executeTask(task);
                    }
                }
                return;
            }
        }
    }

    /**
     * Maps a view point to bitmap coordinates through the inverse of baseMatrix, truncated to
     * whole pixels; it also refreshes matrixState, which the hit test then reads.
     */
    private Point convertToSvg(PointF pointF) {
        float[] pts = new float[2];
        syncMatrixState();
        if (inverseMatrix == null) {
            inverseMatrix = new Matrix();
        }
        inverseMatrix.reset();
        baseMatrix.invert(inverseMatrix);
        float[] points = new float[]{pointF.x, pointF.y};
        inverseMatrix.mapPoints(pts, points);
        return new Point((int) pts[0], (int) pts[1]);
    }

    /**
     * Needs at least two pointers; callers use it only on pinch events.
     */
    private PointF midPoint(MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }

    /**
     * Null and already-recycled entries are skipped, so the same bitmap can be passed twice.
     */
    private void recycleBitmaps(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * First paints every previously highlighted shape that is still unfilled back to white (filled
     * ones keep their color), then draws all unfilled shapes of selectedId with selectPaint and
     * records them. Without tileCanvas nothing changes.
     */
    private void redrawHighlights() {
        if (tileCanvas != null) {
            //先把以前的数据重新绘制
            for (ShapeItem item : highlightPaths) {
                if (!item.isPainted()) {
                    tileCanvas.drawPath(item.getScaledPath(), highlightPaint);
                }
            }
            highlightPaths.clear();

            if (svgData != null) {
                for (int i = 0; i < svgData.getPaths().size(); i++) {
                    ShapeItem item = svgData.getPaths().get(i);
                    if (item.getNumber() == selectedId) {
                        if (!item.isPainted()) {
                            highlightPaths.add(svgData.getPaths().get(i));
                            tileCanvas.drawPath(svgData.getPaths().get(i).getScaledPath(), selectPaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Synchronized because it is called from the touch handler and from several animators; each
     * call chooses, tile by tile, whether to keep, free or render it.
     */
    private synchronized void updateTiles(boolean render) {
        if (tilesByScale == null) {
            return;
        }
        // Tiles whose scale equals this value are the ones kept sharp for the current zoom.
        int scale = getSuitableScale();

        tilesByScale.forEach((integer, tiles) -> {
            for (int i = 0; i < tiles.size(); i++) {
                Tile tile = tiles.get(i);
                // Tiles at another scale above the base are freed at once; base tiles are never
                // freed here and only get their visibility updated, so they can stand in while
                // sharper tiles render.
                if (tile.scale != scale) {
                    if (tile.scale != tileBaseScale) {
                        tile.visible = false;
                        if (tile.bitmap != null && !tile.bitmap.isRecycled()) {
                            tile.bitmap.recycle();
                            tile.bitmap = null;
                        }
                    } else {
                        boolean visible = isTileVisible(tile);
                        tile.visible = visible;
                    }
                } else {
                    boolean visible = isTileVisible(tile);
                    if (visible) {
                        tile.visible = true;
                        // New renders are queued only when render is true; gestures pass false so
                        // no tasks queue mid-move, and finger release or animation end passes
                        // true.
                        if (!tile.rendering && tile.bitmap == null && render) {
                            TileRenderTask task = new TileRenderTask(this, tile, new Path(overlayPath));
                            executeTask(task);
                        }
                    } else {
                        //不可见&& 不是基础尺寸
                        if (tile.scale != tileBaseScale) {
                            tile.visible = false;
                            if (tile.bitmap != null && !tile.bitmap.isRecycled()) {
                                tile.bitmap.recycle();
                                tile.bitmap = null;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies baseMatrix's scale and translation so hit tests and label culling read a snapshot
     * instead of the shared value buffer.
     */
    private void syncMatrixState() {
        if (matrixState == null) {
            matrixState = new MatrixState();
        }
        matrixState.scale = getMatrixScaleX(baseMatrix);
        matrixState.translateX = getMatrixTranslateX(baseMatrix);
        matrixState.translateY = getMatrixTranslateY(baseMatrix);
    }

    /**
     * White, then the texture, then shapes in picture units: filled shapes are drawn transparent
     * and unfilled ones white, so the texture shows only through filled shapes; outlines and
     * overlay go on top.
     */
    private void drawTexturePreview(Canvas canvas, Matrix matrix, Matrix textureMatrix) {
        canvas.drawColor(Color.WHITE);
        Bitmap textureBitmap = this.textureBitmap;
        if (textureBitmap != null) {
            canvas.drawBitmap(textureBitmap, textureMatrix, texturePaint);
        }
        canvas.save();
        canvas.setMatrix(matrix);
        drawPaths(canvas, placeholderPaint, fillPaint, true);
        drawOutlines(canvas, outlinePaint);
        drawOverlay(canvas, strokePaint);
        canvas.restore();
    }

    /**
     * Saves a grid thumbnail whose width is half of (screen width minus 45 dp); on a 1080 px
     * screen at density 3 that is (1080 - 135) / 2 = 472 px, and the height follows the aspect
     * ratio.
     */
    private void saveImage() {
        Bitmap bitmap = null;
        try {
            int width = (AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 45.0F)) / 2;
            float widthF = width;
            bitmap = Bitmap.createBitmap(width, (int) (aspectRatio * widthF), Bitmap.Config.RGB_565);
            bitmap.eraseColor(Color.WHITE);
            float scale = widthF / svgData.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Canvas canvas = new Canvas(bitmap);
            // Non-texture thumbnails draw only the painted ids, in fill order, with each shape's
            // own color and unscaled path.
            if (svgData.isColorTexture()) {
                Matrix textureMatrix = new Matrix();
                if (textureBitmap != null) {
                    textureMatrix.postScale(widthF / textureBitmap.getWidth(),
                            widthF * aspectRatio / textureBitmap.getHeight());
                }
                drawTexturePreview(canvas, matrix, textureMatrix);
            } else {
                canvas.save();
                canvas.setMatrix(matrix);
                for (int i = 0; i < paintedIds.size(); i++) {
                    if (pathsById.get(paintedIds.get(i)) != null) {
                        ShapeItem item = pathsById.get(paintedIds.get(i));
                        if (item != null) {
                            fillPaint.setColor(item.getColor());
                            canvas.drawPath(item.getPath(), fillPaint);
                        }
                    }
                }
                drawOutlines(canvas, outlinePaint);
                drawOverlay(canvas, strokePaint);
                canvas.restore();
            }
            // Any old file is deleted before the new bitmap is written under the picture name with
            // "paint" appended.
            File file = new File(getContext().getFilesDir().getAbsolutePath() + "/" + AppUtils.getImgDisplayName(imgInfo) + "paint");
            if (file.exists()) {
                file.delete();
            }
            BitmapUtils.saveBitmapToInternal(getContext(), AppUtils.getImgDisplayName(imgInfo) + "paint", bitmap);
        } catch (Exception e) {
            AppLog.logMessage("cjy==", "pathView==insert==" + e.getMessage());
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Tile scale for the current zoom: baseMatrix scale times svgWidth over view width, truncated
     * and clamped between tileBaseScale and maxZoom. Scale 0.9 with svgWidth 1215 and width 1080
     * gives 1.01, raised to 2; scale 4 gives 4.5, which becomes 4.
     */
    private int getSuitableScale() {
        return (int) Math.max(tileBaseScale, Math.min(maxZoom, getMatrixScaleX(baseMatrix) * svgWidth / getWidth()));
    }

    /**
     * Loads the work record for this template or creates one, marks it for saving when it is new
     * or the progress changed, fills in the current state with paintedIds as JSON, and inserts it.
     * Exceptions go to the crash reporter.
     */
    private void saveUserWork(float progress, boolean hide) {
        try {
            UserWork product = GreenDaoUtils.queryUserWorkByTemplateId(imgInfo.getId());
            if (product == null) {
                product = new UserWork();
                // A new record takes the template's active time, or a fixed fallback when that is
                // empty.
                product.setActiveTime(TextUtils.isEmpty(imgInfo.getActiveTime()) ? "2000-01-01 00:00:00" : imgInfo.getActiveTime());
                product.needSave = true;
            } else if (product.getPaintProgress() != progress) {
                product.needSave = true;
            }
            // Paint time is refreshed only when the loaded record was not flagged remote; the flag
            // is cleared further down.
            if (!product.isRemotePic) {
                product.setPaintTime(System.currentTimeMillis());
            }
            product.setSignature(String.valueOf(System.currentTimeMillis()));

            product.setSvgFileName(imgInfo.getName());
            product.setPaintProgress(progress);
            product.setIsHide(hide);
            product.setImgInfoId(imgInfo.getId());
            product.setIsFinished(finished ? 1 : 0);
            product.setTypeId(imgInfo.getTypeId());

            Gson gson = new Gson();
            String str = gson.toJson(paintedIds);

            product.isDelete = 0;
            product.isRemotePic = false;
            product.setPaintPathJson(str);
            product.setFinishPicUrl(imgInfo.getOkUrl());
            GreenDaoUtils.insertUserWork(product);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    private boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    private boolean hasBitmap() {
        Bitmap bitmap = paintBitmap;
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Returns a factor that keeps the resulting absolute scale between minScale and maxZoom; at
     * scale 6 a factor of 1.5 would reach 9, so 8 / 6 = 1.333 is returned.
     */
    private float clampScale(Matrix matrix, float scale) {
        if (getMatrixScaleX(matrix) * scale > maxZoom) {
            return maxZoom / getMatrixScaleX(matrix);
        }
        if (getMatrixScaleX(matrix) * scale < minScale) {
            return minScale / getMatrixScaleX(matrix);
        }
        return scale;
    }

    /**
     * Counts a touch as a hit when any pixel of the region lies in a square around it. The
     * half-width is 11 screen px, or 22 when both bound sides are at most 44 bitmap units, divided
     * by the zoom; a 30 by 30 shape at scale 2 gives half-width 11 and a 23 by 23 bitmap-pixel
     * search.
     */
    private boolean hitTest(Region region, int matrixX, int matrixY, float width, float height, float scale) {

        int halfX = (int) (Math.min(width > 44.0F ? 11 : 22, height > 44.0F ? 11 : 22) / scale);

        // The square is clamped to the bitmap, so touches near the edge test fewer pixels.
        int left = Math.max(matrixX - halfX, 0);
        int top = Math.max(matrixY - halfX, 0);

        int right = Math.min(matrixX + halfX, svgWidth);
        int bottom = Math.min(matrixY + halfX, svgHeight);

        // Scans column by column and returns on the first contained pixel; a miss tests all
        // (2h+1)^2 pixels.
        while (left <= right) {
            for (int j = top; j <= bottom; j++) {
                if (region.contains(left, j)) {
                    return true;
                }
            }
            left++;
        }
        return false;
    }

    /**
     * Writes four corners in order top-left, top-right, bottom-right, bottom-left.
     */
    private void setPolyPoints(float[] points, float x0, float y0, float x1, float y1, float x2, float y2,
                               float x3, float y3) {
        points[0] = x0;
        points[1] = y0;
        points[2] = x1;
        points[3] = y1;
        points[4] = x2;
        points[5] = y2;
        points[6] = x3;
        points[7] = y3;
    }

    /**
     * Returns 1 when fewer than two fingers are down, so the pinch ratio stays finite.
     */
    private float spacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 1.0f;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Share replay: draws the first videoIndex painted ids with their colors, then the layer and
     * overlay strokes, all through baseMatrix; in texture mode only the texture fills clipRect.
     */
    private void drawShareView(Canvas canvas) {
        canvas.save();

        if (textureMode) {
            canvas.drawBitmap(textureBitmap, null, clipRect, bitmapPaint);
        }
        canvas.setMatrix(baseMatrix);

        if (!textureMode) {
            ShapeItem currentPath;

            for (int i = 0; i < videoIndex; i++) {

                // Ids past the end of the list or not in the map are skipped, so the replay index
                // may run ahead of the list.
                if (i >= paintedIds.size() || pathsById.get(paintedIds.get(i)) == null) {
                    continue;
                }
                currentPath = pathsById.get(paintedIds.get(i));
                if (currentPath == null) {
                    continue;
                }
                fillPaint.setColor(currentPath.getColor());
                canvas.drawPath(currentPath.getScaledPath(), fillPaint);
            }

            if (hasPaintLayer) {
                for (int i = 0; i < svgData.getPaintLayers().size(); i++) {
                    strokePaint.setColor(svgData.getPaintLayers().get(i).getColor());
                    canvas.drawPath(svgData.getPaintLayers().get(i).getScaledPath(), strokePaint);
                }
            }
            if (hasOverlay) {
                strokePaint.setColor(Color.BLACK);
                canvas.drawPath(overlayPath, strokePaint);
            }
        }
        canvas.restore();

        // The badge is drawn after restore, so hintRect is in screen coordinates.
        if (!subscribed && decorBitmap != null) {
            canvas.drawBitmap(decorBitmap, null, hintRect, null);
        }
    }

    /**
     * Marks the shape filled and draws it into paintBitmap with the texture or its color; the
     * caller must invalidate.
     */
    private void paintPath(ShapeItem item) {
        item.setPainted(true);
        if (textureMode) {
            if (textureShader != null) {
                texturePaint.setShader(textureShader);
            }
            tileCanvas.drawPath(item.getScaledPath(), texturePaint);
            texturePaint.setShader(null);
        } else {
            fillPaint.setColor(item.getColor());
            tileCanvas.drawPath(item.getScaledPath(), fillPaint);
        }
    }

    /**
     * Runs on tile worker threads and draws the layer paths and the merged overlay into a tile
     * canvas with one paint; the overlay keeps whatever color the paint last held.
     */
    @WorkerThread
    private void drawTileLayers(Paint paint, Canvas canvas) {
        if (hasPaintLayer) {
            for (int i = 0; i < svgData.getPaintLayers().size(); i++) {
                paint.setColor(svgData.getPaintLayers().get(i).getColor());
                canvas.drawPath(svgData.getPaintLayers().get(i).getScaledPath(), paint);
            }
        }
        if (hasOverlay) {
            canvas.drawPath(overlayPath, paint);
        }
    }

    /**
     * Draws shapes in picture units, so the canvas matrix must map picture units. Order of cases:
     * filled shapes use their color (transparent in texture mode), then the transparent flag makes
     * unfilled shapes white, then the selected number uses selectedPaint, then texture mode makes
     * the rest white.
     */
    private void drawPaths(Canvas canvas, Paint selectedPaint, Paint unfilledPrimary, boolean transparent) {
        if (!hasPaths) {
            return;
        }
        final Paint selectFillPaint;
        // Colors are set on the field fillPaint while drawing uses the unfilledPrimary argument,
        // so callers pass the field itself.
        Paint fillPaint;
        selectFillPaint = selectedPaint;
        fillPaint = unfilledPrimary;

        if (svgData.getPaths() == null) {
            return;
        }

        for (int i = 0; i < svgData.getPaths().size(); i++) {
            ShapeItem item = svgData.getPaths().get(i);
            if (item != null) {
                if (item.isPainted()) {
                    if (textureMode) {
                        this.fillPaint.setColor(Color.TRANSPARENT);
                    } else {
                        this.fillPaint.setColor(item.getColor());
                    }
                    canvas.drawPath(item.getPath(), fillPaint);
                } else if (transparent) {
                    this.fillPaint.setColor(Color.WHITE);
                    canvas.drawPath(item.getPath(), fillPaint);
                } else if (selectedId == item.getNumber()) {
                    canvas.drawPath(item.getPath(), selectFillPaint);
                } else if (textureMode) {
                    this.fillPaint.setColor(Color.WHITE);
                    canvas.drawPath(item.getPath(), fillPaint);
                }
            }
        }
    }

    /**
     * Strokes each layer in its own color using unscaled paths; a null paint is replaced by a
     * dithered, anti-aliased default.
     */
    private void drawOutlines(Canvas canvas, Paint paint) {
        if (!hasPaintLayer) {
            return;
        }
        if (paint == null) {
            Paint borderPaint = new Paint();
            borderPaint.setDither(true);
            borderPaint.setAntiAlias(true);
            paint = borderPaint;
        }
        Paint finalPaint = paint;
        for (int i = 0; i < svgData.getPaintLayers().size(); i++) {
            finalPaint.setColor(svgData.getPaintLayers().get(i).getColor());
            canvas.drawPath(svgData.getPaintLayers().get(i).getPath(), finalPaint);
        }
    }

    /**
     * srcRect is in pixels of the bitmap enlarged by the tile's scale; dividing by the scale gives
     * bitmap coordinates, which are then mapped to the screen. At scale 4, left 2428 becomes 607
     * before mapping.
     */
    private void computeTileRect(Tile tile) {
        tile.dstRect.set(tileToScreenX((float) tile.srcRect.left / tile.scale).intValue(),
                tileToScreenY((float) tile.srcRect.top / tile.scale).intValue(),
                tileToScreenX((float) tile.srcRect.right / tile.scale).intValue(),
                tileToScreenY((float) tile.srcRect.bottom / tile.scale).intValue());
    }

    /**
     * Draws each original overlay path in picture units, unlike the merged scaled overlayPath used
     * by the tiles.
     */
    private void drawOverlay(Canvas canvas, Paint paint) {
        if (!hasOverlay) {
            return;
        }
        PaintColorList fe = svgData;

        if (fe == null || fe.getOverlayPaths() == null) {
            return;
        }
        for (int i = 0; i < fe.getOverlayPaths().size(); i++) {
            canvas.drawPath(fe.getOverlayPaths().get(i).getPath(), paint);
        }
    }

    /**
     * Applies baseMatrix's scale and translation to a bitmap x coordinate, the forward form of
     * toSvgX.
     */
    private Float tileToScreenX(Float x) {
        return x * getMatrixScaleX(baseMatrix) + getMatrixTranslateX(baseMatrix);
    }

    /**
     * Label rectangles and sizes are stored at ten times picture units, so the label matrix
     * pre-scales by 0.1 and then by svgScale. With svgScale 2 and zoom 1, a label size of 50 gives
     * 10 px text.
     */
    private void drawNumbers(Canvas canvas) {
        float scale;

        tileMatrix.reset();
        tileMatrix.set(baseMatrix);
        tileMatrix.preScale(0.1f, 0.1f);
        tileMatrix.preScale(svgScale, svgScale);
        scale = getMatrixScaleX(tileMatrix);
        // Pre-scaling does not change translation, so these equal baseMatrix's translation.
        float translateX = getMatrixTranslateX(tileMatrix);
        float translateY = getMatrixTranslateY(tileMatrix);

        if (svgData.getPaths() != null) {
            for (int i = 0; i < svgData.getPaths().size(); i++) {
                ShapeItem item = svgData.getPaths().get(i);
                if (item != null && !item.isPainted() && !item.isLabelHidden()) {
                    if (item.getLabel() == null) {
                        continue;
                    }
                    Rect rect = item.labelRect;
                    float left = rect.left * scale + translateX;
                    float top = rect.top * scale + translateY;
                    float right = rect.right * scale + translateX;
                    float bottom = rect.bottom * scale + translateY;
                    // Text is capped at 100 px so deep zoom does not make huge glyphs.
                    float textSize = Math.min(item.getLabelSize() * scale, 100f);
                    //不在屏幕的外围，也不需要渲染
                    if (matrixState.scale < 2f) {
                        if (textSize < 20f) {
                            continue;
                        }

                        if (left > getWidth() || top > getHeight() || right < 0 || bottom < 0) {
                            continue;
                        }
                    }

                    //直接缩放后显示
                    textPaint.setTextSize(textSize);
                    // The text baseline sits at the rectangle's top-left corner.
                    canvas.drawText(String.valueOf(item.getNumber()), left, top, textPaint);
                }
            }
        }
    }

    private Float tileToScreenY(Float y) {
        return y * getMatrixScaleY(baseMatrix) + getMatrixTranslateY(baseMatrix);
    }

    /**
     * Non-subscribers get the watermark 5 px from the bottom-right of the whole canvas; the matrix
     * is reset so the position is in canvas pixels, and any exception is ignored.
     */
    private void drawWatermark(Canvas canvas) {
        try {
            if (!subscribed) {
                if (watermark == null || watermark.isRecycled()) {
                    loadPlaceholder();
                }
                canvas.setMatrix(null);
                canvas.drawBitmap(watermark, canvas.getWidth() - watermark.getWidth() - 5,
                        canvas.getHeight() - watermark.getHeight() - 5, null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Tasks are dropped once the pool is shut down; an AsyncTask that is started twice throws, and
     * that is only logged here.
     */
    private void executeTask(AsyncTask<Void, Void, ?> t) {
        try {
            if (!executor.isShutdown()) {
                t.executeOnExecutor(executor);
            }
        } catch (Exception e) {
            AppLog.logMessage("CJY==executor", e.getMessage());
        }
    }

    /**
     * Fills at most one highlighted shape under the touch. With no schedulers, the chain runs
     * synchronously on the calling thread, so the lookup and the drawing both finish inside this
     * call.
     */
    private void paintAtPoint(PointF pointF, MotionEvent event) {
        if (!hasBitmap()) {
            return;
        }
        // A tap that arrives while one is being handled is dropped.
        if (painting) {
            return;
        }
        painting = true;

        tapCount = 0;

        //解析坐标
        PaintInfo info = new PaintInfo();
        info.startPoint = pointF;
        info.paintMode = paintMode;
        info.selectId = selectedId;

        Observable.
                just(info)
                .map(info1 -> {
                    Point point = convertToSvg(pointF);
                    int matrixX = point.x;
                    int matrixY = point.y;

                    List<ShapeItem> paths = new ArrayList<>();
                    info1.paths = paths;
                    paths.clear();

                    // Only shapes now highlighted for selectedId are candidates, so a tap never
                    // fills a shape of another number.
                    if (info1.paintMode == PAINT_MODE_MANUAL) {
                        for (int j = 0; j < highlightPaths.size(); j++) {

                            ShapeItem item1 = highlightPaths.get(j);

                            if (item1 != null && item1.getRegion() != null && item1.getNumber() == selectedId &&
                                    !item1.isPainted()) {
                                // Empty-region shapes count as hit wherever the tap lands;
                                // otherwise hitTest uses the current zoom for its tolerance.
                                if (item1.emptyRegion || hitTest(item1.getRegion(), matrixX, matrixY,
                                        item1.getBounds().width(), item1.getBounds().height(), matrixState.scale)) {
                                    //命中一处即停止遍历
                                    paintedIds.add(item1.getId());

                                    havePaint = true;
                                    drawing = false;

                                    item1.setPainted(true);
                                    paths.add(item1);
                                    // Returning on the first hit means overlapping candidates fill
                                    // one per tap.
                                    return info1;
                                }
                            }
                        }
                    }
                    return info1;
                })
                .subscribe(new Observer<PaintInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(PaintInfo p) {
                        // The flag is cleared on every path through onNext so the next tap is
                        // accepted.
                        if (p == null) {
                            painting = false;
                            return;
                        }
                        List<ShapeItem> paths2 = p.paths;
                        if (paths2 != null && paths2.size() > 0) {
                            for (int i = 0; i < p.paths.size(); i++) {
                                if (textureMode) {
                                    if (textureShader != null) {
                                        texturePaint.setShader(textureShader);
                                    }
                                    tileCanvas.drawPath(p.paths.get(i).getScaledPath(), texturePaint);
                                    texturePaint.setShader(null);
                                } else {
                                    fillPaint.setColor(p.paths.get(i).getColor());
                                    tileCanvas.drawPath(p.paths.get(i).getScaledPath(), fillPaint);
                                }
                            }
                            invalidate();

                            // The listener hears only manual fills; automatic ticks call it
                            // separately.
                            if (paintListener != null && p.paintMode == PAINT_MODE_MANUAL) {
                                paintListener.onPainted(p.selectId);
                            }
                        }
                        painting = false;

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Decodes the saved image at full size as ARGB_8888 and records textureScale = svgWidth /
     * image width, e.g. 1215 / 2430 = 0.5; returns null on a missing or undecodable file, and
     * always closes the stream.
     */
    private Bitmap loadTexture(Context context) {
        FileInputStream stream = null;
        try {
            stream = openSavedImage(context);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (stream == null) {
                return null;
            }
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            if (bitmap == null) {
                return null;
            }
            textureScale = (float) svgWidth / bitmap.getWidth();
            return bitmap;
        } catch (Exception e) {
            AppLog.logMessage("CJY==scale", e.getMessage());
            return null;
        } finally {
            AppUtils.closeQuietly(stream);
        }
    }

    /**
     * Entry 0 of the row-major 3x3 values is the X scale.
     */
    private float getMatrixScaleX(Matrix matrix) {
        if (matrixValValues == null) {
            matrixValValues = new float[9];
        }
        matrix.getValues(matrixValValues);

        return matrixValValues[0];
    }

    /**
     * Maps the view's corners into bitmap coordinates, multiplies by the tile scale so they
     * compare with srcRect, and treats any overlap, including a shared edge, as visible.
     */
    private boolean isTileVisible(Tile tile) {
        float left = toSvgX(0) * tile.scale;
        float right = toSvgX(getWidth()) * tile.scale;
        float top = toSvgY(0) * tile.scale;
        float bottom = toSvgY(getHeight()) * tile.scale;

        if (left > tile.srcRect.right || tile.srcRect.left > right || top > tile.srcRect.bottom || tile.srcRect.top > bottom) {
            return false;
        }
        return true;
    }

    /**
     * Entry 4 of the row-major 3x3 values is the Y scale.
     */
    private float getMatrixScaleY(Matrix matrix) {
        if (matrixValValues == null) {
            matrixValValues = new float[9];
        }
        matrix.getValues(matrixValValues);
        return matrixValValues[4];
    }

    /**
     * Updates the template record: paid pictures are marked as using the subscription, and painted
     * state is 2 when finished and 1 otherwise; a finished picture also marks its related
     * template.
     */
    private void updateImgInfo(float progress) {
        if (imgInfo != null) {
            AppLog.logMessage("CJY==pathView", "updateImgInfo==" + finished + "==" + progress);
            if (imgInfo.getSaleType() != SaleType.FREE) {
                imgInfo.setIsSubscriptionUsed(1);
            }
            imgInfo.setSignature("" + System.currentTimeMillis());
            imgInfo.setPaintProgress(progress);
            imgInfo.setIsNew(0);
            imgInfo.setIsPainted(finished ? 2 : 1);
            GreenDaoUtils.updateTemplate(imgInfo);
            String relation = imgInfo.getRelation();
            if (!TextUtils.isEmpty(relation) && finished) {
                ImgInfo info = GreenDaoUtils.queryTemplate(relation);
                if (info != null) {
                    info.setIsSubscriptionUsed(1);
                    GreenDaoUtils.updateTemplate(info);
                }
            }
        }
    }

    /**
     * Renders a 1024 px wide copy and also stores the subscription flag. Texture mode draws the
     * whole texture with outlines; otherwise filled shapes get their colors and the rest white.
     */
    public Bitmap exportBitmap(boolean subscribed) {
        this.subscribed = subscribed;
        if (svgData == null || svgData.getWidth() == 0) {
            return null;
        }
        Bitmap savedBitmap = Bitmap.createBitmap(1024, (int) (aspectRatio * 1024.0F), Bitmap.Config.RGB_565);
        Matrix matrix = new Matrix();
        float scale = 1024.0F / svgData.getWidth();
        matrix.postScale(scale, scale);

        savedBitmap.eraseColor(Color.WHITE);

        Canvas canvas = new Canvas(savedBitmap);
        if (textureMode && isValidBitmap(textureBitmap)) {
            float textureScale = 1024.0F / textureBitmap.getWidth();
            // The texture is scaled to fill the width, then setMatrix replaces that scale with the
            // picture-unit matrix for the vector layers.
            canvas.scale(textureScale, textureScale);
            canvas.drawBitmap(textureBitmap, 0, 0, texturePaint);
        }
        canvas.setMatrix(matrix);

        if (!textureMode) {
            drawPaths(canvas, placeholderPaint, fillPaint, true);
        }
        drawOutlines(canvas, outlinePaint);
        drawOverlay(canvas, strokePaint);
        if (!subscribed) {
            if (watermark == null) {
                loadPlaceholder();
            }
            // The watermark is positioned in export pixels, not picture units.
            canvas.setMatrix(null);
            drawWatermark(canvas);
        }
        return savedBitmap;
    }

    /**
     * Prepares paints, a snapshot of the shape map and the counters, then starts encoding on a
     * worker thread; frames read paintedIds and the layer flags while it runs.
     */
    public void startVideoExport() {
        if (videoPaint == null) {
            videoPaint = new Paint();
            videoPaint.setDither(true);
            videoPaint.setAntiAlias(true);
        }

        videoBorderPaint = new Paint();
        videoBorderPaint.setDither(true);
        videoBorderPaint.setAntiAlias(true);

        pathCache = new HashMap<>();
        pathCache.putAll(pathsById);

        videoStep = 0;
        frameStep = 1;
        animStep = 0;
        baseSize = 1000;
        videoSize = (int) (baseSize * aspectRatio);
        // Odd heights go up by one, e.g. aspect 1.333 gives 1333, stored as 1334.
        if (videoSize % 2 != 0) {
            videoSize += videoSize % 2;
        }

        // Built only once per view, so later exports reuse the first drawMatrix and shader.
        if (drawMatrix == null) {
            drawMatrix = new Matrix();
            float scale = baseSize / (float) svgData.getWidth();
            drawMatrix.postScale(scale, scale);

            //处理纹理相关
            if (textureMode) {
                videoPaint.reset();
                if (textureBitmap != null) {
                    Matrix matrix = new Matrix();
                    float textureScale = 1000.0F / textureBitmap.getWidth();
                    matrix.postScale(textureScale, textureScale);

                    scaledTexture = Bitmap.createBitmap(textureBitmap, 0, 0,
                            textureBitmap.getWidth(), textureBitmap.getHeight(), matrix, true);

                    matrix.reset();
                    // The shader works in picture units, so its local matrix undoes drawMatrix;
                    // with picture width 600, scale is 1.667, the local scale 0.6, and the 1000 px
                    // texture covers 600 units.
                    float newTextureScale = 1f / scale;

                    matrix.postScale(newTextureScale, newTextureScale); //注意，这个还要按照比例缩小

                    BitmapShader bitmapShader = new BitmapShader(scaledTexture, Shader.TileMode.CLAMP,
                            Shader.TileMode.CLAMP);
                    bitmapShader.setLocalMatrix(matrix);
                    videoPaint.setShader(bitmapShader);
                }
            }
        }
        new VideoExportThread().start();
    }

    /**
     * 判断这个图片是否已经完成
     */
    public boolean isFinishedState() {
        return finished;
    }

    public boolean hasPaint() {
        return havePaint;
    }

    public boolean isSubscribedState() {
        return subscribed;
    }

    /**
     * Writes the midpoint into an existing point to avoid an allocation on every move.
     */
    public void fillMidPoint(PointF pointF, MotionEvent event) {
        pointF.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Frees every tile bitmap above the base scale; base tiles stay for fallback drawing.
     */
    public void recycleTiles() {
        if (tilesByScale != null) {
            tilesByScale.forEach((integer, tiles) -> {
                if (integer != tileBaseScale) {
                    for (int i = 0; i < tiles.size(); i++) {
                        if (tiles.get(i).bitmap != null && !tiles.get(i).bitmap.isRecycled()) {
                            tiles.get(i).bitmap.recycle();
                            tiles.get(i).bitmap = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Counts finished tile tasks; the loading screen is hidden once, when the count equals
     * tileCount, and from then on each finished tile also redraws. Tasks at later scales keep
     * raising the count.
     */
    public void onTileRendered() {
        completedTiles++;
        if (completedTiles < tileCount) {
            return;
        } else if (completedTiles == tileCount) {
            notifyActivity();
        }

        invalidate();
    }

    public void zoomIn() {
        //放大到两倍
        if (baseMatrix != null) {
            // Factor that brings the absolute scale to 2 about the view centre; from 0.8 it is
            // 2.5.
            float mScale = 2 / getMatrixScaleX(baseMatrix);
            animateMatrix(mScale, 0, 0, pivotX, pivotY, ANIMATION_DURATION);
        }
    }

    public void resetZoom() {
        if (baseMatrix != null) {
            // Moves the picture origin back to the fitted offset, then scales about that point to
            // minScale, so the origin stays at the offset.
            float mScale = (minScale / getMatrixScaleX(baseMatrix));
            float translateX = offsetX - getMatrixTranslateX(baseMatrix);
            float translateY = offsetY - getMatrixTranslateY(baseMatrix);
            animateMatrix(mScale, translateX, translateY, offsetX, offsetY, ANIMATION_DURATION);
        }
    }

    /**
     * After 100 ms, on the main thread, fills the first unfilled shape of the selected number not
     * already listed, draws it and notifies the listener; each call fills at most one shape.
     */
    public void scheduleHighlightTick() {
        Observable.
                timer(100L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        List<ShapeItem> paths = new LinkedList<>();

                        for (int i = 0; i < svgData.getPaths().size(); i++) {
                            ShapeItem item = svgData.getPaths().get(i);
                            // Checking both the id list and the painted flag keeps the same shape
                            // from being listed twice.
                            if (item == null || item.getNumber() != selectedId
                                    || paintedIds.contains(item.getId()) || item.isPainted()) {
                                continue;
                            }
                            paintedIds.add(item.getId());

                            havePaint = true;
                            drawing = false;

                            item.setPainted(true);

                            paths.add(item);
                            break;
                        }

                        if (paths.size() > 0) {
                            for (int i = 0; i < paths.size(); i++) {
                                if (textureMode) {
                                    if (textureShader != null) {
                                        texturePaint.setShader(textureShader);
                                    }
                                    tileCanvas.drawPath(paths.get(i).getScaledPath(), texturePaint);
                                    texturePaint.setShader(null);
                                } else {
                                    fillPaint.setColor(paths.get(i).getColor());
                                    tileCanvas.drawPath(paths.get(i).getScaledPath(), fillPaint);
                                }
                            }
                            invalidate();

                            if (paintListener != null) {
                                paintListener.onPainted(selectedId);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * True when zoomed past the fitted minimum scale.
     */
    public boolean isZoomedIn() {
        return getMatrixScaleX(baseMatrix) > minScale;
    }

    /**
     * Releases everything: disposes the tap subscription, interrupts tile workers, frees every
     * tile and large bitmap, and releases the model. The bitmap fields are not cleared afterwards,
     * so the view must not be painted on or drawn again.
     */
    public void recyle() {
        if (disposable != null) {
            disposable.dispose();
        }
        pendingPaths.clear();
        highlightPaths.clear();

        if (executor != null) {
            executor.shutdownNow();
        }
        if (tilesByScale != null) {
            tilesByScale.forEach((integer, tiles) -> {
                for (int i = 0; i < tiles.size(); i++) {
                    tiles.get(i).visible = false;
                    if (tiles.get(i).bitmap != null && !tiles.get(i).bitmap.isRecycled()) {
                        tiles.get(i).bitmap.recycle();
                        tiles.get(i).bitmap = null;
                    }
                }
            });
            tilesByScale.clear();
        }

        recycleBitmaps(watermark, decorBitmap, paintBitmap, textureBitmap, scaledTexture);

        if (svgData != null) {
            svgData.release();
        }
    }

    /**
     * Fits the picture inside the view minus reservedHeight and 10 dp margins. In a 1080 by 1920
     * view at density 3 with 600 reserved, the area is 1020 by 1260; aspect 1.333 needs 1360 >
     * 1260, so the height branch scales to 1260 / svgHeight and centres at x = (1080 - 945) / 2 =
     * 67.5.
     */
    public void layoutView(float reservedHeight, float topOffset) {
        try {
            if (baseMatrix == null) {
                baseMatrix = new Matrix();
            }

            baseMatrix.reset();

            int textureWidth = svgData.getWidth();
            int textureHeight = svgData.getHeight();

            int width = getWidth();
            int height = getHeight();

            float texRatio = (float) textureHeight / (float) textureWidth;
            aspectRatio = texRatio;

            float margin = AppUtils.dpToPx(getContext(), 10);
            offsetX = margin;
            offsetY = margin;
            contentWidth = width - margin * 2;
            contentHeight = height - reservedHeight - margin * 2;

            float contentRatio = texRatio * contentWidth;
            float transX;
            float transY;
            float scale;

            //以SVG的短边为准,变换为图示
            if (contentRatio < contentHeight) {
                float widthRatio = contentWidth / svgWidth;
                float heightRatio = contentHeight / svgHeight * texRatio;
                scale = Math.min(widthRatio, heightRatio);

                offsetX += (contentWidth - svgWidth * scale) / 2;
                offsetY = topOffset + ((contentHeight - svgWidth * scale * texRatio)) / 2;

                float viewWidth = width - offsetX * 2;
                float viewHeight = viewWidth * texRatio;
                transX = offsetX;
                transY = offsetY;
                clipRect.set(transX, transY, transX + viewWidth, transY + viewHeight);
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate(transX, transY);

                // transX and transY are reused as the fitted picture's bottom-right corner, which
                // anchors the badge and the listener point.
                transX = offsetX + width - offsetX * 2;
                transY = offsetY + (width - offsetX * 2) * texRatio;
            } else {
                float heightRatio = contentHeight / svgHeight;
                scale = heightRatio;

                transX = (width - contentHeight / texRatio) / 2;
                transY = topOffset;
                offsetX = transX;
                offsetY = transY;

                float viewWidth = width - offsetX * 2;
                float viewHeight = contentHeight;
                clipRect.set(transX, transY, transX + viewWidth, transY + viewHeight);

                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate(offsetX, offsetY);

                transX = offsetX + width - offsetX * 2;
                transY = offsetY + contentHeight;
            }

            // The badge is loaded once; hintRect puts its bottom-right corner on the picture's
            // bottom-right corner.
            if (!subscribed && decorBitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_1203_5, options);

                hintRect = new RectF(transX - decorBitmap.getWidth(), transY - decorBitmap.getHeight(), transX, transY);
            }

            //通知PaintListener
            if (audioPic && paintListener != null) {
                paintListener.onPointChanged(new PointF(transX, transY));
            }
            invalidate();
        } catch (Exception e) {
            AppLog.logMessage("CJY==pathDraw", e.getMessage());
        }
    }

    public int getSelectPathId() {
        return selectedId;
    }

    public PaintColorList getSvgEntity() {
        return svgData;
    }

    /**
     * When the image changed, the thumbnail and template are written before the work record.
     */
    public void saveProgress(float progress, boolean checkImgChanged, boolean hide) {
        if (checkImgChanged) {
            saveImage();
            updateImgInfo(progress);
        }
        saveUserWork(progress, hide);
    }

    /**
     * Fills every unfilled shape in model order, adding each to paintedIds, then redraws once and
     * reports completion.
     */
    public void paintAll() {
        for (int i = 0; i < svgData.getPaths().size(); i++) {
            ShapeItem item = svgData.getPaths().get(i);
            if (item != null && !item.isPainted()) {
                paintedIds.add(item.getId());
                havePaint = true;
                drawing = false;
                item.setPainted(true);
                if (textureMode) {
                    if (textureShader != null) {
                        texturePaint.setShader(textureShader);
                    }
                    tileCanvas.drawPath(item.getScaledPath(), texturePaint);
                    texturePaint.setShader(null);
                } else {
                    fillPaint.setColor(item.getColor());
                    tileCanvas.drawPath(item.getScaledPath(), fillPaint);
                }
            }
        }
        invalidate();
        if (paintListener != null) {
            paintListener.onAllPainted();
        }
    }

    /**
     * Scales about the finger by the given factor over 200 ms without panning.
     */
    public void zoomToPoint(float mScale, float px, float py) {
        zoomPending = false;
        animateMatrix(mScale, 0.0F, 0.0F, px, py, 200L);
    }

    /**
     * Shifts the matrix so the picture rectangle (0, 0, svgWidth, svgWidth times aspect) still
     * covers viewRect. With viewRect at the centre x = 540, a mapped left edge at 600 gives dx =
     * -60; when both edge tests apply, the right edge wins.
     */
    public void constrainMatrix(Matrix matrix) {
        RectF viewRect = this.viewRect;
        // A point-sized viewRect counts as empty, so it is reset to the view centre on each call
        // while it stays a point.
        if (viewRect != null && viewRect.isEmpty()) {
            this.viewRect.set(getWidth() / 2.0F, getHeight() / 2.0F, getWidth() / 2.0F, getHeight() / 2.0F);
        }
        if (tempMatrix == null) {
            tempMatrix = new Matrix();
        }
        if (svgData != null) {
            transformedRect.set(0.0F, 0.0F, svgWidth, svgWidth * aspectRatio);
        }
        tempMatrix.set(matrix);
        tempMatrix.mapRect(transformedRect);
        float dx = transformedRect.left > this.viewRect.left ? -(transformedRect.left - this.viewRect.left) : 0.0F;
        dx = transformedRect.right < this.viewRect.right ? this.viewRect.right - transformedRect.right : dx;
        float dy = transformedRect.top > this.viewRect.top ? -(transformedRect.top - this.viewRect.top) : 0.0F;
        dy = transformedRect.bottom < this.viewRect.bottom ? this.viewRect.bottom - transformedRect.bottom : dy;
        matrix.postTranslate(dx, dy);
    }

    /**
     * Target = current matrix, then translated, then scaled about (px, py); MatrixAnimator blends
     * all nine values from the current ones, with ValueAnimator's default ease-in-out timing.
     */
    public void animateMatrix(float mScale, float translateX, float translateY, float px, float py, long duration) {
        if (flingMatrix == null) {
            flingMatrix = new Matrix();
        }
        flingMatrix.reset();
        flingMatrix.set(baseMatrix);
        flingMatrix.postTranslate(translateX, translateY);
        flingMatrix.postScale(mScale, mScale, px, py);
        MatrixAnimator scaleANA = new MatrixAnimator(baseMatrix, flingMatrix, duration);
        scaleANA.start();
    }

    /**
     * Zooms and pans so the first unfilled shape of the selected number lands at the view centre,
     * at absolute scale at least focusScale.
     */
    public void focusSelected() {

        if (baseMatrix == null) {
            return;
        }
        zoomPending = false;

        if (svgData != null && svgData.getPaths() != null) {
            for (int i = 0; i < svgData.getPaths().size(); i++) {
                ShapeItem item = svgData.getPaths().get(i);

                if (item != null && item.getNumber() == selectedId && !item.isPainted()) {
                    RectF originRectF = item.getLabelBounds();
                    tileMatrix.reset();
                    tileMatrix.set(baseMatrix);
                    tileMatrix.preScale(0.1f, 0.1f);
                    tileMatrix.preScale(svgScale, svgScale);

                    // Without label bounds the shape bounds are used, and those are in bitmap
                    // units, so the plain baseMatrix maps them.
                    if (originRectF == null || originRectF.isEmpty()) {
                        originRectF = item.getBounds();
                        tileMatrix.reset();
                        tileMatrix.set(baseMatrix);
                    }
                    if (originRectF != null && !originRectF.isEmpty()) {
                        float mScale;
                        // Already zoomed at or past focusScale keeps the scale; from 1 with
                        // focusScale 4 the factor is 4.
                        if (getMatrixScaleX(baseMatrix) >= focusScale) {
                            mScale = 1.0f;
                        } else {
                            mScale = focusScale / getMatrixScaleX(baseMatrix);
                        }
                        RectF rectF = new RectF();
                        tileMatrix.mapRect(rectF, originRectF);
                        // The translation moves the target centre onto the pivot, and scaling
                        // about the pivot keeps it there; centre (300, 500) with pivot (540, 960)
                        // gives (240, 460).
                        float translateX = pivotX - rectF.centerX();
                        float translateY = pivotY - rectF.centerY();
                        animateMatrix(mScale, translateX, translateY, pivotX, pivotY, 200L);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Must run after setSvgEntity, which sets svgWidth, and after setImgInfo; otherwise the
     * restored fills would stay queued and never be drawn.
     */
    public void setupLayout(int screenWidth, int screenHeight, float svgAspect, float minScale,
                            float initTransX, float initTransY, float contentW,
                            float contentH) {
        if (baseMatrix == null) {
            baseMatrix = new Matrix();
        }
        if (savedMatrix == null) {
            savedMatrix = new Matrix();
        }
        savedMatrix.reset();
        baseMatrix.reset();

        aspectRatio = svgAspect;

        this.minScale = minScale;

        pivotX = getWidth() / 2f;
        pivotY = getHeight() / 2f;

        zoomThreshold = this.minScale + 0.3f;
        focusScale = 4;

        baseMatrix.postScale(minScale, minScale);
        baseMatrix.postTranslate(initTransX, initTransY);

        this.offsetX = initTransX;
        this.offsetY = initTransY;

        this.contentWidth = contentW;
        this.contentHeight = contentH;

        viewRect.set(screenWidth / 2f, screenHeight / 2f, screenWidth / 2f,
                screenHeight / 2f);

        savedMatrix.set(baseMatrix);

        // Rebuilds paintBitmap with the restored fills before tiles are built and drawn over it.
        renderPendingPaths();

        // Tiles may be at most half the bitmap in each direction (svgWidth times 2 / 4), giving 4
        // by 4 tiles at scale 2.
        buildTiles(new PointF(svgWidth * tileBaseScale / 4f, svgHeight * tileBaseScale / 4f));
    }

    /**
     * Draws white when there is no model or matrix; otherwise the share replay, or paintBitmap,
     * tiles, labels and masks. Exceptions are logged so a bad frame does not crash the app.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            if (svgData != null && baseMatrix != null) {
                if (getWidth() == 0 || getHeight() == 0) {
                    return;
                }
                syncMatrixState();

                if (svgData != null) {
                    populatePathMap();

                    if (showingShare) {
                        canvas.drawColor(Color.WHITE);
                        drawShareView(canvas);
                    } else {
                        // Without tiles (setupLayout not run), nothing is drawn.
                        if (tilesByScale == null) {
                            return;
                        }

                        if (paintBitmap != null) {
                            canvas.drawBitmap(paintBitmap, baseMatrix, bitmapPaint);
                        }

                        int scale = getSuitableScale();

                        //当前倍数有可见瓦片尚未就绪时，其他倍数的瓦片也一并绘制
                        boolean hasMissingTile = false;

                        for (Map.Entry<Integer, List<Tile>> integerListEntry : tilesByScale.entrySet()) {
                            if (integerListEntry.getKey() == scale) {
                                List<Tile> p = integerListEntry.getValue();
                                for (int i = 0; i < p.size(); i++) {
                                    if (p.get(i).visible) {
                                        if (p.get(i).rendering || p.get(i).bitmap == null) {
                                            hasMissingTile = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        for (Map.Entry<Integer, List<Tile>> integerListEntry2 : tilesByScale
                                .entrySet()) {
                            if (integerListEntry2.getKey() == scale || hasMissingTile) {
                                List<Tile> q = integerListEntry2.getValue();

                                for (int i = 0; i < q.size(); i++) {
                                    Tile tile = q.get(i);
                                    // Only visible, finished tiles are drawn; setPolyToPoly with
                                    // four points maps the tile bitmap onto its screen rectangle.
                                    if (tile.visible && !tile.rendering && tile.bitmap != null) {
                                        computeTileRect(tile);
                                        Bitmap tileBitmap = tile.bitmap;
                                        polyMatrix.reset();
                                        setPolyPoints(srcPoints, 0, 0, tileBitmap.getWidth(), 0,
                                                tileBitmap.getWidth(), tileBitmap.getHeight(), 0,
                                                tileBitmap.getHeight());
                                        setPolyPoints(dstPoints, tile.dstRect.left,
                                                tile.dstRect.top, tile.dstRect.right, tile.dstRect.top,
                                                tile.dstRect.right, tile.dstRect.bottom, tile.dstRect.left,
                                                tile.dstRect.bottom);
                                        polyMatrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
                                        canvas.drawBitmap(tileBitmap, polyMatrix, bitmapPaint);
                                    }
                                }
                            }
                        }

                        //直接绘制路径编号数字
                        if (matrixState != null && matrixState.scale > zoomThreshold) {
                            drawNumbers(canvas);
                        }

                        // 是否显示背景蒙版
                        if (shareMode) {
                            shadowPaint.setShader(null);
                            shadowPaint.setColor(Color.BLACK);
                            // 左侧遮罩矩形
                            canvas.drawRect(shareLeft, shadowPaint);
                            // 右侧遮罩矩形
                            canvas.drawRect(shareRight, shadowPaint);
                            // 上方遮罩矩形
                            canvas.drawRect(shareTop, shadowPaint);
                            // 下方遮罩矩形
                            canvas.drawRect(shareBottom, shadowPaint);

                            // 渐变阴影矩形区域
                            shadowPaint.setShader(shadowGradient);
                            canvas.drawRect(shareShadow, shadowPaint);
                        }
                    }
                }
            } else {
                canvas.drawColor(Color.WHITE);
            }
        } catch (Exception e2) {
            AppLog.logMessage("CJY==pathDraw", e2.getMessage());
        }
    }

    /**
     * Order matters: the reveal animation ends first, share view handles only badge taps, a locked
     * canvas swallows everything, and a running fling stops. The early returns below also keep the
     * fling detector from seeing those events.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (svgData == null || svgData.getPaths() == null || viewRect == null || baseMatrix == null) {
            return true;
        }

        if (selectedPath != null && scaleAnimator != null) {
            scaleAnimator.end();
        }

        // 显示分享图
        if (showingShare) {
            if (!subscribed && hintRect != null) {
                if (hintRect.contains(event.getX(), event.getY())) {
                    if (activity != null && activity instanceof NewToolPathActivity) {
                        ((NewToolPathActivity) activity).showWatermarkPopup();
                    }
                }
            }
            return true;
        }

        if (locked) {
            return true;
        }

        if (flinger != null && flinger.isRunning()) {
            flinger.cancel();
        }
        // Masking with ACTION_MASK lets second-finger down and up events be told apart.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                hasMoved = false; // 按下时触点未移动
                longPressActive = false;
                lastTouch.set(event.getX(), event.getY());
                dragging = true;
                touchMode = MODE_LONG_PRESS;
                mode = MODE_LONG_PRESS;
                longPressTask.touchX = event.getX();
                longPressTask.touchY = event.getY();
                // Starts a 500 ms long-press timer; the runnable itself checks hasMoved, so a
                // moved finger does not trigger it.
                postDelayed(longPressTask, 500L); // 开始长按 计时
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger rules out both tap and long press.
                hasMoved = true; // 多指按下表示触点移动
                pinchDistance = spacing(event);
                startTouch = midPoint(event);
                touchMode = MODE_ZOOM;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (Math.abs(event.getX() - lastTouch.x) > touchSlop
                        || Math.abs(event.getY() - lastTouch.y) > touchSlop) {
                    hasMoved = true; // 移动距离超过阈值表示触点移动
                }
                if (touchMode == MODE_DRAG) {
                    dragging = false;
                    float dx = event.getX() - lastTouch.x;
                    float dy = event.getY() - lastTouch.y;
                    baseMatrix.postTranslate(dx, dy);
                    constrainMatrix(baseMatrix);
                    lastTouch.set(event.getX(), event.getY());
                    // Tiles are repositioned but no new renders are queued until release.
                    updateTiles(false);
                } else if (touchMode == MODE_ZOOM) {
                    mode = MODE_ZOOM;
                    zoomPending = false;
                    float distance = spacing(event);
                    dragging = false;

                    // Scale by new over previous spacing, clamped, about the current midpoint;
                    // storing the new spacing makes the next move relative.
                    float mScale = distance / pinchDistance;
                    mScale = clampScale(baseMatrix, mScale);
                    fillMidPoint(startTouch, event);
                    baseMatrix.postScale(mScale, mScale, startTouch.x, startTouch.y);
                    constrainMatrix(baseMatrix);
                    updateTiles(false);
                    pinchDistance = spacing(event);
                    pendingTapFlag = true;
                } else if (touchMode != MODE_NONE) {
                    if (Math.abs(event.getX() - lastTouch.x) > touchSlop
                            || Math.abs(event.getY() - lastTouch.y) > touchSlop) {
                        touchMode = MODE_DRAG;
                        dragging = false;
                        baseMatrix.postTranslate(event.getX() - lastTouch.x,
                                event.getY() - lastTouch.y);
                        constrainMatrix(baseMatrix);
                        lastTouch.set(event.getX(), event.getY());
                        updateTiles(false);
                    }
                }
                invalidate();
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                removeCallbacks(longPressTask);
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                // With one finger left, touchMode NONE keeps that finger from panning until a new
                // touch.
                touchMode = MODE_NONE;
            }
            break;
            case MotionEvent.ACTION_UP: {
                touchMode = MODE_NONE;
                // A long press already handled the gesture, so no tap paint or tile refresh.
                if (longPressActive) {
                    return true;
                }
                removeCallbacks(longPressTask);
                // The gesture is over, so missing tiles for the new zoom are queued now.
                updateTiles(true);
                if (zoomPending) {
                    float mScale = 1.2f / getMatrixScaleX(baseMatrix);
                    zoomToPoint(mScale, event.getX(), event.getY());
                    return true;
                }
                // A touch that never dragged or pinched is a tap and tries to fill a shape.
                if (dragging) {
                    pendingTapFlag = false;

                    paintedCount++;
                    dragging = false;
                    lastTouch.set(event.getX(), event.getY());

                    paintAtPoint(lastTouch, event);
                    return true;
                }
                // A release after a pinch counts toward the hint threshold.
                if (pendingTapFlag) {
                    pendingTapFlag = false;
                    tapCount++;
                    if (hintScaleCount != 0 && tapCount >= hintScaleCount) {
                        tapCount = 0;
                        if (activity instanceof NewToolPathActivity) {
                            ((NewToolPathActivity) activity).playHintAnimation("color",
                                    2);
                        }
                    }
                }
            }
            break;
        }
        if (gestureDetector != null && gestureEnabled) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Locks touch input, even when it returns early, then animates to the target's scale and
     * translation; scaling about the target translation point keeps the origin fixed, so the
     * result matches the target.
     */
    public void animateToMatrix(long duration, Matrix matrix) {
        locked = true;
        if (baseMatrix == null || matrix == null) {
            return;
        }
        float endScaleX = getMatrixScaleX(matrix);
        float endTranslateX = getMatrixTranslateX(matrix);
        float endTranslateY = getMatrixTranslateY(matrix);

        float mScale = endScaleX / getMatrixScaleX(baseMatrix);
        float transX = endTranslateX - getMatrixTranslateX(baseMatrix);
        float transY = endTranslateY - getMatrixTranslateY(baseMatrix);

        animateMatrix(mScale, transX, transY, endTranslateX, endTranslateY, duration);

    }

    /**
     * Locks touch and animates to a fitted layout: share mode fills the screen with bars around
     * the picture; otherwise it fits between a 72 dp title and the share panel.
     */
    public void animateFit(long duration, boolean shareMode1) {
        locked = true;
        shareMode = shareMode1;
        if (baseMatrix == null) {
            return;
        }
        float mScale;
        float dx;
        float dy;
        float px;
        float py;
        // Share fit uses the smaller screen-to-bitmap ratio; with a 1080 by 2340 screen and a 1215
        // by 1620 bitmap, scaleX 0.889 is smaller, so the height is 1440 and topGap 450.
        if (shareMode1) {
            float scaleX = (float) screenWidth / svgWidth;
            float scaleY = (float) screenHeight / svgHeight;
            mScale = Math.min(scaleX / getMatrixScaleX(baseMatrix),
                    scaleY / getMatrixScaleY(baseMatrix));
            float widthGap = 0;
            float topGap = 0;
            if (scaleX > scaleY) {
                float width = svgWidth * scaleY;
                widthGap = (screenWidth - width) / 2;
            } else {
                float height = svgHeight * scaleX;
                topGap = (screenHeight - height) / 2;
            }
            dx = widthGap - getMatrixTranslateX(baseMatrix);
            dy = topGap - getMatrixTranslateY(baseMatrix);
            px = widthGap;
            py = topGap;

            // The gradient, paint and mask rectangles are built once, so later share fits reuse
            // the first geometry.
            if (shadowGradient == null) {
                float height2 = AppUtils.dpToPx(getContext(), 254);
                float top = screenHeight - topGap - height2;
                float bottom = top + height2;
                shadowGradient = new LinearGradient(0, top, 0, bottom, Color.TRANSPARENT,
                        Color.BLACK, Shader.TileMode.CLAMP);

                shadowPaint = new Paint();
                shadowPaint.setDither(true);
                shadowPaint.setAntiAlias(true);
                shadowPaint.setStyle(Paint.Style.FILL);

                shareShadow = new RectF();
                shareShadow.set(0, top, screenWidth, screenHeight - topGap);
                shareTop = new RectF(widthGap, 0, screenWidth - widthGap, topGap);
                shareLeft = new RectF(0, 0, widthGap, screenHeight - topGap);
                shareBottom = new RectF(widthGap, screenHeight - topGap - 1, screenWidth - widthGap
                        , screenHeight);
                shareRight = new RectF(screenWidth - widthGap, 0, screenWidth, screenHeight);
            }
        } else {
            int width1 = getWidth();
            int height1 = getHeight();

            int texW = svgData.getWidth();
            int texH = svgData.getHeight();

            float titleHeight = AppUtils.dpToPx(getContext(), 72);
            float bottomHeight = getResources().getDimension(R.dimen.share_height);
            aspectRatio = texH / (float) texW;

            float padding = AppUtils.dpToPx(getContext(), 10);
            offsetX = padding;
            offsetY = padding;
            contentWidth = width1 - padding * 2;
            contentHeight = height1 - (bottomHeight + titleHeight) - padding * 2;

            float endScaleX;
            float contentRatio = aspectRatio * contentWidth;
            // Same two-case fit as layoutView, with the title height as the top offset.
            if (contentRatio < contentHeight) {
                float widthScale = contentWidth / svgWidth;
                float heightScale = contentHeight / svgHeight * aspectRatio;
                endScaleX = Math.min(widthScale, heightScale);

                offsetX += (contentWidth - svgWidth * endScaleX) / 2;
                offsetY = titleHeight + ((contentHeight - svgWidth * endScaleX * aspectRatio)) / 2;
            } else {
                float heightScale = contentHeight / svgHeight;
                endScaleX = heightScale;

                offsetX = (width1 - contentHeight / aspectRatio) / 2;
                offsetY = titleHeight;
            }
            mScale = endScaleX / getMatrixScaleX(baseMatrix);
            dx = offsetX - getMatrixTranslateX(baseMatrix);
            dy = offsetY - getMatrixTranslateY(baseMatrix);
            px = offsetX;
            py = offsetY;
        }

        animateMatrix(mScale, dx, dy, px, py, duration);
    }

    /**
     * The replay thread runs only for flat-color pictures; texture pictures show the texture at
     * once.
     */
    public void startShareMode() {
        showingShare = true;
        if (!textureMode) {
            new AutoPaintThread().start();
        }
    }

    public void setHavePaint(boolean havePaint) {
        this.havePaint = havePaint;
    }

    /**
     * Restores saved fills for this template: each restored shape is marked filled and queued for
     * renderPendingPaths. Needs svgData to be set.
     */
    public void setImgInfo(ImgInfo imgInfo) {
        this.imgInfo = imgInfo;

        UserWork product1 = GreenDaoUtils.queryProductByImgInfo(imgInfo);
        if (product1 != null) {
            String hisPathIdsJson = product1.getPaintPathJson();

            // This marker means every shape is shown filled, and the ids become the indexes
            // 0..n-1.
            if ("server_delete".equalsIgnoreCase(hisPathIdsJson)) {
                List<Integer> ll = new LinkedList<>();
                for (int i = 0; i < svgData.getPaths().size(); i++) {
                    svgData.getPaths().get(i).setPainted(true);
                    pendingPaths.add(svgData.getPaths().get(i));
                    ll.add(i);
                }
                paintedIds.clear();
                paintedIds.addAll(ll);
                paintedCount += paintedIds.size();
                paintedTotal += paintedIds.size();
            } else if (!TextUtils.isEmpty(hisPathIdsJson)) {
                Gson gson = AppUtils.createGson(new Gson());
                // The saved list is read as a LinkedList of integers, and each entry is used as an
                // index into the path list.
                Type typeToken = new TypeToken<LinkedList<Integer>>() {
                }.getType();

                List<Integer> history = gson.fromJson(product1.getPaintPathJson(), typeToken);
                try {
                    paintedIds.clear();
                    paintedIds.addAll(history);

                    for (int i = 0; i < paintedIds.size(); i++) {
                        svgData.getPaths().get(paintedIds.get(i)).setPainted(true);
                        pendingPaths.add(svgData.getPaths().get(paintedIds.get(i)));
                    }
                    paintedCount += paintedIds.size();
                    paintedTotal += paintedIds.size();
                } catch (Exception e) {
                    paintedCount = 0;
                    paintedTotal = 0;
                    paintedIds.clear();
                    pendingPaths.clear();
                    for (ShapeItem shapeItem : svgData.getPaths()) {
                        shapeItem.setPainted(false);
                    }
                    for (Iterator<Integer> iterator = history.iterator(); iterator.hasNext(); ) {
                        int item2 = iterator.next();
                        if (item2 < svgData.getPaths().size()) {

                            if (item2 != 0) {
                                paintedIds.add(item2);
                                svgData.getPaths().get(item2).setPainted(true);
                                pendingPaths.add(svgData.getPaths().get(item2));
                            }
                        } else {
                            iterator.remove();
                        }
                    }
                    paintedCount += paintedIds.size();
                    paintedTotal += paintedIds.size();

                    CrashReport.postCatchedException(e);
                    AppLog.logMessage("CJY==initUserWorkPaint", e.getMessage());
                }
            }
        }
    }

    public void setIsAudioPic(boolean isAudioPic) {
        this.audioPic = isAudioPic;
    }

    public void setIsColorTexture(boolean textureMode) {
        this.textureMode = textureMode;
    }

    public void setIsFinish(boolean isFinish) {
        this.finished = isFinish;
    }

    public void setLockCanvas(boolean lock) {
        this.locked = lock;
    }

    public void setPaintListener(PaintListener listener) {
        paintListener = listener;
    }

    /**
     * Redraws the highlight at once so the new number's shapes show; in auto mode it also
     * schedules one fill tick.
     */
    public void setSelectPathId(int id) {
        selectedId = id;

        redrawHighlights();
        if (autoPainting) {
            scheduleHighlightTick();
        }
    }

    public void setShowShareAnim(boolean showShare) {
        this.showingShare = showShare;
    }

    /**
     * Sets the model and its texture mode, sizes the bitmap space, then loads the texture; that
     * order is needed because textureScale uses svgWidth.
     */
    public void setSvgEntity(PaintColorList iconList) {
        svgData = iconList;
        textureMode = iconList.isColorTexture();

        // Must be set before setupLayout builds tiles up to this scale.
        maxZoom = 8.0F;
        applySvgEntity(iconList);

        if (textureMode) {
            textureBitmap = loadTexture(getContext());
            if (textureBitmap != null) {
                textureShader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);
                textureMatrix = new Matrix();
                textureMatrix.postScale(textureScale, textureScale);
                textureShader.setLocalMatrix(textureMatrix);
            }
        }
    }

    public void setUserSubscription(boolean isSubscribed) {
        this.subscribed = isSubscribed;
    }

    /**
     * Locks touch, snaps back to the fitted matrix in 30 ms, and schedules the first fill tick
     * after the same delay.
     */
    public void startAutoPaint() {
        animateToMatrix(30L, savedMatrix);
        autoPainting = true;
        postDelayed(this::scheduleHighlightTick, 30L);
    }

    /**
     * Clears the flag only; a tick already scheduled still fires.
     */
    public void stopAutoPaint() {
        if (autoPainting) {
            autoPainting = false;
        }
    }

    public PathViewPro(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an AppCompatActivity, because the cast throws otherwise; field
     * initializers such as strokeWidth run before this body.
     */
    public PathViewPro(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        activity = (AppCompatActivity) context;
        textPaint = new TextPaint();
        textPaint.setDither(true);

        textPaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setDither(true);
        // Fill-and-stroke spreads each fill by half the stroke width, which closes hairline gaps
        // between neighbouring shapes.
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(strokeWidth);

        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();

        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.FILL);

        strokePaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        greyPaint = new Paint();
        greyPaint.setDither(true);
        greyPaint.setStyle(Paint.Style.FILL);

        placeholderPaint = new Paint();
        placeholderPaint.setStyle(Paint.Style.FILL);
        placeholderPaint.setDither(true);
        placeholderPaint.setAntiAlias(true);
        placeholderPaint.setColor(Color.parseColor(PLACEHOLDER_COLOR));

        lastTouch = new PointF();
        startTouch = new PointF();

        transformedRect = new RectF();
        paintedIds = new LinkedList<>();

        viewRect = new RectF();

        texturePaint = new Paint();
        texturePaint.setStyle(Paint.Style.FILL);
        texturePaint.setFilterBitmap(true);
        texturePaint.setDither(true);
        texturePaint.setAntiAlias(true);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only after at least 100 px of travel and 500 px/s on either axis;
                // a tenth of the velocity becomes the pan distance, so 3000 px/s pans 300 px over
                // the fling.
                if (mode != MODE_ZOOM) {
                    if (e1 != null && e2 != null) {
                        if (Math.abs(e1.getX() - e2.getX()) > 100.0F
                                || Math.abs(e1.getY() - e2.getY()) > 100.0F) {
                            if (Math.abs(velocityX) > 500
                                    || Math.abs(velocityY) > 500) {
                                mode = MODE_NONE;
                                flinger = new FlingAnimator();
                                flinger.velocityY = velocityY * 0.1f;
                                flinger.velocityX = velocityX * 0.1f;
                                flinger.start();
                            }
                        }
                    }
                }
                return true;
            }
        });
        hintScaleCount = AdTestPrefs.getEditHintScaleCount(context);
        longPressTask = new LongPressHandler();

        longPressEnabled = GameConfig.getLongPressColorChange();
        selectPaint = new Paint();
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setDither(true);
        selectPaint.setAntiAlias(true);
        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL);

        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setDither(true);
        highlightPaint.setAntiAlias(true);
        // The highlight fill comes from the configured block style.
        loadShaderTexture(context, GameConfig.getBlockResByName(GameConfig.getBlockResName()));

    }

    /**
     * Runs on the main thread 500 ms after touch down; finds the first unfilled shape of another
     * number under the finger and reports its number, holding the lock during the search.
     */
    public class LongPressHandler implements Runnable {
        public float touchX;
        public float touchY;

        @Override
        public void run() {
            if (!longPressEnabled) {
                return;
            }
            // Movement or a second finger cancels the long press, although the timer itself still
            // ran.
            if (hasMoved) {
                return;
            }
            longPressActive = true;
            locked = true;
            Point point = convertToSvg(new PointF(touchX, touchY));
            int x = point.x;
            int y = point.y;
            for (ShapeItem item : svgData.getPaths()) {
                if (item == null || item.getRegion() == null || item.getNumber() == selectedId || item.isPainted()
                        || item.emptyRegion
                        || !hitTest(item.getRegion(), x, y, item.getBounds().width(), item.getBounds().height(),
                        matrixState.scale)) {
                    continue;
                }
                if (paintListener != null) {
                    paintListener.onLongPressSelect(item.getNumber());
                }
                break;
            }
            locked = false;
        }
    }

    /**
     * Pans baseMatrix by velocity times the decelerated progress, applying only the change since
     * the last frame; with velocity 300, progress 0.5 targets 150, and if 100 was already applied,
     * 50 is added.
     */
    public class FlingAnimator extends ValueAnimator implements
            ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
        public float velocityX;
        public float velocityY;

        public float translatedX;
        public float translatedY;

        public FlingAnimator() {
            this.addUpdateListener(this);
            this.addListener(this);
            setInterpolator(new DecelerateInterpolator());
            setDuration(ANIMATION_DURATION);
            setFloatValues(0.0f, 1.0f);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Tiles for the final position are queued only when the fling ends.
            updateTiles(true);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();

            baseMatrix.postTranslate(velocityX * value - translatedX,
                    velocityY * value - translatedY);
            translatedX += (velocityX * value - translatedX);
            translatedY += (velocityY * value - translatedY);
            // Each step is constrained, so a fling stops at the picture edge.
            constrainMatrix(baseMatrix);

            updateTiles(false);
            invalidate();
        }

        @Override
        public void start() {
            // Applied totals restart at zero so a reused animator begins fresh.
            translatedX = 0f;
            translatedY = 0f;
            super.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    }

    /**
     * Snapshot of baseMatrix's scale and translation from the last syncMatrixState call.
     */
    public static class MatrixState {
        public float scale;
        public float translateX;
        public float translateY;

        public MatrixState() {
        }
    }

    /**
     * Renders one tile off the main thread; weak references let the view and tile be collected
     * while tasks wait in the pool.
     */
    public static class TileRenderTask extends AsyncTask<Void, Void, Bitmap> {
        public Exception error;
        public WeakReference<PathViewPro> viewRef;
        public WeakReference<Tile> tileRef;
        public Path path;

        public TileRenderTask(PathViewPro view, Tile tile, Path path) {
            viewRef = new WeakReference<>(view);
            tileRef = new WeakReference<>(tile);
            this.path = path;
            // Marked in the constructor, on the calling thread, so updateTiles sees it and does
            // not queue the same tile twice.
            tile.rendering = true;
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            try {
                PathViewPro view = viewRef.get();
                Tile tile = tileRef.get();
                // A tile hidden before the task ran is skipped, and its rendering flag is cleared.
                if (tile != null && view != null && tile.visible) {
                    Bitmap bitmap = Bitmap.createBitmap(tile.srcRect.width(), tile.srcRect.height(),
                            Bitmap.Config.ARGB_4444);
                    Paint paint = new Paint();
                    paint.setDither(true);
                    paint.setAntiAlias(true);
                    Canvas canvas = new Canvas(bitmap);
                    // Enlarges bitmap space by the tile scale, then shifts so the tile's top-left
                    // corner lands at the bitmap origin.
                    Matrix matrix = new Matrix();
                    matrix.postScale(tile.scale, tile.scale);
                    matrix.postTranslate(-tile.srcRect.left, -tile.srcRect.top);
                    canvas.setMatrix(matrix);
                    view.drawTileLayers(paint, canvas);
                    return bitmap;
                }
                if (tile != null) {
                    tile.rendering = false;
                }
            } catch (Exception e) {
                error = new Exception(e);
            } catch (OutOfMemoryError e) {
                error = new Exception(e);
            }
            return null;
        }

        /**
         * Runs on the main thread: stores the bitmap and reports completion even when rendering
         * failed, so the loading count can still finish.
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            PathViewPro view = viewRef.get();
            Tile tile = tileRef.get();
            if (tile != null) {
                tile.rendering = false;
                if (bitmap != null) {
                    tile.bitmap = bitmap;
                }
                if (view != null) {
                    view.onTileRendered();
                }
            }
            Exception error = this.error;
            if (error != null) {
                AppLog.logMessage("CJY==renderError", error.getMessage());
            }
        }
    }

    /**
     * srcRect is in pixels of the bitmap enlarged by scale; dstRect is the screen rectangle
     * recomputed every frame; bitmap is null until rendered and after being freed.
     */
    public class Tile {
        public Bitmap bitmap;
        public Rect srcRect;
        public Rect dstRect;
        public boolean visible = false;
        public int scale = 1;
        public boolean rendering = false;
    }

    /**
     * Share replay clock at top priority: every 60 ms it shows one more painted id; once all are
     * shown it waits 120 ticks, about 7.2 s, and then starts over.
     */
    public class AutoPaintThread extends Thread {
        public AutoPaintThread() {
            setPriority(10);
        }

        @Override
        public void run() {
            super.run();
            try {
                while (showingShare) {
                    Thread.sleep(60L);
                    if (videoIndex == paintedIds.size()) {
                        frameIndex++;
                    } else {
                        videoIndex++;
                    }
                    if (frameIndex == 120) {
                        frameIndex = 0;
                        videoIndex = 0;
                    }
                    // The thread cannot touch the view directly, so it asks for a redraw on the UI
                    // thread.
                    postInvalidate();
                }
            } catch (Exception e) {
                AppLog.logMessage("CJY==", e.getMessage());
            }
        }
    }

    /**
     * Encodes the fill order as an MP4 in a folder on external storage, replacing any file with
     * the same name.
     */
    public class VideoExportThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (imgInfo == null) {
                return;
            }
            String fileName = AppUtils.getImgDisplayName(imgInfo) + ".mp4";
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/",
                    fileName);
            VideoEncoder encoder = new VideoEncoder(new VideoListener() {
                @Override
                public void drawFrame(Canvas canvas) {
                    if (svgData == null) {
                        return;
                    }
                    canvas.drawColor(Color.WHITE);
                    int index = 0;
                    // The first 36 frames show the finished picture as a one-second opening.
                    if (animStep < 36) {
                        canvas.save();
                        canvas.setMatrix(drawMatrix);
                        for (; index < paintedIds.size(); index++) {
                            int id = paintedIds.get(index);
                            if (pathCache.get(id) != null) {
                                ShapeItem item = pathCache.get(id);
                                if (item != null) {
                                    if (!textureMode) {
                                        videoPaint.setColor(item.getColor());
                                    }
                                    canvas.drawPath(item.getPath(), videoPaint);
                                }
                            }
                        }
                        drawOutlines(canvas, videoBorderPaint);
                        drawOverlay(canvas, videoBorderPaint);
                        animStep++;
                        canvas.restore();
                        drawWatermark(canvas);
                        return;
                    }
                    // Then each frame draws videoStep ids, videoStep grows by frameStep, and once
                    // past the end the full picture is drawn.
                    if (videoStep <= paintedIds.size()) {
                        canvas.save();
                        canvas.setMatrix(drawMatrix);
                        for (; index < videoStep; index++) {
                            int id = paintedIds.get(index);
                            if (pathCache.get(id) != null) {
                                ShapeItem item = pathCache.get(id);
                                if (item != null) {
                                    if (!textureMode) {
                                        videoPaint.setColor(item.getColor());
                                    }
                                    canvas.drawPath(item.getPath(), videoPaint);
                                }
                            }
                        }
                        drawOutlines(canvas, videoBorderPaint);
                        drawOverlay(canvas, videoBorderPaint);
                        canvas.restore();
                        drawWatermark(canvas);
                        videoStep = videoStep + frameStep;
                    } else {
                        canvas.save();
                        canvas.setMatrix(drawMatrix);
                        for (; index < paintedIds.size(); index++) {
                            int id = paintedIds.get(index);
                            if (pathCache.get(id) != null) {
                                ShapeItem item = pathCache.get(id);
                                if (item != null) {
                                    if (!textureMode) {
                                        videoPaint.setColor(item.getColor());
                                    }
                                    canvas.drawPath(item.getPath(), videoPaint);
                                }
                            }
                        }
                        drawOutlines(canvas, videoBorderPaint);
                        drawOverlay(canvas, videoBorderPaint);
                        canvas.restore();
                        drawWatermark(canvas);
                    }
                }

                @Override
                public void onError(String msg) {
                    AppLog.logMessage(TAG, "video==onError==" + msg);
                    if (activity != null && activity instanceof NewToolPathActivity) {
                        ((NewToolPathActivity) activity).onVideoError();
                    }
                }

                @Override
                public void onSuccess() {
                    AppLog.logMessage(TAG, "video==success");
                    if (activity != null && activity instanceof NewToolPathActivity) {
                        ((NewToolPathActivity) activity).onVideoSuccess();
                    }
                }

                @Override
                public void onProgress(int progress) {
                }
            }, 2);
            if (file.exists()) {
                file.delete();
            }
            encoder.setFrameRate(36);
            float pathCount = paintedIds.size();
            float frameRate = 36;
            // Frame estimate = (paths / 36 + 3) * 36. For 720 paths that is 828, so frameStep =
            // round(8.28) = 8 and the length is 720 / 8 / 36 + 2 = 4.5 s; 90 paths give 198 frames
            // and step 1.
            float totalFrames = (pathCount / frameRate + 3.0F) * frameRate;
            if (totalFrames < 300.0F) {
                frameStep = 1;
            } else if (totalFrames < 600.0F) {
                frameStep = Math.round(totalFrames / 200.0F);
            } else if (totalFrames < 2000.0F) {
                frameStep = Math.round(totalFrames / 100.0F);
            } else {
                frameStep = Math.round(totalFrames / 50.0F);
            }
            encoder.encodeVideo((float) paintedIds.size() / frameStep / frameRate + 2.0F,
                    baseSize, videoSize, file.getAbsolutePath());
        }
    }

    public class RevealAnimator extends ValueAnimator implements Animator.AnimatorListener,
            ValueAnimator.AnimatorUpdateListener {
        /**
         * Reveal radius runs from the view centre to the farthest corner of the shape bounds;
         * offsets 30 and 40 give 50.
         */
        public RevealAnimator(ShapeItem item) {
            RectF bounds = item.getBounds();
            float maxX = Math.max(Math.abs(bounds.left - centerX), Math.abs(bounds.right - centerX));
            float maxY = Math.max(Math.abs(bounds.top - centerY), Math.abs(bounds.bottom - centerY));
            animDistance = (float) Math.sqrt(Math.pow(maxX, 2.0) + Math.pow(maxY, 2.0));
            setFloatValues(0.0F, animDistance);
            setInterpolator(new DecelerateInterpolator());
            setDuration(300L);
            addUpdateListener(this);
            addListener(this);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // At the end the shape is filled for good and both animation fields are cleared for
            // the next reveal.
            animDistance = 0.0F;
            drawing = false;
            selectedPath.setAnimating(false);
            paintPath(selectedPath);
            selectedPath = null;
            scaleAnimator = null;
            invalidate();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            animDistance = (Float) animator.getAnimatedValue();
            invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }
    }

    /**
     * Blends all nine matrix values linearly from the start matrix to the end matrix, each
     * captured once at construction.
     */
    public class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        public float[] startValues = new float[9];
        public float[] endValues = new float[9];
        public float[] currentValues = new float[9];

        public MatrixAnimator(Matrix matrix, Matrix matrix2, long duration) {
            setDuration(duration);
            addUpdateListener(this);
            matrix.getValues(startValues);
            matrix2.getValues(endValues);
            setFloatValues(0.0f, 1.0f);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float fraction = (Float) valueAnimator.getAnimatedValue();
            float time = valueAnimator.getAnimatedFraction();
            for (int i = 0; i < 9; i++) {
                currentValues[i] = startValues[i] + ((endValues[i] - startValues[i]) * fraction);
            }

            PathViewPro.this.baseMatrix.setValues(currentValues);

            // Tiles are queued for rendering only on the final frame; earlier frames just
            // reposition them.
            if (time >= 1.0f) {
                updateTiles(true);
            } else {
                updateTiles(false);
            }
            invalidate();
        }
    }
}
