/*
 * Tests RegionList hit testing, bounds and meta flags, then TextLabel sizes and where it paints
 * its text for each alignment. Last come BaseFrame's busy cursor under nested calls and the
 * PrintSupport checks on an image's Graphics.
 */
package app.ui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ControlsTest
{
  static class Box extends HitRegion
  {
    Rectangle r;

    Box(String name, Object data, Rectangle r)
    {
      super(name, data);
      this.r = r;
    }

    public Rectangle getBounds()
    {
      return new Rectangle(r);
    }

    public HitRegion hitTest(int x, int y)
    {
      return r.contains(x, y) ? this : null;
    }
  }

  @Test
  public void regionListHitOrderAndBounds()
  {
    RegionList list = new RegionList("boxes");
    // An empty list has no bounds and returns null.
    assertNull(list.getBounds());
    Box first = new Box("box", "first", new Rectangle(0, 0, 20, 20));
    Box second = new Box("box", "second", new Rectangle(10, 10, 20, 20));
    list.addRegion(first);
    list.addRegion(second);

    // At 15,15 both boxes hit and the later-added one wins; 5,5 lies only in the first.
    assertSame(second, list.hitTest(15, 15));
    assertSame(first, list.hitTest(5, 5));
    assertNull(list.hitTest(50, 50));
    assertEquals("first", list.dataAt(5, 5, "box"));
    assertNull(list.dataAt(5, 5, "other"));
    // The union of 0..20 and 10..30 on each axis.
    assertEquals(new Rectangle(0, 0, 30, 30), list.getBounds());

    Event meta = new Event(null, 0L, Event.MOUSE_DOWN, 15, 15, 0, Event.META_MASK);
    assertSame(second, list.hitTest(meta));
    // The event's meta flag ends up on the region hit, not on the list.
    assertTrue(second.isMetaDown());
    assertFalse(list.isMetaDown());

    list.clearRegions();
    assertFalse(list.hits(5, 5));
  }

  /** The first column with a dark pixel, where the label painted its text. */
  private static int textStart(TextLabel label)
  {
    // Paints onto a white 200 by 30 image and scans column by column from the left; a pixel whose
    // blue byte is below 128 counts as text.
    BufferedImage img = new BufferedImage(200, 30, BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 200, 30);
    g.setColor(Color.black);
    g.setFont(label.getFont());
    label.paint(g);
    for (int x = 0; x < 200; x++)
      for (int y = 0; y < 30; y++)
        if ((img.getRGB(x, y) & 0xff) < 128)
          return x;
    return -1;
  }

  @Test
  public void textLabelSizeAndAlignment()
  {
    TextLabel label = new TextLabel("Wide label text", TextLabel.LEFT);
    label.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
    FontMetrics fm = label.getFontMetrics(label.getFont());
    int tw = fm.stringWidth("Wide label text");
    assertEquals(tw, label.minimumSize().width);
    assertEquals(fm.getHeight(), label.preferredSize().height);
    label.setSecondaryText("A much longer secondary text");
    // The minimum width follows the wider of the two texts.
    assertEquals(fm.stringWidth("A much longer secondary text"), label.minimumSize().width);

    label.resize(200, 30);
    assertTrue(textStart(label) < 3);
    label.setAlignment(TextLabel.CENTER);
    // The start is checked within 3 pixels; for a text 80 wide, centred text begins at 60 and
    // right-aligned text at 120.
    assertEquals((200 - tw) / 2, textStart(label), 3);
    label.setAlignment(TextLabel.RIGHT);
    assertEquals(200 - tw, textStart(label), 3);
  }

  @Test
  public void baseFrameBusyCountAndPrintingCheck()
  {
    BaseFrame frame = new BaseFrame("busy");
    GridPanel panel = new GridPanel();
    frame.add(panel);
    frame.beginBusy();
    panel.beginBusy();
    // Busy calls nest across the frame and its panel: the wait cursor stays until both ends have
    // run.
    assertEquals(Cursor.WAIT_CURSOR, frame.getCursor().getType());
    panel.endBusy();
    assertEquals(Cursor.WAIT_CURSOR, frame.getCursor().getType());
    frame.endBusy();
    assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType());

    Graphics g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics();
    assertTrue(PrintSupport.isPrintSupported());
    // An image's Graphics is not a printer's, so isPrinting is false and drawTitle returns 0
    // there.
    assertFalse(PrintSupport.isPrinting(g));
    assertFalse(panel.isPrinting(g));
    assertEquals(0, PrintSupport.drawTitle(g, "title"));
  }
}
