/*
 * Runs one game screen as a state machine on the integer mode: update() reads input and advances
 * logic for the current mode, and render() draws it, so the two must agree on mode values 0 to 9.
 * Mode 0 chooses between a startup message and loading. Mode 4 loads a stage while drawing a
 * progress bar, mode 5 shows a scrolling briefing, mode 6 is play, mode 7 is a closing fade into
 * the next level, and mode 8 is a pause menu. Modes 1 to 3 are a yes/no message with its success
 * and failure screens, and mode 9 asks whether to leave. During play, entries read from a stage
 * text resource spawn enemies at set ticks, and five Vectors of sprites are updated, collided,
 * pruned of dead members and drawn each frame. Message text comes from sections of /tt.txt, and an
 * accepted message applies a reward chosen by its id before going to the mode stored in
 * returnMode.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene implements Scene {
    private static GameScene _instance = null;
    /**
     * Supplies input queries, repaint, host lives, nextScene and the midlet settings that this
     * scene reads and writes.
     */
    public GameView host = null;
    /**
     * Modes with no case in render draw nothing, and modes with no case in update's second switch
     * fall to its default return.
     */
    private int mode;
    public SpriteFactory2 factory;
    private MusicPlayer soundManager;
    /**
     * Frame counter for play. It is reset to 0 when a stage loads and again when the briefing
     * ends, so stage entry counts and the 6-tick firing cadence are measured from the start of
     * play.
     */
    private int tick;
    /**
     * Tick at which play hands over to the fade. It is set to -1 on load, a value tick never
     * reaches, and to tick + 100 once the stage is finished and cleared.
     */
    private int fadeEndTick;
    /**
     * Index shared by the sprite loops in removeDead, drawSprites and updateSprites. Each loop
     * resets it before use, so none of these loops may call into another.
     */
    private int loopIndex;
    /**
     * Set when the ship is dead with no host lives left. It is cleared on stage load and when
     * message 5 succeeds, and it is read only at the end of a play frame.
     */
    private boolean retry;
    /**
     * Set once the last stage entry has spawned; play then waits for enemies and enemy bullets to
     * empty before scheduling the fade.
     */
    private boolean stageDone;
    /**
     * Width in pixels of the visible part of the loading bar, raised by 24 per repaintAndWait
     * call; the six calls in one stage load take it to 144.
     */
    private int progressWidth = 0;
    /**
     * Must stay above lineHeight, charWidth and visibleLines: instance field initializers run in
     * declaration order, and those three read this.font.
     */
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Vertical offset of the wrapping background, kept between 1 and 320 during briefing and play.
     */
    private int scrollY;
    /**
     * Horizontal source offset into the background, moved 2 pixels per frame by the right and left
     * keys between 0 and about maxScroll.
     */
    private int scrollX;
    /**
     * Background width minus the 240-pixel screen width, set whenever a stage background loads.
     */
    private int maxScroll;
    private Image lifeImage;
    private Image num01Image;
    private Image num02Image;
    private Image flushNumImage;
    private Image lifeBarImage;
    private Image bustImage;
    private Image pressImage;
    private Image buttonsImage;
    private Image scrollBarImage;
    private Image scrollBgImage;
    private Image frameImage;
    private Image bgImage;
    private Image backImage;
    /**
     * A counter separate from host.lives. The HUD draws it as one digit, and each screen-wide
     * volley in play spends one unless vibrateEnabled is set.
     */
    public byte lives;
    public int score;
    /**
     * Pixel width of the filled part of the HUD bar, drawn over a 60-pixel background row.
     */
    public byte barWidth;
    public PlayerShip player;
    /**
     * Scratch references reused across methods instead of locals; stage loads and unload set them
     * to null.
     */
    private Enemy tmpEnemy;
    private Bullet tmpBullet;
    private Bullet tmpBullet2;
    private Particle tmpPickup;
    /**
     * Set to 8 on stage load and passed as the speed of the player's automatic shots.
     */
    private int spawnLayer;
    private String stageText;
    /**
     * Tick at which the pending stage entry spawns. It is compared for equality, so entries must
     * list nondecreasing counts: a count already passed is never reached and blocks every entry
     * after it.
     */
    private int nextEventTick;
    /**
     * The nine numbers of the pending stage entry, in the order spawnStageEntries assigns them to
     * the enemy.
     */
    private int[] eventArgs;
    /**
     * The pending entry's trailing flag, true only for the exact text true.
     */
    private boolean lastFlag;
    /**
     * Read cursor into stageText; parseEnd holds the position of the ';' that ends the last field
     * read.
     */
    private int parsePos;
    private int parseEnd;
    private int stageEnd;
    /**
     * Blocks another volley until tick reaches unlockTick, 50 ticks after the last volley.
     */
    private boolean spawnLocked;
    private int unlockTick;
    /**
     * Two strings taken from /tt.txt and compared by GraphicsUtil.isMatch when a message is
     * accepted. They are loaded once and cleared on each stage load.
     */
    private String textS;
    private String textC;
    private boolean checkResult;
    /**
     * Selected pause-menu row, 0 to 6; opening the menu puts the cursor on row 5.
     */
    private int menuCursor;
    /**
     * Eleven labels: 0 to 6 for the rows, 7 to 9 as the alternate text of rows 0 to 2 when their
     * state is 1, and 10 for row 4 while music is off.
     */
    private String[] menuLabels;
    /**
     * Per-row state from 0 to 2. Render rebuilds it every frame, and update refreshes rows 0 to 2
     * before moving the cursor.
     */
    private int[] menuStates = new int[7];
    private String title = "Маг";
    /**
     * Briefing text wrapped to 160 pixels; lineOffset is the first line shown.
     */
    private String[] lines;
    private int lineOffset = 0;
    private int lineHeight = this.font.getHeight();
    private int charWidth = this.font.charWidth('敏');
    /**
     * Number of lines that fit the 80-pixel briefing area; for example, a 16-pixel font gives 5.
     */
    private int visibleLines = 80 / this.lineHeight;
    /**
     * Message text wrapped to 228 pixels for modes 1 to 3.
     */
    private String[] messageLines;
    /**
     * Mode entered after a message succeeds: 6 resumes play, 4 loads a stage.
     */
    private int returnMode;
    /**
     * Where declining or failing a message leads. 0 means the leave confirmation, 1 marks that
     * mode 9 was reached from a message, and 8 returns to the pause menu.
     */
    private int afterGameFlag;
    private int messageId;
    /**
     * Width of each closing black bar in mode 7.
     */
    private int fadeWidth;
    /**
     * Sprite lists. They are created on the first stage load, pruned by removeDead every play
     * frame and set to null by unload.
     */
    public Vector playerBullets;
    public Vector enemies;
    public Vector enemyBullets;
    public Vector pickups;
    public Vector particles;

    /**
     * Creates the single instance on the first call; later calls return that instance and ignore
     * their host argument.
     */
    public static GameScene getInstance(GameView host) {
        if (_instance == null) {
            _instance = new GameScene(host);
        }
        return _instance;
    }

    private GameScene(GameView host) {
        this.host = host;
    }

    /**
     * Resets to mode 0 and loads the four images used by the loading bar and the framed boxes,
     * keeping any already held. The next update decides where mode 0 leads.
     */
    public final void load() {
        this.mode = 0;
        if (this.scrollBarImage == null) {
            this.scrollBarImage = GraphicsUtil.loadImageIfNull(this.scrollBarImage, "/scroll_bar.png");
        }
        if (this.scrollBgImage == null) {
            this.scrollBgImage = GraphicsUtil.loadImageIfNull(this.scrollBgImage, "/scroll_bg.png");
        }
        if (this.bgImage == null) {
            this.bgImage = GraphicsUtil.loadImageIfNull(this.bgImage, "/bg.png");
        }
        if (this.frameImage == null) {
            this.frameImage = GraphicsUtil.loadImageIfNull(this.frameImage, "/frame.png");
        }
    }

    /**
     * Advances the loading bar by 24 pixels and forces a synchronous repaint, so the bar moves
     * between the blocking load steps of mode 4 instead of only after them.
     */
    private void repaintAndWait() {
        this.progressWidth += 24;
        this.host.repaint();
        this.host.serviceRepaints();
    }

    /**
     * Draws one icon per host life 14 pixels apart and this scene's own counter as a digit cell
     * picked by 14 * lives. It then draws the bar at x 178, with its 60-pixel background row under
     * the barWidth-wide filled row, the score beneath it, and the title at the bottom right.
     */
    private void drawHud(Graphics graphics) {
        for (int i = 0; i < this.host.lives; i++) {
            graphics.drawImage(this.lifeImage, i * 14, 0, 0);
        }
        graphics.drawImage(this.flushNumImage, 2, 17, 0);
        GraphicsUtil.drawClipped(graphics, this.num01Image, 35, 17, 0, 14 * this.lives, 0, 14, 15);
        GraphicsUtil.drawClipped(graphics, this.lifeBarImage, 178, 0, 0, 0, 10, 60, 10);
        GraphicsUtil.drawClipped(graphics, this.lifeBarImage, 178, 0, 0, 0, 0, this.barWidth, 10);
        GraphicsUtil.drawNumber(graphics, this.score, 178, 12, this.num02Image, false);
        GraphicsUtil.drawClipped(graphics, this.buttonsImage, 0, 308, 0, 24, 2, 12, 12);
        graphics.setColor(255, 255, 255);
        // Places the title so that four charWidth-wide characters end at the right edge of the
        // 240-pixel screen.
        graphics.drawString(this.title, 240 - 4 * this.charWidth, 320 - this.lineHeight, 0);
    }

    /**
     * Draws the current mode. Each case paints a whole frame, except mode 7, which paints only its
     * two black bars with no background.
     */
    public final void render(Graphics graphics) {
        graphics.setFont(this.font);
        switch (this.mode) {
            case 1:
                // Message box: a tiled background inset 3 pixels, a white border, then the four
                // 22-by-22 corners of frameImage, each drawn with its own transform code.
                GraphicsUtil.fillTiled(graphics, this.bgImage, 3, 3, 234, 314);
                graphics.setColor(255, 255, 255);
                graphics.drawRect(3, 3, 233, 313);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 0, 0, 0, 0);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 2, 240, 0, 24);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 1, 0, 320 - 22, 0);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 3, 240 - 22, 320 - 22, 0);
                graphics.setColor(255, 255, 255);
                for (int i = 0; i < this.messageLines.length; i++) {
                    // Text starts 46 pixels down, one font height per line.
                    graphics.drawString(this.messageLines[i], 6, 6 + i * this.font.getHeight() + 40, 0);
                }
                graphics.drawString("Да", 11, 320 - this.lineHeight - 11, 0);
                graphics.drawString("Нет", (240 - 2 * this.charWidth) - 11, 320 - this.lineHeight - 11, 0);
                return;
            case 2:
                GraphicsUtil.fillTiled(graphics, this.bgImage, 3, 3, 234, 314);
                graphics.setColor(255, 255, 255);
                graphics.drawRect(3, 3, 233, 313);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 0, 0, 0, 0);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 2, 240, 0, 24);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 1, 0, 320 - 22, 0);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 3, 240 - 22, 320 - 22, 0);
                graphics.setColor(255, 255, 255);
                for (int i = 0; i < this.messageLines.length; i++) {
                    graphics.drawString(this.messageLines[i], 6, 6 + i * this.font.getHeight() + 40, 0);
                }
                graphics.drawString("Да", 11, 320 - this.lineHeight - 11, 0);
                graphics.setColor(0, 255, 0);
                // 7 * height >> 3 parses as (7 * height) >> 3 because * binds tighter; a 320-pixel
                // height gives 280, the same row the failure screen uses.
                graphics.drawString("Успешно!", this.host.getWidth() >> 1, 7 * this.host.getHeight() >> 3, Graphics.HCENTER | Graphics.BOTTOM);
                return;
            case 3:
                GraphicsUtil.fillTiled(graphics, this.bgImage, 3, 3, 234, 314);
                graphics.setColor(255, 255, 255);
                graphics.drawRect(3, 3, 233, 313);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 0, 0, 0, 0);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 2, 240, 0, 24);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 1, 0, 320 - 22, 0);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 3, 240 - 22, 320 - 22, 0);
                graphics.setColor(255, 255, 255);
                for (int i = 0; i < this.messageLines.length; i++) {
                    graphics.drawString(this.messageLines[i], 6, 6 + i * this.font.getHeight() + 40, 0);
                }
                graphics.drawString("\u041de\u0442", 11, 320 - this.lineHeight - 11, 0);
                graphics.setColor(0, 255, 0);
                graphics.drawString("Неудачно!", this.host.getWidth() >> 1, 280, Graphics.HCENTER | Graphics.BOTTOM);
                return;
            case 4:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // Centers the background and bar; drawRegion shows only the leftmost progressWidth
                // pixels of the bar, so it fills left to right as load steps finish.
                graphics.drawImage(this.scrollBgImage, 120 - this.scrollBgImage.getWidth() / 2, 160 - this.scrollBgImage.getHeight() / 2, 0);
                graphics.drawRegion(this.scrollBarImage, 0, 0, this.progressWidth, this.scrollBarImage.getHeight(), 0, 120 - this.scrollBarImage.getWidth() / 2, 160 - this.scrollBarImage.getHeight() / 2, 0);
                return;
            case 5:
                // The background wraps vertically. Source rows from the top are drawn starting at
                // y = scrollY, and the last scrollY rows fill the gap above. For example, scrollY
                // 100 puts rows 0 to 219 at y 100 and rows 220 to 319 at y 0, while scrollX picks
                // the horizontal window.
                GraphicsUtil.drawClipped(graphics, this.backImage, 0, this.scrollY, 0, this.scrollX, 0, 240, 320 - this.scrollY);
                GraphicsUtil.drawClipped(graphics, this.backImage, 0, 0, 0, this.scrollX, 320 - this.scrollY, 240, this.scrollY);
                graphics.setColor(49, 49, 49);
                graphics.fillRect(0, 240, 240, 160);
                graphics.drawImage(this.bustImage, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.setColor(255, 255, 255);
                graphics.drawLine(0, 242, 175, 242);
                // (tick >> 2) % 2 switches between the two 14-pixel frames of the prompt every 4
                // ticks.
                GraphicsUtil.drawClipped(graphics, this.pressImage, 160, 273, 0, 14 * ((this.tick >> 2) % 2), 0, 14, 14);
                // Shows at most visibleLines lines from lineOffset; update keeps lineOffset at or
                // below lines.length - visibleLines, so the index stays in range.
                int shownLines = this.visibleLines > this.lines.length ? this.lines.length : this.visibleLines;
                for (int i = 0; i < shownLines; i++) {
                    graphics.drawString(this.lines[i + this.lineOffset], 0, 242 + i * this.lineHeight, 0);
                }
                graphics.drawString(new StringBuffer("Уровень ").append(this.host.midlet.level).toString(), 120, 160, Graphics.HCENTER | Graphics.BASELINE);
                return;
            case 6:
                GraphicsUtil.drawClipped(graphics, this.backImage, 0, this.scrollY, 0, this.scrollX, 0, 240, 320 - this.scrollY);
                GraphicsUtil.drawClipped(graphics, this.backImage, 0, 0, 0, this.scrollX, 320 - this.scrollY, 240, this.scrollY);
                // Sprites are drawn first, then the ship and HUD on top.
                drawSprites(graphics);
                this.player.draw(graphics);
                drawHud(graphics);
                return;
            case 7:
                graphics.setColor(0);
                // The bars grow inward from both sides and meet in the middle of the 240-pixel
                // width when each is 120 wide.
                graphics.fillRect(0, 0, this.fadeWidth, 320);
                graphics.fillRect(240 - this.fadeWidth, 0, this.fadeWidth, 320);
                return;
            case 8:
                GraphicsUtil.drawClipped(graphics, this.backImage, 0, this.scrollY, 0, this.scrollX, 0, 240, 320 - this.scrollY);
                GraphicsUtil.drawClipped(graphics, this.backImage, 0, 0, 0, this.scrollX, 320 - this.scrollY, 240, this.scrollY);
                drawSprites(graphics);
                this.player.draw(graphics);
                drawHud(graphics);
                // Pause box centered on (120, 160), 8 character widths wide and 10 line heights
                // tall, framed like the message box.
                GraphicsUtil.fillTiled(graphics, this.bgImage, (120 - (this.charWidth << 2)) + 3, (160 - this.lineHeight * 5) + 3, (this.charWidth << 3) - 6, (this.lineHeight * 10) - 6);
                graphics.setColor(255, 255, 255);
                graphics.drawRect((120 - (this.charWidth << 2)) + 3, (160 - this.lineHeight * 5) + 3, (this.charWidth << 3) - 7, (this.lineHeight * 10) - 7);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 0, 120 - (this.charWidth << 2), 160 - this.lineHeight * 5, 0);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 2, (120 + (this.charWidth << 2)) - 22, 160 - this.lineHeight * 5, 0);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 1, 120 - (this.charWidth << 2), (160 + (this.lineHeight * 5)) - 22, 0);
                GraphicsUtil.drawTransformed(graphics, this.frameImage, 0, 0, 22, 22, 3, (120 + (this.charWidth << 2)) - 22, (160 + (this.lineHeight * 5)) - 22, 0);
                int labelIndex = 0;
                // Rows 0 to 2 take their state from the current settings, then the cursor row is
                // forced to 2, so the cursor's highlight wins over a state of 1.
                for (int i = 0; i < this.menuStates.length; i++) {
                    this.menuStates[i] = 0;
                }
                this.menuStates[0] = this.host.midlet.soundEnabled ? 1 : 0;
                this.menuStates[1] = this.host.midlet.vibrateEnabled ? 1 : 0;
                this.menuStates[2] = this.player.hardMode ? 1 : 0;
                this.menuStates[this.menuCursor] = 2;
                // 0 = selectable, 1 = already bought (shown with the "bought" label), 2 = under the cursor
                for (int i = 0; i < 7; i++) {
                    switch (this.menuStates[i]) {
                        case 0:
                            labelIndex = i;
                            graphics.setColor(0, 0, 255);
                            break;
                        case 1:
                            labelIndex = i + 7;
                            graphics.setColor(159, 159, 159);
                            break;
                        case 2:
                            labelIndex = i;
                            graphics.setColor(255, 255, 255);
                            break;
                    }
                    // Row 4 shows label 10 whenever music is off, whatever its state.
                    if (i == 4 && !this.host.midlet.enabled) {
                        labelIndex = 10;
                    }
                    // Rows start 4 line heights above center plus 6 pixels, one font height apart.
                    graphics.drawString(this.menuLabels[labelIndex], 120, (i * this.font.getHeight()) + ((160 - (4 * this.lineHeight)) + 6), Graphics.HCENTER | Graphics.TOP);
                }
                return;
            case 9:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(255, 255, 255);
                graphics.drawString("Вы уверены, что выйти?", 30, 160, Graphics.LEFT | Graphics.BASELINE);
                graphics.drawString("Очки не сохранятся!", 30, 160 + this.font.getHeight(), Graphics.LEFT | Graphics.BASELINE);
                graphics.drawString("", 30, 160 + (2 * this.font.getHeight()), Graphics.LEFT | Graphics.BASELINE);
                graphics.drawString("Да", 0, 320 - this.lineHeight, 0);
                graphics.drawString("\u041de\u0442", 240 - (2 * this.charWidth), 320 - this.lineHeight, 0);
                return;
        }
    }

    /**
     * Drops every resource and sprite list, stops music track 1 and requests garbage collection.
     * Because player becomes null, the next stage load builds a new ship and sets host lives to 3.
     * Mode, score and this scene's own counter are left unchanged.
     */
    public final void unload() {
        this.messageLines = null;
        this.lines = null;
        this.menuLabels = null;
        this.textS = null;
        this.textC = null;
        this.factory = null;
        if (this.soundManager != null) {
            this.soundManager.stop(1);
            this.soundManager = null;
        }
        this.lifeImage = null;
        this.num01Image = null;
        this.num02Image = null;
        this.flushNumImage = null;
        this.lifeBarImage = null;
        this.bustImage = null;
        this.pressImage = null;
        this.scrollBarImage = null;
        this.scrollBgImage = null;
        this.frameImage = null;
        this.buttonsImage = null;
        this.bgImage = null;
        this.player = null;
        this.tmpEnemy = null;
        this.tmpBullet = null;
        this.tmpBullet2 = null;
        this.tmpPickup = null;
        this.stageText = null;
        this.eventArgs = null;
        this.backImage = null;
        this.playerBullets = null;
        this.enemies = null;
        this.enemyBullets = null;
        this.pickups = null;
        this.particles = null;
        System.gc();
    }

    /**
     * Reads /tt.txt and stores a message's wrapped text along with where to go afterwards; callers
     * set mode 1 themselves.
     */
    private void loadText(int afterGameFlag, int returnMode, int messageId) {
        String readResourceText = GraphicsUtil.readResourceText("/tt.txt");
        if (this.textS == null) {
            // Each of these two sections skips the '=' plus four more characters and drops the
            // four characters before the closing @@; they are read only when not already held.
            int indexOf2 = readResourceText.indexOf("=", readResourceText.indexOf("@s="));
            this.textS = readResourceText.substring(indexOf2 + 5, readResourceText.indexOf("@@", indexOf2) - 4);
        }
        if (this.textC == null) {
            int indexOf3 = readResourceText.indexOf("=", readResourceText.indexOf("@c="));
            this.textC = readResourceText.substring(indexOf3 + 5, readResourceText.indexOf("@@", indexOf3) - 4);
        }
        // The message body runs from just after the '=' of @pp<messageId>= up to the next @@.
        int indexOf4 = readResourceText.indexOf("=", readResourceText.indexOf(new StringBuffer("@pp").append(messageId).append("=").toString()));
        this.messageLines = GraphicsUtil.wrapText(readResourceText.substring(indexOf4 + 1, readResourceText.indexOf("@@", indexOf4)), this.font, 228);
        this.returnMode = returnMode;
        this.afterGameFlag = afterGameFlag;
        this.messageId = messageId;
    }

    /**
     * Runs in two passes. The first switch handles keys and may change mode, then the second
     * switch runs the per-frame work of the resulting mode, so a key press and the new mode's
     * first step happen in one call. Only a play frame that does not start the fade reaches the
     * respawn and retry checks at the end; every other case returns first.
     */
    public final void update() {
        switch (this.mode) {
            case 1:
                // Keys 16 or 64 accept the message. The outcome depends only on isMatch(textS,
                // textC): success is mode 2, failure mode 3.
                if (this.host.isJustPressed(16) || this.host.isJustPressed(64)) {
                    this.checkResult = GraphicsUtil.isMatch(this.textS, this.textC);
                    if (this.checkResult) {
                        this.mode = 2;
                        break;
                    } else {
                        this.mode = 3;
                        break;
                    }
                } else if (this.host.isJustPressed(32)) {
                    if (this.afterGameFlag == 0) {
                        this.mode = 9;
                        this.afterGameFlag = 1;
                        break;
                    } else {
                        this.mode = this.afterGameFlag;
                        break;
                    }
                }
                break;
            case 2:
                if (this.host.isJustPressed(16) || this.host.isJustPressed(64)) {
                    // Each id applies its reward and goes to returnMode, except id 1, which goes
                    // to the stage load. Id 5 is the retry offered after the last life: it clears
                    // retry and restarts play with 2 host lives. An unlisted id stays in mode 2.
                    if (this.messageId == 5) {
                        this.retry = false;
                        this.player.reset();
                        this.host.lives = 2;
                        this.mode = this.returnMode;
                        break;
                    } else if (this.messageId == 2) {
                        this.player.fast = true;
                        this.host.midlet.soundEnabled = true;
                        this.host.midlet.addScore(this.score);
                        this.mode = this.returnMode;
                        break;
                    } else if (this.messageId == 3) {
                        // Message 3 is opened with returnMode 4, so the raised level takes effect
                        // through a fresh stage load.
                        this.host.midlet.level++;
                        this.mode = this.returnMode;
                        break;
                    } else if (this.messageId == 4) {
                        this.player.shotPower = 4;
                        this.player.hardMode = true;
                        this.mode = this.returnMode;
                        break;
                    } else if (this.messageId == 1) {
                        this.host.midlet.introSeen = true;
                        this.host.midlet.saveScores();
                        this.mode = 4;
                        break;
                    } else if (this.messageId == 6) {
                        this.host.midlet.vibrateEnabled = true;
                        this.host.midlet.saveScores();
                        this.mode = this.returnMode;
                        break;
                    }
                }
                break;
            case 3:
                // Confirming a failure behaves like declining in mode 1.
                if (this.host.isJustPressed(16) || this.host.isJustPressed(64)) {
                    if (this.afterGameFlag == 0) {
                        this.mode = 9;
                        this.afterGameFlag = 1;
                        break;
                    } else {
                        this.mode = this.afterGameFlag;
                        break;
                    }
                }
                break;
            case 5:
                // Any new key scrolls one line until the last visibleLines lines show, then starts
                // play. Tick is reset so stage counts start at 0, and the portrait and text are
                // dropped. With fewer lines than fit, the first key starts play.
                if (this.host.hasNewKeys()) {
                    if (this.lineOffset < this.lines.length - this.visibleLines) {
                        this.lineOffset++;
                        break;
                    } else {
                        this.tick = 0;
                        this.mode++;
                        this.bustImage = null;
                        this.lines = null;
                        this.player.reset();
                        break;
                    }
                }
                break;
            case 6:
                // Key 16 pauses: mode 8 with the cursor on row 5, with the labels built on first
                // use.
                if (this.host.isJustPressed(16)) {
                    this.mode = 8;
                    this.menuCursor = 5;
                    if (this.menuLabels == null) {
                        this.menuLabels = new String[]{"Жизни +", "Магия +", "A\u0442\u043a +", "> lvl", "Выкл", "Прод.", "В меню", "Есть!", "Есть!", "Есть!", "Вкл"};
                    }
                    break;
                } else if ((this.host.isJustPressed(128) || this.host.isJustPressed(32)) && ((this.host.midlet.vibrateEnabled || this.lives > 0) && !this.spawnLocked)) {
                    // two diagonal lines of shots fanning out from the player
                    int x = this.player.ax;
                    int y = 370;
                    // The first line starts at the ship's x and y 370, below the 320-pixel screen,
                    // stepping 20 right and 20 down until x reaches 320; for ax 100 that gives 11
                    // shots, x 100 to 300. Each shot moves in direction 7 at speed 10 with an
                    // explosion 30 pixels below it.
                    while (x < 320) {
                        this.tmpBullet = this.factory.createShot(this, 0);
                        this.tmpBullet.spawnAt(x, y);
                        this.tmpBullet.launchInDirection(7, 10);
                        this.factory.createExplosion(this, 0).launchAt(x, y + 30, 10);
                        x += 20;
                        y += 20;
                    }
                    int x2 = this.player.ax - 20;
                    int y2 = 390;
                    // The second line starts 20 further left and 20 lower and steps left while x
                    // stays above -12; for ax 100 it gives 5 shots, x 80 down to 0.
                    while (x2 > -12) {
                        this.tmpBullet = this.factory.createShot(this, 0);
                        this.tmpBullet.spawnAt(x2, y2);
                        this.tmpBullet.launchInDirection(7, 10);
                        this.factory.createExplosion(this, 0).launchAt(x2, y2 + 30, 10);
                        x2 -= 20;
                        y2 += 20;
                    }
                    // A volley needs key 128 or 32, no lock, and either vibrateEnabled or a
                    // positive counter; while vibrateEnabled is set the counter is never spent.
                    if (!this.host.midlet.vibrateEnabled) {
                        this.lives--;
                    }
                    this.spawnLocked = true;
                    // The lock is lifted in play when tick equals this value.
                    this.unlockTick = this.tick + 50;
                    break;
                }
                break;
            case 8:
                // Keys 8 or 2 move down and 4 or 1 move up, wrapping over rows 0 to 6. Rows 0 to 2
                // are refreshed first because rows in state 1 are skipped. Rows 3 to 6 never hold
                // 1, so the skip loop always stops, and the 2 that render leaves on a row is not
                // skipped.
                if (this.host.isJustPressed(8) || this.host.isJustPressed(2)) {
                    this.menuStates[0] = this.host.midlet.soundEnabled ? 1 : 0;
                    this.menuStates[1] = this.host.midlet.vibrateEnabled ? 1 : 0;
                    this.menuStates[2] = this.player.hardMode ? 1 : 0;
                    this.menuCursor++;
                    if (this.menuCursor > 6) {
                        this.menuCursor = 0;
                    }
                    while (this.menuStates[this.menuCursor] == 1) {
                        this.menuCursor++;
                        if (this.menuCursor > 6) {
                            this.menuCursor = 0;
                        }
                    }
                    break;
                } else if (this.host.isJustPressed(4) || this.host.isJustPressed(1)) {
                    this.menuStates[0] = this.host.midlet.soundEnabled ? 1 : 0;
                    this.menuStates[1] = this.host.midlet.vibrateEnabled ? 1 : 0;
                    this.menuStates[2] = this.player.hardMode ? 1 : 0;
                    this.menuCursor--;
                    if (this.menuCursor < 0) {
                        this.menuCursor = 6;
                    }
                    while (this.menuStates[this.menuCursor] == 1) {
                        this.menuCursor--;
                        if (this.menuCursor < 0) {
                            this.menuCursor = 6;
                        }
                    }
                    break;
                } else if (this.host.isJustPressed(64) || this.host.isJustPressed(16)) {
                    // Rows 0 to 3 open messages 2, 6, 4 and 3; all return to play on success
                    // except row 3, which goes to a stage load, and all come back to this menu on
                    // decline. Row 4 toggles music track 1, row 5 resumes and row 6 asks to leave.
                    switch (this.menuCursor) {
                        case 0:
                            this.mode = 1;
                            loadText(8, 6, 2);
                            break;
                        case 1:
                            this.mode = 1;
                            loadText(8, 6, 6);
                            break;
                        case 2:
                            this.mode = 1;
                            loadText(8, 6, 4);
                            break;
                        case 3:
                            this.mode = 1;
                            loadText(8, 4, 3);
                            break;
                        case 4:
                            if (this.host.midlet.enabled) {
                                this.host.midlet.enabled = false;
                                this.soundManager.stop(1);
                                break;
                            } else {
                                this.host.midlet.enabled = true;
                                this.soundManager.play(1);
                                break;
                            }
                        case 5:
                            this.mode = 6;
                            break;
                        case 6:
                            this.mode = 9;
                            break;
                    }
                } else if (this.host.isJustPressed(32)) {
                    this.mode = 6;
                    break;
                }
                break;
            case 9:
                if (this.host.isJustPressed(64) || this.host.isJustPressed(16)) {
                    // Leaving records the score once and clears it, so a later addScore does not
                    // count it twice. The message flag is cleared too, so that the next game's
                    // leave prompt does not reopen this game's message.
                    this.host.nextScene = 2;
                    this.host.midlet.addScore(this.score);
                    this.score = 0;
                    this.afterGameFlag = 0;
                    break;
                } else if (this.host.isJustPressed(32)) {
                    // Declining returns to the message that led here and clears the mark;
                    // otherwise it returns to the pause menu.
                    if (this.afterGameFlag == 1) {
                        this.mode = 1;
                        this.afterGameFlag = 0;
                        break;
                    } else {
                        this.mode = 8;
                        break;
                    }
                }
                break;
        }
        switch (this.mode) {
            case 0:
                // The first time the saved splashSeen flag is unset, it is set and saved and the
                // stage loads. After that, while introSeen is unset, message 1 opens, and
                // declining it leads to the leave confirmation; otherwise the stage loads
                // directly.
                if (!this.host.midlet.splashSeen) {
                    this.host.midlet.splashSeen = true;
                    this.host.midlet.saveScores();
                    this.mode = 4;
                    return;
                } else if (!this.host.midlet.introSeen) {
                    this.mode = 1;
                    loadText(0, 4, 1);
                    return;
                } else {
                    this.mode = 4;
                    return;
                }
            case 1:
            case 2:
            case 3:
            default:
                return;
            case 4:
                // Drops per-stage data and collects garbage before loading the next level; textS
                // and textC are read again by the next message.
                this.lines = null;
                this.backImage = null;
                this.stageText = null;
                this.messageLines = null;
                this.menuLabels = null;
                this.textS = null;
                this.textC = null;
                this.tmpEnemy = null;
                this.tmpBullet = null;
                this.tmpBullet2 = null;
                this.tmpPickup = null;
                this.eventArgs = null;
                System.gc();
                // -1 is never reached by tick, so no fade is pending.
                this.fadeEndTick = -1;
                this.progressWidth = 0;
                this.repaintAndWait();
                if (this.playerBullets == null) {
                    this.playerBullets = new Vector();
                }
                if (this.enemies == null) {
                    this.enemies = new Vector();
                }
                if (this.enemyBullets == null) {
                    this.enemyBullets = new Vector();
                }
                if (this.pickups == null) {
                    this.pickups = new Vector();
                }
                if (this.particles == null) {
                    this.particles = new Vector();
                }
                this.repaintAndWait();
                if (this.factory == null) {
                    this.factory = new SpriteFactory2();
                }
                this.repaintAndWait();
                if (this.eventArgs == null) {
                    this.eventArgs = new int[9];
                }
                this.tick = 0;
                this.spawnLayer = 8;
                this.scrollY = 0;
                this.scrollX = 0;
                this.lineOffset = 0;
                this.fadeWidth = 0;
                this.spawnLocked = false;
                this.retry = false;
                this.stageDone = false;
                this.repaintAndWait();
                String readResourceText = GraphicsUtil.readResourceText("/tt.txt");
                // The briefing section and stage file cycle through 4 variants and the background
                // through 3; for example, level 5 uses strInfo1, stage1 and back2.
                int indexOf = readResourceText.indexOf(new StringBuffer("@strInfo").append(((this.host.midlet.level - 1) % 4) + 1).append("=").toString());
                int indexOf2 = readResourceText.indexOf("=", indexOf);
                this.lines = GraphicsUtil.wrapText(readResourceText.substring(indexOf2 + 1, readResourceText.indexOf("@@", indexOf2)), this.font, 160);
                if (this.lifeImage == null) {
                    this.lifeImage = GraphicsUtil.loadImageIfNull(this.lifeImage, "/life.png");
                }
                if (this.num01Image == null) {
                    this.num01Image = GraphicsUtil.loadImageIfNull(this.num01Image, "/num01.png");
                }
                if (this.num02Image == null) {
                    this.num02Image = GraphicsUtil.loadImageIfNull(this.num02Image, "/num02.png");
                }
                if (this.flushNumImage == null) {
                    this.flushNumImage = GraphicsUtil.loadImageIfNull(this.flushNumImage, "/flushNum.png");
                }
                if (this.lifeBarImage == null) {
                    this.lifeBarImage = GraphicsUtil.loadImageIfNull(this.lifeBarImage, "/lifeBar.png");
                }
                if (this.bustImage == null) {
                    this.bustImage = GraphicsUtil.loadImageIfNull(this.bustImage, "/bust.png");
                }
                if (this.pressImage == null) {
                    this.pressImage = GraphicsUtil.loadImageIfNull(this.pressImage, "/press.png");
                }
                if (this.buttonsImage == null) {
                    this.buttonsImage = GraphicsUtil.loadImageIfNull(this.buttonsImage, "/buttons.png");
                }
                // Loaded on every stage load, unlike the images above, because this mode sets it
                // to null and it depends on the level.
                this.backImage = GraphicsUtil.loadImage(new StringBuffer("/back").append(((this.host.midlet.level - 1) % 3) + 1).append(".png").toString());
                this.maxScroll = this.backImage.getWidth() - 240;
                // The player and the starting three lives are created only once; later stages keep
                // the same ship and remaining lives because unload() is what clears player.
                if (this.player == null) {
                    this.player = new PlayerShip(new Animation("/player.ani"), new Animation("/son.ani"), this);
                    this.host.lives = 3;
                }
                this.repaintAndWait();
                // Reads the first stage entry so that spawnStageEntries can compare its count from
                // the first play tick.
                this.loadStage();
                this.repaintAndWait();
                if (this.soundManager == null) {
                    this.soundManager = MusicPlayer.getInstance();
                }
                // Moves to the briefing, mode 5.
                this.mode++;
                if (this.host.midlet.enabled) {
                    this.soundManager.play(1);
                }
                System.gc();
                return;
            case 5:
                this.tick++;
                // scrollY runs from 1 to 320 and wraps back to 1.
                if (this.scrollY + 1 > 320) {
                    this.scrollY = 1;
                } else {
                    this.scrollY++;
                }
                // The right key (8) takes priority over the left key (4).
                if (!this.host.isHeld(8) && !this.host.isJustPressed(8)) {
                    if ((this.host.isHeld(4) || this.host.isJustPressed(4)) && this.scrollX > 0) {
                        this.scrollX -= 2;
                        return;
                    }
                    return;
                } else if (this.scrollX < this.maxScroll) {
                    this.scrollX += 2;
                    return;
                } else {
                    return;
                }
            case 6:
                this.tick++;
                if (this.scrollY + 1 > 320) {
                    this.scrollY = 1;
                } else {
                    this.scrollY++;
                }
                if (this.host.isHeld(8) || this.host.isJustPressed(8)) {
                    if (this.scrollX < this.maxScroll) {
                        this.scrollX += 2;
                    }
                } else if ((this.host.isHeld(4) || this.host.isJustPressed(4)) && this.scrollX > 0) {
                    this.scrollX -= 2;
                }
                // Order within a play frame: ship, automatic shots every 6 ticks, stage spawns,
                // sprite updates, collisions, then removal, so removal sees every kill made in
                // this frame.
                this.player.update();
                if (this.tick % 6 == 0) {
                    // shotKind*4+shotPower chooses the shot pattern, emitted every 6 ticks. For
                    // example kind 1, power 2 gives 6, two shots 5 pixels either side. Values
                    // outside 5 to 12 fire nothing.
                    switch ((this.player.shotKind << 2) + this.player.shotPower) {
                        case 5:
                            this.spawnEffect(1, 7, this.spawnLayer, this.player, 0, 0);
                            break;
                        case 6:
                            this.spawnEffect(1, 7, this.spawnLayer, this.player, -5, 0);
                            this.spawnEffect(1, 7, this.spawnLayer, this.player, 5, 0);
                            break;
                        case 7:
                            this.spawnEffect(1, 25, this.spawnLayer, this.player, 0, 0);
                            this.spawnEffect(1, 7, this.spawnLayer, this.player, 0, 0);
                            this.spawnEffect(1, 26, this.spawnLayer, this.player, 0, 0);
                            break;
                        case 8:
                            this.spawnEffect(1, 6, this.spawnLayer, this.player, 0, 0);
                            this.spawnEffect(1, 25, this.spawnLayer, this.player, 0, 0);
                            this.spawnEffect(1, 7, this.spawnLayer, this.player, 0, 0);
                            this.spawnEffect(1, 26, this.spawnLayer, this.player, 0, 0);
                            this.spawnEffect(1, 8, this.spawnLayer, this.player, 0, 0);
                            break;
                        case 9:
                            this.spawnEffect(2, 7, this.spawnLayer, this.player, 0, 0);
                            break;
                        case 10:
                            this.spawnEffect(2, 7, this.spawnLayer, this.player, -5, 0);
                            this.spawnEffect(2, 7, this.spawnLayer, this.player, 5, 0);
                            break;
                        case 11:
                            this.spawnEffect(2, 7, this.spawnLayer, this.player, -8, 0);
                            this.spawnEffect(2, 7, this.spawnLayer, this.player, 0, -8);
                            this.spawnEffect(2, 7, this.spawnLayer, this.player, 8, 0);
                            break;
                        case 12:
                            this.spawnEffect(2, 7, this.spawnLayer, this.player, -16, 0);
                            this.spawnEffect(2, 7, this.spawnLayer, this.player, -8, -8);
                            this.spawnEffect(2, 7, this.spawnLayer, this.player, 0, -16);
                            this.spawnEffect(2, 7, this.spawnLayer, this.player, 8, -8);
                            this.spawnEffect(2, 7, this.spawnLayer, this.player, 16, 0);
                            break;
                    }
                }
                spawnStageEntries();
                updateSprites();
                checkCollisions();
                removeDead();
                // Requires the last entry to have spawned and both enemy lists to be empty;
                // stageDone is cleared so the 100-tick countdown is set only once.
                if (this.stageDone && this.enemies.size() == 0 && this.enemyBullets.size() == 0) {
                    this.fadeEndTick = this.tick + 100;
                    this.stageDone = false;
                }
                // Equality fires the fade on its exact tick; the volley unlock is checked only on
                // a frame where the fade does not start.
                if (this.fadeEndTick == this.tick) {
                    this.mode = 7;
                    return;
                } else if (this.unlockTick == this.tick) {
                    this.spawnLocked = false;
                    break;
                }
                break;
            case 7:
                // Each step widens the bars by 10 and repaints at once. After 12 steps, at 120,
                // the level goes up and mode 0 leads to the next stage load.
                this.fadeWidth += 10;
                this.host.repaint();
                this.host.serviceRepaints();
                if (this.fadeWidth >= 120) {
                    this.host.midlet.level++;
                    this.mode = 0;
                    return;
                }
                return;
            case 8:
                return;
        }
        // A dead ship respawns while host lives remain or fast is set. The retry test then reads
        // alive again, so it fires only when the ship is still dead with host lives at 0.
        if (this.player != null && !this.player.alive && (this.player.fast || this.host.lives > 0)) {
            this.player.reset();
        }
        if (this.player != null && !this.player.alive && this.host.lives == 0) {
            this.retry = true;
        }
        // retry opens message 5, whose success restarts play in mode 6 and whose decline leads to
        // the leave confirmation.
        if (this.retry) {
            this.mode = 1;
            loadText(0, 6, 5);
        }
    }

    /**
     * Tests each kind of pair in turn, walking lists from the end. Nothing is removed from a list
     * here; removeDead later drops sprites whose alive is false.
     */
    private void checkCollisions() {
        // Enemy bullets can hit the ship only while player.timer is above 80.
        if (this.player.timer > 80) {
            for (int i = this.enemyBullets.size() - 1; i >= 0; i--) {
                this.tmpBullet = (Bullet) this.enemyBullets.elementAt(i);
                if (GraphicsUtil.collides(this.tmpBullet, this.player)) {
                    this.tmpBullet.kill(false);
                    this.player.onHit();
                }
            }
        }
        for (int i = this.pickups.size() - 1; i >= 0; i--) {
            this.tmpPickup = (Particle) this.pickups.elementAt(i);
            if (GraphicsUtil.collides(this.tmpPickup, this.player)) {
                this.tmpPickup.kill(false);
                // A touched pickup is killed and its num is passed to player.onEvent.
                this.player.onEvent(this.tmpPickup.num);
            }
        }
        for (int i = this.playerBullets.size() - 1; i >= 0; i--) {
            this.tmpBullet = (Bullet) this.playerBullets.elementAt(i);
            // Kind 0 player shots also cancel any enemy bullet they touch.
            if (this.tmpBullet.kind == 0) {
                for (int j = this.enemyBullets.size() - 1; j >= 0; j--) {
                    this.tmpBullet2 = (Bullet) this.enemyBullets.elementAt(j);
                    if (GraphicsUtil.collides(this.tmpBullet2, this.tmpBullet)) {
                        this.tmpBullet2.kill(false);
                    }
                }
            }
            for (int j = this.enemies.size() - 1; j >= 0; j--) {
                this.tmpEnemy = (Enemy) this.enemies.elementAt(j);
                if (GraphicsUtil.collides(this.tmpBullet, this.tmpEnemy)) {
                    // An enemy takes damage equal to the shot's frames. Other kinds of shot are
                    // used up, while a kind 0 shot survives with frames set to 0, so further
                    // enemies it touches get crash(0).
                    this.tmpEnemy.crash(this.tmpBullet.frames);
                    if (this.tmpBullet.kind != 0) {
                        this.tmpBullet.kill(false);
                    } else {
                        this.tmpBullet.frames = 0;
                    }
                }
            }
        }
        for (int i = this.enemies.size() - 1; i >= 0; i--) {
            this.tmpEnemy = (Enemy) this.enemies.elementAt(i);
            if (GraphicsUtil.collides(this.player, this.tmpEnemy)) {
                // Touching an enemy deals it crash(4) and hits the ship, whatever player.timer
                // holds.
                this.tmpEnemy.crash(4);
                this.player.onHit();
            }
        }
    }

    // Each stage entry reads "count=<tick>;" followed by nine ";"-terminated numbers and a flag.
    private void loadStage() {
        // The stage file cycles through four by level; for example, level 6 reads /stage2.txt.
        this.stageText = GraphicsUtil.readResourceText(new StringBuffer("/stage").append(((this.host.midlet.level - 1) % 4) + 1).append(".txt").toString());
        // The last '*' marks the end of the entries, and spawnStageEntries stops once parsePos
        // reaches it.
        this.stageEnd = this.stageText.lastIndexOf('*');
        this.parsePos = this.stageText.indexOf("count=");
        this.parseEnd = this.stageText.indexOf(";", this.parsePos);
        // The count starts after the 6-character key count=.
        this.nextEventTick = Integer.parseInt(this.stageText.substring(this.parsePos + 6, this.parseEnd));
        this.parsePos = this.parseEnd + 1;
        for (int i = 0; i < this.eventArgs.length; i++) {
            this.parseEnd = this.stageText.indexOf(";", this.parsePos);
            this.eventArgs[i] = Integer.parseInt(this.stageText.substring(this.parsePos, this.parseEnd));
            this.parsePos = this.parseEnd + 1;
        }
        this.parseEnd = this.stageText.indexOf(";", this.parsePos);
        // parsePos is left at the flag and parseEnd at its ';', which spawnStageEntries steps past
        // before reading the next entry.
        this.lastFlag = "true".equals(this.stageText.substring(this.parsePos, this.parseEnd));
    }

    /**
     * Spawns every entry whose count equals the current tick and reads the next entry after each,
     * so several entries with one count spawn in the same frame. Once the position after an
     * entry's flag reaches the last '*', it sets stageDone and stops; nextEventTick keeps the
     * spent count, which tick has passed, so nothing more spawns.
     */
    private void spawnStageEntries() {
        while (true) {
            if (this.tick != this.nextEventTick) {
                return;
            }
            int type = this.eventArgs[0];
            int x = this.eventArgs[1];
            int y = this.eventArgs[2];
            int direction = this.eventArgs[3];
            int movement = this.eventArgs[4];
            int speed = this.eventArgs[5];
            int effect = this.eventArgs[6];
            boolean dropsExtra = this.lastFlag;
            int health = this.eventArgs[7];
            int effectSprite = this.eventArgs[8];
            Enemy enemy = this.factory.createEnemy(this, type);
            enemy.spawnAt(x, y);
            enemy.dir = direction;
            enemy.move = movement;
            enemy.speed = speed;
            enemy.effect = effect;
            enemy.dropsExtra = dropsExtra;
            enemy.health = health;
            enemy.effectSprite = effectSprite;
            // Called after every field of the enemy has been set.
            enemy.setDeltaPosition();
            this.parsePos = this.parseEnd + 1;
            if (this.parsePos >= this.stageEnd) {
                this.stageDone = true;
                return;
            }
            this.parsePos = this.stageText.indexOf("count=", this.parsePos);
            this.parseEnd = this.stageText.indexOf(";", this.parsePos);
            this.nextEventTick = Integer.parseInt(this.stageText.substring(this.parsePos + 6, this.parseEnd));
            this.parsePos = this.parseEnd + 1;
            for (int i = 0; i < this.eventArgs.length; i++) {
                this.parseEnd = this.stageText.indexOf(";", this.parsePos);
                this.eventArgs[i] = Integer.parseInt(this.stageText.substring(this.parsePos, this.parseEnd));
                this.parsePos = this.parseEnd + 1;
            }
            this.parseEnd = this.stageText.indexOf(";", this.parsePos);
            this.lastFlag = "true".equals(this.stageText.substring(this.parsePos, this.parseEnd));
        }
    }

    /**
     * Creates a shot of spriteType at source's position plus the offset. Direction 0 aims it at
     * the player's current position; any other value uses launchInDirection.
     */
    private void spawnEffect(int spriteType, int direction, int speed, Sprite source, int offsetX, int offsetY) {
        this.tmpBullet = this.factory.createShot(this, spriteType);
        this.tmpBullet.spawnAt(source.ax + offsetX, source.ay + offsetY);
        if (direction == 0) {
            this.tmpBullet.launchAt(this.player.ax, this.player.ay, speed);
        } else {
            this.tmpBullet.launchInDirection(direction, speed);
        }
    }

    /**
     * Called by other sprites: builds a type 6 shot with animNo set to group, launched at speed 7
     * either at the player for direction 0 or along direction.
     */
    public final void createShot(int group, int direction, int speed, int x, int y) {
        this.tmpBullet = this.factory.createShot(this, 6);
        this.tmpBullet.animNo = group;
        this.tmpBullet.spawnAt(x, y);
        if (direction == 0) {
            this.tmpBullet.launchAt(this.player.ax, this.player.ay, 7);
        } else {
            this.tmpBullet.launchInDirection(direction, 7);
        }
    }

    /**
     * All twelve shots start at the ship and move at speed 18.
     */
    public final void spawnRain() {
        for (int i = 1; i < 24; i += 2) {
            this.tmpBullet = this.factory.createShot(this, 5);
            this.tmpBullet.spawnAt(this.player.ax, this.player.ay);
            this.tmpBullet.launchInDirection(i, 18);
            // Twelve shots at odd directions 1 to 23. Their frame, i % 6, cycles 1, 3, 5 for their
            // look.
            this.tmpBullet.animNo = 0;
            this.tmpBullet.num = i % 6;
        }
    }

    /**
     * Walks each list from the end so that removeElementAt never shifts an element not yet
     * visited.
     */
    private void removeDead() {
        this.loopIndex = this.playerBullets.size() - 1;
        while (this.loopIndex >= 0) {
            if (!((Sprite) this.playerBullets.elementAt(this.loopIndex)).alive) {
                this.playerBullets.removeElementAt(this.loopIndex);
            }
            this.loopIndex--;
        }
        this.loopIndex = this.enemies.size() - 1;
        while (this.loopIndex >= 0) {
            if (!((Sprite) this.enemies.elementAt(this.loopIndex)).alive) {
                this.enemies.removeElementAt(this.loopIndex);
            }
            this.loopIndex--;
        }
        this.loopIndex = this.enemyBullets.size() - 1;
        while (this.loopIndex >= 0) {
            if (!((Sprite) this.enemyBullets.elementAt(this.loopIndex)).alive) {
                this.enemyBullets.removeElementAt(this.loopIndex);
            }
            this.loopIndex--;
        }
        this.loopIndex = this.pickups.size() - 1;
        while (this.loopIndex >= 0) {
            if (!((Sprite) this.pickups.elementAt(this.loopIndex)).alive) {
                this.pickups.removeElementAt(this.loopIndex);
            }
            this.loopIndex--;
        }
        this.loopIndex = this.particles.size() - 1;
        while (this.loopIndex >= 0) {
            if (!((Sprite) this.particles.elementAt(this.loopIndex)).alive) {
                this.particles.removeElementAt(this.loopIndex);
            }
            this.loopIndex--;
        }
    }

    /**
     * Draw order sets layering: enemies at the bottom, then player shots, enemy bullets, pickups
     * and particles on top; render draws the ship and HUD after these.
     */
    private void drawSprites(Graphics graphics) {
        this.loopIndex = this.enemies.size() - 1;
        while (this.loopIndex >= 0) {
            ((Enemy) this.enemies.elementAt(this.loopIndex)).draw(graphics);
            this.loopIndex--;
        }
        this.loopIndex = this.playerBullets.size() - 1;
        while (this.loopIndex >= 0) {
            ((Bullet) this.playerBullets.elementAt(this.loopIndex)).draw(graphics);
            this.loopIndex--;
        }
        this.loopIndex = this.enemyBullets.size() - 1;
        while (this.loopIndex >= 0) {
            ((Bullet) this.enemyBullets.elementAt(this.loopIndex)).draw(graphics);
            this.loopIndex--;
        }
        this.loopIndex = this.pickups.size() - 1;
        while (this.loopIndex >= 0) {
            ((Particle) this.pickups.elementAt(this.loopIndex)).draw(graphics);
            this.loopIndex--;
        }
        this.loopIndex = this.particles.size() - 1;
        while (this.loopIndex >= 0) {
            ((Sprite) this.particles.elementAt(this.loopIndex)).draw(graphics);
            this.loopIndex--;
        }
    }

    /**
     * Updates enemy bullets, enemies, player shots, pickups and particles in that order, each list
     * from its end.
     */
    private void updateSprites() {
        this.loopIndex = this.enemyBullets.size() - 1;
        while (this.loopIndex >= 0) {
            ((Bullet) this.enemyBullets.elementAt(this.loopIndex)).update();
            this.loopIndex--;
        }
        this.loopIndex = this.enemies.size() - 1;
        while (this.loopIndex >= 0) {
            ((Enemy) this.enemies.elementAt(this.loopIndex)).update();
            this.loopIndex--;
        }
        this.loopIndex = this.playerBullets.size() - 1;
        while (this.loopIndex >= 0) {
            ((Bullet) this.playerBullets.elementAt(this.loopIndex)).update();
            this.loopIndex--;
        }
        this.loopIndex = this.pickups.size() - 1;
        while (this.loopIndex >= 0) {
            ((Particle) this.pickups.elementAt(this.loopIndex)).update();
            this.loopIndex--;
        }
        this.loopIndex = this.particles.size() - 1;
        while (this.loopIndex >= 0) {
            ((Sprite) this.particles.elementAt(this.loopIndex)).update();
            this.loopIndex--;
        }
    }
}
