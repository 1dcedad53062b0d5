/*
 * Runs the title menu as one reused scene whose state number selects the screen. State 0 is the
 * option strip, states 1 to 4 are scrollable text panels (summary, music toggle, help, about), 5
 * is a scrolling exit offer, and 6 is an info text shown before the first game. load reads texts
 * from resource files of @key=value@@ entries, wraps them into pages and loads the images.
 * GameView then calls update once per frame to react to key bits and calls render to draw the
 * current state, and unload drops images and texts. Setting the host's nextScene to 1 starts the
 * game at GameView's next frame.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Scene {

    /**
     * Kept across scene switches, so firstRun and selected survive an unload and the next load.
     */
    private static MenuScreen instance = null;
    private GameView host = null;
    private MusicPlayer music;
    private Image backImage;
    private Image titleImage, arrowsLeftRight, arrowsUpDown, buttonsImage, menuImage,
            frameImage, bgImage, digit1Image, digit2Image;
    private String aboutText, helpText, url, exitUrl;
    private String[] introLines, infoLines;
    /**
     * Non-zero when the text file enables a seventh option (6) that opens url; zero limits the
     * options to 0 to 5.
     */
    private int needMore;
    private Font font;
    private boolean firstRun = true;
    /**
     * Wrapped text for states 1 to 4: pages[n] is shown by state n + 1.
     */
    private String[][] pages;
    /**
     * Rows a text panel shows, and so also the bound for scroll.
     */
    private int linesPerPage;
    private int scroll = 0;
    private int selected = 0;
    private int state = 0;
    private Image exitImage;
    /**
     * Top of the scrolling text in states 5 and 6; it starts at 280 and falls by one each frame.
     */
    private int textY;
    // Offset that makes the arrow indicators bob back and forth
    private int blinkDir = 1;
    /**
     * Frame counter; every fifth frame flips blinkDir between 1 and -1.
     */
    private int tick = 0;

    private MenuScreen(GameView h) {
        this.host = h;
    }

    /**
     * Later calls ignore h and return the instance built for the first host.
     */
    public static MenuScreen getInstance(GameView h) {
        if (instance == null) {
            instance = new MenuScreen(h);
        }
        return instance;
    }

    public final void load() {
        // Entering the menu resets the level to 1 and returns to the option strip; selected and
        // scroll keep their old values.
        host.midlet.level = 1;
        state = 0;

        String pickup;
        pickup = GraphicsUtil.readResourceText("/tt.txt");
        // Each entry is found by its @key= marker and runs to the next @@: for "@needmore=1@@" the
        // text between '=' and '@@' parses as 1.
        int index = pickup.indexOf("@needmore=");
        int index2 = pickup.indexOf("=", index);
        needMore = Integer.parseInt(pickup.substring(index2 + 1, pickup.indexOf("@@", index2)));

        // url is read only when the extra option exists.
        if (needMore != 0) {
            int index3 = pickup.indexOf("@url=");
            int index4 = pickup.indexOf("=", index3);
            url = pickup.substring(index4 + 1, pickup.indexOf("@@", index4));
        }
        int index3 = pickup.indexOf("@help=");
        int index4 = pickup.indexOf("=", index3);
        helpText = pickup.substring(index4 + 1, pickup.indexOf("@@", index4));

        int index5 = pickup.indexOf("@about=");
        int index6 = pickup.indexOf("=", index5);
        aboutText = pickup.substring(index6 + 1, pickup.indexOf("@@", index6));

        backImage = GraphicsUtil.loadImage("/back.png");
        titleImage = GraphicsUtil.loadImage("/title.png");
        buttonsImage = GraphicsUtil.loadImage("/buttons.png");
        frameImage = GraphicsUtil.loadImage("/frame.png");

        arrowsLeftRight = GraphicsUtil.loadImage("/lrarrow.png");

        arrowsUpDown = GraphicsUtil.loadImage("/udarrow.png");

        menuImage = GraphicsUtil.loadImage("/menu.png");
        bgImage = GraphicsUtil.loadImage("/bg.png");

        digit1Image = GraphicsUtil.loadImageIfNull(digit1Image, "/num01.png");
        digit2Image = GraphicsUtil.loadImageIfNull(digit2Image, "/num02.png");

        font = Font.getFont(Font.FONT_STATIC_TEXT,
                Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // For a 14-pixel font this gives 278 / 14 = 19 rows; 198 is the wrap width inside the
        // panel.
        linesPerPage = 278 / font.getHeight();
        pages = new String[4][];
        pages[3] = GraphicsUtil.wrapText(aboutText, font, 198);
        pages[2] = GraphicsUtil.wrapText(helpText, font, 198);
        // pages[0] is filled later from the score summary, when that option is chosen.
        pages[1] = GraphicsUtil.wrapText("Включить?&Выключить?", font,
                198);

        String exit;
        exit = GraphicsUtil.readResourceText("/exiturl.txt");
        index = exit.indexOf("@count=");
        index2 = exit.indexOf("=", index);
        int count = Integer.parseInt(exit.substring(index2 + 1, exit.indexOf("@@", index2)));
        // Adding one makes the pick 1-based, so the loop below moves at least once, onto the first
        // @img= entry.
        count = GraphicsUtil.randomInt(count) + 1;

        // Each pass moves index2 to the next @img= entry, so a pick of 2 stops on the second; the
        // url, intro and info read next are searched from there, which ties them to the chosen
        // image.
        for (int i = 0; i < count; i++) {
            index2 = exit.indexOf("=", exit.indexOf("@img=", index2));
        }

        exitImage = GraphicsUtil.loadImage(exit.substring(index2 + 1, exit.indexOf("@@", index2)));
        index2 = exit.indexOf("=", exit.indexOf("@url=", index2));
        exitUrl = exit.substring(index2 + 1, exit.indexOf("@@", index2));
        index2 = exit.indexOf("=", exit.indexOf("@intro=", index2));
        introLines = GraphicsUtil.wrapText(exit.substring(index2 + 1, exit.indexOf("@@", index2)), font, 220);

        // The info text is needed only before the first game, so once START has been chosen it is
        // no longer read.
        if (firstRun) {
            index2 = exit.indexOf("=", exit.indexOf("@info=", index2));
            infoLines = GraphicsUtil.wrapText(exit.substring(index2 + 1, exit.indexOf("@@", index2)), font, 220);
        }
        music = MusicPlayer.getInstance();
        // Music starts only when the midlet's enabled flag is set; state 2 changes that flag.
        if (host.midlet.enabled) {
            music.play(0);
        }
    }

    public final void render(Graphics g) {
        g.setFont(font);
        g.drawImage(backImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(titleImage, 120, 0, Graphics.TOP | Graphics.HCENTER);
        switch (state) {
            case 0:
                // Main Menu
                GraphicsUtil.drawClipped(g, menuImage, 72, 280, 0, 0, 30 * selected, 95, 30);
                GraphicsUtil.drawClipped(g, arrowsLeftRight, 62 - blinkDir,
                        288, 0, 0, 0, 8, 14);
                GraphicsUtil.drawClipped(g, arrowsLeftRight, 168 + blinkDir,
                        288, 0, 8, 0, 8, 14);
                break;
            case 1:
                drawPanel(g, 10, 10, 220, 300, pages[0], scroll, linesPerPage);
                // Button hint at the bottom-right corner, where the right soft key returns to the
                // strip.
                GraphicsUtil.drawClipped(g, buttonsImage, 228, 308, 0, 0, 0, 12, 12);
                GraphicsUtil.drawClipped(g, menuImage, 72, 0, 0, 0, 30 * selected, 95, 30);
                break;
            case 2:
                drawPanel(g, 10, 10, 220, 300, pages[1], scroll, linesPerPage);
                // State 2 shows hints at both bottom corners, since both soft keys act: left (or
                // fire) enables music, right disables it.
                GraphicsUtil.drawClipped(g, buttonsImage, 0, 308, 0, 12, 0, 12, 12);
                GraphicsUtil.drawClipped(g, buttonsImage, 228, 308, 0, 0, 0, 12, 12);
                GraphicsUtil.drawClipped(g, menuImage, 72, 0, 0, 0, 30 * selected, 95, 30);
                break;
            case 3:
                drawPanel(g, 10, 10, 220, 300, pages[2], scroll, linesPerPage);
                GraphicsUtil.drawClipped(g, buttonsImage, 228, 308, 0, 0, 0, 12, 12);
                GraphicsUtil.drawClipped(g, menuImage, 72, 0, 0, 0, 30 * selected, 95, 30);
                break;
            case 4:
                drawPanel(g, 10, 10, 220, 300, pages[3], scroll, linesPerPage);
                GraphicsUtil.drawClipped(g, buttonsImage, 228, 308, 0, 0, 0, 12, 12);
                GraphicsUtil.drawClipped(g, menuImage, 72, 0, 0, 0, 30 * selected, 95, 30);
                break;
            case 5:
                // Exit screen offering a download link
                g.setColor(0x000000);
                // Text is drawn first and the black bars above 80 and below 280 are painted over
                // it, so lines outside that band stay hidden while they scroll.
                g.fillRect(0, 80, 240, 200);
                g.setColor(255, 255, 255);
                for (int i = 0; i < introLines.length; i++) {
                    g.drawString(introLines[i], 10, textY + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 80);
                g.fillRect(0, 280, 240, 40);

                g.drawImage(exitImage, 120, 0, Graphics.TOP | Graphics.HCENTER);

                g.setColor(255, 255, 255);
                g.drawString("Скачать", 0, 320 - font.getHeight(), 0);
                // The right label is placed two widths of that character in from the right edge.
                g.drawString("Нет", 240 - 2 * font.charWidth('你'), 320 - font.getHeight(), 0);
                break;
            case 6:
                // Info text shown before the first game
                g.setColor(0x000000);
                g.fillRect(0, 80, 240, 200);
                g.setColor(255, 255, 255);
                for (int i = 0; i < infoLines.length; i++) {
                    g.drawString(infoLines[i], 10, textY + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 80);
                g.fillRect(0, 280, 240, 40);

                g.drawImage(titleImage, 120, 0, Graphics.TOP | Graphics.HCENTER);

                g.setColor(255, 255, 255);
                g.drawString("Ok", 240 - 2 * font.charWidth('你'), 320 - font.getHeight(), 0);
        }

    }

    /**
     * Draws the frame at fixed coordinates and then up to rows lines of text, starting at line
     * scroll, 31 pixels below the top plus one font height per line.
     */
    private void drawPanel(Graphics g, int startX, int startY, int w, int h, String[] text, int scroll, int rows) {
        // Fill in background
        GraphicsUtil.fillTiled(g, bgImage,
                13,
                13,
                214,
                294);
        // Draw white border
        g.setColor(0xFFFFFF);
        g.drawRect(13,
                13,
                213,
                293);
        // Draw corner pieces (top-left, top-right, bottom-left, bottom-right)
        GraphicsUtil.drawTransformed(g, frameImage, 0, 0, 22, 22, 0,
                10, 10, 0);
        // The four corners use the same 22 by 22 frame region with different transform codes.
        GraphicsUtil.drawTransformed(g, frameImage, 0, 0, 22, 22, 2,
                230, 10, Graphics.TOP | Graphics.RIGHT);
        GraphicsUtil.drawTransformed(g, frameImage, 0, 0, 22, 22, 1,
                10, 288, 0);
        GraphicsUtil.drawTransformed(g, frameImage, 0, 0, 22, 22, 3,
                208, 288, 0);
        // Draw the actual text
        g.setColor(0xffffff);
        // Print text //
        if ((text.length - scroll) > rows) {
            for (int i = rows - 1; i >= 0; i--) {
                g.drawString(text[scroll + i],
                        21, 10 + i * font.getHeight() + 21, 0);
            }
            // Draw scroll arrows if needed
            GraphicsUtil.drawTransformed(g, arrowsUpDown,
                    arrowsUpDown.getWidth() / 2, 0,
                    arrowsUpDown.getWidth() / 2, arrowsUpDown.getHeight(), 0,
                    120, 305 + blinkDir, 0);
        } else {
            // The rest fits on the page, so only text.length - scroll lines are drawn.
            for (int i = text.length - scroll - 1; i >= 0; i--) {
                g.drawString(text[scroll + i],
                        21, 10 + i * font.getHeight() + 21, 0);
            }
        }
        // Up arrow, from the left half of the strip, whenever earlier lines are scrolled off.
        if (scroll > 0) {
            GraphicsUtil.drawTransformed(g, arrowsUpDown,
                    0, 0,
                    arrowsUpDown.getWidth() / 2, arrowsUpDown.getHeight(), 0,
                    120, 15 - blinkDir, 0);
        }
    }

    public final void unload() {
        titleImage = null;
        arrowsLeftRight = null;
        arrowsUpDown = null;
        buttonsImage = null;
        frameImage = null;
        bgImage = null;
        digit1Image = null;
        digit2Image = null;
        exitImage = null;
        menuImage = null;
        backImage = null;
        aboutText = null;
        helpText = null;
        pages = null;
        url = null;
        introLines = null;
        exitUrl = null;
        infoLines = null;
        font = null;
        // Stopping here ends the menu music when the scene is left.
        if (music != null) {
            music.stop(0);
            music = null;
        }
        System.gc();
    }

    public final void update() {
        tick++;
        if (tick % 5 == 0) {
            // With GameView's frame of at least 40 ms, the arrows shift no faster than every 200
            // ms.
            blinkDir = -blinkDir;
        }
        switch (state) {
            case 0:
                // Main Menu
                if (host.isJustPressed(4) || host.isJustPressed(1)) {
                    selected--;
                    if (selected < 0) {
                        selected = needMore == 0 ? 5 : 6;
                    }
                } else if (host.isJustPressed(8) || host.isJustPressed(2)) {
                    selected++;
                    if (selected > (needMore == 0 ? 5 : 6)) {
                        selected = 0;
                    }
                } else if (host.isJustPressed(16) || host.isJustPressed(64)) {
                    switch (selected) {
                        case 0: // START
                            if (firstRun) { // Show the info text before the first game
                                state = 6;
                                textY = 280;
                                firstRun = false;
                            } else {
                                // GameView calls unload here and then loads the game scene on its
                                // next frame.
                                host.nextScene = 1;
                            }
                            break;
                        case 1: // SUMMARY
                            // The summary is rebuilt from freshly loaded scores each time it is
                            // opened.
                            host.midlet.loadScores();
                            pages[0] = GraphicsUtil.wrapText(host.midlet.summaryText, font,
                                    198);
                            state = selected; // Jump to summary screen = index selected
                            scroll = 0;
                            break;
                        case 5:
                            // Show exit screen //
                            textY = 280;
                            state = selected;
                            break;
                        case 6: // Open the download link and exit
                            try {
                                // If the request throws ConnectionNotFoundException the menu stays
                                // as it was.
                                host.midlet.platformRequest(url);
                                host.midlet.exit();
                            } catch (ConnectionNotFoundException e) {
                            }
                            break;
                        // Options 2 to 4 open the matching panel, since state numbers equal option
                        // numbers there.
                        default: // Otherwise just jump to screen # indicated by selected
                            state = selected;
                            scroll = 0;
                    }
                }
                break;
            case 1:
            case 3:
            case 4:
                // Help/About menu
                if (host.isJustPressed(1)) {
                    if (scroll > 0) {
                        scroll--;
                    }
                } else if (host.isJustPressed(2)) {
                    // scroll stops once the last page is full: with 25 lines and 19 rows it goes
                    // no further than 6.
                    if (scroll < pages[selected - 1].length - linesPerPage) {
                        scroll++;
                    }
                } else if (host.isJustPressed(32)) {
                    state = 0;
                }
                break;
            case 2:
                // Music toggle
                if (host.isJustPressed(16) || host.isJustPressed(64)) {
                    // The choice is stored in the midlet, so later loads know whether to start the
                    // music.
                    host.midlet.enabled = true;
                    music.play(0);
                    state = 0;
                } else if (host.isJustPressed(32)) {
                    // Stop sound if "Disable" was selected
                    host.midlet.enabled = false;
                    music.stop(0);
                    state = 0;
                }
                break;
            case 5:
                // Scroll text
                textY--;
                // Once the last line has passed above the band at 80, the text restarts from 280:
                // with 10 lines of 14 pixels that is when textY drops below -60.
                if (textY < 80 - introLines.length * font.getHeight()) {
                    textY = 280;
                }

                // Right soft key quits; left soft or fire opens exitUrl and then quits, staying
                // here if the request fails.
                if (host.isJustPressed(32)) {
                    host.midlet.exit();
                } else if (host.isJustPressed(16) || host.isJustPressed(64)) {
                    try {
                        host.midlet.platformRequest(exitUrl);
                        host.midlet.exit();
                    } catch (ConnectionNotFoundException e) {
                    }
                }
                break;
            case 6:
                // Scroll text then switch on GameScene
                textY--;
                // The game starts once the text has scrolled out or right soft is pressed.
                if (host.isJustPressed(32) || textY < 80 - infoLines.length * font.getHeight()) {
                    host.nextScene = 1;
                }
                break;
            default:
                // Scroll the current page
                if (host.isJustPressed(1)) {
                    if (scroll > 0) {
                        scroll--;
                    }
                } else if (host.isJustPressed(2)) {
                    if (scroll < pages[selected - 1].length - linesPerPage) {
                        scroll++;
                    }
                }
        }
    }
}
