/*
 * Plays video files in a given MediaView through a MediaPlayer that is replaced on each view call.
 * view stops and detaches the old player, then builds a new one from the file. It installs a
 * shared error handler, attaches the player to the view and plays it if asked. Controls such as
 * seek, pause and rate do nothing until a player exists. The error handler reads this object's
 * current player when an error fires and passes the error to the callback set by setOnMediaError.
 */
package solvedex.filemanager;

import solvedex.gcfreader.exports.single.SnapShotter;

import java.io.File;

import javafx.beans.InvalidationListener;
import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.util.Duration;

public class MediaPlayerViewer
{
    private Media media;
    private MediaPlayer player;

    private final MediaView parent;

    public MediaPlayerViewer(MediaView p)
    {
        this.parent = p;
    }

    /**
     * Created once and reused for every player, so a callback set before or after view applies to
     * later players.
     */
    private final MediaErrorHandler onMediaError = new MediaErrorHandler(this);

    private File lastMP4;

    public void setOnMediaError(MediaExceptionConsumer value)
    {
        onMediaError.callback = value;
    }


    private MediaView getViewer()
    {
        return parent;
    }


    public void setOnMouseClicked(EventHandler<MouseEvent> handler)
    {
        parent.setOnMouseClicked(handler);
    }


    public void setOnKeyTyped(EventHandler<? super KeyEvent> handler)
    {
        parent.setOnKeyTyped(handler);
    }



    /**
     * Attaches to the current player only; since view makes a new player, listeners must be added
     * again after each view call.
     */
    public void addTimeListener(InvalidationListener l)
    {
        if (player == null)
        {
            return;
        }
        player.currentTimeProperty().addListener(l);
    }


    public void setRate(double r)
    {
        if (player == null)
        {
            return;
        }
        player.setRate(r);
    }

    /**
     * Truncates to whole seconds, e.g. 90.9 s gives 90.
     */
    public int getDurationSeconds()
    {
        if (player == null)
        {
            return 0;
        }
        double secs = player.getTotalDuration().toMillis() / 1000.0;
        return (int) secs;
    }

    public long getCurrentTime()
    {
        if (player == null)
        {
            return 0;
        }
        return (long) player.getCurrentTime().toMillis();
    }

    /**
     * Current time over total time, e.g. 30 s into 120 s gives 0.25.
     */
    public double getFractionCompleted()
    {
        if (player == null)
        {
            return 0;
        }
        return player.getCurrentTime().toMillis()
                / player.getTotalDuration().toMillis();
    }

    /**
     * Seeks the given number of minutes past the current time.
     */
    public void getForwardMinute(int minutes)
    {
        if (player == null)
        {
            return;
        }
        Duration d = Duration.minutes(minutes);
        Duration nextTime = player.getCurrentTime().add(d);
        player.seek(nextTime);
    }

    public void goBackMinute(int minutes)
    {
        if (player == null)
        {
            return;
        }
        Duration d = Duration.minutes(minutes);
        Duration nextTime = player.getCurrentTime().subtract(d);
        player.seek(nextTime);
    }

    public void getForwardSecond(int seconds)
    {
        if (player == null)
        {
            return;
        }
        Duration d = Duration.seconds(seconds);

        Duration nextTime = player.getCurrentTime().add(d);
        player.seek(nextTime);
    }

    public void goBackSecond(int seconds)
    {
        if (player == null)
        {
            return;
        }
        Duration d = Duration.seconds(seconds);

        Duration nextTime = player.getCurrentTime().subtract(d);
        player.seek(nextTime);
    }


    /**
     * Order matters: the old player is stopped and detached before the new one is built and
     * installed.
     */
    public void view(File mp4, boolean playNow)
    {
        lastMP4 = mp4;


        stop();

        this.media = new Media( mp4.toURI().toString() );
        this.player = new MediaPlayer(this.media);
        this.player.setOnError(onMediaError);
        
        getViewer().setMediaPlayer(this.player);


        if (playNow)
        {
            this.play();
        }
    }


    public boolean isPlaying()
    {
        if (player == null)
        {
            return false;
        }
        return (player.getStatus() == MediaPlayer.Status.PLAYING);
    }

    public void pause()
    {
        if (player == null)
        {
            return;
        }
        player.pause();
    }

    public boolean hasPassedEnd()
    {
        if (player == null)
        {
            return false;
        }
        // True once the current time has reached or passed the total duration.
        return(player.getCurrentTime().greaterThanOrEqualTo(player.getTotalDuration()));
    }

    public void restart()
    {
        if (player == null)
        {
            return;
        }
        player.seek(player.getStartTime());
    }

    public void seek(long msecs)
    {
        if (player == null)
        {
            return;
        }
        player.seek(Duration.millis(msecs));
    }

    public void play()
    {
        if (player == null)
        {
            return;
        }
        player.play();
    }

    /**
     * Detaches from the view even when there is no player. stop and dispose sit in separate try
     * blocks, so a failing stop still lets dispose run.
     */
    public void stop()
    {
        getViewer().setMediaPlayer(null);

        if (player == null)
        {
            return;
        }

        try
        {
            player.stop();
        } catch (Exception ex)
        {
        }
        try
        {
            player.dispose();
        } catch (Exception ex)
        {
            player = null;
        }
    }

   

    /**
     * Captures the view's current frame through SnapShotter.
     */
    public Image getImage()
    {
        SnapShotter sn = new SnapShotter(parent);
        return sn.getImage();
    }




     /**
      * Runs as the player's error handler. It reads the error from the viewer's current player
      * when it fires. With no callback set, the error is ignored.
      */
     public static class MediaErrorHandler implements Runnable
        {
            private MediaExceptionConsumer callback;
            private final MediaPlayerViewer parent;

            private MediaErrorHandler(MediaPlayerViewer p)
            {
                this.parent = p;
            }

            @Override
            public void run()
            {
               if (callback != null)
               {

                     callback.accept(parent.player.getError());

               }
            }
        }
}
