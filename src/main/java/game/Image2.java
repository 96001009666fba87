/*
 * Wraps an image resource cut into a grid of px columns by py rows of equal frames, each dx by dy
 * pixels. load() reads the image once and caches it. Every draw method calls load() first, so an
 * image built without caching, or released by deLoad(), loads on its next draw, and a failed load
 * makes drawing do nothing. Drawing clips to the screen size copied from GameScreen and shifts by
 * the screen offset. The align flags 32, 8, 2 and 1 place a frame at the bottom, the right, the
 * horizontal centre or the vertical centre.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Image2 {
    public Image im;
    public boolean loaded;
    private String name;
    public int px,py;
    /**
     * wi and he are the whole image size, and dx and dy the size of one frame. All four stay 0
     * until a load succeeds.
     */
    public int wi=0, he=0, dx=0, dy=0;
    int deltax=0,deltay=0;
    public int SCREENWIDTH=128;
    public int SCREENHEIGHT=128;
    public Image2(String s, int px, int py, boolean bCache) {
        this.SCREENWIDTH=GameScreen.SCREENWIDTH;
        this.SCREENHEIGHT=GameScreen.SCREENHEIGHT;
        this.deltax=GameScreen.iDXScreen;
        this.deltay=GameScreen.iDYScreen;
        this.name=s;
        this.px=px;
        this.py=py;
        this.im=null;
        this.loaded=false;
        if(bCache) {
            load();
        }
    }
    public void deLoad() {
        this.im=null;
        this.loaded=false;
    }
    /**
     * Centre is tested after right and middle after bottom, so each overrides the other on its
     * axis. With a 100-wide image on the 240 screen, centre gives an x offset of 70. Offsets use
     * one frame's size.
     */
    public void draw(Graphics g,int x,int y,int align) {
        if(!loaded) {
            load();
        }
        if(loaded) {
            int dx2=0;
            int dy2=0;
            if((align&32)!=0) { //BOTTOM
                dy2=this.SCREENHEIGHT-this.dy;
            }
            if((align&8)!=0) { //RIGHT
                dx2=this.SCREENWIDTH-this.dx;
            }
            if((align&2)!=0) { //CENTER
                dx2=(this.SCREENWIDTH-this.dx)/2;
            }
            if((align&1)!=0) { //MIDDLE
                dy2=(this.SCREENHEIGHT-this.dy)/2;
            }
            draw(g,dx2+x,dy2+y);
        }
    }
    public void draw(Graphics g,int x,int y) {
        if(!loaded) {
            load();
        }
        if(loaded) {
            //CLIPPING
            int w=wi,h=he,x2=x,y2=y;
            if((x+wi)<=0 || (y+he)<=0) return;
            if(x>=SCREENWIDTH || y>=SCREENHEIGHT) return;
            if(x2<0) {
                w += x2;
                x2 = 0;
            }
            if(y2 < 0) {
                h += y2;
                y2 = 0;
            }
            if((x2+w)>SCREENWIDTH) {
                w = SCREENWIDTH-x2;
            }
            if((y2+h)>SCREENHEIGHT) {
                h = SCREENHEIGHT-y2;
            }
            //DRAW
            g.setClip(x2+deltax,y2+deltay,w,h);
            g.drawImage(im,x+deltax,y+deltay,0);
        }
    }
    /**
     * Places the frame's centre, not its corner, at x, y.
     */
    void drawCentered(Graphics g,int x,int y,int align) {
        if(!loaded) {
            load();
        }
        if(loaded) {
            drawFrame(g,x-(dx>>1),y-(dy>>1),align);
        }
    }
    void drawCentered(Graphics g,int x,int y) {
        if(!loaded) {
            load();
        }
        if(loaded) {
            draw(g,x-(dx>>1),y-(dy>>1));
        }
    }
    public void drawFrame(Graphics g,int x,int y,int opt) {
        if(!loaded) {
            load();
        }
        if(loaded) {
            // opt counts frames row by row. With px 2, opt 5 is column 1, row 2, so the image is
            // shifted one frame left and two frames up, which puts that frame at x, y. The clip
            // then shows only that frame.
            int frame0=opt%px;
            if(frame0<0) {
                frame0=-frame0;
            }
            //FRAME CUSTOM
            int framex=x-(frame0*dx);
            int framey=y-((opt/px)*dy);
            int w=dx,h=dy;
            if((x+dx)<=0 || (y+dy)<=0) return;
            if(x>=SCREENWIDTH || y>=SCREENHEIGHT) return;
            if(x<0) {
                w += x;
                x = 0;
            }
            if(y < 0) {
                h += y;
                y = 0;
            }
            if((x+w)>SCREENWIDTH) {
                w = SCREENWIDTH-x;
            }
            if((y+h)>SCREENHEIGHT) {
                h = SCREENHEIGHT-y;
            }
            //GRAPHICS
            g.setClip(x+deltax,y+deltay,w,h);
            g.drawImage(im,framex+deltax,framey+deltay,0);
        }
    }
    public void drawFrame(Graphics g,int x,int y, int opt, int align) {
        if(!loaded) {
            load();
        }
        if(loaded) {
            int dx2=0;
            int dy2=0;
            if((align&32)!=0) { //BOTTOM
                dy2=this.SCREENHEIGHT-this.dy;
            }
            if((align&8)!=0) { //RIGHT
                dx2=this.SCREENWIDTH-this.dx;
            }
            if((align&2)!=0) { //CENTER
                dx2=(this.SCREENWIDTH-this.dx)/2;
            }
            if((align&1)!=0) { //MIDDLE
                dy2=(this.SCREENHEIGHT-this.dy)/2;
            }
            drawFrame(g,dx2+x,dy2+y,opt);
        }
    }
    /**
     * A missing resource, or a px or py of zero, throws inside the try and counts as a failed
     * load. A failed load is tried again on the next draw.
     */
    public boolean load() {
        if(loaded) {
            return true;
        }
        try{
            im=Image.createImage(name);
            wi=im.getWidth();
            he=im.getHeight();
            dx=wi/px;
            dy=he/py;
            loaded=true;
        }catch(Exception e) {
            //NOT LOADED - ERROR
            System.out.println("ERROR: chargement d'Image: "+name);
            loaded=false;
        }
        return loaded;
    }
}
