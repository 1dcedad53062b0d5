/*
 * Static helpers, some of which assume a 240x320 screen: random and integer square root math, a
 * 24-way direction code, tiled, clipped and flipped or rotated image drawing, a number renderer
 * that uses a strip of digit images, resource text and image loading, text wrapping and sprite box
 * overlap. The drawing helpers narrow the Graphics clip and draw the whole image shifted, so only
 * the wanted region shows. drawTransformed restores the caller's clip afterwards, while
 * drawClipped resets it to the full 240x320 area. fillTiled and drawNumber build on these two. The
 * only shared state is one Random instance.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {

  /**
   * Single generator shared by every randomInt call.
   */
  private static final Random rd = new Random();

  public static final int randomInt(int range) {
    // The unsigned shift by one clears the sign bit, so the remainder lies in 0..range-1; range
    // must be positive, and 0 throws ArithmeticException.
    return (rd.nextInt() >>> 1) % range;
  }

  /**
   * Binary search for the integer square root, e.g. n=100 gives 10. The upper bound (n>>5)+8 is
   * capped at 46340 so mid*mid cannot overflow int.
   */
  public static final int intSqrt(int n) {
    int lo = 1;
    int hi = (n >> 5) + 8;
    if (hi > 46340)
      hi = 46340;
    do {
      int mid;
      if ((mid = lo + hi >> 1) * mid > n) {
        hi = mid - 1;
      } else {
        lo = mid + 1;
      }
    } while (hi >= lo);
    // lo ends one past the largest mid whose square is at most n, so lo-1 is the root; n of 0 or
    // less returns 0, e.g. n=0 narrows hi from 8 down to 0.
    return lo - 1;
  }

  /**
   * Covers the w by h area at (x, y) with whole copies of image, then fills the leftover right
   * strip, bottom strip and corner with cut-down copies taken from the image's top-left. E.g. w=50
   * on a 20-wide image gives tileW=2 and modW=10, so two full columns plus a 10-wide strip at
   * x+40. The image must have a non-zero width and height.
   */
  public static final void fillTiled(Graphics graphics, Image image, int x, int y, int w, int h) {
    int tileW = w / image.getWidth();
    int modW = w % image.getWidth();
    int tileH = h / image.getHeight();
    int modH = h % image.getHeight();

    int col;
    int row;
    for (col = 0; col < tileW; ++col) {
      for (row = 0; row < tileH; ++row) {
        graphics.drawImage(image, x + col * image.getWidth(), y + row * image.getHeight(), 0);
      }
    }

    if (modW > 0)
      for (row = 0; row < tileH; ++row) {
        drawTransformed(graphics, image, 0, 0, modW, image.getHeight(), 0, x + tileW * image.getWidth(),
            y + row * image.getHeight(), 0);
      }

    if (modH > 0)
      for (col = 0; col < tileW; ++col) {
        drawTransformed(graphics, image, 0, 0, image.getWidth(), modH, 0, x + col * image.getWidth(),
            y + tileH * image.getHeight(), 0);
      }

    // The corner is needed only when both remainders are non-zero, and neither strip loop covers
    // it.
    if (modW > 0 && modH > 0)
      drawTransformed(graphics, image, 0, 0, modW, modH, 0, x + tileW * image.getWidth(), y + tileH * image.getHeight(),
          0);
  }

  /**
   * Classifies the vector from (x1,y1) to (x2,y2) as one of 24 codes that step round in order: 1
   * is pure -x, 7 pure -y, 13 pure +x and 19 pure +y, with five slope bands between each pair.
   */
  public static int getDirection(int x1, int y1, int x2, int y2) {
    // Each dN compares 1000*dy against a scaled dx, so its sign tells whether |dy|/|dx| is below
    // 0.325, 0.727, 1.376 or 3.078 without dividing. Differences beyond about 697000 overflow the
    // 3078 product.
    int d1 = 1000 * (y2 - y1) - 325 * (x2 - x1);
    int d2 = 1000 * (y2 - y1) - 727 * (x2 - x1);
    int d3 = 1000 * (y2 - y1) - 1376 * (x2 - x1);
    int d4 = 1000 * (y2 - y1) - 3078 * (x2 - x1);
    int d5 = 1000 * (y2 - y1) + 325 * (x2 - x1);
    int d6 = 1000 * (y2 - y1) + 727 * (x2 - x1);
    int d7 = 1000 * (y2 - y1) + 1376 * (x2 - x1);
    int d8 = 1000 * (y2 - y1) + 3078 * (x2 - x1);

    // Axis-aligned vectors are settled first. Equal points match none of these and end up
    // returning 6, because every dN is then 0.
    if (y1 == y2 && x1 < x2)
      return 13;
    else if (x1 == x2 && y1 < y2)
      return 19;
    else if (y1 == y2 && x1 > x2)
      return 1;
    else if (x1 == x2 && y1 > y2) {
      return 7;
    }

    if (x2 > x1) {
      if (y2 > y1) {
        // Example: (0,0) to (10,2) gives d1 = 2000 - 3250 < 0, so a slope under 0.325 returns 14,
        // next to 13; steeper slopes move through 15..18 towards 19.
        if (d1 < 0) {
          return 14;
        } else if (d2 < 0) {
          return 15;
        } else if (d3 < 0) {
          return 16;
        } else if (d4 < 0) {
          return 17;
        } else {
          return 18;
        }
      } else {
        // dy is negative here, so d8 < 0 means |dy| is over 3.078 times dx: the steepest band, 8,
        // sits next to 7.
        if (d8 < 0) {
          return 8;
        } else if (d7 < 0) {
          return 9;
        } else if (d6 < 0) {
          return 10;
        } else if (d5 < 0) {
          return 11;
        } else {
          return 12;
        }
      }
    } else {
      if (y2 > y1) {
        // dx is negative here, so d5 < 0 means dy is under 0.325 times |dx|: the shallowest band,
        // 24, sits next to 1.
        if (d5 < 0)
          return 24;
        if (d6 < 0)
          return 23;
        if (d7 < 0)
          return 22;
        if (d8 < 0)
          return 21;
        else
          return 20;

      } else {
        // Both deltas are negative, so d1 > 0 means |dy| is under 0.325 times |dx|; the tests run
        // from the shallow band 2 to the steep band 6.
        if (d1 > 0)
          return 2;
        if (d2 > 0)
          return 3;
        if (d3 > 0)
          return 4;
        if (d4 > 0)
          return 5;
        else
          return 6;
      }
    }
  }

  // Digits are drawn at a fixed position; x, y and isSmall are not used.
  public static final void drawNumber(Graphics graphics, int number, int x, int y, Image image, boolean isSmall) {
    // Counts decimal digits. Values below 1 leave digitCount at 0, so negative numbers draw
    // nothing.
    int digitCount = 0;
    int temp = number;
    while (temp >= 1) {
      temp /= 10;
      ++digitCount;
    }
    int numTemp = number;
    // The image is a strip of ten equal glyphs, 0 through 9 from the left.
    int digitWidth = image.getWidth() / 10;
    int height = image.getHeight();
    if (number == 0) {
      // Zero gets a single 0 glyph, because the digit loop below would draw none.
      drawClipped(graphics, image, 178 + digitWidth, 12, 0, 0, 0, digitWidth, height);
    }
    while (numTemp >= 1) {
      // Digits come off least significant first and are placed right to left, 2 pixels apart: for
      // 42 with 8-wide glyphs, 2 goes at 178+2*10=198 and 4 at 188.
      drawClipped(graphics, image, 178 + digitCount-- * (digitWidth + 2), 12,
          0, numTemp % 10 * digitWidth, 0, digitWidth, height);
      numTemp /= 10;
    }

  }

  /**
   * Reads the whole resource and decodes it as UTF-8. A missing resource or any I/O or decoding
   * error returns the empty string.
   */
  public static String readResourceText(String resourceFile) {
    String result = "";
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      byte[] block = new byte[1024]; // Read file a kilobyte at a time.
      int len;
      InputStream in = "xie".getClass().getResourceAsStream(resourceFile);
      if (in != null) {
        while ((len = in.read(block)) > 0) { // More on the file?
          dos.write(block, 0, len); // Yes so write it.
        }
        byte[] bytes = baos.toByteArray();
        result = new String(bytes, "UTF-8");
        in.close();
      }
      dos.close(); // Clean up.
      baos.close();
    } catch (Exception e) { // Any errors.
    }

    return result;
  }

  /**
   * Loads only when no image is given, so callers can pass a cached field and store the result. On
   * failure, including a missing resource, the null argument is returned.
   */
  public static Image loadImageIfNull(Image image, String str) {
    if (image != null)
      return image;
    try {
      InputStream inputStream = "".getClass().getResourceAsStream(str);
      // One leading byte of the resource is read and dropped, so the image is decoded from the
      // second byte on.
      inputStream.read();
      image = Image.createImage(inputStream);
      inputStream.close();
    } catch (Exception ex) {
    }
    return image;
  }

  /**
   * Loads the same way as loadImageIfNull, dropping the first byte, but without the cache check;
   * returns null if the resource is missing or cannot be decoded.
   */
  public static Image loadImage(String str) {
    Image result = null;
    try {
      InputStream inputStream = "".getClass().getResourceAsStream(str);
      inputStream.read();
      result = Image.createImage(inputStream);
      inputStream.close();
    } catch (Exception ex) {
    }
    return result;
  }

  /**
   * Returns the part of path before its last '/', e.g. "/a/b.png" gives "/a". A slash only at
   * index 0, or no slash at all, gives the empty string; an empty path throws, because the first
   * substring starts at -1.
   */
  public static String getParentPath(String path) {
    int startIndex = path.length() - 1;
    int endIndex = path.length();
    String temp = path.substring(startIndex, endIndex);
    // Moves startIndex back one char at a time; endIndex trails it by one, so temp is always the
    // single char at startIndex.
    while (!temp.equals("/") && --startIndex >= 0) {
      temp = path.substring(startIndex, --endIndex);
    }
    String parentPath = "";
    if (startIndex > 0)
      parentPath = path.substring(0, startIndex);
    return parentPath;
  }

  /**
   * Tests whether the boxes of the two sprites' current frames overlap on both axes; a dead sprite
   * never collides. sprite1 uses box columns 4..7 and sprite2 uses columns 0..3, so swapping the
   * arguments can change the answer.
   */
  public static boolean collides(Sprite sprite1, Sprite sprite2) {
    if (!sprite1.alive || !sprite2.alive) {
      return false;
    }

    int action = sprite1.animNo;
    int frame = sprite1.num;
    // An out-of-range animation or frame index falls back to 0 instead of throwing.
    if (action >= sprite1.anim.frames.length)
      action = 0;
    if (frame >= sprite1.anim.frames[action].length)
      frame = 0;
    int boxIndex = sprite1.anim.frames[action][frame][0];
    byte x0 = sprite1.anim.boxes[boxIndex][4];
    byte y0 = sprite1.anim.boxes[boxIndex][5];
    // Each box row holds corner coordinates, so width is right minus left and height is bottom
    // minus top.
    int w0 = sprite1.anim.boxes[boxIndex][6] - sprite1.anim.boxes[boxIndex][4];
    int h0 = sprite1.anim.boxes[boxIndex][7] - sprite1.anim.boxes[boxIndex][5];

    SpriteFactory frame1 = new SpriteFactory(x0, y0, w0, h0);

    action = sprite2.animNo;
    frame = sprite2.num;
    if (action >= sprite2.anim.frames.length)
      action = 0;
    if (frame >= sprite2.anim.frames[action].length)
      frame = 0;
    boxIndex = sprite2.anim.frames[action][frame][0];
    x0 = sprite2.anim.boxes[boxIndex][0];
    y0 = sprite2.anim.boxes[boxIndex][1];
    w0 = sprite2.anim.boxes[boxIndex][2] - sprite2.anim.boxes[boxIndex][0];
    h0 = sprite2.anim.boxes[boxIndex][3] - sprite2.anim.boxes[boxIndex][1];

    SpriteFactory frame2 = new SpriteFactory(x0, y0, w0, h0);

    // The comparisons are strict, so boxes that only share an edge do not collide.
    if (sprite1.ax + frame1.x + frame1.w > sprite2.ax + frame2.x &&
        sprite2.ax + frame2.x + frame2.w > sprite1.ax + frame1.x &&
        sprite1.ay + frame1.y + frame1.h > sprite2.ay + frame2.y &&
        sprite2.ay + frame2.y + frame2.h > sprite1.ay + frame1.y)
      return true;
    else
      return false;
  }

  /**
   * Shows the width by height region of img that starts at (srcX, srcY) at (dstX, dstY): it clips
   * to the destination and draws the whole image shifted back by the source offset. transform is
   * not used, and afterwards the clip is set to the full 240x320 area instead of being restored.
   */
  public static void drawClipped(Graphics g,
      Image img,
      int dstX,
      int dstY,
      int transform,
      int srcX,
      int srcY,
      int width,
      int height) {
    g.setClip(dstX, dstY, width, height);
    g.drawImage(img, dstX - srcX, dstY - srcY, 0);
    g.setClip(0, 0, 240, 320);
  }

  /**
   * Splits text into lines no wider than maxWidth in the given font, breaking before the char that
   * would overflow. '&' forces a break and is removed, a tab becomes seven spaces, and null text
   * returns null. E.g. with 12-pixel chars and maxWidth 30, "abcd" gives "ab" and "cd".
   */
  public static final String[] wrapText(String text, Font font, int maxWidth) {
    String[] textArray;
    if (text == null)
      return null;
    // maxWidth is raised to at least the width of one CJK glyph, so a line can hold one such
    // glyph.
    if (maxWidth < font.charWidth('你'))
      maxWidth = font.charWidth('你');
    int i = 0;
    int w = 0;
    Vector result = new Vector();
    while (true) {
      if (text.length() > i) {
        char c = text.charAt(i);
        switch (c) {
          case '\t':
            StringBuffer stringBuffer = new StringBuffer(text);
            stringBuffer.deleteCharAt(i);
            stringBuffer.insert(i, "       ");
            text = stringBuffer.toString();
            // i is not advanced, so the next pass measures the first of the inserted spaces.
            break;

          case '&':
            result.addElement(text.substring(0, i));
            text = text.substring(i + 1);
            w = 0;
            i = 0;
            break;

          default:
            // The line is cut before c and c starts the next line, so i resets to 0 and c is
            // measured again.
            if (w + font.charWidth(c) > maxWidth) {
              result.addElement(text.substring(0, i));
              text = text.substring(i);
              w = 0;
              i = 0;
              break;
            }
            w += font.charWidth(c);
            i++;
            break;
        }
        continue;
      }
      // Whatever remains becomes the last line, even when it is empty, e.g. after a trailing '&'.
      result.addElement(text);
      textArray = new String[result.size()];
      result.copyInto(textArray);
      break;
    }
    return textArray;
  }

  public static boolean isMatch(String first, String second) {
    // first must not be null; second may be.
    return first.equals(second);
  }

  /**
   * Draws the w by h region at (sx, sy) of img at (dx, dy) in one of eight orientations through
   * the Nokia DirectGraphics API: 0 none, 1 vertical flip, 2 horizontal flip, 3 rotate 180, 4
   * horizontal flip plus rotate 270, 5 rotate 270, 6 rotate 90, 7 horizontal flip plus rotate 90.
   * Any other orient is drawn as 0.
   */
  public static void drawTransformed(Graphics g, Image img, int sx, int sy, int w, int h, int orient, int dx, int dy,
      int anchor) {

    // The caller's clip is saved here and restored at the end, because each case replaces it.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);

    switch (orient) {
      default:
      case 0:
        // For a TOP|RIGHT anchor, the clip box moves left by w and the draw x gets the image width
        // added, so the region spans dx-w to dx.
        if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
          g.setClip(dx - w, dy, w, h);
          dg.drawImage(img, dx - sx - w + img.getWidth(), dy - sy, anchor, 0);
        } else {
          g.setClip(dx, dy, w, h);
          dg.drawImage(img, dx - sx, dy - sy, anchor, 0);
        }
        break;

      case 1:
        if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
          g.setClip(dx - w, dy, w, h);
          dg.drawImage(img, dx - w + img.getWidth() - sx, dy - (img.getHeight() - sy - h),
              anchor, DirectGraphics.FLIP_VERTICAL);
        } else {
          g.setClip(dx, dy, w, h);
          dg.drawImage(img, dx - sx, dy - (img.getHeight() - sy - h),
              anchor, DirectGraphics.FLIP_VERTICAL);
        }
        break;

      case 2:
        if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
          g.setClip(dx - w, dy, w, h);
          dg.drawImage(img, dx - w - (img.getWidth() - sx - w) + img.getWidth(), dy - sy,
              anchor, DirectGraphics.FLIP_HORIZONTAL);
        } else {
          g.setClip(dx, dy, w, h);
          // After a horizontal flip the region starts at img.getWidth()-sx-w: for a 100-wide image
          // with sx=10 and w=20 it sits at 70, so the image is drawn at dx-70.
          dg.drawImage(img, dx - (img.getWidth() - sx - w), dy - sy,
              anchor, DirectGraphics.FLIP_HORIZONTAL);
        }
        break;

      case 3:
        if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
          g.setClip(dx - w, dy, w, h);
          dg.drawImage(img, dx - w + img.getWidth() - (img.getWidth() - sx - w),
              dy - (img.getHeight() - sy - h),
              anchor, DirectGraphics.ROTATE_180);
        } else {
          g.setClip(dx, dy, w, h);
          dg.drawImage(img, dx - (img.getWidth() - sx - w), dy - (img.getHeight() - sy - h),
              anchor, DirectGraphics.ROTATE_180);
        }
        break;

      case 4:
        if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
          // Quarter turns swap the region's sides, so the clip is h wide and w tall.
          g.setClip(dx - w, dy, h, w);
          dg.drawImage(img, dx - sy - w + img.getWidth(), dy - sx, anchor,
              DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
        } else {
          g.setClip(dx, dy, h, w);
          dg.drawImage(img, dx - sy, dy - sx, anchor,
              DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
        }
        break;

      case 5:
        if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
          g.setClip(dx - w, dy, h, w);
          dg.drawImage(img, dx - w + img.getWidth() - (img.getHeight() - sy - h), dy - sx,
              anchor, DirectGraphics.ROTATE_270);
        } else {
          g.setClip(dx, dy, h, w);
          dg.drawImage(img, dx - (img.getHeight() - sy - h), dy - sx,
              anchor, DirectGraphics.ROTATE_270);
        }
        break;

      case 6:
        if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
          g.setClip(dx - w, dy, h, w);
          dg.drawImage(img, dx - w + img.getWidth() - sy, dy - (img.getWidth() - sx - w),
              anchor, DirectGraphics.ROTATE_90);
        } else {
          g.setClip(dx, dy, h, w);
          dg.drawImage(img, dx - sy, dy - (img.getWidth() - sx - w),
              anchor, DirectGraphics.ROTATE_90);
        }
        break;

      case 7:
        if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
          g.setClip(dx - w, dy, h, w);
          dg.drawImage(img, dx - w + img.getWidth() - (img.getHeight() - sy - h),
              dy - (img.getWidth() - sx - w),
              anchor,
              DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
        } else {
          g.setClip(dx, dy, h, w);
          dg.drawImage(img, dx - (img.getHeight() - sy - h), dy - (img.getWidth() - sx - w),
              anchor,
              DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
        }
        break;
    }
    g.setClip(clipX, clipY, clipW, clipH);
  }
}
