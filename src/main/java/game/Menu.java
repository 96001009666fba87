/*
 * Menu draws and drives the game's menu screens: main menu, lost, won, options and a confirmation
 * for deleting progress. Each frame, run() copies the key flags from the shared MultiOutPut,
 * clears them, and switches screens by changing iMenuScreen. paint() then draws the background and
 * that screen's texts, chosen by their index in the translation table. run() returns menu+1 when a
 * main-menu entry other than options is picked, and 0 otherwise.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class Menu 
  {
    Image2 
      I2Cursor, I2back; //Back = menu background


    public int SCREENWIDTH=GameScreen.SCREENWIDTH, SCREENHEIGHT=GameScreen.SCREENHEIGHT;    
    
    public static final int
      MENU_MAINMENU=0, MENU_LOST=1, MENU_WON=2, MENU_OPTIONS=3, MENU_RESTART=4; 
    public int iMenuScreen=MENU_MAINMENU;

    public Menu(MultiOutPut m, Image2 b, Image2 c, Sound s) {
      mu=m;
      cSound=s;
      I2back=b; I2Cursor=c;
    }
    
     //Menu input
    MultiOutPut mu;
    Sound cSound;
    int menu=0, undermenu=0, iStartMusic=10, frames=0;
    boolean up, down, fire, back, killbutton;
    boolean bSoundWas=Sound.useMusic;
    //Anchor flags for mu.print: 1 = vertical center, 2 = horizontal center, 8 = right, 0x20 = bottom
    public void paint(Graphics g) {
      int
        menuitems=6, menux, menuy;
      frames++;
      I2back.draw(g, 0, 0);

      switch (iMenuScreen) {
        
        case MENU_MAINMENU:
            //Erstes Menuitem unterhalb eines Drittels des Screens
          menuy=10+(3*SCREENHEIGHT)/9;
          // Spreads the six entries over the area between menuy and a quarter-screen bottom
          // margin; with SCREENHEIGHT 208, menuy is 10+624/9=79 and the step is (208-79-52)/5=15.
          int menustepy=(SCREENHEIGHT-menuy-SCREENHEIGHT/4)/(menuitems-1);
            //Abstand zwischen den Menuitems.
          for (int i=0; i<menuitems; i++) {
            menux=0;
            //Ist  MENUITEM(i) ausgewählt? -> Cursor zeichnen
            if (menu==i) {
              //Cursor wenn I2 highliteted, also auf Menuitem steht.
              I2Cursor.drawFrame( g, 0, menuy + ( (mu.iCharSizeY[0]-1) - I2Cursor.dy >> 1),  frames%6 );
              I2Cursor.drawFrame( g, 0, menuy + ( (mu.iCharSizeY[0]-1) - I2Cursor.dy >> 1),  frames%6, 0x08 );
            }
            // Main-menu labels are texts 3 to 8, and flag 2 centres each one horizontally.
            mu.print(g, menux, menuy, (3+i), 2); 
            menuy+=menustepy; //Menuitems pro Loop translaten
          }
        break;

        
        case MENU_LOST:
          mu.print(g, 0, -mu.iCharSizeY[0]-1, 24, (2|1));
        break;
        
        case MENU_OPTIONS:
          // The two option rows sit one text line above and one below the screen centre; the
          // cursor is centred on these y values.
          menuy=(SCREENHEIGHT>>1)-mu.iCharSizeY[0];  
          int secondMenuY=((SCREENHEIGHT>>1)+mu.iCharSizeY[0]);
          //Cursor: undermenu=0 -> bei musik an/aus, undermenu=1 -> beim DeleteSave
          if (undermenu==0) {
            I2Cursor.drawFrame( g, 0, menuy-(I2Cursor.dy>>1), frames%6 );
            I2Cursor.drawFrame( g, 0, menuy-(I2Cursor.dy>>1), frames%6, 0x08 );
          }
          else {
            I2Cursor.drawFrame( g, 0, secondMenuY-(I2Cursor.dy>>1), frames%6 );
            I2Cursor.drawFrame( g, 0, secondMenuY-(I2Cursor.dy>>1), frames%6, 0x08 );
          }
          // Moving both y values up by half a line keeps each text's top aligned so the text is
          // centred on its cursor.
          menuy-=mu.iCharSizeY[0]>>1;
          secondMenuY-=mu.iCharSizeY[0]>>1;
          if (Sound.useMusic)  mu.print(g, 0, menuy, 19, 2);
          else                   mu.print(g, 0, menuy, 20, 2);
          mu.print(g, 0, secondMenuY, 21, 2);
          mu.print(g, 1,    -1,  2,  (0x20 | 8));
        break;
        

        case MENU_RESTART:
          //Sicherheitsabfrage
          mu.print(g, 0, -mu.iCharSizeY[0]>>1, 21, (2|1));
          mu.print(g, 0, +mu.iCharSizeY[0]>>1, 27, (2|1));
          //Blinkende Meldung nach dem Loeschen
          if (killed&&(frames&1)==0) {
            mu.print(g, 0, mu.iCharSizeY[0]*3>>1, 26, (2|1));
          }
          mu.print(g, 1, -1, 2, (0x20 | 8));
        break;
      }
      // Text 0 goes bottom-left on every screen except the confirmation, which draws only text 2
      // bottom-right.
      if (iMenuScreen!=MENU_RESTART)
        mu.print(g, 1,    -1,  0,  0x20);
    }
    
    public int run() {
      // The countdown starts music only once, on the tenth call to run().
      if (iStartMusic>0) {
        if (--iStartMusic==0) cSound.startMusic(0);
      }
        //The numeric keys 2, 8 and 5 also work as up, down and fire
      up=mu.up|mu.key_num[2];
      down=mu.down|mu.key_num[8];
      fire=mu.menu_left|mu.key_num[5];
      back=mu.menu_right;
      killbutton=mu.key_num[1];
      // Clearing after copying makes a held key act only once until it is pressed again.
      mu.resetKeys();
      
      //Control the menu
      switch (iMenuScreen) {

        case MENU_MAINMENU:
          //Navigate up/down
          if (up) {
            // The cursor wraps over 0..5. Without options, index 2 is skipped: moving up from 3
            // gives 1, and moving down from 1 gives 3.
            if(--menu<0) menu=5;
            //Skip the options entry when options are disabled
            if (!cSound.bUseOptions)
              if (menu==2) menu=1;
          }
          if (down) {
            if(++menu==6) menu=0;
            //Skip the options entry when options are disabled
            if (!cSound.bUseOptions)
              if (menu==2) menu=3;
          }
          
          if (fire) {
            if (menu==2) iMenuScreen=MENU_OPTIONS;
            else return (menu+1);
          }
          break;

        case MENU_LOST:
        case MENU_WON:
          if (fire)  iMenuScreen=Menu.MENU_MAINMENU;
        break;
        
        case MENU_OPTIONS:
          //Navigate up/down
          if (up||down) {
            // Up and down both toggle between the two option rows.
            undermenu=1-undermenu;
          }
          //Did we take the rightmenu item?
          if (fire) {
            if (undermenu==0) {
              if (Sound.useMusic) {
                cSound.stopMusic();
                Sound.useMusic=false;
              }
              else {
                Sound.useMusic=true;
                cSound.startMusic(0);
              }
            }
            else {
              killed=false;
              iMenuScreen=MENU_RESTART;
            }
          }
          if (back) {
            iMenuScreen=MENU_MAINMENU;
          }
        break;

        case MENU_RESTART:
          // Any navigation key cancels, and only numeric key 1 deletes.
          if (fire||up||down||back) {
            iMenuScreen=MENU_OPTIONS;
          }
          if (killbutton) {
            if (!killed) {
              // Resetting frames lets the blinking notice show for about 20 painted frames before
              // returning to main-menu entry 0.
              frames=0; killed=true;
              GameScreen.iMaxLevel=0;
              GameScreen.saveUpgrades();
            }
          }
          if (killed&&frames>20) {
            iMenuScreen=MENU_MAINMENU;
            menu=0;
          }
        break;
      }
      return 0;
    }
    boolean killed;
};
