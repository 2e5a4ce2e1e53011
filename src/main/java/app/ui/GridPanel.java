package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;

/** Base class for instances of classes needing more sophisticated event handling than <code>Panel</code> */
public class GridPanel extends Panel {
	private boolean metaDown, shiftDown, inside;
	private int clickCount, dragWidth, dragHeight;
	private Dimension lastSize;
	private Insets insets = null;
	private Point lastClickPoint = new Point(0, 0);
	private Point dragOrigin;
	private ReshapeThread reshaper;
	public RegionList regions = new RegionList();

public GridPanel() {
  lastSize = new Dimension();
}
public void addRegion(HitRegion highlight) {
  regions.addRegion(highlight);
}
public void addRegion(HitRegion hr, int x, int y) {
  hr.setOffset(x, y);
  addRegion(hr);
}
public void cancelReshape() {
	try {
	  // Swallows the NullPointerException thrown when no reshape has ever been started.
	  reshaper.clearPanel();
	}
	catch (Exception excp2) {}
}
public void clearRegions() {
	regions.clearRegions();
}
public void disable() {
  int i, nc = countComponents();
  for (i=0 ; i<nc ; ++i)
    getComponent(i).disable();
}
public void drawRect(Graphics g, int x, int y, int width, int height) {
	g.drawLine(x, y, x + width, y);
	g.drawLine(x + width, y, x + width, y + height);
	g.drawLine(x + width, y + height, x, y + height);
	g.drawLine(x, y + height, x, y);
}
public void drawTiledImage(Graphics g, Image img, int x1, int y1, int x2, int y2, double scale) {
  // Width and height are -1 until the image is loaded; tiling is skipped in that case but the
  // scaled copy is still created from those sizes.
  int rawWidth = img.getWidth(this);
  int rawHeight = img.getHeight(this);
  int imageWidth = (int)(rawWidth * scale);
  int imageHeight = (int)(rawHeight * scale);

  Image scaledImage = null;
  if (scale != 1.0) {
    scaledImage = createImage(imageWidth, imageHeight);
    Graphics ig = scaledImage.getGraphics();
    ig.setColor(getBackground());
    ig.fillRect(0, 0, imageWidth, imageHeight);
    ig.drawImage(img, 0, 0, imageWidth, imageHeight, this);
    ig.dispose();
  }

  Graphics ig2 = g.create();
  // The clip includes x2 and y2, so it is one pixel larger than x2-x1 by y2-y1.
  ig2.clipRect(x1, y1, x2-x1+1, y2-y1+1);

  if (rawWidth != -1 && rawHeight != -1) {
    // Tiles start at x1,y1 and step by the scaled size; a zero scaled size would never advance the
    // loop.
    for (int x = x1 ; x < x2 ; x += imageWidth)
      for (int y = y1 ; y < y2 ; y += imageHeight)
        ig2.drawImage(scaledImage != null ? scaledImage : img, x, y, this);
  }

  g.setColor(Color.red);
  // Each call draws one red pixel, just outside the top-left and bottom-right corners of the tiled
  // area.
  g.drawLine(x1-1, y1-1, x1-1, y1-1);
  g.drawLine(x2+1, y2+1, x2+1, y2+1);

  if (scaledImage != null) {
    scaledImage.flush();
  }
  System.gc();
}
/** Allows sizing operation to be performed on a new thread, cancelling any pending one */
public void reshapeLater(int x, int y, int width, int height) {
	// Detaches any earlier thread first, so only the most recent request applies its bounds,
	// unless the earlier one is already running.
	cancelReshape();
	reshaper = new ReshapeThread(this, x, y, width, height);
}
public void enable() {
  int i, nc = countComponents();
  for (i=0 ; i<nc ; ++i)
    getComponent(i).enable();
}
public void beginBusy() {
  try {
    ((BaseFrame)BaseFrame.findFrame(this)).beginBusy();
  } catch (Exception exc3) {}
}
public void endBusy() {
  try {
    ((BaseFrame)BaseFrame.findFrame(this)).endBusy();
  } catch (Exception exc3) {}
}
public void addToGrid(Object obj, int x, int y) {
  GridConstraints.addToGrid(this, obj, x, y, null);
}
public void addToGrid(Object obj, int x, int y, String def) {
  GridConstraints.addToGrid(this, obj, x, y, def);
}
public void addToGrid(Object obj, int x, int y, String title, String msg) {
  ButtonDialog.addToGrid(this, obj, x, y, title, msg);
}

public String getHelpText(String topic) {
	return BaseFrame.getHelpText(this, topic);
}
/** Finds the enclosing <code>Dialog</code> this component is inside of
 * @return <code>Dialog</code> at some higher level of the hierarchy */
public Dialog findDialog() {
  Component c = this;
  while (c != null && !(c instanceof Dialog))
    c = c.getParent();
  // Returns null when no Dialog encloses this panel.
  return (Dialog)c;
}
/** Returns the point of the current mouse press, or null if no button is down */
public Point getPressPoint() {
  return dragOrigin;
}
public Image loadImage(String imgFil) {
  try {
  	return ((BaseFrame)BaseFrame.findFrame(this)).loadImage(imgFil);
  }
  catch (Exception e) {
    System.out.println(("MyPanel getImage :") + e);
    e.printStackTrace();
    return null;
  }
}
/** Loads an image and waits for it to finish loading
 * @param pic Name of image to load. Full location is resolved by the enclosing <code>BaseFrame</code>
 * @return The loaded image */
public Image loadImageAndWait(String pic) {
  Image image = loadImage(pic);
  MediaTracker tracker = new MediaTracker(this);
  // A null image from loadImage would make addImage fail here, which is outside the try block.
  tracker.addImage(image, 0);
  try {
    tracker.waitForAll();
  } catch (Exception exc) {}
  return image;
}
public boolean handleEvent(Event evt) {
  switch(evt.id) {
  case Event.MOUSE_DOWN:
    return handleMouseDown(evt);
  case Event.MOUSE_UP:
    return handleMouseUp(evt);
  case Event.MOUSE_MOVE:
    return handleMouseMove(evt);
  case Event.MOUSE_ENTER:
    return handleMouseEnter(evt);
  case Event.MOUSE_EXIT:
    return handleMouseExit(evt);
  case Event.SCROLL_ABSOLUTE:
  case Event.SCROLL_LINE_DOWN:
  case Event.SCROLL_LINE_UP:
  case Event.SCROLL_PAGE_DOWN:
  case Event.SCROLL_PAGE_UP:
    return handleScroll(evt);
  case Event.MOUSE_DRAG:
    return handleMouseDrag(evt);
  case Event.LIST_SELECT:
    return handleListSelect(evt);
  case Event.LIST_DESELECT:
    return handleListDeselect(evt);
  default:
    return super.handleEvent(evt);
  }
}
/** Inverse of <code>getComponent()</code>
 * @param comp Possible component in this <code>Panel</code>
 * @return Position in <code>Container</code>, or -1 if not present */
public int indexOfComponent(Component comp) {
  int i, nc = countComponents();
  for (i=0 ; i<nc ; ++i)
    if (comp == getComponent(i))
      return i;
  return -1;
}
public Insets insets() {
  return insets != null ? insets : super.insets();
}
public boolean isMetaDown() {
  return metaDown;
}
/**
 * Returns whether or not a mouse button is down
 * @return True if a mouse-down has been received without a mouse-up. False following an up received by
 * passing the up to the <code>mouseUp()</code> handler.
 * @see #mouseUp(java.awt.Event, int, int)
 */
public boolean isPressed() {
  return dragOrigin != null;
}
public boolean isInside() {
  return inside;
}
public boolean isPrinting(Graphics g) {
  return PrintSupport.isPrinting(g);
}
public boolean isShiftDown() {
  return shiftDown;
}
public void layout() {
  Dimension d = size();
  // onResize and the repaint run only when the size has really changed, not on every layout pass.
  if (d.width != lastSize.width || d.height != lastSize.height) {
    lastSize = d;
    repaint();
    onResize();
  }
  super.layout();
}

public boolean handleListDeselect(Event evt) {
  return false;
}
public boolean handleListSelect(Event evt) {
  return false;
}
/**
 * Convenience method for converting a point in this <code>Component</code>'s
 * coordinates to an absolute location, pushing it up a specified number of levels
 * in the hierarchy.
 * @param x X coordinate in this <code>Component</code>'s space
 * @param y Y coordinate in this <code>Component</code>'s space
 * @param levels Number of levels to move up from this instance
 */
public Point getAbsolutePoint(int x, int y, int levels) {
  Point pt = new Point(x, y);
  int level = 0;
  Component comp;
  // Adds this panel's own location first, so levels of 1 gives the point in the parent's
  // coordinates and 0 leaves it unchanged.
  for (comp=this; comp!=null && level<levels ; ++level, comp=comp.getParent()) {
    pt.x += comp.location().x;
    pt.y += comp.location().y;
  }
  return pt;
}
/**
 * Useful for popping up windows or dialogs within, e.g. a data list at 0, 0
 * @param container Any container to make the point relative to. Note that
 * passing <code>this</code> <code>GridPanel</code> will return the unmodified
 * parameters
 * @param x X location of object to compute position of
 * @param y Y location of object to compute position of
 * @return Position of x, y relative to another component
 */
public Point pointRelativeTo(Component container, int x, int y) {
  Point pt = new Point(x, y);
  // Adds the locations of container and its ancestors until this panel or the top is reached; this
  // panel's own location is never added.
  for ( ; container != null && ((Component)container != (Component)this) ; container=container.getParent()) {
    pt.x += container.location().x;
    pt.y += container.location().y;
  }
  return pt;
}
/** Adds up locations of the passed component and its parents, stopping at the first <code>Dialog</code> */
public static Point absolutePointOf(Component c, int x, int y) {
  Point pt = new Point(x, y);
  while (c != null) {
    pt.translate(c.location().x, c.location().y);
    // Adds the Dialog's own location, then stops, so the result is in the Dialog's parent
    // coordinates.
    c = (c instanceof Dialog ? null : c.getParent());
  }
  return pt;
}
public int getDragSize() {
  return isPressed() ? Math.max(dragWidth, dragHeight) : 0;
}
public int getDragWidth() {
  return isPressed() ? dragWidth : 0;
}
public int getDragHeight() {
  return isPressed() ? dragHeight : 0;
}

public void moveTo(Point pt) { 
  move(pt.x, pt.y);
}
// Sometimes we would like to set the style of a font derived from the current one
public Font deriveFont(Font font, int style) {
  return font != null ? new Font(font.getName(), style, font.getSize()) : null;
}

public boolean hasNoDrag() {
  return getDragWidth() == 0 && getDragHeight() == 0;
}
public void postUserEvent(Object arg) {
  postUserEvent(arg, 0, 0, 0);
}
public void postUserEvent(Object arg, int clickCount) {
  postUserEvent(arg, clickCount, 0, 0);
}
public void postUserEvent(Object arg, int clickCount, int x, int y) {
  Event evt = new Event(this, Event.ACTION_EVENT, arg);
  evt.clickCount = clickCount;
  evt.x = x;  evt.y = y;
  Container c = getParent();
  if (c != null)
    c.postEvent(evt);
}
public void postUserEvent(Object arg, Point pt) {
  postUserEvent(arg, 0, pt.x, pt.y);
}

/** Ignores null components */
public void remove(Component c) {
  if (c != null)
    super.remove(c);
}
/** Repaints only while this panel is showing */
public void repaint(long ms, int x, int y, int width, int height) {
  // Skipping the repaint while hidden also drops repaints requested during construction and setup.
  if (isShowing()) {
    super.repaint(ms, x, y, width, height);
  }
}
public void resize(Dimension d) {
  resize(d.width, d.height);
}
public void onResize() {}
public boolean handleScroll(Event evt) {
  return false;
}
public void setCursorType(int cursorId) {
  setCursor(new Cursor(cursorId));
}
public void setInsets(Insets insets) {
  this.insets = insets;
}
public boolean handleMouseDown(Event evt) {
  // A second button press while one is already down keeps the original origin and modifiers.
  if (!isPressed()) {
    dragOrigin = new Point(evt.x, evt.y);
    metaDown = evt.metaDown();
    shiftDown = evt.shiftDown();
    dragWidth = 0;  dragHeight = 0;
    // A new click sequence starts on a single click or when the press moves more than 2 pixels;
    // otherwise the count stays relative. For example, native counts 3 and 4 at one spot after a
    // sequence that began at count 3 become 1 and 2.
    if (evt.clickCount == 1 ||
    		Math.abs(lastClickPoint.x - evt.x) > 2 ||
    		Math.abs(lastClickPoint.y - evt.y) > 2) {
      lastClickPoint = new Point(evt.x, evt.y);
      clickCount = evt.clickCount;
    }
    // count clicks relative to the first click at this point
    evt.clickCount = evt.clickCount - clickCount + 1;
  }
  return mouseDown(evt, evt.x, evt.y);
}
public boolean handleMouseDrag(Event evt) {
  if (isPressed()) {
    dragWidth  = Math.max(dragWidth,  Math.abs(evt.x - dragOrigin.x));
    dragHeight = Math.max(dragHeight, Math.abs(evt.y - dragOrigin.y));
  }
  // Movement with no net distance from the origin is not passed on to mouseDrag.
  return dragWidth > 0 || dragHeight > 0 ? mouseDrag(evt, evt.x, evt.y) : false;
}
public boolean handleMouseEnter(Event evt) {
  inside = true;
  return mouseEnter(evt, evt.x, evt.y);
}
public boolean handleMouseExit(Event evt) {
  inside = false;
  return mouseExit(evt, evt.x, evt.y);
}
public boolean handleMouseMove(Event evt) {
  return mouseMove(evt, evt.x, evt.y);
}
public boolean handleMouseUp(Event evt) {
  // The handler runs before the press state is cleared, so mouseUp can still read isPressed,
  // getDragSize and the modifiers.
  boolean b = mouseUp(evt, evt.x, evt.y);
  dragOrigin = null;
  metaDown = false;
  shiftDown = false;
  return b;
}
public void revalidateParent() {
  Container parent = getParent();
  if (parent != null)
    parent.validate();
  else
    validate();
}

}
