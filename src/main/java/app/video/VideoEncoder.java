/*
 * Renders frames supplied by a VideoListener into an H.264 MP4 file. encodeVideo configures a
 * MediaCodec fed through an input Surface, then loops: the listener draws onto a locked canvas,
 * the frame is posted, and at most one encoded buffer is drained into a MediaMuxer. The muxer's
 * track is added when the encoder reports its output format. The loop runs until stopRequested is
 * set, either by mode 2 after the expected frame count or from outside through setStopped or
 * release.
 */
package app.video;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

public class VideoEncoder {

    public static final String TAG = "save_video";
    public static final String MIME_TYPE = "video/avc";// "video/avc"mpeg-4avc编码
    public static final int TIMEOUT_US = 20000;// 超时时间
    public int frameRate = 30;// 帧率
    /**
     * Microseconds added to each written sample's timestamp; the default 33333 is about a
     * thirtieth of a second, and it is not tied to frameRate.
     */
    public int frameIntervalUs;
    public MediaCodec encoder;
    /**
     * Value 2 makes encodeVideo stop itself after the expected frame count and tear down codec and
     * muxer; any other value runs until stopped from outside.
     */
    public  int mode;
    public MediaMuxer muxer;
    public boolean muxerStarted;
    public boolean encoderStarted;
    public  int frameCount;
    public long presentationTimeUs;
    /**
     * Checked at the top of each loop pass, so setting it ends encoding after the current pass.
     */
    public boolean stopRequested;
    public VideoListener listener;

    public VideoEncoder(VideoListener listener, int recordMode) {
        this.listener = listener;
        frameCount = 0;
        frameIntervalUs = 1000000/30;
        mode = recordMode;
    }

    // 根据指定帧数和帧率计算视频文件时间轴
    public static long calcFrameTimeUs(int totalFrames, int frameRate) {
        // Multiplies as long first so large frame counts don't overflow int; e.g. 90 frames at 30
        // fps give 3,000,000 us.
        return (long) totalFrames * 1000000 / frameRate;
    }

    // 抛出异常
    public static void fail(String message) {
        throw new RuntimeException(message);
    }

    /**
     * Setting stopRequested ends a running encodeVideo loop at its next check; each object is
     * stopped only if started, because stopping an unstarted one throws IllegalStateException.
     */
    public void release() {
        stopRequested = true;
        if (encoder != null) {
            if (encoderStarted) encoder.stop();
            encoder.release();
        }
        if (muxer != null) {
            if (muxerStarted) muxer.stop();
            muxer.release();
        }
        listener.onSuccess();
    }

    public void encodeVideo(float RecordDuration, int RecordWidth, int RecordHeight,String videoSavePath) {
        // Only negative values are rejected here, so zero passes these checks.
        if (RecordDuration < 0) {
            listener.onError("Invalid video duration,should greater than 0");
            return;
        }
        if (RecordWidth < 0) {
            listener.onError("Invalid video width,should greater than 0");
            return;
        }
        if (RecordHeight < 0) {
            listener.onError("Invalid video height,should greater than 0");
            return;
        }
        if (TextUtils.isEmpty(videoSavePath)) {
            listener.onError("Invalid video saved path,should not be null");
            return;
        }

        // Truncated to whole frames, e.g. 30 fps for 2.5 s gives 75.
        int expectFrameCount = (int) (frameRate*RecordDuration);
        muxer = null;
        encoder = null;
        // Resets state so a later call does not stop or release objects from an earlier run, nor
        // end at once or miss its frame count after one.
        muxerStarted = encoderStarted = stopRequested = false;
        frameCount = 0;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, RecordWidth, RecordHeight);
            muxer = new MediaMuxer(videoSavePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 1400000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); // 每秒一个I帧

            try{
                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }catch(Exception e){
                Log.e(TAG,e.getMessage());
            }

            // The surface must be created after configure and before start; frames drawn on it are
            // the encoder's only input.
            Surface surface = encoder.createInputSurface();
            encoder.start();
            encoderStarted = true;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            int trackId = -1;
            while (!stopRequested) {
                // Each pass draws and posts exactly one frame, then waits up to TIMEOUT_US for one
                // output buffer.
                Canvas canvas = surface.lockCanvas(new Rect(0,0,RecordWidth, RecordHeight));
                listener.drawFrame(canvas);
                // The float cast avoids integer division; e.g. 15 of 75 frames reports 20.
                int progress = (int) ((float) frameCount / expectFrameCount * 100);
                listener.onProgress(progress);
                surface.unlockCanvasAndPost(canvas);
                int encoderOutputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
                if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.d(TAG, "no output from encoder available");
                } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.d(TAG, "encoder output buffers changed");
                } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // A muxer track can only be added before start, so a second format change
                    // cannot be handled.
                    if (muxerStarted) fail("format changed twice");
                    MediaFormat newFormat = encoder.getOutputFormat();

                    trackId = muxer.addTrack(newFormat);
                    muxer.start();
                    muxerStarted = true;
                }

                else if (encoderOutputBufferIndex < 0) {
                    fail("unexpected result from encoder.dequeueOutputBuffer: " + encoderOutputBufferIndex);
                }

                else {
                    ByteBuffer encoderOutputBuffer = encoder.getOutputBuffer(encoderOutputBufferIndex);
                    if (encoderOutputBuffer == null) {
                        continue;
                    }
                    // Codec config data is already in the output format given to addTrack, so its
                    // size is zeroed to keep it out of the sample stream; the buffer is still
                    // released below.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        bufferInfo.size = 0;
                    }

                    if (bufferInfo.size != 0) {
                        if (!muxerStarted) fail("media muxer hasn't started");
                        // Timestamps are synthetic, advancing by frameIntervalUs per written
                        // sample from the field's current value; from 0 with the default interval,
                        // samples get 33333, 66666, 99999.
                        bufferInfo.presentationTimeUs = presentationTimeUs += frameIntervalUs;
                        if (trackId == -1) fail("media video track not set yet");
                        muxer.writeSampleData(trackId, encoderOutputBuffer, bufferInfo);
                        ++frameCount;

                        // mode 2: stop once the expected number of frames has been written
                        if (mode == 2) {
                            if (frameCount == expectFrameCount) {
                                stopRequested = true;
                            }
                        }

                    }
                    encoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                }
            }
            // Other modes leave encoder and muxer open for release() to stop.
            if (mode == 2) {
                stopCodecAndMuxer();
            }

            listener.onSuccess();
        } catch (Exception e) {
            Log.e(TAG, "Encoding exception: " + e.toString());
            Log.e(TAG, String.valueOf(frameCount));
            Log.e(TAG, String.valueOf(expectFrameCount));
            Log.e(TAG, String.valueOf(presentationTimeUs));
            // Teardown errors are only logged so onError is still reached.
            try {
                stopCodecAndMuxer();
            } catch (Exception releaseError) {
                Log.e(TAG, "Release exception: " + releaseError.toString());
            }
            listener.onError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Nulls both fields after releasing them so a later release() call skips them.
     */
    private void stopCodecAndMuxer() {
        if (encoder != null) {
            if (encoderStarted) encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (muxer != null) {
            if (muxerStarted) muxer.stop();
            muxer.release();
            muxer = null;
        }
    }

    /**
     * Counts samples written to the muxer, not frames drawn.
     */
    public int getFrameCount(){
        return frameCount;
    }

    /**
     * Read by encodeVideo for the format and expected frame count, so it must be set before that
     * call; it does not change frameIntervalUs.
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setStopped(boolean stopped) {
        this.stopRequested = stopped;
    }

    public void setFrameInterval(int frameInterval) {
        this.frameIntervalUs = frameInterval;
    }
}
