/*
 * Runs one screen of an area-claiming game. The player walks along the corners of a grid of
 * DIVSIZE-pixel cells, and while crossing unrevealed ground leaves a trail. When a trail closes,
 * the smaller enclosed part is flood-filled and revealed from the level image, while wandering
 * monsters end the attempt if they touch an open trail. Cell state lives in the byte array bB and
 * is mirrored into the offscreen image IBuffer through gB. run advances movement, fills, monsters,
 * timer and win or loss once per tick, and paint draws the buffer, status bar and messages from
 * that same state. The constructor calls startLevel, which on its first call creates the buffer,
 * the grid and the queue size that later calls rely on.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Play {
	

	
	private final static int STARS=5;
	private final static int MAXNOFMONSTERS=10;
	/**
	 * Tick counts that run waits on the win and loss screens before moving on without a key press.
	 */
	private final static int WINWAITTIME=550;
	private final static int LOOSEWAITTIME=100;
  	/**
  	 * Edge length of one grid cell in pixels; grid coordinates times DIVSIZE give pixel positions
  	 * inside the playfield.
  	 */
  	private final static int DIVSIZE=4;
	private final static int FIX=8;

	/**
	 * Monster centres in playfield pixels, before adding idx/idy; only the first iMonsters entries
	 * are used.
	 */
	int [] iMxpixpos=new int [MAXNOFMONSTERS];	
	int [] iMypixpos=new int [MAXNOFMONSTERS];

	Image2 I2BB1;
	Image2 I2BB2;
	Image2 I2BB3;
	Image2 I2BB4;
	Image2 I2BB5;
	Image2 I2BB6;
	Image2 I2BB7;
	Image2 I2BB8;

	Image2 I2BorderLeft;
	Image2 I2BorderRight;
	Image2 I2BorderTop;
	Image2 I2Reveal;

	Image2 I2Tile;

	Image IBuffer;

	int [] iStarx;
	int [] iStary;
	/**
	 * iStarf is each sparkle's animation counter, negative while it waits to show; iStarn picks
	 * I2Star1 (0) or I2Star2 (1).
	 */
	int [] iStarf;	
	int [] iStarn;
	Image2 I2Star1;
	Image2 I2Star2;
	Image2 I2Monster;
	


	/**
	 * One byte per grid cell, row-major at x+y*iBlockWi; the bit layout is in the note below.
	 */
	byte[] bB;

	
	/**
	 * Player position on grid corners, 0..iBlockWi by 0..iBlockHe, where corner (x,y) is the
	 * top-left of cell (x,y).
	 */
	int iPlayerXPos;
	int iPlayerYPos;
	int iPlayerXPixPos;
	int iPlayerYPixPos;
	/**
	 * Pixel target of the current one-edge move; the pixel position steps one pixel per tick until
	 * it equals this.
	 */
	int iPlayerMoveToXPixPos;
	int iPlayerMoveToYPixPos;


	boolean [] bMRunning=new boolean [MAXNOFMONSTERS];

/*
		bB cell bits:
		bit 0		revealed
		bit 1		vertical line
		bit 2		horizontal line
		bit 5, 6	fill region marks
*/
	int [] iMDir=new int[MAXNOFMONSTERS];
	int iMonsters;

	long iMs;

	boolean bPlayerMoving;
	int iPlayerMoveDir;

	/**
	 * Ticks left before iNewMusic starts; 0 means nothing is pending.
	 */
	int iNewMusicStart;
	int iNewMusic;


	/**
	 * Playfield size in pixels, trimmed to a multiple of DIVSIZE by startLevel.
	 */
	int iPfWi;
	int iPfHe;
	
	int idx=0;
	
	int idy=0;


	int iBlockWi=0;
	int iBlockHe=0;

	/**
	 * Revealed cells added by fills; divided by iBBSize it gives the percentage shown and the 90%
	 * win check.
	 */
	int iTilesFilled;

	MultiOutPut mu;

	int iLevel;
	int iQueueSize;
	int pstart;
	int pstop;
	/**
	 * Time left, lowered once every 20 painted frames; fill adds a bonus and startLevel raises it
	 * to at least 200.
	 */
	int iTimer;
	int iLifes;

	/**
	 * paint draws nothing while this is false; run clears it at the start of an update and sets it
	 * again at its normal end.
	 */
	boolean draw=true;

	public static boolean bPause;

	Sound cSound;

	GameScreen cGameScreen;

	int SCREENWIDTH;
	int SCREENHEIGHT;


	int frames=0;

	boolean bWon;
	boolean bFirstInit;

	/**
	 * Counts down from WINWAITTIME after a win; paint uses it to time the win texts.
	 */
	int iWonWait;

	boolean bLost;
	int iLooseTimer;

	/**
	 * Set by moveOK: true when the edge being walked has unrevealed cells on both sides, so the
	 * move lays a new trail.
	 */
	boolean bOutInTheOpen;

	/**
	 * Cell counts of the last fill's two regions, marked 0x40 (Hi) and 0x20 (Low).
	 */
	int iFillHi;
	int iFillLow;


	/**
	 * The images are loaded before startLevel is called, because it uses the border, bar and tile
	 * images and draws tiles into the new buffer; the sound and screen fields are set before that
	 * call too.
	 */
	public Play(MultiOutPut mu ,GameScreen cgs,Sound s)
	{
		this.iMonsters=0;
		this.I2Monster=new Image2("/gfx/curseur2.png",4,1,true);

		this.iStarx=new int [STARS];
		this.iStary=new int[STARS];
		this.iStarf=new int[STARS];
		this.iStarn=new int[STARS];

		I2Star1=new Image2("/gfx/sparkle1.png",2,2,true);
		I2Star2=new Image2("/gfx/sparkle2.png",2,2,true);

		this.IBuffer=null;
		this.I2Reveal=null;

		this.I2BorderTop=new Image2("/gfx/top.png",1,1,true);
		this.I2BorderLeft=new Image2("/gfx/left.png",1,1,true);
		this.I2BorderRight=new Image2("/gfx/right.png",1,1,true);
		this.I2BB1=new Image2("/gfx/bar1.png",1,1,true);
		this.I2BB2=new Image2("/gfx/bar2.png",1,1,true);
		this.I2BB3=new Image2("/gfx/bar3.png",1,1,true);
		this.I2BB4=new Image2("/gfx/bar4.png",1,1,true);
		this.I2BB5=new Image2("/gfx/bar5.png",1,1,true);
		this.I2BB6=new Image2("/gfx/bar6.png",1,1,true);
		this.I2BB7=new Image2("/gfx/bar7.png",1,1,true);
		this.I2BB8=new Image2("/gfx/bar8.png",1,1,true);
		this.I2Tile=new Image2("/gfx/tile.png",1,1,true);

		this.iMs=System.currentTimeMillis();

		idx=0;
		idy=0;
		this.iBlockWi=0;
		this.iBlockHe=0;
		this.iNewMusic=0;
		iNewMusicStart=0;

		this.iLevel=0;

		this.xdir=new int[] { 0,1,1,1,0,-1,-1,-1};
		this.ydir=new int[] { -1,-1,0,1,1,1,0,-1};

		this.bPlayerMoving=false;
		this.I2Player=null;
		this.iBBSize=0;
		this.iRightPad=0;
		this.iBottomPad=0;
		this.gB=null;
		this.bFirstInit=true;
		xp=null;
		yp=null;

		this.iTimer=0;

		System.out.println("Play Constructor");
		draw=false;
		SCREENWIDTH=GameScreen.SCREENWIDTH;
		SCREENHEIGHT=GameScreen.SCREENHEIGHT;

		this.mu=mu;
		cGameScreen=cgs;
		cSound=s;

		bPause=false;

		iLifes=3;

		startLevel();

		I2Player=new Image2("/gfx/curseur1.png",4,1,true);
	}

	/**
	 * True when the top edge of cell (x,y) holds a trail; the top border (y<=0) and any position
	 * outside the grid, including y==iBlockHe, also count as lines.
	 */
	boolean bHorisontalLine(int x,int y)
	{
		if ( (x<0) || (y<=0) || (x>=iBlockWi) || (y>=iBlockHe) ) return true;
		if ((bB[x+y*iBlockWi]&4)!=0) return true;
	return false;
	}

	/**
	 * Same test for the left edge of cell (x,y): x<=0 is the left border and x>=iBlockWi the right
	 * border.
	 */
	boolean bVerticalLine(int x,int y)
	{
		if ( (x<=0) || (y<0) || (x>=iBlockWi) || (y>=iBlockHe) ) return true;
		if ((bB[x+y*iBlockWi]&0x2)!=0) return true;
	return false;
	}

	

	/**
	 * Mask 0x79 clears the trail bits 1 and 2 of every cell and keeps the revealed bit and the
	 * region marks.
	 */
	void clearLines()
	{
		for (int i=0;i<iBBSize;i++)
		{
			bB[i]&=0x79;
		}
	}

	/**
	 * Repaints in black the trail edges of every cell still unrevealed, so the pink trail drawn
	 * while walking becomes a plain border; cells revealed afterwards are painted over by reveal.
	 */
	void eraseLines()
	{
		int adder;
		gB.setColor(0,0,0);
		gB.setClip(0,0,iPfWi,iPfHe);
		for (int y=0,p=0;y<iBlockHe;y++)
		{
			for (int x=0;x<iBlockWi;x++,p++)
			{
				if ((bB[p]&1)!=1) // No Free Block here
				{
					adder=0;
					// adder lengthens the segment by one pixel when the next cell is also
					// unrevealed, so adjoining segments meet at the corner.
					if (free(x,y+1)==0) adder=1;
					if (bVerticalLine(x,y)) gB.drawLine(x*DIVSIZE,y*DIVSIZE,x*DIVSIZE,y*DIVSIZE+DIVSIZE-1+adder) ;
					adder=0;
					if (free(x+1,y)==0) adder=1;
					if (bHorisontalLine(x,y)) gB.drawLine(x*DIVSIZE,y*DIVSIZE,x*DIVSIZE+DIVSIZE-1+adder,y*DIVSIZE);
				}
			}
		}
	}

	/**
	 * Eight unit steps clockwise from up: index 0 up, 2 right, 4 down, 6 left, odd indices
	 * diagonal; the player uses even indices, monsters all eight.
	 */
	int [] xdir;
	int [] ydir;
	
	int [] xp=null;
	int [] yp=null;
		
	// Flood fill from (x,y): crossing a line flips the region mark, the smaller region gets revealed
	void fill(int x,int y)
	{
		int maxque=1;
		// The queue is allocated on the first fill only, sized from iQueueSize, which startLevel
		// sets on first init.
		if (xp==null)
		{
			// The gc calls around the allocation let the freeMemory difference approximate the two
			// arrays' cost, which is only printed.
			System.gc();
			long f0=Runtime.getRuntime().freeMemory();
			xp=new int[iQueueSize];
			yp=new int[iQueueSize];
			System.gc();
			long f1=Runtime.getRuntime().freeMemory();
			System.out.println("memcost ( 2 arrays ["+iQueueSize+"] ):"+(f0-f1)+" Bytes");

		}

		iFillHi=0;
		iFillLow=0;

		for (int i=0;i<iBBSize;i++)
		{
			// Old region marks (bits 5, 6) are cleared so every unrevealed cell passes the 0x61
			// unvisited test.
			bB[i]&=0x1F;
		}


		bB[x+y*iBlockWi]|=0x20; // set start

		// xp/yp form a ring queue of iQueueSize entries. pstart reads and pstop writes, both wrap to
		// 0, and the loop ends when they meet.
		xp[0]=x;
		yp[0]=y;
		pstart=0;
		pstop=1;

		
		do
		{
			x=xp[pstart];
			y=yp[pstart];
			int t=x+y*iBlockWi;
			// ad is this cell's mark, 0x20 or 0x40. A neighbour gets the same mark unless a line
			// lies between the two cells, and then 96-ad swaps it: 96-32=64 and 96-64=32.
			byte ad=(byte ) ((bB[x+y*iBlockWi]&0x60));

			// Each cell is counted once when dequeued, since cells are marked before they are
			// queued.
			if ( (ad&0x20)==32 ) iFillLow++;
				else iFillHi++;

			// The edge to the left neighbour is the left edge of cell x, and the edge to the right
			// neighbour is the left edge of cell x+1.
			if (x>0)
				if ((bB[t-1]&0x61)==0) // not revealed and not yet marked
				{
					xp[pstop]=x-1;
					yp[pstop]=y;
					byte tmpad=ad;
					if (bVerticalLine(x,y)) tmpad=(byte ) (96-ad);
					bB[t-1]|=tmpad;
					pstop++;
					if (pstop==iQueueSize) pstop=0;
				}

			if (x<iBlockWi-1)
				if ((bB[t+1]&0x61)==0) // not revealed and not yet marked
				{
					xp[pstop]=x+1;
					yp[pstop]=y;
					byte tmpad=ad;
					if (bVerticalLine(x+1,y)) tmpad=(byte ) (96-ad);
					bB[t+1]|=tmpad;
					pstop++;
					if (pstop==iQueueSize) pstop=0;
				}

			// The edge to the upper neighbour is the top edge of cell y, and the edge to the lower
			// neighbour is the top edge of cell y+1.
			if (y>0)
				if ( (bB[t-iBlockWi]&0x61)==0) // not revealed and not yet marked
				{
					xp[pstop]=x;
					yp[pstop]=y-1;
					byte tmpad=ad;
					if (bHorisontalLine(x,y)) tmpad=(byte ) (96-ad);
					bB[t-iBlockWi]|=tmpad;
					pstop++;
					if (pstop==iQueueSize) pstop=0;
				}
			
			if (y<iBlockHe-1)
				if ( (bB[t+iBlockWi]&0x61)==0) // not revealed and not yet marked
				{
					xp[pstop]=x;
					yp[pstop]=y+1;
					byte tmpad=ad;
					if (bHorisontalLine(x,y+1)) tmpad=(byte ) (96-ad);
					bB[t+iBlockWi]|=tmpad;
					pstop++;
					if (pstop==iQueueSize) pstop=0;
				}


			pstart++;
			if (pstart==iQueueSize) pstart=0;

			

			if (pstart<pstop) if (pstop-pstart>maxque) maxque=pstop-pstart;
			if (pstart>pstop) if (pstop+iQueueSize-pstart>maxque) maxque=pstop+iQueueSize-pstart;
		}while (pstart!=pstop);


		eraseLines();

		// The region with fewer cells is revealed, and a tie picks the start cell's 0x20 region;
		// with 40 low and 300 high cells the 40 are revealed.
		int of=32;
		int tofill=iFillLow;
		if ((iFillLow>iFillHi))
		{
			of=64;
			tofill=iFillHi;
		}

		for (int cy=0;cy<iBlockHe;cy++)
			for (int cx=0;cx<iBlockWi;cx++)
			{
				if ((bB[cx+cy*iBlockWi]&of)!=0)
				{
					reveal(cx,cy);
				}
			}

		// The time bonus scales with the share of the grid claimed: with iBBSize 2000 and 400
		// cells revealed, 300*400/2000 adds 60.
		iTimer+=300*(tofill)/iBBSize;
		iTilesFilled+=tofill;
		// Trails are dropped only after eraseLines has read them; the region marks stay until the
		// next fill clears them.
		clearLines();
	}

	/**
	 * Debug dump to standard output: for each row, one line of top edges ("--") then two lines of
	 * left edges ("|") and revealed cells ("XX"); the bounds include the bottom and right borders.
	 */
	void printGrid()
	{
		System.out.println("Vert:");
		for (int y=0;y<=iBlockHe;y++)
		{
			for (int x=0;x<iBlockWi;x++)
			{
				if (bHorisontalLine(x,y)) System.out.print(" --");
				else System.out.print("   ");
			}
			System.out.println();
			for (int w=0;w<2;w++)
			{
				for (int x=0;x<=iBlockWi;x++)
				{
					String t1=" ";
					String t2="  ";
					if (bVerticalLine(x,y)) t1="|";
					if ((x<iBlockWi) && (y<iBlockHe)) if ((bB[x+y*(iBlockWi)]&1)!=0) t2="XX";
					System.out.print(t1+t2);
				}
				System.out.println();
			}

		}
		System.out.println("Vert Done.");
	}


	/**
	 * Returns 1 for a revealed cell or any position outside the grid and 0 for an unrevealed cell,
	 * so sums count the free sides.
	 */
	int free(int x,int y)
	{
		if ( (x<0) || (y<0) || (x>=iBlockWi) || (y>=iBlockHe) ) return 1;
		if ((bB[x+y*iBlockWi]&1)==1) return 1;
		return 0;
	}

	// dir indexes xdir/ydir: 0 up, 2 right, 4 down, 6 left
	boolean moveOK(int ix,int iy,int dir)
	{
		// The two cells beside the edge being walked decide the move. Both free means the edge
		// runs through claimed ground and is refused, one free means walking along claimed ground
		// with no trail, and none free means a trail is laid.
		int f;
		switch (dir)
		{
			case 0 : // up
			{
					// Going up from corner (ix,iy) runs between cells (ix-1,iy-1) and (ix,iy-1).
					f=free(ix-1,iy-1)+free(ix,iy-1);
					bOutInTheOpen=f==0;
					if (bOutInTheOpen)
					{
						// An edge that already holds a trail is refused. When the target corner
						// already has a horizontal trail beside it, the move passes only if a cell
						// above that corner is free or outside the grid.
						if (bVerticalLine(ix,iy-1)) return false;	
						if ( bHorisontalLine(ix,iy-1) || bHorisontalLine(ix-1,iy-1))
							if ((free(ix-1,iy-2)>0) || (free(ix,iy-2)>0) ) return true;
							else return false;
					}
					// When f is 1 the code falls through to true, for walking along the edge of
					// claimed ground.
					if (f>=2) return false;
			}
			break;
			case 2: // turn right
			{
					// Going right runs between cell (ix,iy-1) above and (ix,iy) below; the checks
					// mirror the up case.
					f=free(ix,iy-1)+free(ix,iy);
					bOutInTheOpen=f==0;
					if (bOutInTheOpen)
					{
						if ((bHorisontalLine(ix,iy))) return false;
							else if ((bVerticalLine(ix+1,iy)) || (bVerticalLine(ix+1,iy-1)))
									if ((free(ix+1,iy-1)>0) || (free(ix+1,iy)>0) ) return true;
										else return false;
					}
					if (f>=2) return false;
			}
			break;
			case 4: // turn down
			{
					// Going down runs between cells (ix-1,iy) and (ix,iy).
					f=free(ix-1,iy)+free(ix,iy);
					bOutInTheOpen=f==0;
					if (bOutInTheOpen)
					{
						if ((bVerticalLine(ix,iy))) return false;
							else if ((bHorisontalLine(ix,iy+1)) || (bHorisontalLine(ix-1,iy+1)))
									if ((free(ix-1,iy+1)>0) || (free(ix,iy+1)>0) ) return true;
									else return false;
					}
					if (f>=2) return false;
			}
			break;
			case 6: // turn left
			{
					// Going left runs between cells (ix-1,iy) and (ix-1,iy-1).
					f=free(ix-1,iy)+free(ix-1,iy-1);
					bOutInTheOpen=f==0;
					if (bOutInTheOpen)
					{
						if ((bHorisontalLine(ix-1,iy))) return false;
							else if ((bVerticalLine(ix-1,iy)) || (bVerticalLine(ix-1,iy-1)))
									if ((free(ix-2,iy-1)>0) || (free(ix-2,iy)>0) ) return true;
									else return false;
					}
					if (f>=2) return false;
			}
			break;
		}
		// Any dir other than 0, 2, 4 or 6 reaches here without checks.
		return true;
	}


	Image2 I2Player;
	int iBBSize;

	int iRightPad;
	int iBottomPad;

	Graphics gB;

	public final static boolean cheat=false;


	/**
	 * Draws the offscreen playfield, borders and status bar, then the player and monsters or the
	 * win sparkles, then the blinking state messages; frames, advanced once per call, drives every
	 * animation and blink.
	 */
	public void paint(Graphics g1)
	{
		if (!draw) return;

		int tmpx=0;
		int tmpy=0;
		int levelx;
		int timerx;

		if (IBuffer!=null)
		{
			g1.drawImage(IBuffer,idx,idy,0);	
			g1.setColor(20,20,20);
			g1.setClip(0,0,SCREENWIDTH,SCREENHEIGHT);
			// Pads left over from trimming the playfield to whole cells are filled dark grey.
			if (iRightPad!=0) g1.fillRect(idx+iPfWi,I2BorderTop.dy,iRightPad,iPfHe+iBottomPad);
			if (iBottomPad!=0) g1.fillRect(idx,idy+iPfHe,iPfWi,iBottomPad);
			I2BorderTop.draw(g1,0,0);
			I2BorderLeft.draw(g1,0,I2BorderTop.dy);
			I2BorderRight.draw(g1,0,I2BorderTop.dy,Graphics.RIGHT);


			// The eight bar pieces are laid out left to right along the bottom; timerx, levelx,
			// lifesx and percx keep the last pixel column of pieces 2, 4, 6 and 7, where values
			// are printed.
			tmpx=0;
			I2BB1.draw(g1,tmpx,0,Graphics.BOTTOM);
			tmpx+=I2BB1.dx;
			timerx=tmpx+(I2BB2.dx-1);
			I2BB2.draw(g1,tmpx,0,Graphics.BOTTOM);
			tmpx+=I2BB2.dx;
			I2BB3.draw(g1,tmpx,0,Graphics.BOTTOM);
			tmpx+=I2BB3.dx;
			levelx=tmpx+(I2BB4.dx-1);
			I2BB4.draw(g1,tmpx,0,Graphics.BOTTOM);
			tmpx+=I2BB4.dx;
			I2BB5.draw(g1,tmpx,0,Graphics.BOTTOM);
			tmpx+=I2BB5.dx;
			
			int lifesx=tmpx+(I2BB6.dx-1);
			I2BB6.draw(g1,tmpx,0,Graphics.BOTTOM);
			tmpx+=I2BB6.dx;
			int percx=tmpx+(I2BB7.dx-1);
			I2BB7.draw(g1,tmpx,0,Graphics.BOTTOM);
			tmpx+=I2BB7.dx;
			I2BB8.draw(g1,tmpx,0,Graphics.BOTTOM);
			tmpx+=I2BB8.dx;

			if (!bPause)
			{
				{
					int yy=SCREENHEIGHT-((I2BB1.dy+mu.iCharSizeY[mu.iActualFont])>>1)+1;
					mu.printValue(g1,levelx-SCREENWIDTH,yy,iLevel,8);	
					mu.printValue(g1,lifesx-SCREENWIDTH,yy,iLifes,8);

					int tim=iTimer;
					if (tim<0) tim=0;

					// At zero the timer blinks: it is shown only in even 4-frame blocks, so frames
					// 0-3 are on and 4-7 off.
					if ((tim>0) || (((frames>>2)&1)==0))
					{
						int off=(I2BB2.dx-(mu.iCharSizeX[0]*2))>>1;
						mu.printValue(g1,timerx-SCREENWIDTH-off,yy,tim,8);
					}
					if (iBBSize>0)
					if (!bWon)
					{
						// For example, 1000 filled cells of 2000 gives 50.
						int perc=(iTilesFilled*100)/(iBBSize);
						mu.printValue(g1,percx-SCREENWIDTH,yy,perc,8);
					}
				}
			}

			g1.setColor(237,182,170);
			g1.setClip(0,0,SCREENWIDTH,SCREENHEIGHT);
			g1.drawRect(idx,idy,iPfWi,iPfHe);
		}
		
		if (!bWon)
		{
			// The animation frame advances every fourth paint and wraps at
			// I2Player.px*I2Player.py.
			I2Player.drawCentered(g1, idx+iPlayerXPixPos, idy+iPlayerYPixPos, (frames>>2)%(I2Player.px*I2Player.py));
			for (int i=0;i<iMonsters;i++)
			{
				if (bMRunning[i]) I2Monster.drawCentered(g1, idx+iMxpixpos[i], idy+iMypixpos[i], ((frames*3)>>3)%(I2Player.px*I2Player.py));
			}
		}
		
		if (bWon)
		{
			tmpy=I2BorderTop.dy+(mu.iCharSizeY[0]>>1);
			for (int i=mu.iTextFirst[2];i<=mu.iTextLast[2];i++)
			{
				// The win text shows only while iWonWait is above WINWAITTIME-165, and is hidden
				// one 4-frame block in four.
				if (iWonWait>WINWAITTIME-165)
				if (((frames>>2)&3)!=0)
				{
					mu.print(g1,0,tmpy,i,2);
				}
				tmpy+=mu.iCharSizeY[0];
			}
		}
		

		if (bWon)
		{
			for (int i=0;i<STARS;i++)
			{
				// Each counter rises every second paint, and negative values delay the sparkle. It
				// plays frames forward then back: with max 4, counter 5 draws frame 2 and 7 draws
				// frame 0. At 2*max it respawns after a random delay at a random spot inside the
				// playfield.
				if ((frames&1)==0) iStarf[i]++;
				if (iStarf[i]>=0)
				{
					int max=(I2Star1.px*I2Star1.py);
					if (iStarf[i]>=max<<1)
					{
							iStarf[i]= -cGameScreen.rand(5);
							if (cGameScreen.rand(2)==0)
							{
								iStarx[i]=I2Star1.dx+cGameScreen.rand(iPfWi-(I2Star1.dx<<1));
								iStary[i]=I2Star1.dy+cGameScreen.rand(iPfHe-(I2Star1.dy<<1));
								iStarn[i]=0;
							} else
							{
								iStarx[i]=I2Star2.dx+cGameScreen.rand(iPfWi-(I2Star2.dx<<1));
								iStary[i]=I2Star2.dy+cGameScreen.rand(iPfHe-(I2Star2.dy<<1));
								iStarn[i]=1;
							}
					} else
					{
						int fr=iStarf[i];
						if (fr>=max) fr=((max<<1)-1)-(fr);
						if (iStarn[i]==0) I2Star1.drawCentered(g1,iStarx[i],iStary[i],fr);
						else I2Star2.drawCentered(g1,iStarx[i],iStary[i],fr);
					}
				}
			}
			
			// In the last 165 ticks of the wait, text 28 blinks in alternate 2-frame blocks.
			if (iWonWait<165)
				if (((frames>>1)&1)!=0)
				{
					mu.print(g1,0,0,28,2|1);
				}
		}

		// Text 23 means time ran out and 24 a monster hit; both blink like the timer.
		if ((iTimer<=0)||(bLost))
		if (((frames>>2)&1)==0) // BLINktext !
		{
				if (iTimer<=0) mu.print(g1,0,0,23,2|1);
				else mu.print(g1,0,0,24,2|1);
		}

		if (bPause)
		{
			mu.print( g1, 0, 0,12,2|1);
			mu.print( g1, -5, -I2BB1.dy-1,13,0x20|8);
			mu.print( g1, 5, -I2BB1.dy-1,14,32);
		}

		frames++;
	}

	/**
	 * Marks the cell revealed and copies the matching DIVSIZE square of the level image into the
	 * buffer, by clipping to the cell and drawing the whole image at the origin.
	 */
	void reveal(int ax,int ay)
	{
		bB[ax+ay*iBlockWi]|=1;


		gB.setClip(ax*DIVSIZE,ay*DIVSIZE,DIVSIZE,DIVSIZE);
		gB.drawImage(I2Reveal.im,0,0,Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the whole level image over the buffer without changing bB; it is called on a win.
	 */
	void revealAll()
	{
		gB.setClip(0,0,iPfWi,iPfHe);
		gB.drawImage(I2Reveal.im,0,0,Graphics.TOP | Graphics.LEFT);
	}


	/**
	 * Advances one game tick. Returns -1 when the player quits from pause or loses with no lives
	 * left, otherwise 0.
	 */
	public int run()
	{
		draw=false;
		// Counts down the music delay set on first init and starts iNewMusic when it reaches zero.
		if (iNewMusicStart>0)
			if (--iNewMusicStart==0)
			{
				cSound.startMusic(iNewMusic);
				System.out.println("Music Started ("+iNewMusic+")");
			}


		// menu_right pauses, and while paused it resumes; menu_left while paused quits. Each flag
		// is cleared when handled, so one press acts once.
		if ((mu.menu_right)&&(!bPause))
		{
			mu.menu_right=false;
			cSound.stopMusic();
			bPause=true;
		}

		if (bPause)
		{
				if (mu.menu_left)
				{
					mu.menu_left=false;
					return -1;
				}
			if (mu.menu_right)
			{
					mu.menu_right=false;
					cSound.startMusic();
					bPause=false;
			}
			draw=true;
			return 0;
		}


		if (mu.key_num[5])
		{
		}

		if (mu.key_num[9])
		{
		}

		if ((!bWon)&&(!bLost))
		{
			// Directions are checked in the order up, right, down, left; a later one that passes
			// overrides an earlier one, and each check rewrites bOutInTheOpen.
			if (!bPlayerMoving)
			{
				if ((mu.up)||(mu.key_num[2]))
				{
					if (moveOK(iPlayerXPos,iPlayerYPos,0))
					{
						bPlayerMoving=true;
						iPlayerMoveDir=0;
					}
				}
				if ((mu.right)||(mu.key_num[6]))
				{
					if (moveOK(iPlayerXPos,iPlayerYPos,2))
					{
						bPlayerMoving=true;
						iPlayerMoveDir=2;
					}
				}
				if ((mu.down)||(mu.key_num[8]))
				{
					if (moveOK(iPlayerXPos,iPlayerYPos,4))
					{
						bPlayerMoving=true;
						iPlayerMoveDir=4;
					}
				}
				if ((mu.left)||(mu.key_num[4]))
				{
					if (moveOK(iPlayerXPos,iPlayerYPos,6))
					{
						bPlayerMoving=true;
						iPlayerMoveDir=6;
					}
				}

				
				if (bPlayerMoving)
				{
					iPlayerMoveToXPixPos=iPlayerXPixPos+xdir[iPlayerMoveDir]*DIVSIZE;
					iPlayerMoveToYPixPos=iPlayerYPixPos+ydir[iPlayerMoveDir]*DIVSIZE;

					// The trail bit is set when the move starts. Up marks the left edge of cell
					// (x,y-1), down the left edge of cell (x,y), right the top edge of cell (x,y),
					// and left the top edge of cell (x-1,y).
					if (bOutInTheOpen)
					{
						if (iPlayerMoveDir==0)  setLine(iPlayerXPos,iPlayerYPos-1,true);
						if (iPlayerMoveDir==2)  setLine(iPlayerXPos,iPlayerYPos,false);
						if (iPlayerMoveDir==4)  setLine(iPlayerXPos,iPlayerYPos,true);
						if (iPlayerMoveDir==6)  setLine(iPlayerXPos-1,iPlayerYPos,false);
					}
				}
			}

			if (bPlayerMoving)
			{
				int tx=iPlayerXPixPos;
				int ty=iPlayerYPixPos;

				// Moving one pixel per tick, a move over one edge takes DIVSIZE=4 ticks.
				iPlayerXPixPos+=xdir[iPlayerMoveDir];
				iPlayerYPixPos+=ydir[iPlayerMoveDir];

				if (bOutInTheOpen)
				{
					// The pink trail goes into the buffer one pixel step at a time, clipped to the
					// cell the step started in, and only while that cell is unrevealed.
					int cx=tx/DIVSIZE;
					int cy=ty/DIVSIZE;

					if (free(cx,cy)==0) // No free here
					{
						gB.setClip(cx*DIVSIZE,cy*DIVSIZE,DIVSIZE,DIVSIZE);
						gB.setColor(237,182,170);
						gB.drawLine(tx,ty,iPlayerXPixPos,iPlayerYPixPos);
					}
				}


				if ((iPlayerXPixPos==iPlayerMoveToXPixPos)&&(iPlayerYPixPos==iPlayerMoveToYPixPos))
				{
					iPlayerXPos+=xdir[iPlayerMoveDir];
					iPlayerYPos+=ydir[iPlayerMoveDir];
					bPlayerMoving=false;
					// A trail closes when the corner reached touches a free cell. fill then starts
					// from an unrevealed cell among the four around the corner, and the last of
					// the four checks that matches wins.
					if ( bOutInTheOpen && ((free(iPlayerXPos,iPlayerYPos)>0) || (free(iPlayerXPos-1,iPlayerYPos)>0) || (free(iPlayerXPos-1,iPlayerYPos-1)>0) || (free(iPlayerXPos,iPlayerYPos-1)>0) ) )
					{
						int fy=-1;
						int fx=-1;
						if (free(iPlayerXPos,iPlayerYPos)==0) {fx=iPlayerXPos; fy=iPlayerYPos;}
						if (free(iPlayerXPos-1,iPlayerYPos)==0) {fx=iPlayerXPos-1; fy=iPlayerYPos;}
						if (free(iPlayerXPos-1,iPlayerYPos-1)==0) {fx=iPlayerXPos-1; fy=iPlayerYPos-1;}
						if (free(iPlayerXPos,iPlayerYPos-1)==0) {fx=iPlayerXPos; fy=iPlayerYPos-1;}

						if (fx!=-1) fill(fx,fy);
						else System.out.println("Wierd error, could not fill.");
					}
				}
			}
		}

		

		// A win is assumed and then cleared by any running monster; a monster whose cell gets
		// revealed stops for good, so trapping every monster wins.
		if ((!bWon)&&(!bLost))
		{
			bWon=true;
			for (int i=0;i<iMonsters;i++)
			{
				if (bMRunning[i])
				{
					bWon=false;
					if (free(iMxpixpos[i]/DIVSIZE,iMypixpos[i]/DIVSIZE)!=0)
					{
						bMRunning[i]=false;
					} else
					if (cGameScreen.rand((iMonsters-i)<<5)==0 || (free((iMxpixpos[i]+xdir[iMDir[i]])/DIVSIZE,(iMypixpos[i]+ydir[iMDir[i]])/DIVSIZE)!=0) || (iMxpixpos[i]+xdir[iMDir[i]])<0 || (iMypixpos[i]+ydir[iMDir[i]])<0)
					{
						// Reached when rand((iMonsters-i)<<5) returns 0, or when the next pixel
						// lies in a free cell or at a negative coordinate. The sign test is needed
						// because Java division truncates toward zero, so pixel -1 gives cell 0
						// rather than outside.
						iMDir[i]=cGameScreen.rand(8);
					} else
					{
						iMxpixpos[i]+=xdir[iMDir[i]];
						iMypixpos[i]+=ydir[iMDir[i]];
					}
// Check Hit
					{
						// The hit test checks the cell two pixels left of the monster for a
						// left-edge trail, and the cell two pixels above it for a top-edge trail.
						// Index 0 is excluded, since the border there always tests as a line.
						int cx=(iMxpixpos[i]-2)/DIVSIZE;
						int cy=(iMypixpos[i])/DIVSIZE;
						if ( (cx>0 && cx<iBlockWi) && (cy>0 && cy<iBlockHe) )
						if (bVerticalLine(cx,cy))
						{
							System.out.println("A monster Got you !");
							bLost=true;
							iLooseTimer=LOOSEWAITTIME;
							return 0;
						}
					}
					{
						int cx=iMxpixpos[i]/DIVSIZE;
						int cy=(iMypixpos[i]-2)/DIVSIZE;
						if ( (cx>0 && cx<iBlockWi) && (cy>0 && cy<iBlockHe) )
						if (bHorisontalLine(cx,cy))
						{
							System.out.println("A monster Got you !");
							bLost=true;
							iLooseTimer=LOOSEWAITTIME;
							return 0;
						}
					}
				}
			}


			// A level is also won once 90% is claimed; 1800 of 2000 cells gives exactly 90.
			if ((iTilesFilled*100)/(iBBSize)>=90) bWon=true;

			if ((bWon))
			{
				System.out.println("You Won this level !");
				for (int i=0;i<STARS;i++)
				{
					iStarf[i]= -cGameScreen.rand(5);
					if (cGameScreen.rand(2)==0)
					{
						iStarx[i]=I2Star1.dx+cGameScreen.rand(iPfWi-(I2Star1.dx<<1));
						iStary[i]=I2Star1.dy+cGameScreen.rand(iPfHe-(I2Star1.dy<<1));
						iStarn[i]=0;
					} else
					{
						iStarx[i]=I2Star2.dx+cGameScreen.rand(iPfWi-(I2Star2.dx<<1));
						iStary[i]=I2Star2.dy+cGameScreen.rand(iPfHe-(I2Star2.dy<<1));
						iStarn[i]=1;
					}
				}
				revealAll();
			}
		}

		// frames is advanced by paint, so the timer falls one unit per 20 painted frames and its
		// speed follows the paint rate.
		if (((frames%20)==1) && (!bWon))
		{
			if (!mu.bCheat) iTimer--;
			else iTimer=999;
		}

		if (iTimer<=0)
		if (!bLost)
		{
			iLooseTimer=LOOSEWAITTIME;
			bLost=true;
		}

		if (bLost)
		{
			// While lost, cells/100+1 random picks per tick are covered with tiles again; a pick
			// that lands on an unrevealed cell does nothing.
			int max=(iPfWi/DIVSIZE)*(iPfHe/DIVSIZE)/100;
			for (int i=0;i<=max;i++)
			{
				unreveal(cGameScreen.rand(iPfWi/DIVSIZE),cGameScreen.rand(iPfHe/DIVSIZE));
			}
			if ((--iLooseTimer<0)||(mu.menu_left)||(mu.menu_right)||(mu.key_num[5]))
			{
				mu.resetKeys();
				// Post-decrement: starting with 3 lives, the game ends on the fourth loss, when
				// iLifes is already 0.
				if (iLifes--==0) return -1;
				startLevel();
			}
		}


		if (bWon)
		{
			iWonWait--;
			if ((mu.menu_left)||(mu.menu_right)||(iWonWait<=0)||(mu.key_num[5]))
			{
				mu.resetKeys();
				iLevel++;
				// The saved maximum level only grows, and is capped at GameScreen.IMAGES.
				if (cGameScreen.iMaxLevel<GameScreen.IMAGES)
				if (this.iLevel>cGameScreen.iMaxLevel)
				{
					System.out.println("saveUpgrades : "+iLevel);
					cGameScreen.iMaxLevel=iLevel<=GameScreen.IMAGES ? iLevel : GameScreen.IMAGES;
		 			cGameScreen.saveUpgrades();
				}
				startLevel();
			}
		}


			draw=true;
		return 0;	
	}


	/**
	 * true sets bit 1, the left edge of the cell, and false sets bit 2, its top edge; positions
	 * outside the grid, such as the bottom border, are ignored.
	 */
	void setLine(int mx,int my,boolean direction)
	{
		if ( (mx>=0) && (my>=0) && (mx<iBlockWi) && (my<iBlockHe) )
		if (direction) bB[mx+my*iBlockWi]|=2;
		else bB[mx+my*iBlockWi]|=4;
	}





	/**
	 * Resets per-level state. On the first call it also sizes the playfield from the screen and
	 * borders and creates the buffer and grid; iTimer carries over from the last level but is
	 * raised to at least 200.
	 */
	void startLevel()
	{
		System.out.println("Start a level (iLevel="+iLevel+")");

		bLost=false;
		iTilesFilled=0;

		iWonWait=WINWAITTIME;
		// This local count shadows the field until it is stored at the end: level 0 has one
		// monster, up to MAXNOFMONSTERS.
		int iMonsters=iLevel+1;
		if (iMonsters>MAXNOFMONSTERS) iMonsters=MAXNOFMONSTERS;
		bWon=false;
		if (iTimer<200) iTimer=200;

		{
			System.out.println("Load this :  /gfx/"+(iLevel%GameScreen.IMAGES)+".png");
			// The level image cycles through GameScreen.IMAGES files.
			I2Reveal=new Image2("/gfx/"+(iLevel%GameScreen.IMAGES)+".png",1,1,true);
			System.gc();
		}



		if (bFirstInit)
		{
			cSound.stopMusic();

			iPfWi=SCREENWIDTH-I2BorderLeft.dx-I2BorderRight.dx;
			iPfHe=(SCREENHEIGHT-I2BorderTop.dy)-I2BB1.dy;

			// For example, a width of 170 gives iRightPad 2 and a 168-pixel playfield of 42 cells.
			iRightPad=iPfWi%DIVSIZE;
			iBottomPad=iPfHe%DIVSIZE;
			iPfWi-=iRightPad;
			iPfHe-=iBottomPad;

			System.out.println("Playfield : "+iPfWi+","+iPfHe+"  DIVSIZE="+DIVSIZE+     "     iRightPad="+iRightPad+"  iBottomPad="+iBottomPad);


			IBuffer=Image.createImage(iPfWi,iPfHe);

			gB=IBuffer.getGraphics();

			idx=I2BorderLeft.dx;
			idy=I2BorderTop.dy;

			iBlockWi=iPfWi/DIVSIZE;
			iBlockHe=iPfHe/DIVSIZE;
			System.out.println("iBlockHe="+iBlockHe+" iBlockHe="+iBlockHe); 

			iBBSize=iBlockWi*iBlockHe;

			bB=new byte[iBBSize];

			// Sets the capacity of the ring queue in fill, which is allocated once from this
			// value.
			iQueueSize=iBlockWi+iBlockHe*4;

			iNewMusicStart=10;
		}

		unRevealAll();
		for (int i=0;i<iBBSize;i++) bB[i]=0;

		// The player starts at the middle corner of the bottom edge.
		iPlayerXPos=iBlockWi>>1;
		iPlayerYPos=iBlockHe;
		iPlayerXPixPos=iPlayerXPos*DIVSIZE;
		iPlayerYPixPos=iPlayerYPos*DIVSIZE;

		// Monsters are spread evenly along the top, heading down (dir 4): with width 168 and two
		// monsters they start at x 56 and 112.
		int tmp=iPfWi/(iMonsters+1);
		int add=tmp;
		for (int i=0;i<iMonsters;i++)
		{
			iMxpixpos[i]=tmp;
			tmp+=add;
			iMypixpos[i]=0;
			iMDir[i]=4;
			bMRunning[i]=true;
		}
		this.iMonsters=iMonsters;

		bPlayerMoving=false;
		bOutInTheOpen=false;
		bFirstInit=false;
	}

	/**
	 * Covers the buffer with tiles in a brick pattern: odd rows are shifted left by I2Tile.dx/2,
	 * and one extra column fills the gap this leaves at the right.
	 */
	void unRevealAll()
	{
		gB.setClip(0,0,iPfWi,iPfHe);
		for (int i=0;i<=iPfWi/I2Tile.dx+1;i++)
		{
			for (int j=0;j<=iPfHe/I2Tile.dy;j++)
			{
				int add=(j&1)*I2Tile.dx;
				gB.drawImage(I2Tile.im,i*I2Tile.dx-(add>>1),j*I2Tile.dy,Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Repaints the tile pattern over one revealed cell and leaves its bB bit set. The loops cover
	 * every tile touching the cell, plus I2Tile.dx/2 to the right for shifted rows, and the clip
	 * keeps the drawing inside the cell.
	 */
	void unreveal(int x,int y)
	{
		if ((bB[x+y*(iBlockWi)]&1)==0) return;
		int tx=x*DIVSIZE;
		int ty=y*DIVSIZE;
		int sx=tx/I2Tile.dx;
		int dx=(tx+DIVSIZE+(I2Tile.dx>>1))/I2Tile.dx;
		int sy=ty/I2Tile.dy;
		int dy=(ty+DIVSIZE)/I2Tile.dy;
		gB.setClip(tx,ty,DIVSIZE,DIVSIZE);
		for (int ax=sx;ax<=dx;ax++)
		{
			for (int ay=sy;ay<=dy;ay++)
			{
				int add=(ay&1)*I2Tile.dx;
				gB.drawImage(I2Tile.im,ax*I2Tile.dx-(add>>1),ay*I2Tile.dy,Graphics.TOP | Graphics.LEFT);
			}
		}
	}

}
