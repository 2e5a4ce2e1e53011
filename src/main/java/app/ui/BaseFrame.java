package app.ui;

import file.TempFile;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

public class BaseFrame extends Frame {
/** Tracks nested use of the busy indicator */
  private int busyCount;
  private URL baseUrl;

public BaseFrame() {
  super();
}
public BaseFrame(String title) {
  super(title);
}
/** Gets size of screen and size of this <code>BaseFrame</code> to center */
public void centerOnScreen() {
  Dimension ds = getToolkit().getScreenSize();
  move((ds.width - size().width) / 2, (ds.height - size().height) / 2);
}
/** Called when this window is to be closed.
 * @return Whether the close event has been handled
 */
public boolean canClose() {
  return false;
}
public void beginBusy() {
  // Only the outermost begin/end pair changes the cursor, so calls must be balanced. An extra
  // endBusy drives the count negative and the default cursor will not come back.
  if (++busyCount == 1)
    setCursor(Frame.WAIT_CURSOR);
}
public void endBusy() {
  if (--busyCount == 0)
    setCursor(Frame.DEFAULT_CURSOR);
}
/**
* Finds the best <code>Frame</code> for the passed in <code>Component</code> - important
* for obtaining frame relative location to be used in popups
* @param comp <code>Component</code> for which a parent or enclosing <code>Frame</code> is sought
*/
public static Frame findFrame(Component comp) {
  for ( ; comp!=null ; comp=comp.getParent())
    if (comp instanceof Frame)
      return (Frame)comp;
  return null;
}
/** This <code>static</code> utility method provides caller anonymity with respect to the
 * text string provider */
public static String getHelpText(Component comp, String helpId) {
	try {
	  // Returns "" when there is no enclosing frame or when it is not a BaseFrame, because the
	  // exception is swallowed.
	  return ((BaseFrame)findFrame(comp)).getHelpText(helpId);
	}
	catch (Exception exp) {}
	return "";
}

public String getHelpText(String helpId) {
	return "";
}
public URL getBaseUrl() {
	return baseUrl;
}
/** Loads an image relative to the base URL if one is set, else from a file path */
public Image loadImage(String imageId) {
  try {
  	Toolkit tk = getToolkit();
  	// With a base URL, a relative imageId resolves against it; otherwise it is treated as a file
  	// path with normalized separators.
  	return hasBaseUrl() ? tk.getImage(new URL(baseUrl, imageId)) :
  														tk.getImage(TempFile.normalizeSeparators(imageId));
  }
  catch (Exception excp) {
    System.out.println(("getImage: ") + excp);
    return null;
  }
}
public boolean handleEvent(Event evt) {
  switch(evt.id) {
    case Event.WINDOW_DESTROY:
	    // Close events from child windows are not handled. Subclasses decide by overriding
	    // canClose, which refuses by default.
	    return evt.target == this ? canClose() : false;
		default:
		  return super.handleEvent(evt);
  }
}
public boolean hasBaseUrl() {
	return getBaseUrl() != null;
}
/** Returns the passed point translated into this frame's coordinates */
public Point pointRelativeTo(Component container, int x, int y) {
  Point pt = new Point(x, y);
  // Same walk as GridPanel.pointRelativeTo: this frame's own location is excluded.
  for ( ; container!=null && container!=this ; container=container.getParent()) {
    pt.x += container.location().x;
    pt.y += container.location().y;
  }
  return pt;
}
/**
 * Used for applet replacement compatibility
 * @param url Context URL of where data files are to be found
 */
public void setBaseUrl(URL url) {
	baseUrl = url;
}
}
