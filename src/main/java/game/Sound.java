package game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the music through MMAPI. Each loaded file keeps a slot; one slot plays at a time.
 */
public class Sound {
    private static final int MAXNOFSOUNDS = 4;

    static boolean useMusic;
    boolean bUseOptions = true;

    Player players[] = new Player[MAXNOFSOUNDS];
    private int iActualSound = 0;

    /**
     * bMidi picks "audio/midi", otherwise "audio/x-wav"; bLoop repeats it for ever.
     */
    public void loadMidiWaveFile(String sFile, boolean bMidi, boolean bLoop, int iSlot) {
        try {
            players[iSlot] = Manager.createPlayer(getClass().getResourceAsStream(sFile), bMidi ? "audio/midi" : "audio/x-wav");
            if(bLoop) {
                players[iSlot].setLoopCount(-1);
            }
        } catch(Exception e) {
            System.out.println("ERROR: chargement son: "+sFile+" "+e);
        }
    }

    /**
     * Plays the slot from its start, only while useMusic is on.
     */
    public void startMusic(int iSlot) {
        if(!useMusic) {
            return;
        }
        stopMusic();
        iActualSound = iSlot;
        try {
            players[iSlot].prefetch();
            players[iSlot].setMediaTime(0);
            players[iSlot].start();
        } catch(Exception e) {
            System.out.println("ERROR: musique: "+e);
        }
    }

    /**
     * Plays the last slot again.
     */
    public void startMusic() {
        startMusic(iActualSound);
    }

    public void stopMusic() {
        try {
            if(players[iActualSound]!=null) {
                players[iActualSound].stop();
            }
        } catch(Exception e) {
            System.out.println("ERROR: musique: "+e);
        }
    }
}
