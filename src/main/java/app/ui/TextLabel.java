package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;

/** This <code>GridPanel</code> subclass represents text, left, centered or right justified.
 * If <code>hoverEnabled</code> is true, it shows a hand cursor and posts user events on mouse up. */
public class TextLabel extends GridPanel {
public static final int LEFT = 0;
public static final int CENTER = 1;
public static final int RIGHT = 2;
private String text;
private String secondaryText;
private int alignment;
private boolean underlined;
private boolean hoverEnabled;

public TextLabel() {
  this("", LEFT);
}
public TextLabel(String label) {
  this(label, LEFT);
}
/** Constructs a new <code>TextLabel</code> object.
 * @param label Label text
 * @param alignment Horizontal justification. One of <code>LEFT, CENTER, RIGHT</code>
 * Defaults to <code>LEFT</code> if omitted.
 */
public TextLabel(String label, int alignment) {
  setText(label);
  setAlignment(alignment);
}

/**
 * Returns an integer corresponding to horizontal justification.
 * @return This instance's justification
 */
public int getAlignment() {
  return alignment;
}
public String getText() {
  return text;
}
/** Returns the secondary text, or the empty string if none is set */
public String getSecondaryText() {
  // Never returns null, so stringWidth in minimumSize can take the result directly.
  return secondaryText != null ? secondaryText : "";
}
/**
 * Called by parent containers during layout
 * @return Minimum width to contain the longer of the text strings, and one line's height
 */
public Dimension minimumSize() {
  // Sizes the text with the component font, while paint measures with the Graphics font, and the
  // two can differ.
  FontMetrics fm = getFontMetrics(getFont());
  int maxWidth = Math.max(fm.stringWidth(getText()), fm.stringWidth(getSecondaryText()));
  return new Dimension(maxWidth, fm.getHeight());
}
/** Shows a hand cursor while hovering is enabled */
public boolean mouseMove(Event evt, int x, int y) {
  if (hoverEnabled)
    setCursorType(Frame.HAND_CURSOR);
  // Consumes every move event, whether or not hover is enabled.
  return true;
}
public boolean mouseUp(Event evt, int x, int y) {
  if (hoverEnabled)
    postUserEvent(null);
  return true;
}
public void paint(Graphics g) {
  FontMetrics fm = g.getFontMetrics();
  int align = getAlignment();
  String s = getText();
  int tw = fm.stringWidth(s);
  // For CENTER with width 100 and text width 40, x is 30; text wider than the panel gives a
  // negative x and is clipped on the left.
  int x = (align == CENTER) ? (size().width - tw) / 2 :
          (align == RIGHT)  ?  size().width - tw : 0;
  // Baseline sits one leading plus ascent below the top, and the underline is drawn on that
  // baseline, across the full width.
  int y = fm.getLeading() + fm.getAscent();
  g.drawString(s, x, y);
  if (underlined)
    g.drawLine(0, y, size().width, y);
}
public Dimension preferredSize() {
  return minimumSize();
}
/**
 * Sets this instance's justification.
 * Sets justification for subsequent layouts and repaints
 * @param align New (integer) text justification
 */
public void setAlignment(int align) {
  alignment = align;
  repaint();
}
public void setBackground(Color bg) {
  super.setBackground(bg);
  repaint();
}
public void setHoverEnabled(boolean flag) {
  hoverEnabled = flag;
}
public void setForeground(Color fg) {
  super.setForeground(fg);
  repaint();
}
public void setUnderlined(boolean flag) {
  underlined = flag;
}
/**
 * Sets this instance's text.
 * Sets text for subsequent layouts and repaints
 * @param text New text
 */
public void setText(String text) {
  // Invalidates so the parent lays out again for the new text width, but setSecondaryText does
  // not, although minimumSize depends on it too.
  this.text = text;
  invalidate();
  repaint();
}
public void setSecondaryText(String s) {
  secondaryText = s;
}
}
