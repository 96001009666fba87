/*
 * Shows the picture gallery: one full-screen picture per completed level, browsed with the left
 * and right keys and framed by border images and a bottom bar. run() reads the keys held by mu,
 * changes iLevel, reloads the picture and stamps lShowText. paint() draws that picture and, for
 * MSECWAIT ms after each change, a caption. Pressing 5 on a picture stores a link in
 * GameScreen.sHttpRequest and switches to a confirm screen. run() returns 99 to quit and open the
 * link, -1 to go back to the menu, or 0 to stay.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class Galery {
    Image2 I2Bar;
    Image2 I2BorderLeft;
    Image2 I2BorderRight;
    Image2 I2BorderTop;
    Image2 I2Girl;
    long MSECWAIT; //how long the caption stays visible
    MultiOutPut mu;
    boolean bQuitToWap = false;
    int iLevel; //Girl Selected
    int iMaxLevel; //number of Girl completed
    int iWait; //before MSECWAIT time decrease
    long lShowText = 0; //when the caption was shown
    public Galery(MultiOutPut _mu,Sound cSound,int _iMaxLevel) {
        MSECWAIT=8000;
        iLevel=0;
        I2BorderTop = new Image2("/gfx/top.png",   1, 1, true);
        I2BorderLeft = new Image2("/gfx/left.png",  1, 1, true);
        I2BorderRight = new Image2("/gfx/right.png", 1, 1, true);
        I2Bar = new Image2("/gfx/bar.png",   1, 1, true);
        I2Girl = null;
        iMaxLevel=_iMaxLevel;
        // With iMaxLevel 8 this allows 6 picture changes before the caption time starts shrinking.
        iWait=(iMaxLevel*3)/4;
        mu=_mu;
        mu.resetKeys();
    }
    /**
     * Called on each picture change. Once iWait drops below zero, each call cuts MSECWAIT by a
     * twentieth with integer division (8000, 7600, 7220, ...). The 14th cut gives 3898, which is
     * under 4000, so the time becomes 0 and paint no longer shows captions.
     */
    void lowerTime() {
        iWait--;
        if(iWait<0) {
            MSECWAIT=(MSECWAIT*19)/20;
            if(MSECWAIT<4000) {
                MSECWAIT=0;
            }
        }
    }
    
    public void paint(Graphics g) {
        // Confirm screen: the two centred lines sit half a text line above and below the middle,
        // with soft-key labels 0 and 1 in the bottom corners. It returns before any border is
        // drawn.
        if(bQuitToWap) {
            g.setClip(0,0, GameScreen.SCREENWIDTH, GameScreen.SCREENHEIGHT);
            g.setColor(255,255,255);
            g.fillRect(0,0, GameScreen.SCREENWIDTH, GameScreen.SCREENHEIGHT);
            mu.print(g,0,(-mu.iCharSizeY[0])>>1,30,2|1);
            mu.print(g,0,(mu.iCharSizeY[0]>>1),31,2|1);
            mu.print(g,1,-1,0,32);
            mu.print(g,-1,-1,1,8|32);
            return;
        }
        // iLevel stays 0 until the first left or right press, so the black text page shows until
        // then.
        if(I2Girl != null && iLevel!=0) {
            I2Girl.draw(g, I2BorderLeft.dx, I2BorderTop.dy);
            if(System.currentTimeMillis()<(lShowText+MSECWAIT)) {
                mu.print(g,0,I2BorderTop.dy + I2Girl.dy - 1 - mu.iCharSizeY[0],32,2);
                // p starts (last-first)+4 lines above the picture's bottom edge: room for the
                // block-3 lines, the two link lines below them and one line of margin.
                int p = I2Girl.he - (mu.iCharSizeY[0]*((mu.iTextLast[3]-mu.iTextFirst[3])+4));
                for(int i=mu.iTextFirst[3]; i<=mu.iTextLast[3]; i++) {
                    mu.print(g, 0, p, i, 2);
                    p += mu.iCharSizeY[0];
                }
                // Caption lines come in pairs, one pair per picture. With IMAGES 10, picture 12
                // uses pair 1, which is entries first+2 and first+3.
                int i=(iLevel-1)%GameScreen.IMAGES;
                mu.print(g, 0, p, mu.iTextFirst[4]+i*2, 2);
                p += mu.iCharSizeY[0];
                mu.print(g, 0, p, mu.iTextFirst[4]+i*2+1, 2);
            }
        }
        else {
            g.setClip(0,0, GameScreen.SCREENWIDTH, GameScreen.SCREENHEIGHT);
            g.setColor(0,0,0);
            g.fillRect(0,0, GameScreen.SCREENWIDTH, GameScreen.SCREENHEIGHT);
            if(iMaxLevel!=0) {
                // Centres block 5 vertically in the area above the bar. h counts one line fewer
                // than the block holds.
                int h=mu.iCharSizeY[0]*(mu.iTextLast[5]-mu.iTextFirst[5]);
                h=(GameScreen.SCREENHEIGHT-I2Bar.dy-h)>>1;
                for(int i=mu.iTextFirst[5]; i<=mu.iTextLast[5]; i++) {
                    mu.print(g, 0, h, i, 2);
                    h += mu.iCharSizeY[0];
                }
            }
        }
        I2BorderTop.draw(g, 0, 0);
        I2BorderLeft.draw(g, 0, I2BorderTop.dy);
        I2BorderRight.draw(g, 0, I2BorderTop.dy,8);
        // The loop runs to SCREENWIDTH/dx inclusive so that a partial last tile covers the right
        // edge; 240/32 = 7 gives 8 tiles.
        for(int x=0;x<=(GameScreen.SCREENWIDTH/I2Bar.dx);x++) {
            I2Bar.draw(g, x*I2Bar.dx, 0,32);
        }
        mu.print(g,1,-1,2,32);
        // BACK is hidden only when the gallery is empty or when its single picture is showing.
        if(iMaxLevel>=1 && (iLevel!=1 || iMaxLevel>1)) {
            mu.print(g,-1,-1,17,8|32); //BACK
        }
    }
    public int run() {
        if(bQuitToWap) {
            // The left soft key confirms leaving; the right one cancels and returns to the
            // gallery.
            if(mu.menu_left) {
                mu.resetKeys();
                return 99;
            }
            if(mu.menu_right) {
                mu.resetKeys();
                bQuitToWap=false;
            }
        }
        else {
            if(mu.menu_left) {
                mu.resetKeys();
                return -1;
            }
            // Stepping back from 1, or from the start value 0, wraps to iMaxLevel.
            if(mu.left||mu.key_num[4]) {
                mu.resetKeys();
                if(iMaxLevel>=1) {
                    iLevel--;
                    if(iLevel<=0) {
                        iLevel=iMaxLevel;
                    }
                    // The old picture is dropped and a collection is requested before the next one
                    // loads, so both are not referenced at once.
                    I2Girl=null;
                    System.gc();
                    // Picture files are numbered from 0, so level 1 loads /gfx/0.png.
                    I2Girl =  new Image2("/gfx/"+(iLevel-1)+".png", 1, 1, true);
                    lShowText=System.currentTimeMillis();
                    lowerTime();
                }
            }
            // The right soft key also pages forward here. Going past iMaxLevel wraps to 1.
            if(mu.right||mu.menu_right||mu.key_num[6]) {
                mu.resetKeys();
                if(iMaxLevel>=1) {
                    iLevel++;
                    if(iLevel>iMaxLevel) {
                        iLevel=1;
                    }
                    I2Girl=null;
                    System.gc();
                    I2Girl = new Image2("/gfx/"+(iLevel-1)+".png", 1, 1, true);
                    lShowText=System.currentTimeMillis();
                    lowerTime();
                }
            }
            if(mu.key_num[5]) {
                mu.resetKeys();
                if(iLevel>0 && iMaxLevel>=1) {
                    GameScreen.sHttpRequest="http://"+mu.sTrad[mu.iTextFirst[4]+((iLevel-1)<<1)]+mu.sTrad[mu.iTextFirst[4]+((iLevel-1)<<1)+1];
                    bQuitToWap=true;
                }
            }
        }
        return 0;
    }
}
