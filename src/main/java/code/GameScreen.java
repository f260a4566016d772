/*
 * Full-screen canvas that shows one page of content: a wrapped title beside an icon, then an
 * optional image and alternating heading and body text blocks, with a scroll bar when they
 * overflow. showContent prepares everything paint reads, which is the wrapped lines, content
 * height, viewport limit and scaled image, and sets mode last. run is a frame loop that turns held
 * up and down keys into changes to scrollOffset and requests repaints. paint clamps that offset
 * and draws the page. mode decides where the back actions in pointerPressed and keyPressed go: 1
 * returns to the main menu and 3 to the results screen.
 */
package code;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

final class GameScreen extends GameCanvas implements Runnable {
    private int screenHeight;
    private int screenWidth;
    /**
     * Y of the divider under the header; paint recomputes it on each frame.
     */
    private int lineY;
    private int margin;
    private LayerManager layers;
    private TextDraw textLayout;
    private ScrollBarPainter scrollBar;
    private Font captionFont, bodyFont, headingFont, plainFont;
    private Image logoSheet, icon, smallIcon;
    Thread thread;
    private Vector headingLines;
    private Vector bodyLines;
    private Vector textLines;
    private ImageScaler imageScaler;
    static GameScreen instance;
    /**
     * Set to 0 while showContent rebuilds the page; 1 and 3 choose the back target in the input
     * handlers, and any other value makes back actions do nothing.
     */
    int mode;
    /**
     * Vertical shift of the content in pixels; when content overflows, paint keeps it between
     * maxScroll (zero or below) and 0, and up keys raise it.
     */
    private int scrollOffset;
    int holdTicks;
    int direction;
    /**
     * contentHeight is the summed height of the image and text blocks; bottomLimit is the viewport
     * height they must fit in before scrolling starts.
     */
    private int contentHeight, bottomLimit;
    private int titleHeight;
    private int frameCounter, animOffset;
    private int lineSpacing;
    private int ready;
    /**
     * Throttle for held keys: a scroll step is applied only when pressing is false, and pressCount
     * counts frames up to pressLimit before clearing it.
     */
    private int pressCount, pressLimit;
    /**
     * Sleep between frames in milliseconds, which also sets the size of each scroll step.
     */
    private int frameDelay;
    private int textWidth, textHeight;
    private int lastY;
    private Image image;
    private boolean imageShown;
    private String title;
    private boolean pressing;
    boolean running;

    public GameScreen() throws IOException {
        super(true);
        textLayout = new TextDraw();
        scrollBar = new ScrollBarPainter();
        scrollOffset = 0;
        holdTicks = 0;
        direction = -1;
        contentHeight = 0;
        titleHeight = 0;
        frameCounter = 0;
        animOffset = 0;
        lineSpacing = 0;
        ready = 0;
        image = null;
        imageShown = false;
        title = "";
        pressing = false;
        pressCount = 0;
        pressLimit = 1;
        frameDelay = 100;
        textWidth = 0;
        textHeight = 0;
        lastY = 0;

        Image.createImage("/logo.png");
        logoSheet = Image.createImage("/logos.png");
        // Both icons are square crops of the sheet: 64 px from the origin and 48 px starting at
        // (64, 7).
        icon = Image.createImage(logoSheet, 0, 0, 64, 64, Sprite.TRANS_NONE);
        smallIcon = Image.createImage(logoSheet, 64, 7, 48, 48, Sprite.TRANS_NONE);

        new Timer();

        new TickTask(this);
        // Runs this object's run loop; the constructor does not start it.
        thread = new Thread(this);
        headingLines = new Vector();
        bodyLines = new Vector();
        textLines = new Vector();
        imageScaler = new ImageScaler();

        mode = 0;
        // The most recently constructed screen is published through instance.
        instance = this;

        setFullScreenMode(true);

        layers = new LayerManager();
        screenHeight = getHeight();
        screenWidth = getWidth();

        // Always even: a 240 px wide screen gives (240 / 40) << 1 = 12.
        margin = (screenWidth / 40) << 1;

        if (screenWidth < 130) {
            icon = smallIcon;
        }

        captionFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        headingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

        // Viewport height below the header and above the two-line footer; with height 320, a 16 px
        // font, margin 12 and a 64 px icon it is 320 - 32 - 12 - (36 + 64) = 176.
        bottomLimit = screenHeight - (plainFont.getHeight() << 1) - margin
                - (margin * 3 + icon.getHeight());
    }

    // Pads the gaps between words so each body line fills the text width.
    public final void justifyLines(int lineWidth) {
        // Padding is measured against textWidth, so showContent must run first to set it.
        ready = 1;
        if (ready != 0) {
            for (int i = 0; i < bodyLines.size(); i++) {
                Vector line = (Vector) bodyLines.elementAt(i);
                // Each element of bodyLines is a block of wrapped line strings, and each line in
                // it is rebuilt in place.
                int spaceWidth = bodyFont.stringWidth(" ");

                for (int j = 0; j < line.size(); j++) {
                    String word = (String) line.elementAt(j);
                    // Number of space characters that would fill the line: textWidth 200, line
                    // width 170 and space width 3 give 10.
                    int extraSpace = (textWidth - bodyFont.stringWidth(word)) / spaceWidth;
                    String segment = "";
                    Vector segments = new Vector();

                    // Each space ends a segment, and that segment keeps one trailing space. Text
                    // after the last space is the final segment.
                    for (int k = 0; k < word.length(); k++) {
                        if (word.charAt(k) != ' ') {
                            segment = segment + word.charAt(k);
                        } else {
                            segments.addElement(segment + " ");
                            segment = "";
                        }
                    }
                    if (segment.length() > 0) {
                        segments.addElement(segment);
                    }

                    String extra = "";
                    // A line of one segment has no gap between words, so it is divided by 1.
                    int gapSize = extraSpace / Math.max(segments.size() - 1, 1);

                    for (int l = 0; l < gapSize; l++) {
                        extra = extra + " ";
                    }

                    // Every segment, including the last, receives the same padding, so the line
                    // ends with gapSize trailing spaces.
                    for (int l = 0; l < segments.size(); l++) {
                        segments.setElementAt((String) segments.elementAt(l) + extra, l);
                    }

                    String result = "";
                    for (int l = 0; l < segments.size(); l++) {
                        result = result + segments.elementAt(l);
                    }

                    line.setElementAt(result, j);
                }

                bodyLines.setElementAt(line, i);
            }
        }
    }

    public final void showContent(String text, Vector headers, Vector details, int type, Image img) {
        // mode stays 0 until the rebuild finishes, so back actions do nothing while fields are
        // half set.
        ready = 0;
        // Width of the text column between the two side margins.
        textWidth = screenWidth - (margin << 1);
        image = null;
        imageShown = false;
        // Icons are cut again from the sheet on each call, using the same narrow-screen rule as
        // the constructor.
        icon = Image.createImage(logoSheet, 0, 0, 64, 64, Sprite.TRANS_NONE);
        smallIcon = Image.createImage(logoSheet, 64, 7, 48, 48, Sprite.TRANS_NONE);
        if (screenWidth < 130) {
            icon = smallIcon;
        }
        int available = textWidth - (margin << 1);
        if (img != null) {
            if (img.getWidth() > available) {
                // Division binds before the shift: a 300 px wide, 100 px tall image with 180 px
                // available becomes 180 by 100 / ((300 / 180) << 1) = 50.
                image = imageScaler.scaleImage(img, available, img.getHeight()
                        / (img.getWidth() / available << 1));
            } else {
                image = img;
            }
        }
        contentHeight = 0;
        // Recomputed because the icon, and so its height, may have just changed.
        bottomLimit = screenHeight - (plainFont.getHeight() << 1) - margin
                - (margin * 3 + icon.getHeight());
        // The title wraps in the width left beside the icon; lineSpacing, textHeight and
        // titleHeight all receive its total height.
        textLines = TextDraw.wrapText(text, 0, screenWidth - margin * 3 - icon.getWidth(), headingFont);
        lineSpacing = TextDraw.measureHeight(textLines, headingFont);
        textHeight = TextDraw.measureHeight(textLines, headingFont);
        titleHeight = TextDraw.measureHeight(textLines, headingFont);
        // A title taller than the icon area pushes the divider down, so the viewport is measured
        // from the title instead.
        if (titleHeight > margin * 3 + icon.getHeight()) {
            bottomLimit = screenHeight - (plainFont.getHeight() << 1) - (margin << 1) - titleHeight;
        }
        scrollOffset = 0;
        try {
            headingLines.removeAllElements();
        } catch (Exception ex) {
        }
        try {
            bodyLines.removeAllElements();
        } catch (Exception ex) {
        }
        mode = 0;
        try {
            // lastIndexOf of the last element is always size - 1, so end is the element count; an
            // empty or null vector throws, the exception is caught, and no heading blocks are
            // added.
            int end = headers.lastIndexOf(headers.lastElement()) + 1;
            for (int i = 0; i < end; i++) {
                // Each header becomes its own block of wrapped lines starting at x = margin.
                headingLines.addElement(TextDraw.wrapText((String) headers.elementAt(i), margin,
                        screenWidth - (margin << 1), headingFont));
            }
        } catch (Exception ex) {
        }
        try {
            int end = details.lastIndexOf(details.lastElement()) + 1;
            for (int i = 0; i < end; i++) {
                bodyLines.addElement(TextDraw.wrapText((String) details.elementAt(i), margin,
                        screenWidth - (margin << 1), captionFont));
            }
        } catch (Exception ex) {
        }
        // Sum block heights until both lists run out in the same pass.
        int count = 0;
        // errors counts which list has no entry at this index, so lists of unequal length are
        // still fully counted, in the heading-then-body order that paint draws.
        int errors;
        do {
            errors = 0;
            try {
                contentHeight += TextDraw.measureHeight((Vector) headingLines.elementAt(count), headingFont);
            } catch (Exception ex) {
                errors++;
            }
            try {
                contentHeight += TextDraw.measureHeight((Vector) bodyLines.elementAt(count), bodyFont);
            } catch (Exception ex) {
                errors++;
            }
            count++;
        } while (errors != 2);
        if (image != null) {
            // The image adds its height plus a margin above and below.
            contentHeight += image.getHeight() + (margin << 1);
        }
        if (contentHeight > bottomLimit) {
            // Overflowing content is wrapped again narrower by screenWidth / 25, the strip paint
            // gives the scroll bar, and its height is summed again; this second height is not
            // compared with bottomLimit again.
            textWidth -= screenWidth / 25;
            try {
                headingLines.removeAllElements();
                bodyLines.removeAllElements();
            } catch (Exception ex) {
            }
            try {
                int end = headers.lastIndexOf(headers.lastElement()) + 1;
                for (int i2 = 0; i2 < end; i2++) {
                    headingLines.addElement(TextDraw.wrapText((String) headers.elementAt(i2),
                            margin, screenWidth - (margin << 1) - screenWidth / 25, headingFont));
                }
            } catch (Exception ex) {
            }
            try {
                int end = details.lastIndexOf(details.lastElement()) + 1;
                for (int i2 = 0; i2 < end; i2++) {
                    bodyLines.addElement(TextDraw.wrapText((String) details.elementAt(i2),
                            margin, screenWidth - (margin << 1) - screenWidth / 25, captionFont));
                }
            } catch (Exception ex) {
            }
            int i2 = 0;
            contentHeight = 0;
            try {
                // With no image this throws, the exception is caught, and nothing is added.
                contentHeight += image.getHeight() + (margin << 1);
            } catch (Exception ex) {
            }
            do {
                errors = 0;
                try {
                    contentHeight += TextDraw.measureHeight((Vector) headingLines.elementAt(i2), headingFont);
                } catch (Exception ex) {
                    errors++;
                }
                try {
                    contentHeight += TextDraw.measureHeight((Vector) bodyLines.elementAt(i2), bodyFont);
                } catch (Exception ex) {
                    errors++;
                }
                i2++;
            } while (errors != 2);
        }
        // Back actions take effect only from here on, once the page is ready.
        mode = type;
    }

    public final void run() {
        while (running) {
            // frameCounter is set to -1 and raised to 0 straight away, so animOffset drops by one
            // every seventh frame.
            if (frameCounter > 5) {
                animOffset--;
                frameCounter = -1;
            }
            frameCounter++;
            if (animOffset == icon.getHeight() - lineSpacing) {
                animOffset = 0;
            }

            System.gc();

            // Idle frames relax the delay by 5 ms each, up to 90.
            frameDelay += 5;
            if (frameDelay > 90) {
                frameDelay = 90;
            }

            int keys;
            if ((keys = getKeyStates()) != 0) {
                // While a key is held the delay changes by -5 per frame (+5 above, -10 here),
                // shortening frames and enlarging each step 17 - frameDelay / 10: 8 px at 90 ms,
                // 13 px at 40 ms.
                frameDelay -= 10;
                if (frameDelay < 0) {
                    frameDelay = 3;
                }
            }
            if (!pressing) {
                // Up moves the content down by raising scrollOffset, and down lowers it.
                if ((keys & UP_PRESSED) != 0) {
                    scrollOffset += 17 - frameDelay / 10;
                } else if ((keys & DOWN_PRESSED) != 0) {
                    scrollOffset -= 17 - frameDelay / 10;
                }
            }
            // Held-key trace with pressLimit 3: frame one scrolls and sets pressing, frames two to
            // four only count to 3, frame four resets, and frame five scrolls again, so one step
            // in four frames; the first hold uses pressLimit 1, so its second step comes on frame
            // three.
            if (keys != 0) {
                pressing = true;
                if (pressCount < pressLimit) {
                    pressCount++;
                } else {
                    pressLimit = 3;
                    pressCount = 0;
                    pressing = false;
                }
            } else {
                // Releasing every key clears the throttle, so the next press scrolls on its first
                // frame.
                pressCount = 0;
                pressLimit = 3;
                pressing = false;
            }
            repaint();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException ex) {
            }
        }
    }

    public final void paint(Graphics g) {
        g.setFont(headingFont);
        g.setColor(250, 250, 250);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(icon, margin, margin, 0);
        g.setColor(82, 54, 34);
        // Title drawing is clipped to the header band, which is the icon height plus two margins.
        g.setClip(0, 0, screenWidth, icon.getHeight() + (margin << 1));
        if (textHeight <= icon.getHeight()) {
            // The icon is square, so its height stands for its width; titleX is the middle of the
            // space right of the icon, used with an HCENTER anchor.
            int titleX = (margin << 1) + icon.getHeight()
                    + ((screenWidth - ((margin << 1) + icon.getHeight())) / 2);
            // Centres the title block vertically against the icon.
            int titleY = margin + (icon.getHeight() / 2) - (textHeight / 2);
            g.setFont(headingFont);
            int count = textLines.lastIndexOf(textLines.lastElement()) + 1;
            for (int row = 0; row < count; row++) {
                g.drawString((String) textLines.elementAt(row), titleX,
                        titleY + headingFont.getHeight() * row, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            logoSheet.getHeight();
            int titleX = (margin << 1) + icon.getHeight()
                    + ((screenWidth - ((margin << 1) + icon.getHeight())) / 2);
            int titleY = margin;
            g.setFont(headingFont);
            // Tall titles are drawn with tighter line spacing.
            int overlap = headingFont.getHeight() / 3;
            int count = textLines.lastIndexOf(textLines.lastElement()) + 1;
            // Rows step by two thirds of the font height: with a 15 px font the overlap is 5, so
            // rows start 10 px apart.
            for (int row = 0; row < count; row++) {
                g.drawString((String) textLines.elementAt(row), titleX,
                        titleY + headingFont.getHeight() * row - overlap * row, Graphics.TOP | Graphics.HCENTER);
            }
        }
        lineY = (margin << 1) + icon.getHeight();
        // A title taller than the icon band moves the divider down to the title's height.
        if (titleHeight > (margin << 1) + icon.getHeight()) {
            lineY = titleHeight;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(217, 166, 77);
        g.drawLine(margin, lineY, screenWidth - margin, lineY);
        int y = lineY + margin;
        lastY = y;
        // Content is clipped to the viewport that starts one margin under the divider.
        g.setClip(0, y, screenWidth, bottomLimit);
        // How far up the content may move: with the numbers from the constructor example y is 100,
        // so maxScroll is 176 - contentHeight, and a content height of 300 gives -124.
        int maxScroll = screenHeight - y - (plainFont.getHeight() << 1)
                - contentHeight - margin;
        // Short content ignores scrollOffset and is drawn unshifted.
        if (contentHeight > bottomLimit) {
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
            if (scrollOffset < maxScroll) {
                scrollOffset = maxScroll;
            }
            y += scrollOffset;
        }
        int i = 0;
        if (image != null) {
            // The image is centred over the text column.
            g.drawImage(image, margin + textWidth / 2 - image.getWidth() / 2, margin + y, 0);
            y += margin + image.getHeight();
        }
        int errors;
        // Same heading-then-body interleave as in showContent, ending once both lists have no
        // entry at i.
        do {
            errors = 0;
            try {
                g.setColor(33, 99, 33);
                TextDraw.drawLinesClipped((Vector) headingLines.elementAt(i), margin, y, headingFont, screenHeight, g);
                y += TextDraw.measureHeight((Vector) headingLines.elementAt(i), headingFont);
            } catch (Exception ex) {
                errors++;
            }
            try {
                g.setColor(90, 90, 90);
                TextDraw.drawLinesClipped((Vector) bodyLines.elementAt(i), margin, y, bodyFont, screenHeight, g);
                y += TextDraw.measureHeight((Vector) bodyLines.elementAt(i), bodyFont);
            } catch (Exception ex) {
                errors++;
            }
            i++;
        } while (errors != 2);
        g.setClip(0, 0, screenWidth, screenHeight);
        if (contentHeight > bottomLimit) {
            int progress = 0;
            try {
                // Fraction of the way down as a percentage: an offset of -62 against a maxScroll
                // of -124 gives 50.
                double ratio = (double) scrollOffset / maxScroll * 100.0;
                progress = (int) ratio;
            } catch (Exception ex) {
            }
            // The bar sits in the screenWidth / 25 strip right of the narrowed text column.
            scrollBar.drawScrollBar(screenWidth - margin - screenWidth / 25, lineY + margin,
                    screenWidth / 25, bottomLimit - margin, progress, g);
        }
        // Footer label taken from strings[20], drawn with the heading font in green.
        TextDraw.drawCaptionPair(screenWidth, screenHeight, "",
                Midlet.instance.strings[20], headingFont, 33, 99, 33, g);
        g.setColor(217, 166, 77);
        g.drawLine(margin, screenHeight - (plainFont.getHeight() << 1),
                screenWidth - margin, screenHeight - (plainFont.getHeight() << 1));
        layers.paint(g, 0, 0);
    }

    protected final void pointerPressed(int x, int y) {
        // The hit area is the bottom-right rectangle as wide as the footer label and one
        // heading-font line tall; & evaluates both comparisons.
        boolean inRange = x >= screenWidth - headingFont.stringWidth(Midlet.instance.strings[20])
                & y >= screenHeight - headingFont.getHeight();
        if (inRange) {
            if (mode == 1) {
                try {
                    Midlet.instance.menuApp();
                    MenuCanvas.instance.runCommands("mainmenu");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (mode == 3) {
                try {
                    // The result state is set before switching to the results screen.
                    Midlet.instance.resultat.state = "res";
                    Midlet.instance.resultatApp();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    protected final void keyPressed(int key) {
        switch (getGameAction(key)) {
            // Left acts as back, following the same mode rules as a footer tap, then repaints.
            case LEFT:
            case KEY_NUM4:
                if (mode == 1) {
                    try {
                        Midlet.instance.menuApp();
                        MenuCanvas.instance.runCommands("mainmenu");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (mode == 3) {
                    try {
                        Midlet.instance.resultatApp();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                repaint();
                break;

            case DOWN:
            case KEY_NUM8:
                // Down and up only record direction (1 down, 0 up) and a hold count of 30;
                // scrolling itself comes from key-state polling in run.
                holdTicks = 0;
                direction = 1;
                holdTicks = 30;
                break;

            case UP:
            case KEY_NUM2:
                holdTicks = 0;
                direction = 0;
                holdTicks = 30;
                break;
        }

        // Pound opens help from any mode.
        if (key == KEY_POUND) {
            try {
                Midlet.instance.menuApp();
                MenuCanvas.instance.runCommands("help");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Key code -7 repeats the footer-tap behaviour, including setting the result state in mode
        // 3.
        if (key == -7) {
            if (mode == 1) {
                try {
                    Midlet.instance.menuApp();
                    MenuCanvas.instance.runCommands("mainmenu");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (mode == 3) {
                try {
                    Midlet.instance.resultat.state = "res";
                    Midlet.instance.resultatApp();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
