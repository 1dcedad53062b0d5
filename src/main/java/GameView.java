import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that owns the active Scene and runs a fixed-rate loop on its own thread, translating raw
 * key events into per-frame bitmasks that scenes poll.
 */
public final class GameView extends Canvas implements Runnable {

    public MainMIDlet midlet;
    private Scene scene = null;

    private Thread thread;
    /**
     * Nothing in this class sets this to false, so the loop always renders and updates while
     * running.
     */
    private boolean rendering = true;
    public boolean stopped = false;
    /**
     * Scene to switch to at the next update (1 = game, 2 = menu), or -1 when
     * the current scene stays.
     */
    public int nextScene = -1;
    public int lives = 3;

    // Bitmasks for keys
    private int keyDownBits;

    private int keyUpBits;

    /**
     * Keys held as of the previous frame; isHeld reads this, so a press shows up one frame after
     * it arrives.
     */
    private int lastKeys;

    private int newKeys;

    private int keys;

    public GameView(MainMIDlet midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);

        // The splash scene is loaded before the thread starts, so run and paint never see a null
        // scene.
        scene = SplashScreen.getInstance(this);
        scene.load();

        thread = new Thread(this);
        thread.start();
    }

    protected final void paint(Graphics g) {
        scene.render(g);
    }

    /**
     * Each pass paints, then updates, then sleeps out the rest of a 40 ms slot (about 25 frames
     * per second). A slower frame is not caught up.
     */
    public final void run() {
        while (!stopped) {
            long t1 = System.currentTimeMillis();

            if (rendering) {
                repaint();
                // Waits for paint to finish so rendering and the scene update below never overlap.
                serviceRepaints();
            }

            if (rendering) {
                // Locked against the key events, so that no press comes between the read and the
                // clear and is lost.
                synchronized (this) {
                    // Key press transition magic: a key is new when it went down since the last
                    // frame and was not held then, whatever other keys are held.
                    newKeys = keyDownBits & ~lastKeys;
                    // Snapshot the held keys now, so a scene sees one consistent state for the
                    // whole update.
                    lastKeys = keys;

                    // Clear key event bitmasks as they're no longer needed //
                    keyUpBits = 0;
                    keyDownBits = 0;
                }

                // Scene changes are deferred to this point so a scene can request one from inside
                // its own update without being unloaded mid-call. Values other than 1 and 2 are
                // cleared with no change.
                if (nextScene != -1) {
                    switch (nextScene) {
                        case 1:
                            if (scene != null) {
                                scene.unload();
                            }
                            scene = GameScene.getInstance(this);
                            scene.load();
                            break;
                        case 2:
                            if (scene != null) {
                                scene.unload();
                            }
                            scene = MenuScreen.getInstance(this);
                            scene.load();
                            break;
                    }

                    nextScene = -1;
                }

                // Update the game state //
                scene.update();
            }

            long t2 = System.currentTimeMillis();
            long frameTime = (t2 - t1);
            if (frameTime < 40) {
                try {
                    Thread.sleep(40 - frameTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final synchronized void keyPressed(int keyCode) {
        // Overwrites rather than ORs, so only the last key pressed within a frame can become a
        // just-pressed key.
        keyDownBits = keyToBit(keyCode);
        keys |= keyDownBits;
    }

    public final synchronized void keyReleased(int keyCode) {
        keyUpBits = keyToBit(keyCode);
        keys &= (~keyUpBits);
    }

    public final boolean isHeld(int bit) {
        if ((lastKeys & bit) != 0) {
            return true;
        }
        return false;
    }

    public final boolean isJustPressed(int bit) {
        if ((newKeys & bit) != 0) {
            return true;
        }
        return false;
    }

    public final boolean hasNewKeys() {
        if (newKeys != 0) {
            return true;
        }
        return false;
    }

    /**
     * Maps both the numeric keypad and the toolkit's negative codes onto one bit per action: 1 up,
     * 2 down, 4 left, 8 right, 16 and 32 soft keys, 64 fire, 128 the 0 key. Unknown keys map to 0
     * and are ignored.
     */
    private static int keyToBit(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case -1: //UP with Wireless Toolkit
                return 1;
            case -2: //DOWN with Wireless Toolkit
            case Canvas.KEY_NUM8:
                return 2;
            case Canvas.KEY_NUM4:
            case -3: //LEFT with Wireless Toolkit
                return 4;
            case -4: //RIGHT with Wireless Toolkit
            case Canvas.KEY_NUM6:
                return 8;
            case -5: //FIRE with Wireless Toolkit
            case Canvas.KEY_NUM5:
                return 64;
            case -6: //LEFT_SOFT with Wireless Toolkit
                return 16;
            case -7: //RIGHT_SOFT with Wireless Toolkit
                return 32;
            case Canvas.KEY_NUM0:
                return 128;
            default:
                return 0;
        }
    }
}
