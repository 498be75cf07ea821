/*
 * Plays through a new VideoView placed first under the activity's content view, with no on-screen
 * controls; GiraffePlayer instead drives ijkplayer inside the activity's own player layout and
 * shows a control bar.
 */
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * A stand-in for tcking's GiraffePlayer (tcking.github.com:giraffeplayer), which is not served.
 * It plays through Android's own VideoView/MediaPlayer, laid under the activity's content view.
 */
public class GiraffePlayer {
    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    private final VideoView videoView;
    private String url;
    private int pausePosition;

    public GiraffePlayer(Activity activity) {
        videoView = new VideoView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(videoView, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setVideoUrl(String url) {
        this.url = url;
    }

    public void play() {
        videoView.setVideoPath(url);
        videoView.start();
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

    public int getDuration() {
        return videoView.getDuration();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void onPause() {
        pausePosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    public void onResume() {
        videoView.seekTo(pausePosition);
        videoView.start();
    }

    public void onDestroy() {
        videoView.stopPlayback();
    }
}
