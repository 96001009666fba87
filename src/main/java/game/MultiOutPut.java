package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from a 13x6 glyph sheet, or with the system font in unicode mode. It also holds the
 * translated lines and the key state.
 */
public class MultiOutPut {

  public int SCREENWIDTH=GameScreen.SCREENWIDTH, SCREENHEIGHT=GameScreen.SCREENHEIGHT;

  /** The font size. */
  private static final int FONTSIZE = 8;
  /** The maximum number of fonts. */
  private static final int MAXNOFFONTS = 3;
  /** The maximal number of text paragraphs. */
  private static final int MAXNOFTEXTS = 12;
  /** The name of the trads txt */
  private static final String TRADEMPLACEMENT="/level/trad.txt";
  /** The maximal number of translations. */
  public static int MAXNOFTRADS=320;

  /**
   * These bits lie outside the screen anchor flags 0x01 to 0x20. They shift the text by half its
   * own size, so x and y name its centre.
   */
  public static final int
    WHCENTER = 1<<11,
    WVCENTER = 1<<10;

  private int
    DX=0,
    DY=0;

  public boolean
    bCheat;

  boolean
    bUnicode = false;

  boolean
    up = false,
    down = false,
    left = false,
    right = false,
    menu_left=false,
    menu_right=false;

  boolean
    key_num[] = new boolean[10];

  public int
    iActualFont = 0,
    iCharSizeX[] = new int[MAXNOFFONTS],
    iCharSizeY[] = new int[MAXNOFFONTS];    
  private int
    iCharSpacingX[] = new int[MAXNOFFONTS],
    iSpaceSize[] = new int[MAXNOFFONTS];
  /** The current number of translations. */
  private int
    iNofTrads          = 0,
    iNofFonts;
  public int
    iTextFirst[],
    iTextLast[];
  /** The current number of texts. */
  private int
    iTexts=0;
    
  private Image
    imFont[] = null;
  public String
    sTrad[] ;

  /**
   * The current language, e.g. "en".
   * The txt file needs to include the line "[en]".
   */
  public static String sLanguage = "en";

  /**
   * The anchor flags place the text relative to the whole screen, and x and y are then added as an
   * offset. Flag 2 overrides 8, and flag 1 overrides 0x20. Example: 100 px of text with flag 2 on
   * a 240 px screen gives regx = 70.
   */
  public void anchorPrint(Graphics g, int x, int y, String s, int HandV)
	{
    int
      regx=0, regy=0, dx=0, dy=0;
    
    if(bUnicode)
    {
      Font font = Font.getFont(Font.FACE_SYSTEM , Font.STYLE_PLAIN , Font.SIZE_SMALL );
      dx = font.stringWidth(s);
      dy = font.getHeight();
    }
    else
    {
      dx=iPixelWidth(g,s);
      dy=iCharSizeY[iActualFont];
    }
    
    if ((HandV & 0x0008)!=0) regx=SCREENWIDTH - dx;
    if ((HandV & 0x0020)!=0) regy=SCREENHEIGHT - dy;
    if ((HandV & 0x0002)!=0) regx=(SCREENWIDTH - dx)>>1;
    if ((HandV & 0x0001)!=0) regy=(SCREENHEIGHT - dy)>>1;

    if ((HandV & (WHCENTER))!=0) regx-=dx>>1;
    if ((HandV & (WVCENTER))!=0) regy-=dy>>1;
    
    print(g, x + regx, y + regy, s);
  }

  /**
   * Reads up to three bytes. Only the full UTF-8 BOM sets bUnicode. Any other start returns false
   * and leaves the field unchanged.
   */
  public boolean bUnicode()
  {
    InputStream is = getClass().getResourceAsStream(TRADEMPLACEMENT);
    try
    {
      byte buffer[]=new byte[1];
      
      //UTF-8 byte order mark
      is.read(buffer);
      if(buffer[0] == (byte)0xef)
      {
        is.read(buffer);
        if(buffer[0] == (byte)0xbb)
        {
          is.read(buffer);
          if(buffer[0] == (byte)0xbf)
          {
            bUnicode = true;
            System.out.println("UNICODE text file");
            return bUnicode;
          }
        }
      }
    }
    catch(IOException e)
    {
      System.out.println("ERROR: chargement trad.txt");
    }
    finally
    {
      try { is.close(); } catch(IOException e) {}
    }
    return false;
  }
  
  public void cheatPrint(Graphics g, int x, int y, String s, int HandV)
  { anchorPrint(g, x, y, s, HandV); }

  public void cheatPrint(Graphics g, int x, int y, String s)
  { anchorPrint(g, x, y, s, 0); }  

  /**
   * Glyph c sits in column c%13 and row c/13 of the sheet, so c = 30 is column 4, row 2. The clip
   * limits drawing to one cell, and the whole sheet is drawn shifted so that this cell lands at x,
   * y.
   */
  private void drawC(
    Graphics g, int x, int y,
    int c)
  {
    int
      x1 = x, px1=c%13*iCharSizeX[iActualFont],
      y1 = y, py1=c/13*iCharSizeY[iActualFont],
      dx = iCharSizeX[iActualFont], dy = iCharSizeY[iActualFont];
    // Partly off-screen cells shrink the clip instead of moving the glyph. The right and bottom
    // edges stop one pixel short of the screen size.
    if (x1<0) { x1=0; dx+=x; }
    if (y1<0) { y1=0; dy+=y; }
    if (x1+dx>=SCREENWIDTH)  dx=SCREENWIDTH-x1-1;
    if (y1+dy>=SCREENHEIGHT)  dy=SCREENHEIGHT-y1-1;
    g.setClip(DX + x1, DY + y1, dx, dy);
    g.drawImage( imFont[iActualFont], DX + x - px1, DY + y - py1, 0);
  }

  /**
   * This function draws the text in a given window.
   * Draws text <b>iText</b> in a rectangle of height
   * <b>iHeight</b> with its corner (<b>x</b>,<b>y</b>).
   * It shows the text-part <b>iPart</b> (part counted with 0 for the upper text part).
   * @param g The graphics.
   * @param x,y The rectangle's corner pixel.
   * @param iPart The text-part we want to show (counted with 0 for the upper part).
   * @param iText The number of the text.
   * @param iHeight The pixel-height of the rectangle. (displayer window)
   * @param iLineSpace The space between two lines in pixels.
   * @param HandV flags for the alignment (see anchorPrint)
   */
  public void drawTextInWindow(Graphics g, int x, int y, int iPart,
    int iText, int iHeight, int iLineSpace, int HandV)
  {
    // Splits group iText into pages of equal size. Example: 10 lines (last - first = 9) with 4
    // lines per window gives 3 pages of 9/3 + 1 = 4 lines. Part 2 covers first+8 to first+11,
    // which is clamped to first+9.
    int
      iTextsPerRectangle = 
	    (iTextLast[iText]-iTextFirst[iText])
	    / iTextsInWindow(iText, iHeight, iLineSpace) + 1
      , iPageFirst = iTextFirst[iText] + iTextsPerRectangle*iPart
      , iPageLast = iPageFirst + iTextsPerRectangle - 1
      , x1 = x, y1 = y+iLineSpace;
    // Check, if we are over the last text which might not be divisible by 
    // the window height
    if (iPageLast>iTextLast[iText]) iPageLast=iTextLast[iText];
    for (int i = iPageFirst;i<=iPageLast; i++)
	  {
      print(g, x1, y1, i, HandV);
      y1+=iCharSizeY[iActualFont]+iLineSpace;
	  }
  }

  public int iPixelWidth(Graphics g, String s)
	{
    if(bUnicode)
    {
      Font font = Font.getFont(Font.FACE_SYSTEM , Font.STYLE_PLAIN , Font.SIZE_SMALL );
      return font.stringWidth(s);
    }
    
    // Must match the advance used by print. A letter at the start or after a space counts the full
    // cell width, and each further letter counts only the spacing. "AB C" gives size + spacing +
    // space + size.
    boolean
      previousSpace=true;  //The first letter after a space takes the full char width, the following ones only the spacing
      int px = 0;
      int len = s.length();
    for(int i = 0; i < len; i++)
    {
      if (s.charAt(i) == ' ')
      {
        px += iSpaceSize[iActualFont]; 
        previousSpace=true;
      }
      else 
        if (previousSpace)
        {
          px += iCharSizeX[iActualFont];
          previousSpace=false;
        }
        else
          px += iCharSpacingX[iActualFont];
    }
    
    return px;
	}

  public int iTextsInWindow(int iText,            int iHeight, int iLineSpace)
  {
      int
        iLines = (iHeight-iLineSpace) / (iCharSizeY[iActualFont]+iLineSpace);
      if (iLines<1) iLines=1; 
      return ( (iTextLast[iText]-iTextFirst[iText]) / iLines) + 1;
  }

  private int[][]
    iColors = { //Text colors per font (unicode mode)
                {255, 255, 172},
                {131, 165, 112},
                {0, 0, 0}
              };

  /**
   * bUnicode() runs first. In unicode mode no font images are loaded, and the sizes are measured
   * lazily by print.
   */
  public MultiOutPut(int numFonts)
  {
    iNofFonts = numFonts;
    imFont = new Image[iNofFonts];
    iTextFirst = new int[MAXNOFTEXTS];
    iTextLast = new int[MAXNOFTEXTS];
    sTrad = new String[MAXNOFTRADS];

    String sFontPath = null;
    if(bUnicode())
    {
      for(int i=0; i<MultiOutPut.MAXNOFFONTS; i++)
      {
        bInitUnicodeSizes[i] = true;
      }
    }
    else
    {
      try
      {
        // A missing sheet ends the loop, so the remaining fonts stay unloaded.
        for ( int i=0; i<iNofFonts; i++ ) {
          sFontPath = "/gfx/" + "RegularFont" + i + ".png";
          imFont[i] = Image.createImage(sFontPath);

          //The font image is a grid of 13 columns and 6 rows of letters
          iCharSizeX[i] = ( imFont[i].getWidth() / 13 );
          iCharSizeY[i] = ( imFont[i].getHeight() / 6 );
          //Letters overlap by a third of the letter width
          iCharSpacingX[i] = iCharSizeX[i]-iCharSizeX[i]/3-1;
          //A space is half the letter spacing
          iSpaceSize[i] = iCharSpacingX[i]>>1;
        }
      }
      catch ( IOException e )
      {
        System.out.println("Didnt find the font file (" + sFontPath + ")");
      }
    }
      resetKeys();
      System.gc();
      bCheat=false;
      iCheat=0;
  }

  boolean 
    bInitUnicodeSizes[] = new boolean[MAXNOFFONTS];
 
  int
    codes[]={-1, 1, -2, 6, -3, 2, -4, 5, -5, -6, -7, -8};
  public void keyPressed(int k)
    {
      if ( k==codes[0] || k==codes[1]) up = true;
      if ( k==codes[2] || k==codes[3]) down = true;
      if ( k==codes[4] || k==codes[5]) left = true;
      if ( k==codes[6] || k==codes[7]) right = true;
      if ( k==codes[8] || k==codes[9] || k == '*') menu_left=true;
      if ( k==codes[10] || k==codes[11] || k == '#') menu_right=true;
      // KEY_NUM0 to KEY_NUM9 are the characters '0' to '9'. A wrong digit resets the sequence to
      // its start, even when that digit begins the sequence.
      if (k>=Canvas.KEY_NUM0 && k<=Canvas.KEY_NUM9) {
        if (cheatCode[iCheat] == k-Canvas.KEY_NUM0) {
          if (++iCheat==cheatCode.length) {
            iCheat=0;
            bCheat=true;
            System.out.println("CHEATCODE ENTERED !");
          }
        }
        else iCheat=0;
        key_num[k-Canvas.KEY_NUM0]=true;
      }
    }
  public void keyReleased(int k)
    {
      if ( k==codes[0] || k==codes[1] ) up = false;
      if ( k==codes[2] || k==codes[3] ) down = false;
      if ( k==codes[4] || k==codes[5] ) left = false;
      if ( k==codes[6] || k==codes[7] ) right = false;
      if ( k==codes[8] || k==codes[9] || k == '*' ) menu_left=false;
      if ( k==codes[10] || k==codes[11] || k == '#') menu_right=false;
      if (k>=Canvas.KEY_NUM0 && k<=Canvas.KEY_NUM9)
        key_num[k-Canvas.KEY_NUM0]=false;
    }
  int cheatCode[]={0, 4, 6, 2, 8, 0};
  int iCheat;
  
  /**
   * Load the translation and the
   * first positions of the texts.
   */
   boolean loadTrad()
  {
    // Reads the "[xx]" section up to the next '[' or the end of the file, with lines ending in CR
    // LF. In unicode mode the first header matches whatever language is set.
    iNofTrads = 0;
    int len = sLanguage.length();
    InputStream is;
    byte buffer[]=new byte[1];
    byte lang[]=sLanguage.getBytes();
    
    is = getClass().getResourceAsStream(TRADEMPLACEMENT);
    
    bUnicode = bUnicode(); 
    try
    {
      //Go to beginning of the language text
      boolean bSearch=true;
      do
      {
        if (is.read(buffer) < 0) return false; //The language is not in the file
        if (buffer[0]=='[')
        {
          bSearch=false;
          if(!bUnicode)
          {
            //Look if it is the language we want
            for(int i = 0; i<len; i++)
            {
              is.read(buffer);
              if (buffer[0] != (lang[i]) )
              {
                i=len;
                bSearch=true;
              }
            }
          }
          //Go to the text
          while (buffer[0]!= ']') is.read(buffer);
        }
      } while(bSearch);
      
      //The text is selected
      //The current line is collected in here
      
      String sActualWord = "";
      
      is.read(buffer); is.read(buffer);       //Jump over ]CR
      
      char c;
      
      //jetzt hier einlesen
      while(buffer[0] != '[')
      {
        //Read a character. The end of the file ends the text as a '[' does.
        if (is.read(buffer) < 0) buffer[0] = '[';
        
        if(buffer[0] == '\r')
        {
          is.read(buffer); //Break the ASC("CR\n"), so jump 2 over CR\n
          // This second read already fetches the first character of the next line. It is appended
          // below after sActualWord is reset.
          is.read(buffer);

          if( sActualWord.compareTo("#") == 0 )
          {
            // A "#" line starts a new group at the next translation index and closes the previous
            // group one index earlier.
            iTextFirst[iTexts] = iNofTrads;
            if (iTexts!=0) iTextLast[iTexts-1]= iNofTrads-1;
            ++iTexts;
          }
          else
          {
            //the line is finished -> next string
            sTrad[iNofTrads++] = sUtf8(sActualWord);
            if(iNofTrads>=MAXNOFTRADS)
            {
              System.out.println("iNofTrads>MAXNOFTRADS !! make MAXNOFTRADS bigger !(MultiOutPut Class)");
            }
          }

          // Every further bare CR LF stores an empty line, so blank lines keep their index.
          while(buffer[0] == '\r')
          {
            sTrad[iNofTrads++] = ""; //empty line
            is.read(buffer); //Break the ASC("CR\n"), so jump 2 over CR\n
            is.read(buffer);
          }
          sActualWord = "";
        }

        if(buffer[0] != '[')
        {
          c = (char) buffer[0];
          sActualWord = sActualWord + c;
        }
      }
  }
  catch(IOException e)
  {
    System.out.println("ERROR: chargement trad.txt");
    return false;
  }
  finally
  {
    try { is.close(); } catch(IOException e) {}
  }
    
  iTexts--;

  //Done !
  return true;
  }
 
  /**
   * In unicode mode each char of s holds one byte of a UTF-8 line, and the line is decoded here.
   */
  private String sUtf8(String s) throws IOException
  {
    if(!bUnicode) return s;
    byte b[] = new byte[s.length()];
    for(int i = 0; i < b.length; i++) b[i] = (byte) s.charAt(i);
    return new String(b, "UTF-8");
  }

  /**
   * Manually loading the translation: just give the language, e.g.
   * the xx of [xx] in the trad.txt
   * @param lang The string setting the language
   */
  void loadTradManually(String lang)
  {
    sLanguage=lang;
    loadTrad();
  }

  public void print(Graphics g, int x, int y, int iText, int HandV)
	{
    anchorPrint(g, x, y, sTrad[iText], HandV);
	}

  public void print(Graphics g, int x, int y, int iText)
	{
    print(g, x, y, iText, 0);
	}
  
  private void print(Graphics g, int x, int y, String str)
	{
    if(!bUnicode)
    {
      int
        letter, letter2;
      int len = str.length();
      boolean
        space2;
      for(int i = 0; i < len; i++)
      {
        letter2 = 0;
        // The cast keeps only the low 8 bits of each char.
        letter = (byte) str.charAt(i);
        if ( letter == ' ')
        {
          space2 = true;
          letter = 0;
        }
        else
        {
          space2 = false;
          // Maps A to Z onto cells 0 to 25, a to z onto 26 to 51 (97 - 71 = 26), and 0 to 9 onto
          // 52 to 61.
          if ( (letter >= 'a') && (letter <= 'z'))	letter -= (71);
          else if ( (letter >= 'A') && (letter <= 'Z'))	letter -= (65);
          else if ( (letter >= '0') && (letter <= '9'))	letter += 4;
          else
          {
            if (letter<0) letter=256+letter;  //Signed byte, so switch back to the 0..255 range
            char
              letter1=(char)letter;
            // Characters not listed draw cell 0.
            letter=0;
            if (letter1=='!')  letter=62;
            if (letter1=='?')  letter=63;    // 64th char is the ?
            if (letter1==',')  letter=64;
            if (letter1=='.')  letter=65;
            if (letter1==':')  letter=66;
            if (letter1=='\'') letter=67;
            if (letter1==0x92) letter=67;

            if (letter1=='\"') letter=69;
            if (letter1=='-')  letter=71;
            if (letter1=='(')  letter=76;
            if (letter1==')')  letter=77;
            if (letter1=='*')  letter=74;
            if (letter1=='=')  letter=75;
            // letter2 is a second glyph drawn over the base letter in the same cell.
            if (letter1==233)
            {
              letter=30; letter2=67;
               }
            if (letter1==232)
            {
              letter=30; letter2=68;
               }
            if (letter1==224)
            {
              letter=26; letter2=68;
               }
            if (letter1==225)
            {
              letter=26; letter2=67;
               }
            if (letter1==234)
            {
              letter=30; letter2=70;
               }
            if (letter1==238)
            {
              letter=34; letter2=70;
               }
            if (letter1==236)
            {
              letter=34; letter2=68;
               }
            if (letter1==237)
            {
              letter=34; letter2=67;
               }
            if (letter1==228)
            {
              letter=26; letter2=69;
               }
            if (letter1==252)
            {
              letter=46; letter2=69;
               }
            if (letter1==229)
            {
              letter=26; letter2=72;
               }
            if (letter1==246)
            {
              letter=40; letter2=69;
               }
            if (letter1==231)
            {
              letter=28;
               }

            if (letter1=='/') letter=73;

          }
        }
        //Zeichne Buchstaben
        if (!space2)
        {
          drawC(g, x, y, letter);
          if (letter2>0) drawC(g, x, y, letter2);
          // Advances by the spacing rather than the cell width, so neighbouring letters overlap.
          x += iCharSpacingX[iActualFont];
        }
        else  //oder space
        {
          x+=iSpaceSize[iActualFont];
        }
      }
    }
    else
    {
      // The cell sizes for the current font index are measured once, on the first unicode print.
      g.setFont( Font.getFont(Font.FACE_SYSTEM , Font.STYLE_PLAIN , Font.SIZE_SMALL ) );
      if(bInitUnicodeSizes[iActualFont])
      {
        bInitUnicodeSizes[iActualFont] = false;
        Font font = g.getFont();
        iCharSizeX[iActualFont]=font.stringWidth("X");
        iCharSizeY[iActualFont]=font.getHeight();
        iCharSpacingX[iActualFont]=iCharSizeX[iActualFont]-2;
      }
      
      // drawC leaves the clip on a single glyph cell, so the full screen is restored here. A black
      // copy one pixel down and right serves as a shadow.
      g.setClip(DX, DY, SCREENWIDTH, SCREENHEIGHT);
      g.setColor( 0, 0, 0 );
      g.drawString ( str, x+1, y+1, 0 );
      g.setColor(iColors[iActualFont][0], iColors[iActualFont][1], iColors[iActualFont][2]);
      g.drawString (str, x, y, 0);
    }
	}

  public void printValue(Graphics g, int x, int y, int value, int HandV)
	{
    anchorPrint(g, x, y, value+"", HandV);
	}

  public void printValue(Graphics g, int x, int y, int value)
	{
    // Unlike the five-argument form, this draws at raw x, y with no anchoring.
    print(g, x, y, value+"");
	}

  public void resetKeys()
    {
      for(int i=0; i<10;i++) key_num[i]=false;

      up = false;
      down = false;
      left = false;
      right = false;
      menu_left=false;
      menu_right=false;
    }

  public void setFont(int f)
    {
      // Out-of-range indices are ignored, and the current font is kept.
      if (f != iActualFont) { //same Font -> nothing to do
        if ( (f>=0) && (f<iNofFonts)) {
          iActualFont=f;
        }
      }
    }


};
