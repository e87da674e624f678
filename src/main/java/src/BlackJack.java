package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.BlackJackCanvas;
import unnamed.MidiPlayer;

public class BlackJack extends MIDlet {
    public BlackJackCanvas game;
    public Display display;
    public static byte soundOn;

    /**
     * High scores are stored in record 1 as two big-endian bytes each, followed by one sound-flag
     * byte: 5*2+1 = 11 bytes.
     */
    public static short[] scores = new short[5];
    public MidiPlayer music = new MidiPlayer("/res/background.mid");
	

	public BlackJack() {
		// Loading runs before the canvas is built, so scores and soundOn are set before the game
		// thread or music reads them.
		RecordStore rs = openStore();
		loadData(rs);
		closeStore(rs);	

            display=Display.getDisplay(this);
            game = new BlackJackCanvas(this);
            display.setCurrent(game);

            (new Thread(game)).start();
            
            if (soundOn != 0) {
                System.out.println("[BlackJack.java, L 40] Invoke method bkSound.start ()!");
                music.play();
            }
	}

	public final void startApp() { }

	public final void pauseApp() { }

	public final void destroyApp(boolean unconditional) {
                RecordStore rs = openStore();
                saveData(rs);
                closeStore(rs);
	}

        public static final RecordStore openStore() {
            try { return RecordStore.openRecordStore("BlackJack",true);}
            catch (Exception e) {return null;}
        }

        public final void loadData(RecordStore rs) {
                byte[] restore=null;

		try {
                   restore=rs.getRecord(1);
                }
		catch (Exception e) {
                   // With no readable record 1, defaults are all-zero scores with sound on. The
                   // default record is added so that saveData's setRecord(1, ...) has a record to
                   // overwrite.
                   restore=new byte[scores.length*2+1];
                   //Default is sound on
                   restore[scores.length*2]= 1;
                   try {rs.addRecord(restore,0,restore.length); }
                   catch (Exception e2) {}
                }
		for (int i=0; i<scores.length; i++) {
                    scores[i]=restore[i+i];
                    // The high byte keeps its sign and the low byte is masked to 0..255. For
                    // example, bytes 0x01, 0xF4 give (1<<8)+244 = 500.
                    scores[i]= (short) ((scores[i]<<8) + (0xff&restore[i+i+1]));
                }
                soundOn=restore[scores.length*2];		
	}

	public final void saveData(RecordStore rs) {
		byte[] save=new byte[scores.length*2+1];

		for (int i=0; i<scores.length; i++) {
                    // This is the inverse of loadData: the high byte first, then the low byte.
                    save[i+i]=(byte)((0xff00 & scores[i])>>8);
                    save[i+i+1]=(byte)(0xff & scores[i]);
                }
                save[scores.length*2]=soundOn;

		try {rs.setRecord(1,save,0,save.length);}
		catch (Exception e) {}
	}

	public final void closeStore(RecordStore rs) {
                try	{rs.closeRecordStore(); }
		catch(Exception e) { }
	}
        
}
