package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Stand-in for GiraffePlayer (a video player no registry reached here serves). It hands on to
 * Android's VideoView, found with its title and buttons in the activity's layout
 * (layout/giraffe_player.xml in stubs/res), and has only the members the app calls.
 */
public class GiraffePlayer {

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    private final VideoView videoView;
    private final TextView titleView;
    private final Button fullScreenButton;
    private final Button finishButton;
    private String url;

    public GiraffePlayer(Activity activity) {
        videoView = (VideoView) activity.findViewById(R.id.video_view);
        titleView = (TextView) activity.findViewById(R.id.app_video_title);
        fullScreenButton = (Button) activity.findViewById(R.id.app_video_fullscreen);
        finishButton = (Button) activity.findViewById(R.id.app_video_finish);
    }

    /** A live stream has no seek bar or duration; this stand-in shows neither anyway. */
    public GiraffePlayer live(boolean isLive) {
        return this;
    }

    public GiraffePlayer onComplete(final Runnable callback) {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                callback.run();
            }
        });
        return this;
    }

    public GiraffePlayer onInfo(final OnInfoListener listener) {
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                listener.onInfo(what, extra);
                return false;
            }
        });
        return this;
    }

    public GiraffePlayer onError(final OnErrorListener listener) {
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onError(what, extra);
                return true;
            }
        });
        return this;
    }

    /** Clicks on the full-screen and finish buttons go to the listener. */
    public GiraffePlayer setCustomOnClickListener(View.OnClickListener listener) {
        fullScreenButton.setOnClickListener(listener);
        finishButton.setOnClickListener(listener);
        return this;
    }

    public GiraffePlayer setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public void updateFullScreenButton(boolean isFullScreen) {
        fullScreenButton.setText(isFullScreen ? "退出全屏" : "全屏");
    }

    public void play(String url) {
        this.url = url;
        videoView.setVideoPath(url);
        videoView.start();
    }

    public void onPause() {
        videoView.pause();
    }

    public void onResume() {
        if (url != null) {
            videoView.start();
        }
    }

    public void onDestroy() {
        videoView.stopPlayback();
    }

    /** The layout follows the activity; this stand-in has nothing of its own to change. */
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
