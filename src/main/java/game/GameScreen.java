/*
 * Runs the whole game on its own thread. The constructor starts run(), which loads saved settings,
 * lets the player pick a language and whether music plays, saves those choices, and then loops
 * over four screens. At most one of menu, play, galery and window is set at a time. Its run() is
 * polled every 30 ms and returns a code that picks the next screen. Meanwhile paint() draws the
 * splash images, whichever screen object is set and a flashing cheat notice. When the loop ends,
 * music stops, a stored link may be opened and the midlet quits.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

class GameScreen  extends GameCanvas implements Runnable {
    public Image2 I2Back;
    private Image2 I2Cursor;
    Image2 I2Flags;
    /**
     * Galery picks picture captions modulo IMAGES.
     */
    public static final int IMAGES  = 10;
    /**
     * The screen size is copied into every Image2 for its clipping and alignment.
     */
    public static final int SCREENHEIGHT  = 320;
    public static final int SCREENWIDTH  = 240;
    boolean bCheatCodeEntered = false;
    boolean bChooseLang = true;
    boolean bChooseSoundOnOff = false;
    boolean bDownloadPicture=false;
    public static boolean bDownloadWalpaper=false;
    boolean bDrawExtra = true;
    /**
     * When true, the next paint clears it and drops any held keys.
     */
    static boolean bPauseApp=false;
    public static final boolean bUseWap=true;
    public static Sound cSound=null;
    Galery galery;
    int iCheatCode = 0;
    static int iChoosedLang=0;
    public static final int iDXScreen  = 0;
    public static final int iDYScreen  = 0;
    int iDrawWap=0;
    static int iMaxLevel=0;
    int level;
    Menu menu;
    game_2 midlet;
    MultiOutPut mu;

    Play play;

    private static Random random = new Random();
    /**
     * Filled in by Galery and opened with platformRequest just before quitting.
     */
    public static String sHttpRequest;
    int splash ;
    boolean vibrate;

    Window window;

    public GameScreen(game_2 midlet) {
        super(false);
        this.vibrate=true;
        // splash counts repaints for the logo and intro screens; see paint.
        this.splash=20;
        this.menu = null;
        this.play = null;
        this.window = null;
        galery = null;
        this.I2Flags = null;
        bChooseLang = true;
        bChooseSoundOnOff = false;
        setFullScreenMode(true);
        this.midlet = midlet;
        // The constructor returns while run() loads and shows screens on the new thread, after a
        // 50 ms pause.
        new Thread(this).start();
        sleep(50);
    }

    void clr(Graphics g,int i) {
        g.setClip(0,0, SCREENWIDTH, SCREENHEIGHT);
        g.setColor(i,i,i);
        g.fillRect(0,0, SCREENWIDTH, SCREENHEIGHT);
    }

    /**
     * Keys go straight to mu, whose flags the screen loops poll and clear with resetKeys.
     */
    public void keyPressed(int keyCode){
        mu.keyPressed(keyCode);
    }

    public void keyReleased(int keyCode){
        mu.keyReleased(keyCode);
    }

    public void loadUpgrades() {
        hiscore hi = new hiscore();
        // Music stays on unless slot 0 holds the value saveUpgrades writes when music is off. Slot
        // 1 holds the language index and slot 2 the number of completed levels.
        Sound.useMusic = hi.iInts[0]!=1971;
        iChoosedLang=hi.iInts[1];
        iMaxLevel=hi.iInts[2];
        hi=null;
        System.gc();
    }
        
    public void paint(Graphics g) {
        if (GameScreen.bPauseApp) {
            GameScreen.bPauseApp = false;
            mu.resetKeys();
        }
        // Six flags are stacked 40 pixels apart starting at y 40, each centred. flags.png has two
        // columns, so frame i*2 is the highlighted look for language i and i*2+1 is the plain one.
        if(bChooseLang && I2Flags!=null) {
            clr(g,0);
            int p=40;
            for(int i=0;i<6;i++) {
                if(iChoosedLang==i) {
                    I2Flags.drawFrame(g,0,p,i*2,2);
                }
                else {
                    I2Flags.drawFrame(g,0,p,i*2+1,2);
                }
                p+=40;
            }
            return;
        }
        // Asks about music, with soft-key labels 0 and 1 under the left and right keys.
        if(bChooseSoundOnOff) {
            clr(g,0);
            mu.print(g,0,0,18,2|1);
            mu.print(g,1,-1,0,32);
            mu.print(g,-1,-1,1,32|8);
            return;
        }
        // splash is counted down only here, once per repaint. The first logo shows while it is
        // above 15. At 15 the intro image replaces it, and at 1 or below run() builds the menu.
        if(splash>0) {
            splash--;
            if(splash>15) {
                clr(g,255);
                if(I2Back==null) {
                    I2Back = new Image2("/gfx/mediaplazza.png", 1, 1, true);
                }
                I2Back.draw(g, 0,0,2|1);
            }
            else {
                if(splash==15) {
                    I2Back = new Image2("/gfx/introscreen.png", 1, 1, true);
                    System.gc();
                }
                if(I2Back.loaded) {
                    I2Back.draw(g, 0,0);
                }
            }
        }
        if(play != null){
            play.paint(g);
        }
        if(menu != null) {
            menu.paint(g);
        }
        if(galery != null) {
            galery.paint(g);
        }
        if(window != null) {
            window.paint(g);
        }
        // The first time mu reports a cheat, text 29 flashes on even counts for 50 repaints, so it
        // is visible 25 times. Leaving play clears both flags so the notice can flash again.
        if(mu.bCheat && !bCheatCodeEntered) {
            iCheatCode=50;
            bCheatCodeEntered=true;
        }
        if(iCheatCode>0) {
            if((iCheatCode&1)==0) { //filtre un/deux/un
                mu.print(g,0,0,29,2|1);
            }
            iCheatCode--;
        }
    }

    /**
     * Takes the absolute value of the next random int modulo i. An i of zero throws
     * ArithmeticException.
     */
    public static int rand(int i) {
        return Math.abs(GameScreen.random.nextInt()) % i;
    }

    public void run() {
        // Saved settings are read first, so the language cursor starts on the last choice.
        loadUpgrades();
        this.mu=new MultiOutPut(1);
        this.cSound = new Sound();
        I2Flags = new Image2("/gfx/flags.png",   2, 6, false);
        String sLanguages[]=new String[]{
            "fr","de","en","es","it","pt"
        };
        // When mu reports a Unicode device, the language screen is skipped and the saved language
        // is kept.
        if(mu.bUnicode())
        bChooseLang=false;
        while(bChooseLang) {
            // Left, 4, up and 2 move back; right, 6, down and 8 move forward. Both directions wrap
            // across the six languages.
            if((mu.left||mu.key_num[4])||(mu.key_num[2]||mu.up)) {
                mu.resetKeys();
                iChoosedLang--;
                if(iChoosedLang<0) {
                    iChoosedLang=5;
                }
            }
            if((mu.right||mu.key_num[6])||(mu.key_num[8]||mu.down)) {
                mu.resetKeys();
                iChoosedLang++;
                if(iChoosedLang>5) {
                    iChoosedLang=0;
                }
            }
            // The left soft key or 5 confirms. The keys are not reset here but at the resetKeys
            // after the texts and music load.
            if(mu.menu_left||mu.key_num[5]) {
                bChooseLang=false;
                I2Flags=null;
            }
            repaint();
            sleep(50);
        }
        I2Flags=null;
        // The order of sLanguages must match the flag frames in flags.png.
        mu.loadTradManually(sLanguages[iChoosedLang]);
        cSound.loadMidiWaveFile("/level/music.mid", true,true,0);
        System.out.println("Sound.useMusic="+Sound.useMusic);
        mu.resetKeys();
        
        if(Sound.useMusic) {
            bChooseSoundOnOff=true;
            // The left soft key keeps music on and the right one turns it off.
            while(bChooseSoundOnOff) {
                if(mu.menu_left) {
                    bChooseSoundOnOff=false;
                }
                if(mu.menu_right) {
                    bChooseSoundOnOff=false;
                    Sound.useMusic=false;
                }
                sleep(50);
                repaint();
            }
            mu.resetKeys();
        }
        // Saves the language and music choice even when they are unchanged.
        saveUpgrades();
        boolean quit = false;
        while(!quit) {
            // The menu is built once paint has counted splash down to 1. The intro image is
            // released before the menu image loads.
            if(this.splash<=1 && this.menu==null) {
                I2Back.deLoad(); System.gc();
                I2Back = new Image2("/gfx/menuscreen.png", 1, 1, true);
                System.gc();
                I2Cursor = new Image2("/gfx/select.png", 3, 2, false);
                this.menu = new Menu(mu,I2Back,I2Cursor,this.cSound);
            }
            if(this.splash>0) {
                repaint();
            }
            while (this.menu != null) {
                // The result is discarded; the call only advances the shared generator on each
                // menu tick.
                GameScreen.rand(2);

                int j = this.menu.run();
                repaint();
                // Any nonzero code closes the menu and saves settings if the menu changed the
                // music setting. Codes 1, 2, 4, 5 and 6 open play, the gallery, either window, or
                // quit. Any other nonzero code leaves every screen null, so the outer loop builds
                // a new menu.
                if(j != 0){
                    if(menu.bSoundWas != Sound.useMusic) {
                        saveUpgrades();
                    }
                    this.cSound.stopMusic();
                    this.menu = null;
                    System.gc();
                }
                if(j == 1){
                    this.play = new Play(this.mu,this,this.cSound);
                }
                if(j == 2) {
                    this.galery = new Galery(this.mu,this.cSound,iMaxLevel);
                }
                if(j == 4){
                    this.window = new Window(this.mu, 1, this.I2Back,false);
                }
                if(j == 5){
                    this.window = new Window(this.mu, 0, this.I2Back,false);
                }
                if(j == 6){
                    quit = true;
                }
                this.sleep(30);
            }
            while (this.play != null) {
                int j = this.play.run();
                repaint();
                if(j != 0){
                    mu.resetKeys();
                    // A negative code ends the game and returns to the menu, clearing the cheat
                    // notice, while a positive one keeps playing. In both cases music restarts on
                    // track 0.
                    if(j < 0)
                    {
                        this.cSound.stopMusic();
                        this.play = null;
                        mu.bCheat=false;
                        bCheatCodeEntered=false;
                        this.menu = new Menu(mu,this.I2Back,I2Cursor,this.cSound);
                    }
                    this.cSound.startMusic(0);
                }
                this.sleep(30);
            }
            while (this.galery!= null) {
                int j = this.galery.run();
                if(j != 0){
                    mu.resetKeys();
                    this.galery = null;
                    // 99 means the player confirmed a picture link, so the main loop ends and the
                    // link is opened after it.
                    if(j==99) {
                        quit=true;
                        bDownloadPicture=true;
                    }
                    else {
                        this.menu = new Menu(mu,this.I2Back,I2Cursor,this.cSound);
                    }
                }
                repaint();
                this.sleep(30);
            }
            while(this.window != null) {

                int j = this.window.run();
                repaint();
                // Only code 1 closes the window and returns to the menu.
                if(j == 1){
                    this.window = null;
                    System.gc();
                    this.menu = new Menu(mu,this.I2Back,I2Cursor,this.cSound);
                }
                this.sleep(30);
            }
        }
        this.cSound.stopMusic();
        // Errors from platformRequest are ignored so the midlet still quits.
        if(bDownloadPicture) {
            try {
                this.midlet.platformRequest(GameScreen.sHttpRequest);
            } catch (Exception conerror) {}
        }
        this.midlet.quit();
    }

    /**
     * Stores music-on as 0 and music-off as the value loadUpgrades checks, then writes the
     * language and the completed-level count, and calls closeRecStore.
     */
    public static void saveUpgrades() {
        hiscore hi = new hiscore();
        if(Sound.useMusic) {
            hi.iInts[0]=0;
        } else
        {
            hi.iInts[0]=1971;
        }
        hi.iInts[1]=iChoosedLang;
        hi.iInts[2]=iMaxLevel;
        hi.closeRecStore();
        hi=null;
        System.gc();
    }
       

    /**
     * An interrupt only ends the pause early.
     */
    public void sleep(int i) {
        try {
            Thread.sleep(i);
        }
        catch(InterruptedException e) { }
    }

}
