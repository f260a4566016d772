/*
 * Shows a paged list of search results on a full-screen MIDP canvas and lets the user move through
 * it, open an entry, or ask for another page. showResults parses a reply with XmlParser, fills
 * parallel vectors of wrapped titles, ids and links, derives the result and page counts, and sets
 * state to "res" or "error". paint draws whichever of the "load", "error" and "res" screens state
 * names. A background run loop polls up and down with an adaptive sleep, while keyPressed and
 * pointerPressed handle soft keys, paging and selection. selected, scrollOffset, pages and pcount
 * are shared between painting and navigation.
 */
package code;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * The canvas is its own Runnable: thread wraps this object, and run loops while running is true.
 * The constructor stores itself in instance so other screens can reach it, and then paint, the
 * input handlers and showResults share the fields below.
 */
final class SearchCanvas extends GameCanvas implements Runnable {
  private Font tFontb;
  private Font tFontCp;
  private Font tFont;
  private Font menuFont;
  private Font navFont;
  private String initialText;
  private Timer timer;
  private TimerTask timerTask;
  /**
   * Drawn under the loading text on the "load" screen.
   */
  Image loadImage;
  private Image logosImage;
  /**
   * The 64 by 64 region at the top-left of logosImage, shown on all three screens.
   */
  private Image logoImage;
  Thread thread;
  private TextDraw td;
  /**
   * index and tmpIndex are filled in run and cleared on each parse. titlesIndex, titles, ids and
   * links are the per-row lists, all read by the row number held in selected.
   */
  private Vector index;
  private Vector indexx;
  private Vector links;
  private Vector titles;
  private Vector ids;
  private Vector titlesIndex;
  private Vector tmpIndex;
  private Vector articles;
  private Vector queryIndex;
  static SearchCanvas instance;
  private XmlParser XP;
  private HttpLoader searchloader;
  /**
   * Number of tags found by the last parse, which bounds the tag scan.
   */
  private int tokcount;
  /**
   * Titles collected for the current page, and the upper bound for selected in moveDown.
   */
  private int artcount;
  private int resultCount;
  /**
   * Holds "load", "error" or "res" in this class. paint, pointerPressed and activateSelection each
   * branch on it.
   */
  String state;
  String loadingText;
  private String query;
  private String resultCountText;

  /**
   * Row index within the current page, starting at 0.
   */
  private int selected;
  /**
   * Vertical shift added to every row when it is drawn. It stays zero or negative.
   */
  private int scrollOffset;
  /**
   * Current page, starting at 1. It is used for the row numbers and for the page fetched by
   * turnPage.
   */
  private int pages;
  /**
   * Total number of pages, derived from resultCount.
   */
  private int pcount;
  private int titleWidth;
  /**
   * Margin used throughout the layout. It is a fortieth of the width, so 6 pixels on a 240-pixel
   * screen.
   */
  private int TextOffset;
  boolean running;
  private int h;
  private int w;
  private int queryWidth;

  /**
   * Height of the visible list area. It is only set while paint draws the "res" screen.
   */
  private int listHeight;
  // set while a key is held so the list does not scroll on every loop pass
  private boolean keyHeld;
  /**
   * repeats and MaxRepeats pace key repeat in run. Once run sets MaxRepeats to 3, it stays 3.
   */
  private int repeats;
  private int MaxRepeats;
  /**
   * Sleep in milliseconds between passes of run. It shrinks while a key is down and grows back to
   * 90 when no key is down.
   */
  private int limsleep;
  private ScrollBarPainter sb;

  public SearchCanvas() throws IOException {
    // With false, key events still reach keyPressed as well as getKeyStates, and both are used.
    super(false);
    this.pages = 1;
    this.resultCount = 0;
    this.initialText = " ";
    this.timer = new Timer();
    this.timerTask = new ImageReloadTask(this);
    Image.createImage("/logo.png");
    this.loadImage = Image.createImage("/ld.png");
    this.logosImage = Image.createImage("/logos.png");
    // Cuts the logo as a 64 by 64 image from the top-left corner of the sheet.
    this.logoImage = Image.createImage(this.logosImage, 0, 0, 64, 64, Sprite.TRANS_NONE);
    Image.createImage(this.logosImage, 64, 7, 48, 48, Sprite.TRANS_NONE);
    // The thread is not started here. running starts false, so run returns at once unless running
    // is set true before the thread starts.
    this.thread = new Thread(this);
    this.td = new TextDraw();
    this.index = new Vector();
    this.indexx = new Vector();
    this.links = new Vector();
    this.titles = new Vector();
    this.ids = new Vector();
    this.titlesIndex = new Vector();
    this.tmpIndex = new Vector();
    this.articles = new Vector();
    this.queryIndex = new Vector();
    this.XP = new XmlParser();
    this.searchloader = new HttpLoader();
    new Starter();
    this.tokcount = 0;
    this.artcount = 0;
    this.state = "load";
    this.loadingText = Midlet.instance.strings[9];
    this.query = "";
    this.resultCountText = "";
    this.selected = 0;
    this.scrollOffset = 0;
    this.pcount = 0;
    this.titleWidth = 0;
    this.queryWidth = 0;
    this.listHeight = 0;
    this.keyHeld = false;
    this.repeats = 0;
    this.MaxRepeats = 1;
    this.limsleep = 100;
    this.sb = new ScrollBarPainter();
    instance = this;
    // Full-screen mode is set before getHeight and getWidth, so h and w measure the whole display.
    this.setFullScreenMode(true);
    this.layers = new LayerManager();
    this.h = this.getHeight();
    this.w = this.getWidth();
    this.TextOffset = this.w / 40;
    this.tFontCp = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    this.tFontb = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    this.tFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    this.menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    this.navFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    // Leaves room for both margins, a scrollbar a 25th of the width wide, and the row numbers. At
    // width 240 this is 240 - 12 - 9 - width("000").
    this.titleWidth = this.w - (this.TextOffset << 1) - this.w / 25 - this.tFontb.stringWidth("000");
    // Query text sits to the right of the logo. The logo is square, so its height also serves as
    // its width here.
    this.queryWidth = this.w - this.TextOffset * 3 - this.logoImage.getHeight();
  }

  public final void run() {
    // Both vectors are refilled from initialText at a fixed width of 240.
    this.index = TextDraw.wrapText(this.initialText, 0, 240, this.tFontCp);
    this.tmpIndex = TextDraw.wrapText(this.initialText, 0, 240, this.tFontCp);

    // The timer task runs at once and then every second.
    this.timer.schedule(this.timerTask, 0L, 1000L);
    while (this.running) {
      System.gc();
      // The sleep grows by 5 each pass up to 90, and each pass with a key down also takes 10 off.
      // So holding a key shortens it by 5 per pass: 90, 80, 75, 70 and so on. A value below zero
      // becomes 3.
      this.limsleep += 5;
      if (this.limsleep > 90) {
        this.limsleep = 90;
      }
      try {
        int keyState = this.getKeyStates();
        if (keyState != 0) {
          this.limsleep -= 10;
          if (this.limsleep < 0) {
            this.limsleep = 3;
          }
        }
        // The first press moves at once. While the key stays down, the counter blocks movement:
        // after the very first move one idle pass follows, and later moves come every fourth pass.
        if (!this.keyHeld) {
          // Up and down are handled only by this polling, which is why keyPressed maps no UP or
          // DOWN game action.
          if ((keyState & UP_PRESSED) != 0) {
            this.moveUp();
            this.repaint();
          } else if ((keyState & DOWN_PRESSED) != 0) {
            this.moveDown();
            this.repaint();
          }
        }
        // Releasing every key resets the counter, so the next press moves straight away.
        if (keyState != 0) {
          this.keyHeld = true;
          if (this.repeats < this.MaxRepeats) {
            ++this.repeats;
          } else {
            this.MaxRepeats = 3;
            this.repeats = 0;
            this.keyHeld = false;
          }

        } else {
          this.repeats = 0;
          this.MaxRepeats = 3;
          this.keyHeld = false;
        }
        // An interruption during the sleep is ignored, and the loop goes on while running holds.
        Thread.sleep(this.limsleep);
      } catch (InterruptedException interruptedexception) {
      }
    }
  }

  public final void paint(Graphics graphics) {
    graphics.setFont(this.tFontb);
    graphics.setColor(250, 250, 250);
    // Clears the whole screen to near-white before drawing the screen for the current state.
    graphics.fillRect(0, 0, this.w, this.h);
    graphics.setColor(0, 0, 0);
    if (this.state.equals("load")) {
      graphics.setFont(this.tFontb);
      // i is the top of a block made of the logo, the loading text and the load image, placed so
      // that the block sits about halfway down.
      int i = (this.h - this.TextOffset * 3 - this.logoImage.getHeight()
          - this.tFontb.getHeight() - this.loadImage.getHeight())
          / 2;
      graphics.drawImage(this.logoImage, this.w / 2 - this.logoImage.getWidth() / 2, i, 0);
      i += this.logoImage.getHeight();
      i += this.TextOffset;
      graphics.drawString(this.loadingText, this.w / 2, i, Graphics.HCENTER | Graphics.TOP);

      i += this.TextOffset;
      i += this.tFontb.getHeight();
      graphics.drawImage(this.loadImage, this.w / 2 - this.loadImage.getWidth() / 2, i, 0);
      graphics.setColor(255, 255, 255);
      // Blanks a 16-pixel strip along the bottom before the soft-key captions are drawn over it at
      // the end of paint.
      graphics.fillRect(0, this.h - 16, this.w, 16);
      graphics.setColor(0, 0, 0);
    }
    if (this.state.equals("error")) {
      graphics.setFont(this.tFontb);
      graphics.drawImage(this.logoImage, this.w / 2 - this.logoImage.getWidth() / 2,
          this.h / 2 - 32, 0);
      graphics.drawString(Midlet.instance.strings[10], this.w / 2,
          this.h / 2 + this.logoImage.getWidth() / 2 + this.TextOffset, Graphics.HCENTER | Graphics.TOP);
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, this.h - 16, this.w, 16);
      graphics.setColor(33, 99, 33);
      TextDraw.drawCaptionPair(this.w, this.h, Midlet.instance.strings[12], Midlet.instance.strings[11], this.menuFont, 33, 99, 33, graphics);
    }
    if (this.state.equals("res")) {
      // The header sits to the right of the logo: the wrapped query, the result count, and a label
      // line, with i tracking the next free y.
      int i = this.TextOffset;
      graphics.drawImage(this.logoImage, this.TextOffset, this.TextOffset, 0);
      graphics.setFont(this.tFont);
      graphics.setColor(90, 90, 90);
      graphics.setColor(82, 54, 34);
      TextDraw.drawLines(this.queryIndex, this.logoImage.getWidth() + (this.TextOffset << 1), i, this.tFontb, graphics);
      i += TextDraw.measureHeight(this.queryIndex, this.tFontb);
      graphics.setFont(this.tFont);
      graphics.setColor(90, 90, 90);
      graphics.drawString(Midlet.instance.strings[14] + ": ", this.logoImage.getWidth() + (this.TextOffset << 1), i, Graphics.TOP | Graphics.LEFT);
      graphics.drawString(this.resultCount + "", this.TextOffset + this.logoImage.getWidth() + this.TextOffset + this.tFont.stringWidth(Midlet.instance.strings[14] + ": "), i, Graphics.TOP | Graphics.LEFT);
      graphics.setFont(this.tFont);
      graphics.setColor(90, 90, 90);
      i += this.tFontb.getHeight();
      graphics.drawString(Midlet.instance.strings[15] + " - #", this.logoImage.getWidth() + (this.TextOffset << 1), i, Graphics.TOP | Graphics.LEFT);
      i += this.tFontb.getHeight();
      i += this.TextOffset;
      // If the header is shorter than the logo, the divider moves down below the logo instead of
      // crossing it.
      if(i<(this.logoImage.getHeight()+this.TextOffset)){
          i=(this.logoImage.getHeight())+(this.TextOffset * 2);
      }
      graphics.setColor(217, 166, 77);
      graphics.drawLine(this.TextOffset, i, this.w - this.TextOffset, i);
 
      // A second divider marks the top of the navigation row, two navFont heights plus a margin
      // above the bottom.
      graphics.drawLine(this.TextOffset, this.h - (this.navFont.getHeight() << 1) - this.TextOffset, this.w - this.TextOffset, this.h - (this.navFont.getHeight() << 1) - this.TextOffset);
      graphics.setColor(90, 90, 90);
      i += this.TextOffset;
      // Rows are clipped to the band between the two dividers, so rows pushed out by scrollOffset
      // are cut off there.
      graphics.setClip(0, i, this.w, this.h - (this.navFont.getHeight() << 1) - this.TextOffset - i);
      try {
        // Row count, taken from the position of the last title. With no titles, lastElement
        // throws, and the catch below skips the whole list.
        int j = this.titlesIndex.lastIndexOf(this.titlesIndex.lastElement()) + 1;
        int k = 0;
        // x where the right-aligned row numbers end and each title begins.
        int l = this.TextOffset + this.tFont.stringWidth("000");
        // k is the total list height, with the selected row measured in the bold font it is drawn
        // with.
        for (int i1 = 0; i1 < j; ++i1) {
          if (this.selected == i1) {
            k += TextDraw.measureHeight((Vector) this.titlesIndex.elementAt(i1), this.tFontb);
          } else {
            k += TextDraw.measureHeight((Vector) this.titlesIndex.elementAt(i1), this.tFont);
          }
        }
        int j1 = this.h - (this.navFont.getHeight() << 1) - this.TextOffset - i;
        // The visible list height, which moveDown uses to decide when to scroll.
        this.listHeight = j1;
        this.menuFont.getHeight();
        // The scrollbar appears only when the rows are taller than the band.
        if (k > j1) {
          int scrollperc = 0;
          try {
            // Example: selected 5 of 10 rows gives (4 / 8) * 100 + 4 = 54.
            scrollperc = (int) (100.0D * ((double) (this.selected - 1) / (double) (this.artcount - 2))) + 4;
          } catch (Exception exception) {
          }

          this.sb.drawScrollBar(this.w - this.TextOffset - this.w / 25, i, this.w / 25, j1 - this.TextOffset, scrollperc, graphics);

        }
        for (int k1 = 0; k1 < j; ++k1) {
          if (this.selected == k1) {
            TextDraw.measureHeight((Vector) this.titlesIndex.elementAt(k1), this.tFontb);
            break;
          }
          TextDraw.measureHeight((Vector) this.titlesIndex.elementAt(k1), this.tFont);
          TextDraw.measureHeight((Vector) this.titlesIndex.elementAt(k1), this.tFont);
        }

        graphics.setColor(90, 90, 90);
        // Each row number is global across pages: row 0 on page 3 is shown as 21.
        for (int l1 = 0; l1 < j; ++l1) {
          if (this.selected == l1) {
            graphics.setColor(33, 99, 33);
            TextDraw.drawLines((Vector) this.titlesIndex.elementAt(l1), l, i + this.scrollOffset, this.tFontb, graphics);
            graphics.drawString((l1  + 1 + ((this.pages - 1) * 10)) + ".", l, i + this.scrollOffset, Graphics.TOP | Graphics.RIGHT);
            i += TextDraw.measureHeight((Vector) this.titlesIndex.elementAt(l1), this.tFontb);
            graphics.setColor(90, 90, 90);
          } else {
            TextDraw.drawLines((Vector) this.titlesIndex.elementAt(l1), l, i + this.scrollOffset, this.tFont, graphics);
            graphics.drawString((l1 + 1 + ((this.pages - 1) * 10)) + ".", l, i + this.scrollOffset, Graphics.TOP | Graphics.RIGHT);
            i += TextDraw.measureHeight((Vector) this.titlesIndex.elementAt(l1), this.tFont);
          }
        }
      } catch (Exception exception1) {
      }
      // The clip is widened again so the navigation row and captions can draw outside the list
      // band.
      graphics.setClip(0, 0, this.w, this.h);
      // toleft approximates the width of the arrows and page label together, so the row can be
      // centred on w / 2.
      int toleft = this.navFont.stringWidth("<<     >>" + this.pcount + "" + this.pages);
      graphics.setFont(this.navFont);
      graphics.setColor(33, 99, 33);
      graphics.drawString("<< ", this.w / 2 - toleft / 2, this.h - (this.navFont.getHeight() << 1), Graphics.TOP | Graphics.LEFT);
      graphics.setFont(this.menuFont);
      graphics.setColor(82, 54, 34);
      graphics.drawString(this.pages + " из " + this.pcount, this.w / 2 - toleft / 2 + this.navFont.stringWidth("<< "), this.h - (this.navFont.getHeight() << 1), Graphics.TOP | Graphics.LEFT);
      graphics.setFont(this.navFont);
      graphics.setColor(33, 99, 33);
      graphics.drawString(" >>", this.w / 2 - toleft / 2 + this.navFont.stringWidth("<< ") + this.menuFont.stringWidth(this.pages + " из " + this.pcount), this.h - (this.navFont.getHeight() << 1), Graphics.TOP | Graphics.LEFT);
      graphics.setColor(33, 99, 33);
    }
    // Draws the captions strings[12] and strings[11]. pointerPressed tests the bottom-left and
    // bottom-right corners against the widths of these same captions.
    TextDraw.drawCaptionPair(this.w, this.h, Midlet.instance.strings[12], Midlet.instance.strings[11], this.menuFont, 33, 99, 33, graphics);
    this.layers.paint(graphics, 0, 0);
  }
  private LayerManager layers;

  /**
   * A tap counts as a soft key only inside the bottom band one menuFont height tall and within the
   * caption's width from that edge. The left caption reopens the text box with the current search
   * query, but only on the "res" or "error" screen.
   */
  protected final void pointerPressed(int x, int y) {
    if ((x <= this.menuFont.stringWidth(Midlet.instance.strings[12])) & (y >= this.h - this.menuFont.getHeight())) {
      try {
        if (this.state.equals("res")) {
          Midlet.instance.textBoxApp("", MenuCanvas.instance.searchQuery, 0, 1);
        }
        if (this.state.equals("error")) {
          Midlet.instance.textBoxApp("", MenuCanvas.instance.searchQuery, 0, 1);
        }
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
    // The right caption returns to the main menu. It also resets state, page and scroll, so the
    // next results start on page 1 at the top.
    if ((x >= this.w - this.menuFont.stringWidth(Midlet.instance.strings[11])) & (y >= this.h - this.menuFont.getHeight())) {
      try {
        Midlet.instance.menuApp();
        this.state = "load";
        this.pages = 1;
        this.scrollOffset = 0;
        this.loadingText = Midlet.instance.strings[9];
        MenuCanvas.instance.runCommands("mainmenu");
      } catch (IOException ioexception) {
        ioexception.printStackTrace();
      }
    }
  }

  protected final void keyPressed(int keyCode) {
      // The game action and the raw code are both tested below, so one key can trigger both a
      // switch case and one of the raw-code checks.
      int actionCode = this.getGameAction(keyCode);

      try {
        switch (actionCode) {
          case -7:
            this.activateSelection();
            break;
          case LEFT:
            this.previousPage();
            break;
          case RIGHT:
            this.nextPage();
            break;
          case FIRE:
            this.activateSelection();
            break;
          case KEY_NUM4:
            this.previousPage();
            break;
          case KEY_NUM6:
            this.nextPage();
            break;

        }
        // Raw codes -7 and -6 are the right and left soft keys on many handsets. A digit that the
        // device also maps to a game action is left to the switch above, or to run for UP and
        // DOWN.
        if (keyCode == -7) {
          // Same effect as tapping the right caption.
          try {
            Midlet.instance.menuApp();
            this.state = "load";
            this.pages = 1;
            this.scrollOffset = 0;
            this.loadingText = Midlet.instance.strings[9];
            MenuCanvas.instance.runCommands("mainmenu");
          } catch (IOException ioexception) {
            ioexception.printStackTrace();
          }
        }
        // Same effect as tapping the left caption.
        if (keyCode == -6) {
          try {
            if (this.state.equals("res")) {
              Midlet.instance.textBoxApp("", MenuCanvas.instance.searchQuery, 0, 1);
            }
            if (this.state.equals("error")) {
              Midlet.instance.textBoxApp("", MenuCanvas.instance.searchQuery, 0, 1);
            }
          } catch (Exception exception) {
            exception.printStackTrace();
          }
        }
        // Pound opens help through MenuCanvas and sets the mode field of GameScreen.instance to 3.
        if (keyCode == KEY_POUND) {
          try {
            Midlet.instance.menuApp();
            this.loadingText = Midlet.instance.strings[9];
            MenuCanvas.instance.runCommands("help");
            GameScreen.instance.mode = 3;
          } catch (IOException ioexception) {
            ioexception.printStackTrace();
          }
        }
        // Opens the link of the selected row. If links has no entry at that index, the catch
        // leaves the key without effect.
        if (keyCode == KEY_NUM1) {
          try {
            String redirectUrl = (String)this.links.elementAt(this.selected);
            System.out.println(redirectUrl);
              Midlet.instance.gotourl(redirectUrl);
          } catch (Exception exception) {
          }
        }
        if (keyCode == KEY_NUM2 & actionCode != UP) {
          try {
            this.moveUp();
          } catch (Exception exception) {
          }
        }
        if(keyCode == KEY_NUM4 & actionCode != LEFT)
        {
              try
              {
                  previousPage();
              } catch (Exception exception)
              {
              }
          }
        if (keyCode == KEY_NUM6 & actionCode != RIGHT) {
          try {
            this.nextPage();
          } catch (Exception exception) {
          }
        }
        if (keyCode == KEY_NUM8 & actionCode != DOWN) {
          try {
            this.moveDown();
          } catch (Exception exception) {
          }
        }

      } catch (Exception exception) {
      }
  }

  private void activateSelection() {
    // The row must exist in ids, since the id is what gets fetched.
    if (this.state == "res" & this.selected < this.ids.size()) {
      this.loadingText = Midlet.instance.strings[9];
      // The loading screen is set and repainted before the fetch starts. Because state becomes
      // "load", the error branch below cannot also run in the same call.
      this.state = "load";
      this.repaint();

      PageLoader l = Midlet.instance.receptloader;
      System.out.println("{} " + (String) this.ids.elementAt(this.selected));
      // The request is made through the shared receptloader's httpLoader, tagged "rec", with the
      // selected row's id appended to the path.
      l.httpLoader.fetch("http://recipes.example/viewrecipexml/" + ((String) this.ids.elementAt(this.selected)), "rec");
    }


    // On the error screen, selecting returns to the menu and runs its "search" command again.
    if (this.state == "error") {
      try {
        Midlet.instance.menuApp();
        this.state = "load";
        this.loadingText = Midlet.instance.strings[9];

        MenuCanvas.instance.runCommands("search");
      } catch (IOException ioexception) {
        ioexception.printStackTrace();
      }
    }
  }

  public final void showResults(String response, String searchQuery) {
    // Switches the loading text and resets selection and scroll before parsing, so the list starts
    // at the top row.
    loadingText = Midlet.instance.strings[19];
    try {
      query = searchQuery;
      repaint();
      System.out.println(2);
      selected = 0;
      scrollOffset = 0;
      repaint();

      // A reply under 40 characters is treated as no results, and the error screen is shown on
      // page 1.
      if (response.length()<40) {
        state = "error";
        pages = 1;
      } else {
        artcount = 0;
        selected = 0;
        System.out.println(3);
        try {
          try {
            // Each list is emptied on its own, so a failure in one does not keep the others from
            // being cleared.
            index.removeAllElements();
          } catch (Exception exception) {
          }
          try {
            tmpIndex.removeAllElements();
          } catch (Exception exception) {
          }
          try {
            links.removeAllElements();
          } catch (Exception exception) {
          }
          try {
            titlesIndex.removeAllElements();
          } catch (Exception exception) {
          }
          try {
            indexx.removeAllElements();
          } catch (Exception exception) {
          }
          try {
            articles.removeAllElements();
          } catch (Exception exception) {
          }
          try {
            ids.removeAllElements();
          } catch (Exception exception) {
          }
          try {
            titles.removeAllElements();
          } catch (Exception exception) {
          }
        } catch (Exception exception) {
        }

        System.out.println(4);

        loadingText = Midlet.instance.strings[19];
        // Cleared so that a reply with no count does not reuse the last one.
        resultCountText = "";
        this.XP.parse(response, -1);
        System.out.println(XP.getElementText(2));
      
        System.out.println(5);
        Vector vector = this.XP.tagNames;
        System.out.println(6);
        // tokcount is found from the position of the last tag name.
        this.tokcount = vector.lastIndexOf(vector.lastElement()) + 1;
        System.out.println(this.tokcount);
        int resourcesSeen = 0;
        // elementShift is the distance from a tag's position back to the text read for it. It
        // starts at 1 and grows by one at each "id" tag before that id is read. So a title at tag
        // 7 reads text 6 before any id and text 5 after one id.
        int elementShift = 1;
        try {
          for (int i = 1; i < this.tokcount; ++i) {

            // Only tokens inside the first "resources" element are collected (resourcesSeen == 1),
            // and "related" ends the scan.
            if (vector.elementAt(i).equals("resources")) {

              System.out.println("dada");

              resourcesSeen++;
            } else if (vector.elementAt(i).equals("related")) {
              break;
            } else if (vector.elementAt(i).equals("title")&resourcesSeen==1) {
              // strip the 9-char prefix and 3-char suffix wrapped around the value
              String artName = this.XP.getElementText(i - elementShift).substring(9, this.XP.getElementText(i - elementShift).length() - 3);
              System.out.println(artName+" "+vector.elementAt(i)+" "+i);
              titlesIndex.addElement(TextDraw.wrapText(artName, 0, titleWidth, tFontCp));
              titles.addElement(artName);
              artcount++;
            } else if (vector.elementAt(i).equals("id")&resourcesSeen==1) {
              elementShift++;
              String toAdd = XP.getElementText(i - elementShift);
              System.out.println(toAdd);
              ids.addElement(toAdd);
            }else if (vector.elementAt(i).equals("link")&resourcesSeen==1) {
              String linkurl="";
                try
                {
                    // Only texts longer than 5 characters are trimmed. Any other link adds an
                    // empty string, so each link tag still adds exactly one entry to links.
                    if(this.XP.getElementText(i - elementShift+1).length()>5)
                  linkurl = this.XP.getElementText(i - elementShift+1).substring(9, this.XP.getElementText(i - elementShift+1).length() - 3);
                  
                } catch (Exception exception)
                {
                  exception.printStackTrace();
                }
              links.addElement(linkurl);

            } else if (vector.elementAt(i).equals("results_cached")) {
              // The count and query_string are read wherever they appear before "related", not
              // just inside the first "resources".
              resultCountText = this.XP.getElementText(i - elementShift);
              System.out.println(this.XP.getElementText(i));
            } else if (vector.elementAt(i).equals("query_string")) {
              // The query shown and used for paging becomes the one the server reports.
              query = this.XP.getElementText(i - elementShift).substring(9, this.XP.getElementText(i - elementShift).length() - 3);
            }
          }

        } catch (Exception exception) {
          // If the scan throws, the reply is cleared and parsed again from the start by
          // parseResults, with its own shift rule. Any exception it throws falls through to the
          // outer catch.
          this.parseResults(response);
          exception.printStackTrace();
        }

        // A missing or non-numeric count throws here, and the outer catch turns the screen into
        // the error state. pcount counts the 10-row pages, the last partly filled, so 47 give 5.
        resultCount = Integer.parseInt(resultCountText);
        pcount = (resultCount + 9) / 10;

        state = "res";
      }
      repaint();
    } catch (Exception exception) {
      System.out.println(exception.getMessage());
      exception.printStackTrace();
      state = "error";
      pages = 1;
    }
    String shownQuery = this.query;
    if(this.query.length()>50)
    {
          // This caps the shown query at 50 characters: 47 kept plus "...". query itself stays
          // whole, since paging searches it again.
          shownQuery = this.query.substring(0, 47) + "...";
    }
    try {

      // Built even in the error state, from strings[13], a colon and the shortened query, wrapped
      // in bold to queryWidth.
      queryIndex = TextDraw.wrapText(Midlet.instance.strings[13] + ":" + shownQuery, 0, queryWidth, tFontb);
    } catch (Exception exception) {
    }
    repaint();
  }

  /**
   * Repeats the reply check and scan of showResults, with two differences. elementShift grows
   * after each title is read rather than before each id, and each title is read inside its own
   * try, so a bad title is skipped. Exceptions from the rest of the scan or from the count reach
   * the caller. resultCountText is not cleared here.
   */
  private void parseResults(String srchresult) {
    if (srchresult.length()<40) {
      state = "error";
      pages = 1;
    } else {
      artcount = 0;
      selected = 0;
    System.out.println(3);
    try {
      try {
        index.removeAllElements();
      } catch (Exception exception) {
      }
      try {
        tmpIndex.removeAllElements();
      } catch (Exception exception) {
      }
      try {
        links.removeAllElements();
      } catch (Exception exception) {
      }
      try {
        titlesIndex.removeAllElements();
      } catch (Exception exception) {
      }
      try {
        indexx.removeAllElements();
      } catch (Exception exception) {
      }
      try {
        articles.removeAllElements();
      } catch (Exception exception) {
      }
      try {
        ids.removeAllElements();
      } catch (Exception exception) {
      }
      try {
        titles.removeAllElements();
      } catch (Exception exception) {
      }
    } catch (Exception exception) {
    }

    System.out.println(4);

    loadingText = Midlet.instance.strings[19];
     this.XP.parse(srchresult, -1);
    System.out.println(XP.getElementText(2));

    System.out.println(5);
    Vector vector = this.XP.tagNames;
    
    System.out.println(6);
    this.tokcount = vector.lastIndexOf(vector.lastElement()) + 1;
    System.out.println(this.tokcount);
    int resourcesSeen = 0;
    int elementShift = 1;
    for (int i = 1; i < this.tokcount; ++i) {

      if (vector.elementAt(i).equals("resources")) {

        System.out.println("dada");

        resourcesSeen++;
      } else if (vector.elementAt(i).equals("related")) {
        break;
      } else if (vector.elementAt(i).equals("title")&resourcesSeen==1) {
        try
        {
        String artName = this.XP.getElementText(i - elementShift).substring(9, this.XP.getElementText(i - elementShift).length() - 3);
        elementShift++;
        System.out.println(artName+" "+vector.elementAt(i)+" "+i);
        titlesIndex.addElement(TextDraw.wrapText(artName, 0, titleWidth, tFontCp));
        titles.addElement(artName);
        artcount++;
        } catch (Exception exception)
        {
          exception.printStackTrace();
        }
      } else if (vector.elementAt(i).equals("id")&resourcesSeen==1) {
        String toAdd = XP.getElementText(i - elementShift);
        System.out.println(toAdd);
        ids.addElement(toAdd);
      }else if (vector.elementAt(i).equals("link")&resourcesSeen==1) {
        String linkurl="";
        try
        {
          if(this.XP.getElementText(i - elementShift+1).length()>5)
          linkurl = this.XP.getElementText(i - elementShift+1).substring(9, this.XP.getElementText(i - elementShift+1).length() - 3);

        } catch (Exception exception)
        {
          exception.printStackTrace();
        }
        links.addElement(linkurl);

      } else if (vector.elementAt(i).equals("results_cached")) {
        resultCountText = this.XP.getElementText(i - elementShift);
        System.out.println(this.XP.getElementText(i));
      } else if (vector.elementAt(i).equals("query_string")) {
        query = this.XP.getElementText(i - elementShift).substring(9, this.XP.getElementText(i - elementShift).length() - 3);
      }
    }
    // The count comes from whatever the scan found, or from resultCountText as it already was.
    resultCount = Integer.parseInt(resultCountText);
    pcount = (resultCount + 9) / 10;

    state = "res";
    }
    repaint();
  }

  private void moveUp() {
    --this.selected;
    // selected is clamped at the first row.
    if (this.selected < 0) {
      this.selected = 0;
    }
    int j = 0;
    // j is the height of all rows above the selected one. If that lies above the visible top
    // (-scrollOffset), the list scrolls back by one row.
    for (int k = 0; k <= this.selected - 1; ++k) {
      j += TextDraw.measureHeight((Vector) this.titlesIndex.elementAt(k), this.tFont);
    }

    // Example with rows 30 high: at scrollOffset -60, moving from row 2 to row 1 gives j = 30,
    // which is less than 60, so scrollOffset becomes -30.
    if (j < -this.scrollOffset) {
      this.scrollOffset += TextDraw.measureHeight((Vector) this.titlesIndex.elementAt(this.selected), this.tFont);
    }
    // scrollOffset is a vertical offset added to each row's y. It never goes above 0.
    if (this.scrollOffset > 0) {
      this.scrollOffset = 0;
    }
    this.repaint();
  }

  private void moveDown() {
    ++this.selected;
    if (this.selected <= this.artcount - 1) {
      int i = 0;
      // i is the bottom edge of the newly selected row. Example with rows 30 high and listHeight
      // 100: selecting row 3 gives i = 120, which is more than 100, so scrollOffset drops by 30.
      for (int k = 0; k <= this.selected; ++k) {
        i += TextDraw.measureHeight((Vector) this.titlesIndex.elementAt(k), this.tFont);
      }

      if (i + this.scrollOffset > this.listHeight) {
        this.scrollOffset -= TextDraw.measureHeight((Vector) this.titlesIndex.elementAt(this.selected), this.tFont);
      }
    } else if (this.selected > this.artcount - 1) {
      this.selected = this.artcount - 1;
    }
    this.repaint();
  }

  private void previousPage() {
    // Backward paging stops at page 1.
    if (this.pages > 1) {
      this.turnPage(-10);
    }
  }

  private void nextPage() {
    // Forward paging stops at the last page, so 47 results allow pages 1 to 5.
    if (this.pages < this.pcount) {
      this.turnPage(10);
    }
  }

  /**
   * Puts paging back at page 1 with the list scrolled to the top.
   */
  public final void resetPage() {
    this.pages = 1;
    this.scrollOffset = 0;
  }

  private void turnPage(int plus) {
    // Selection and scroll are reset and the loading screen is shown before the new page is
    // requested.
    this.selected = 0;
    this.scrollOffset = 0;
    this.state = "load";
    this.loadingText = Midlet.instance.strings[9];
    String q = query;
    // Each space becomes '+'. Both are one character, so the length is unchanged and the loop
    // index stays valid: "green tea" gives "green+tea".
    for (int qq = 0; qq < q.length(); ++qq) {
      if (q.charAt(qq) == ' ')
      {
        q = q.substring(0, qq) + "+" + q.substring(qq + 1);
      }
    }
    int oldPage = this.pages;
    // The page number moves one step in the direction of plus's sign.
    if ((plus >= 0) & (this.pages < (this.pcount + 1))) {
      ++this.pages;
    }
    if ((plus < 0) & (this.pages > 1)) {
      --this.pages;
    }
    // A fetch is sent only when the page number changed. The unencoded query goes along as the
    // second argument, while the URL carries the encoded copy.
    if (this.pages != oldPage) {
      searchloader.fetch("http://recipes.example/search?q=" + urlEncode(q) + "&page=" + this.pages
          + "&uid=UID_PLACEHOLDER&template=TEMPLATE_PLACEHOLDER&morphemes=0&sim_cnt=0&site_cnt=0&search_type=3&cid=0&imgarea=0&imgcnt=5&ht=1&omittype=1", query);
    }

  }

  // percent-encodes characters above U+007F and '&', '#', '%' as UTF-8 bytes
  private static String urlEncode(String s) {
    // Characters other than '&', '#', '%' and those above U+007F are copied as they are, so
    // "tea&milk" gives "tea%26milk".
    String result = "";
    try
    {

      for (int i = 0; i < s.length(); i++) {
        char ch1 = s.charAt(i);
        // A '+' is passed through unchanged so that the spaces turnPage turned into '+' still
        // reach the server as query separators.
        if (ch1 == '+') {
          result = result + '+';
        } else if (ch1 > '\u007F' || "&#%".indexOf(ch1) >= 0) {

          byte bytes[] = ("" + ch1).getBytes("UTF-8");
          for (int j = 0; j < bytes.length; j++) {
            // Every escaped byte is at least 0x10, so it gives two hex digits: U+0410 encodes as
            // D0 90, giving "%d0%90", and '&' gives "%26".
            result = result + "%"
                    + Integer.toHexString(bytes[j] & 0xff);
          }

        } else {
          result = result + ch1;
        }
      }
    } catch (Exception exception)
    {
    exception.printStackTrace();
    }
    return result;
  }
}
