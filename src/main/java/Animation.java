import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one image, read from a ".ani" text resource whose ";"-separated fields are: the
 * image, the box count, eight numbers a box (body x0, y0, x1, y1, then attack x0, y0, x1, y1,
 * relative to the sprite position), the row count, then for each row its frame count and for each
 * frame its box index and region sx, sy, w, h in the image.
 */
public final class Animation {

    public int[][][] frames;
    public byte[][] boxes;
    private Image image;
    private String text;
    private int pos;

    /**
     * Fields are read strictly in order. Every field, the last one too, must end with ";", because
     * the field reader searches for the next ";". A missing one gives -1 and makes substring
     * throw.
     */
    public Animation(String resource) {
        this.text = GraphicsUtil.readResourceText(resource);
        this.pos = 0;
        this.image = GraphicsUtil.loadImage(nextField());
        this.boxes = new byte[nextInt()][8];
        for (int i = 0; i < this.boxes.length; i++) {
            for (int j = 0; j < 8; j++) {
                // Each value is cast to byte, so it must lie in -128..127. Anything larger wraps:
                // 200 is stored as -56.
                this.boxes[i][j] = (byte) nextInt();
            }
        }
        this.frames = new int[nextInt()][][];
        for (int row = 0; row < this.frames.length; row++) {
            // Each frame has five ints: box index, then sx, sy, w, h of its region in the image.
            this.frames[row] = new int[nextInt()][5];
            for (int frame = 0; frame < this.frames[row].length; frame++) {
                for (int k = 0; k < 5; k++) {
                    this.frames[row][frame][k] = nextInt();
                }
            }
        }
        // The text is only needed while parsing, so nextField and nextInt must not be called after
        // construction.
        this.text = null;
    }

    private String nextField() {
        // The search starts at pos, which always sits just past the previous ";". Blanks around a
        // field are trimmed.
        int end = this.text.indexOf(';', this.pos);
        String field = this.text.substring(this.pos, end).trim();
        this.pos = end + 1;
        return field;
    }

    private int nextInt() {
        return Integer.parseInt(nextField());
    }

    public int[] getSize(int row, int frame) {
        // These are the frame's region width and height, frame fields 3 and 4, not the box size.
        return new int[] {this.frames[row][frame][3], this.frames[row][frame][4]};
    }

    /**
     * Draws the frame's region of the image centred on (x, y).
     */
    public void draw(Graphics g, int x, int y, int row, int frame) {
        // f[0], the box index, plays no part in drawing. Only the region and the centre point are
        // used.
        int[] f = this.frames[row][frame];
        g.drawRegion(this.image, f[1], f[2], f[3], f[4], 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
