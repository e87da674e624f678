/*
 * Loads a MIDI resource into a prefetched MMAPI Player and wraps start, stop and rewind. play and
 * restart do nothing unless BlackJack.soundOn is 1. A failed load is swallowed and can leave
 * player null; every method checks for null before using it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import src.BlackJack;

public final class MidiPlayer{

    public Player player;

    public MidiPlayer(String midiName){
        InputStream is = getClass().getResourceAsStream(midiName);
        try{
            player = Manager.createPlayer(is, "audio/midi");
            if (player != null){
                // Prefetching at load time shortens the delay before the first start.
                player.prefetch();
            }
        }catch(Exception e){
        }
    }

    public final void play(){
        if (BlackJack.soundOn!=1) return;
        if (player != null){
            try{
                player.start();
            }catch (MediaException e){
            }
        }
    }

    public final void stop(){
        if (player != null){
            if (player.getState() == Player.STARTED){
                try{
                    player.stop();
                }catch (MediaException e){
                }
            }
        }
    }

    public final void rewind(){
        if (player != null){
            // stop returns a started player to PREFETCHED, so in restart this rewind applies right
            // after stopping and sets the tune back to its start.
            if (player.getState() == Player.PREFETCHED){
                try{
                    player.setMediaTime(-1);
                }catch (MediaException e){
                    e.printStackTrace();
                }
            }
        }
    }

    public final void restart(){
        if (BlackJack.soundOn!=1) return;
        stop();
        rewind();
    }
}
