/*
 * Shows one text block from mu either as a bottom-to-top scroll or as key-driven pages over a
 * background image or black fill. The constructor fixes the mode, then the caller alternates run()
 * and paint(). run() advances the shared position, yp or iPos, and returns 1 once the text is
 * finished, otherwise 0.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class Window{
    MultiOutPut mu;
    int iTextToDraw = 0;
    Image2 I2Back = null;
    int iPos = 0;

    /**
     * Number of pages, counted by mu for a window half the screen high; set only in paged mode.
     */
    int iWindows;
    private final static int YSPACING = 2;
    boolean bContinuous;

    int SCREENWIDTH = GameScreen.SCREENWIDTH;
    int SCREENHEIGHT = GameScreen.SCREENHEIGHT;

    /**
     * Scroll offset in pixels, raised by one on each run().
     */
    int yp;
    public Window(MultiOutPut mu,int iTextToDraw , Image2 I2Back, boolean bContinuous) {
        this.mu = mu;
        this.iTextToDraw = iTextToDraw;
        this.I2Back = I2Back;
        this.bContinuous = bContinuous;
        iPos = 0;
        if (bContinuous) {
            yp = 0;
        } else {
            iWindows = mu.iTextsInWindow(iTextToDraw, SCREENHEIGHT / 2, YSPACING);
        }
    }



    public void paint(Graphics g) {

        if (I2Back != null) {
            I2Back.draw(g, 0, 0);// print image
       } else {
            g.setClip(0, 0, SCREENWIDTH, SCREENHEIGHT);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, SCREENWIDTH, SCREENHEIGHT);
        }

        if (bContinuous) {
            int y = 0;
            for (int i = mu.iTextFirst[iTextToDraw]; i <= mu.iTextLast[iTextToDraw]; i++) {
                // Each line starts at the bottom edge and rises as yp grows, one font height below
                // the line before it.
                mu.print(g, 0, SCREENHEIGHT - yp + y, i, YSPACING);
                y += mu.iCharSizeY[mu.iActualFont];
            }
        } else {
            mu.drawTextInWindow(g, 0, SCREENHEIGHT *3>>3, iPos, iTextToDraw,  SCREENHEIGHT / 2, YSPACING, YSPACING);
            mu.print(g, 1, -1, 0, 32);
        }
    }

    public int run() {
        if (bContinuous) {
            yp++;
            if (yp > (mu.iTextLast[iTextToDraw] - mu.iTextFirst[iTextToDraw] + 2) * (mu.iCharSizeY[mu.iActualFont]) + SCREENHEIGHT) {
                return 1;
            }
        } else {
            if (mu.menu_right) {
            // Keys are cleared before the page moves, so one press moves one page.
            mu.resetKeys();
                iPos--;
                // Going back from the first page also ends the display.
                if (iPos < 0) return 1;
            }

            if( mu.menu_left || mu.key_num[5]) {
            mu.resetKeys();
                iPos++;
                if (iPos >= iWindows) return 1;
            }
        }
        return 0;
    }

}
