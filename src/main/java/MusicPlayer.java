/*
 * Lazily builds two looping MIDI players, one each for track ids 0 and 1, through one shared
 * instance, and stops them on request. Each player is created once from its resource and then
 * reused, so a play after a stop starts the same player again. Media failures are swallowed, and
 * other ids are ignored.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {

  private static MusicPlayer instance = null;
  /**
   * Stays null until createPlayer succeeds for track 0, so a failed creation is retried on the
   * next play.
   */
  private Player trackPlayer0 = null;
  private Player trackPlayer1 = null;

  public static MusicPlayer getInstance() {
    if (instance == null) {
      instance = new MusicPlayer();
    }
    return instance;
  }

  public final void play(int id) {

    switch (id) {
      default:
        return;

      case 0: // music_0
        if (trackPlayer0 == null) {
          InputStream input0 = "xie".getClass().getResourceAsStream("/0.mid");

          try {
            trackPlayer0 = Manager.createPlayer(input0, "audio/midi");
            if (trackPlayer0 != null) {
              // A loop count of -1 repeats the track until it is stopped; realize and prefetch run
              // up front, so start has less left to do.
              trackPlayer0.setLoopCount(-1);
              trackPlayer0.realize();
              trackPlayer0.prefetch();
            }
            input0.close();
            trackPlayer0.start();
            return;
          } catch (Exception e) {
            // Closing is tried on failure too; if the resource was missing the stream is null, and
            // that close fails silently.
            try {
              input0.close();
            } catch (Exception closeFailed) {
            }
            return;
          }
        }

        try {
          // The player already exists, so it is started again and resumes from where stop left it.
          trackPlayer0.start();
          return;
        } catch (MediaException e) {
          return;
        }

      case 1: // music_1
        if (trackPlayer1 == null) {
          InputStream input1 = "xie".getClass().getResourceAsStream("/1.mid");

          try {
            trackPlayer1 = Manager.createPlayer(input1, "audio/midi");
            if (trackPlayer1 != null) {
              trackPlayer1.setLoopCount(-1);
              trackPlayer1.realize();
              trackPlayer1.prefetch();
            }
            input1.close();
            trackPlayer1.start();
            return;
          } catch (Exception e) {
            try {
              input1.close();
            } catch (Exception closeFailed) {
            }
            return;
          }
        }

        try {
          trackPlayer1.start();
          break;
        } catch (MediaException e) {
          break;
        }
    }
  }

  /**
   * Stops a player that has been created; a track that was never played, or an unknown id, is a
   * no-op.
   */
  public final void stop(int id) {
    switch (id) {
      case 0:
        if (trackPlayer0 != null) {
          try {
            trackPlayer0.stop();
            return;
          } catch (MediaException e) {
            return;
          }
        }
        break;

      case 1:
        if (trackPlayer1 != null) {
          try {
            trackPlayer1.stop();
            return;
          } catch (MediaException e) {
          }
        }
        break;

      default:
        return;
    }
  }
}
