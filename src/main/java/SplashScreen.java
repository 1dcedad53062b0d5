/*
 * Startup scene that shows zero, one or two logos for two seconds each, then shows a sound prompt
 * whose answer is stored in midlet.enabled before scene 2 is requested. load reads the number
 * after "@logo=" in the /tt.txt resource into stage, which picks the logos. update walks stage
 * through the sequence and sets state, which render reads to choose what to draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Scene {

  private GameView canvas = null;
  private static SplashScreen instance = null;
  private Image imgLogo;
  private Image imgLogo2;
  private Image imgAsk;

  /**
   * Step in the sequence: 0 both logos, 1 main logo only, 2 none, 3 second logo only, 4 waiting on
   * the sound prompt.
   */
  private int stage;
  /**
   * What render draws: 0 blank, 1 second logo, 2 main logo, 3 sound prompt.
   */
  private int state;

  public static SplashScreen getInstance(GameView canvas) {
    if (instance == null) {
      instance = new SplashScreen(canvas);
    }
    return instance;
  }

  private SplashScreen(GameView canvas) {
    super();
    this.canvas = canvas;
  }

  public final void load() {
    this.state = 0;
    this.imgAsk = GraphicsUtil.loadImage("/soundAsk.png");

    String s = GraphicsUtil.readResourceText("/tt.txt");

    int i = s.indexOf("@logo=");
    i = s.indexOf("=", i);
    int j = s.indexOf("@@", i);
    // The value sits between the '=' after "@logo=" and the next "@@", e.g. "@logo=3@@" gives 3.
    this.stage = Integer.parseInt(s.substring(i + 1, j));

    switch (stage) {
      // Any other value loads no logo, and update then leaves state unchanged.
      default:
        break;
      case 1:
        if (canvas.getHeight() > 200) {
          imgLogo = GraphicsUtil.loadImage("/logobig.png");
        } else {
          imgLogo = GraphicsUtil.loadImage("/logosmall.png");
        }
        return;
      case 0:
        // Case 0 falls through into case 3 so both logos are loaded; the main logo comes from a
        // large or a small file depending on whether the canvas is taller than 200 pixels.
        if (canvas.getHeight() > 200) {
          imgLogo = GraphicsUtil.loadImage("/logobig.png");
        } else {
          imgLogo = GraphicsUtil.loadImage("/logosmall.png");
        }
      case 3:
        imgLogo2 = GraphicsUtil.loadImage("/logo2.png");
        return;
      case 2:
        break;
    }
  }

  public final void render(Graphics g) {
    switch (state) {

      case 0: // blank screen
        break;

      case 1: // second logo
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        g.drawImage(imgLogo2, canvas.getWidth() >> 1, canvas.getHeight() >> 1,
            Graphics.HCENTER | Graphics.VCENTER);
        break;

      case 2: // main logo
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        g.drawImage(imgLogo, canvas.getWidth() >> 1, canvas.getHeight() >> 1,
            Graphics.HCENTER | Graphics.VCENTER);
        break;

      case 3: { // sound asking
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // The top 59 rows of the prompt image are drawn at y 261 in three strips, 30, 30 and 180
        // pixels wide, each taken from the same x it is drawn to.
        GraphicsUtil.drawTransformed(g, imgAsk, 0, 0, 30, 59, 0, 0, 261, 0);
        GraphicsUtil.drawTransformed(g, imgAsk, 210, 0, 30, 59, 0, 210, 261, 0);
        GraphicsUtil.drawTransformed(g, imgAsk, 30, 0, 180, 59, 0, 30, 261, 0);
        break;

      }
    }
  }

  public final void unload() {
    imgLogo = null;
    imgLogo2 = null;
    imgAsk = null;
    System.gc();
  }

  /**
   * The logo steps block the caller: serviceRepaints paints the new state at once, so it stays
   * visible during the 2000 ms sleep.
   */
  public final void update() {
    switch (stage) {
      default:
        break;

      case 0: // both logos
        state = 1;
        canvas.repaint();
        canvas.serviceRepaints();
        try {
          Thread.sleep(2000L);
        } catch (InterruptedException e) {
        }
        // Stage 0 moves on to the main-logo step on the next update.
        stage = 1;
        break;

      case 1: // main logo
        state = 2;
        canvas.repaint();
        canvas.serviceRepaints();
        try {
          Thread.sleep(2000L);
        } catch (InterruptedException e) {
        }
        state = 3;
        stage = 4;
        break;

      case 2: // no logo
        state = 3;
        stage = 4;
        break;

      case 3: // second logo only
        state = 1;
        canvas.repaint();
        canvas.serviceRepaints();
        try {
          Thread.sleep(2000L);
        } catch (InterruptedException e) {
        }
        state = 3;
        stage = 4;
        break;

      case 4: // sound ask
        // Keys 16 or 64 set midlet.enabled to true and key 32 sets it to false; either way
        // nextScene becomes 2, and until one of them is pressed the prompt stays up.
        if (canvas.isJustPressed(16)
            || canvas.isJustPressed(64)) {
          canvas.midlet.enabled = true;
          canvas.nextScene = 2;
          return;
        }
        if (canvas.isJustPressed(32)) {
          canvas.midlet.enabled = false;
          canvas.nextScene = 2;
        }

        break;
    }
  }
}
