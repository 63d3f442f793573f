/*
 * Plays one of four raw guide videos on a TextureView, chosen by the videoPosition argument given
 * to newInstance. onViewCreated picks the video URI and waits for the texture. Once its surface is
 * available, a looping MediaPlayer is prepared asynchronously and stored in mediaPlayer only if
 * the fragment still has the same view. The player at position 0 keeps playing after preparation,
 * while the others are rewound and paused until a later onResume starts them. onPause rewinds and
 * pauses, and onDestroyView stops, resets and releases the player.
 */
package app.fragment;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.PaintByNumberApplication;

import app.util.AppLog;

public class VideoGuideFragment extends Fragment implements TextureView.SurfaceTextureListener, MediaPlayer.OnVideoSizeChangedListener {
    public TextureView textureView;
    public int videoPosition;
    public String videoUri = "";
    public MediaPlayer mediaPlayer;

    /**
     * The position is passed in arguments so it is still available in onViewCreated after the
     * fragment is recreated.
     */
    public static VideoGuideFragment newInstance(int videoPosition) {
        Bundle args = new Bundle();
        args.putInt("videoPosition", videoPosition);
        VideoGuideFragment videoGuideFragment = new VideoGuideFragment();
        videoGuideFragment.setArguments(args);
        return videoGuideFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_video, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.logMessage("KM===", "mediaPlayerRelease");
        // Clearing the field after release keeps onPause and onResume from touching a released
        // player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments or a missing context leave the texture listener unset, so no player is
        // ever created.
        if (args == null || getContext() == null) return;
        videoPosition = args.getInt("videoPosition", 0);
        // Positions 0 to 3 each map to a raw resource URI under the app's package; any other
        // position leaves videoUri as it was.
        if (videoPosition == 0) {
            videoUri = "android.resource://" + PaintByNumberApplication.getInstance().getPackageName() + "/" + R.raw.templateresettxtfd;
        } else if (videoPosition == 1) {
            videoUri = "android.resource://" + PaintByNumberApplication.getInstance().getPackageName() + "/" + R.raw.showrighttxtfd;
        } else if (videoPosition == 2) {
            videoUri = "android.resource://" + PaintByNumberApplication.getInstance().getPackageName() + "/" + R.raw.changebrushtxtfd;
        } else if (videoPosition == 3) {
            videoUri = "android.resource://" + PaintByNumberApplication.getInstance().getPackageName() + "/" + R.raw.toolsshowtuisong;
        }
        textureView = view.findViewById(R.id.video_texture);
        textureView.setSurfaceTextureListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rewinding before pausing means the next onResume starts the video from the beginning.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.logMessage("KM===", "mediaPlayerOnResume");
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (getContext() == null) return;
        Surface s = new Surface(surface);
        final View ownerView = getView();
        try {
            MediaPlayer mPlayer = new MediaPlayer();
            mPlayer.setSurface(s);
            mPlayer.setDataSource(getContext(), Uri.parse(videoUri));
            mPlayer.prepareAsync();
            mPlayer.setLooping(true);
            // mPlayer and the callback's mediaPlayer are the same object.
            mPlayer.setOnPreparedListener(mediaPlayer -> {
                // If the view this player was built for is gone, onDestroyView has already run.
                if (getView() == null || getView() != ownerView) {
                    mediaPlayer.release();
                    return;
                }
                // Stored only now, so onPause, onResume and onDestroyView see a player only once
                // it is prepared.
                VideoGuideFragment.this.mediaPlayer = mediaPlayer;
                mediaPlayer.start();
                if (videoPosition != 0) {
                    mPlayer.seekTo(0);
                    mPlayer.pause();
                }
            });
        } catch (Exception e) {
            // Setup failures, such as setDataSource throwing, are printed and leave no player
            // stored.
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        AppLog.logMessage("KM===", "onSurfaceTextureDestroyed");
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }
}
