/*
 * Plays one sound at a time through a single static Player, stopping and closing the previous one
 * before each new sound. Volume is kept per instance, while the on/off flag is shared by all
 * instances. Any failure while the player is created or started is swallowed, so the sound simply
 * doesn't play.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    private int volume;
    private static boolean soundOn = true;
    private boolean looping;
    private static Player player;

    public final void setVolume(int level) {
        // Levels go up in steps of 20: level 3 gives 60, 5 or more gives 100, and 0 or less gives
        // 0 and turns sound off for every instance.
        this.volume = level * 20;
        soundOn = true;
        if (this.volume >= 100) {
            this.volume = 100;
        } else if (this.volume <= 0) {
            this.volume = 0;
            soundOn = false;
        }
    }

    public static void stopPlayer() {
        if (player == null) {
            return;
        }
        try {
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
            player.deallocate();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public final void playSound(String name, boolean loop) {
        if (!soundOn) {
            return;
        }
        // These three names are never played.
        if (name.equals("menu_move")) {
            return;
        }
        if (name.equals("fishing_spot_rader")) {
            return;
        }
        if (name.equals("fail")) {
            return;
        }
        try {
            if (player != null) {
                SoundPlayer.stopPlayer();
                player.close();
                player = null;
            }
            int type = 0;
            InputStream is;
            // Prefer a MIDI file, fall back to WAV
            if ((is = this.getClass().getResourceAsStream(name + ".mid")) == null) {
                is = this.getClass().getResourceAsStream(name + ".wav");
                type = 1;
            }
            switch (type) {
                case 0:
                    player = Manager.createPlayer(is, "audio/midi");
                    break;
                case 1:
                    player = Manager.createPlayer(is, "audio/x-wav");
                    break;
            }
            if (player == null) {
                return;
            }
            this.looping = loop;
            if (this.looping) {
                // A loop count of -1 repeats without end.
                player.setLoopCount(-1);
            }
            // The player is realized first, because controls such as VolumeControl may be
            // unavailable before that.
            player.realize();
            final VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(this.volume);
            }
            player.start();
            System.out.println("mmfFile_" + name);
        } catch (Exception e) {
        }
    }
}
