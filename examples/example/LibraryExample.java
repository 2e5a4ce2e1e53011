/*
 * Demonstrates the UI and file libraries in one frame. The constructor lays a title, a BoxPanel,
 * an underlined link label and the status label onto a GridPanel, then round-trips three lines
 * through a temporary file into the status label's secondary text. A mouse release over a box
 * names it in the status label, the link opens a SettingsDialog whose Apply writes the entered
 * name there, and closing the frame ends the process.
 */
package example;

import app.ui.BaseFrame;
import app.ui.ButtonDialog;
import app.ui.GridPanel;
import app.ui.HitRegion;
import app.ui.RegionList;
import app.ui.TextLabel;
import file.FileUtil;
import file.TempFile;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.TextField;
import java.io.File;

/**
 * One short example of the libraries: a BaseFrame holding a GridPanel laid out with spec strings,
 * TextLabels (the link opens a ButtonDialog), a RegionList hit-tested on a click, and a FileUtil
 * round trip of a few lines.
 */
public class LibraryExample extends BaseFrame {
  private TextLabel status = new TextLabel("Click a box or the link");
  private TextLabel link = new TextLabel("Settings...", TextLabel.RIGHT);
  private BoxPanel boxes = new BoxPanel();

/** The smallest hit region: a rectangle */
static class BoxRegion extends HitRegion {
  private Rectangle box;
  BoxRegion(String name, Object data, Rectangle box) {
    super(name, data);
    this.box = box;
  }
  public Rectangle getBounds() {
    return new Rectangle(box);
  }
  public HitRegion hitTest(int x, int y) {
    return box.contains(x, y) ? this : null;
  }
}

/** Draws its regions and names the one clicked */
class BoxPanel extends GridPanel {
  BoxPanel() {
    // The two rectangles overlap from 50,30 to 70,50, so a point such as 60,40 lies in both.
    addRegion(new BoxRegion("box", "red", new Rectangle(10, 10, 60, 40)));
    addRegion(new BoxRegion("box", "blue", new Rectangle(50, 30, 60, 40)));
    resize(130, 80);
  }
  /**
   * Draws the same rectangles the regions hold; a change to a region's rectangle must be repeated
   * here, or the outlines and the clicks no longer match.
   */
  public void paint(Graphics g) {
    g.setColor(Color.red);
    g.drawRect(10, 10, 60, 40);
    g.setColor(Color.blue);
    g.drawRect(50, 30, 60, 40);
  }
  public java.awt.Dimension preferredSize() {
    return new java.awt.Dimension(130, 80);
  }
  public boolean mouseUp(Event evt, int x, int y) {
    // The data of the region named "box" under the point, "red" or "blue", or null outside both.
    Object hit = regions.dataAt(x, y, "box");
    status.setText(hit == null ? "No box at " + x + "," + y : "Clicked the " + hit + " box");
    status.revalidateParent();
    return true;
  }
}

/** Its text field's changes enable Apply */
static class SettingsDialog extends ButtonDialog {
  TextField name = new TextField("example", 20);
  TextLabel target;
  SettingsDialog(BaseFrame owner, TextLabel target) {
    super(owner, "Settings", OK_CANCEL_APPLY);
    this.target = target;
    GridPanel fields = new GridPanel();
    fields.setLayout(new GridBagLayout());
    fields.addToGrid("Name:", 0, 0, "i5");
    fields.addToGrid(name, 1, 0, "i5x1f1");
    add("Center", fields);
  }
  public boolean keyUp(Event evt, int key) {
    // Runs on every key release, including keys that leave the text as it was.
    notifyDirty(name, true);
    return super.keyUp(evt, key);
  }
  public void onApplied() {
    target.setText("Name: " + name.getText());
    target.revalidateParent();
  }
  public boolean closeRequested() {
    dispose();
    return true;
  }
}

public LibraryExample() {
  super("Library example");
  GridPanel grid = new GridPanel();
  grid.setLayout(new GridBagLayout());
  grid.addToGrid(new TextLabel("Libraries", TextLabel.CENTER), 0, 0, "w2x1f1t10");
  grid.addToGrid(boxes, 0, 1, "w2i10");
  link.setHoverEnabled(true);
  link.setUnderlined(true);
  link.setForeground(Color.blue);
  grid.addToGrid(link, 1, 2, "r10a6");
  grid.addToGrid(status, 0, 3, "w2l10b10x1f1");
  add("Center", grid);

  File file = TempFile.createTempFile();
  // TempFile.createTempFile leaves the file absent, as FileUtilTest checks; writeLines creates it
  // and deleteFile removes it once it has been read.
  FileUtil.writeLines(file.getPath(), new String[] { "one", "two", "three" });
  String[] lines = FileUtil.readLines(file.getPath());
  FileUtil.deleteFile(file.getPath());
  status.setSecondaryText("Read back " + lines.length + " lines: " + FileUtil.joinLines(lines, ", "));
  System.out.println(status.getSecondaryText());
  // pack comes after the secondary text is set so the frame's size can include it; ControlsTest
  // shows that a longer secondary text widens a TextLabel's minimum size.
  pack();
  centerOnScreen();
}
public boolean action(Event evt, Object arg) {
  if (evt.target == link) {
    new SettingsDialog(this, status).showCentered();
    return true;
  }
  return super.action(evt, arg);
}
public boolean canClose() {
  dispose();
  System.exit(0);
  return true;
}
public static void main(String[] args) {
  new LibraryExample().show();
}
}
