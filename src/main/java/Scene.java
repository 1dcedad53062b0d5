import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameView runs: loaded when it becomes current, then painted and updated once a
 * frame, and unloaded when the next scene takes over.
 */
public interface Scene {

    /**
     * Called once before the first render or update.
     */
    void load();

    void render(Graphics g);

    void update();

    void unload();
}
