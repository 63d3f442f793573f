/*
 * Plays short sounds through one lazily created MediaPlayer, either from a local file or from a
 * URL that is swapped for a cached copy in the app's sound directory once it has been downloaded.
 * Each play request runs stop, reset, setDataSource and prepareAsync. onPrepared starts playback
 * and clears isPreparing, and new requests are ignored while isPreparing is set. resolveLocalPath
 * answers the cache lookup and starts a background download on a miss, using downloadingUrls to
 * track file names in flight so that each name downloads only once at a time. The completion
 * listener given with each request is called on normal completion, on errors, and when playUrl
 * replaces a sound that is still playing.
 */
package app.util;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import download.Downloader;
import kotlin.text.StringsKt;

public final class SoundPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    public final String TAG = "APP==soundServer";
    /**
     * Null until the first play call, and null again after release or onError. Each play method
     * recreates it on demand.
     */
    public MediaPlayer player;
    /**
     * True from prepareAsync until onPrepared, onError, reset or release. isBusy reads it to
     * reject overlapping requests.
     */
    public boolean isPreparing;
    public String currentUrl = "";
    public MediaPlayer.OnCompletionListener completionListener;
    /**
     * Holds last path segments of downloads in progress. As a synchronized list, each add, remove
     * and contains call is atomic.
     */
    public final List<String> downloadingUrls = Collections.synchronizedList(new LinkedList<>());
    /**
     * Set only by pause when it actually paused playback, so resume restarts only what pause
     * stopped.
     */
    public boolean resumeOnStart;

    public final boolean isPlayingSound(@Nullable String url) {
        // The third argument true makes the URL comparison ignore case.
        return this.isPlaying() && StringsKt.equals(this.currentUrl, url, true);
    }

    public final boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }

    public final boolean isBusy() {
        return this.player != null && this.isPreparing;
    }

    public final void pause() {
        if (this.isPlaying()) {
            if (this.player != null) {
                this.player.pause();
                this.resumeOnStart = true;
            }
        }
    }

    /**
     * Does nothing for a missing file, or while a sound is playing or preparing; such requests are
     * dropped, not queued. currentUrl is not updated here, so isPlayingSound does not match file
     * paths.
     */
    public final void playFile(@NotNull String fileName, @Nullable MediaPlayer.OnCompletionListener completionListener) {
        try {
            if (!new File(fileName).exists()) {
                return;
            } else {
                if (this.player == null) {
                    this.initPlayer();
                }

                if (!this.isPlaying()) {
                    if (!this.isBusy()) {
                        this.isPreparing = true;
                        this.completionListener = completionListener;
                        this.player.stop();
                        // reset moves the player to the idle state that setDataSource requires.
                        this.player.reset();
                        this.player.setDataSource(fileName);
                        this.player.prepareAsync();
                    }
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions from setDataSource, such as IOException, are rethrown unchanged
            // without being declared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Synchronized so that two callers cannot both pass the isBusy check and prepare the same
     * player. A null or empty URL is ignored. So is a request made while preparing, or a repeat of
     * the URL already playing, compared ignoring case.
     */
    public final synchronized void playUrl(@Nullable String soundUrl, @Nullable MediaPlayer.OnCompletionListener completionListener) {
        try {
            if (soundUrl != null) {
                if (soundUrl.length() != 0) {
                    if (this.player == null) {
                        this.initPlayer();
                    }

                    if (!this.isBusy()) {
                        if (this.isPlaying()) {
                            if (StringsKt.equals(this.currentUrl, soundUrl, true)) {
                                return;
                            }

                            MediaPlayer.OnCompletionListener previousListener = this.completionListener;
                            if (previousListener != null) {
                                // Before switching sounds, the previous listener is told its sound
                                // ended, with a null player, so its completion handling still
                                // runs.
                                previousListener.onCompletion((MediaPlayer) null);
                            }
                        }

                        this.currentUrl = soundUrl;
                        this.isPreparing = true;
                        this.completionListener = completionListener;
                        this.player.stop();
                        this.player.reset();
                        Uri uri = Uri.parse(soundUrl);
                        String lastPathSegment = uri.getLastPathSegment();
                        if (lastPathSegment == null) {
                            this.isPreparing = false;
                            return;
                        }
                        final String fileName = lastPathSegment;

                        // On a cache hit, the local path replaces the URL. On a miss, a background
                        // download starts and this request still streams from the remote URL.
                        String localPath = this.resolveLocalPath(fileName, soundUrl);
                        if (localPath != null) {
                            soundUrl = localPath;
                        }
                        AppLog.logMessage("APP==soundUrl", soundUrl);

                        this.player.setDataSource(soundUrl);
                        this.player.prepareAsync();
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Starts background downloads for each URL not yet cached. Null entries and URLs without a
     * path segment are skipped, and the returned paths are discarded.
     */
    public final void preload(@NotNull String... urls) {
        String[] urlArray = urls;
        int count = urls.length;

        for (int i = 0; i < count; ++i) {
            String urlStr = urlArray[i];
            if (urlStr == null) {
                continue;
            }
            Uri uri = Uri.parse(urlStr);
            String lastPathSegment = uri.getLastPathSegment();
            if (lastPathSegment != null) {
                final String fileName = lastPathSegment;
                this.resolveLocalPath(fileName, urlStr);
            }
        }

    }

    public final void reset() {
        if (this.player != null) {
            this.player.reset();
        }

        this.isPreparing = false;
    }

    public final void resume() {
        // Restarts only after a pause that found the player playing; calling resume twice restarts
        // playback once.
        if (this.resumeOnStart) {
            this.resumeOnStart = false;
            if (this.player != null) {
                this.player.start();
            }
        }
    }

    @Override
    public void onPrepared(@Nullable MediaPlayer mediaPLayer) {
        if (mediaPLayer != null) {
            // Playback begins as soon as preparation finishes, so the play methods need no
            // separate start call.
            mediaPLayer.start();
        }
        this.isPreparing = false;
    }

    public final void release() {
        if (this.isPlaying()) {
            if (this.player != null) {
                this.player.stop();
            }
        }

        if (this.player != null) {
            this.player.release();
        }

        // After release, the next play call builds a fresh player through initPlayer.
        this.player = null;

        this.isPreparing = false;
    }

    @Override
    public void onCompletion(@Nullable MediaPlayer mp) {
        MediaPlayer.OnCompletionListener listener = this.completionListener;
        if (listener != null) {
            listener.onCompletion(mp);
        }

    }

    @Override
    public boolean onError(@Nullable MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion; the listener is therefore called here directly. The failed player is
        // released and dropped so that the next request recreates it.
        this.log("onError==" + what + "==" + extra);
        MediaPlayer.OnCompletionListener listener = this.completionListener;
        if (listener != null) {
            listener.onCompletion(mp);
        }

        if (mp != null) {
            mp.release();
        }

        this.player = null;
        this.isPreparing = false;
        return true;
    }

    private final void initPlayer() {
        this.log("initPlayer");
        this.player = new MediaPlayer();
        // All three listeners are this object, so every player callback lands in the methods of
        // this class.
        this.player.setOnCompletionListener(this);
        this.player.setLooping(false);
        this.player.setOnPreparedListener(this);
        this.player.setOnErrorListener(this);
    }

    /**
     * Returns the cached file's absolute path, or null when the file is absent or still
     * downloading. The cache key is the last URL path segment alone, so two URLs ending in the
     * same file name share one cached file. On a miss with no download in flight, the name is
     * marked and the download started. Success or failure clears the mark, and failure deletes any
     * partial file so a later call retries.
     */
    private final String resolveLocalPath(String fileName, final String url) {
        String localPath = AppUtils.getSoundDir(AppUtils.getApplication()) + fileName;

        final File localFile = new File(localPath);
        // A file that exists but is still being downloaded counts as a miss.
        if (localFile.exists() && !downloadingUrls.contains(fileName)) {
            return localFile.getAbsolutePath();
        }
        if (!downloadingUrls.contains(fileName)) {
            log("downLoadStart");
            downloadingUrls.add(fileName);
            Downloader.download(url, localPath, new Downloader.DownloadCallback() {

                @Override
                public void onStart() {
                    logEvent(SoundPlayer.this, "onStart");
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess() {
                    logEvent(SoundPlayer.this, "downLoadSuccess");
                    downloadingUrls.remove(fileName);
                }

                @Override
                public void onSize(long size) {

                }

                @Override
                public void onFailed() {
                    logEvent(SoundPlayer.this, "downLoadFailed");
                    downloadingUrls.remove(fileName);
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                }

            });
        }
        return null;
    }

    private final void log(Object message) {
        AppLog.logMessage(this.TAG, message.toString());
    }

    public static final List getDownloadingUrls(SoundPlayer soundPlayer) {
        return soundPlayer.downloadingUrls;
    }

    public static final void logEvent(SoundPlayer soundPlayer, Object event) {
        soundPlayer.log(event);
    }

    // 不声明地重新抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw sneakyThrow(t), which the compiler
        // treats as the end of that path.
        throw (T) thrown;
    }

}
