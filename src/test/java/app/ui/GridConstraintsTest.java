/*
 * Tests GridConstraints spec strings, where each letter and its number set one field and parsing
 * stops at the first bad item. It also checks that addToGrid applies the constraints on a
 * GridBagLayout and wraps a String in a TextLabel.
 */
package app.ui;

import static org.junit.Assert.*;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

import org.junit.Test;

public class GridConstraintsTest
{
  @Test
  public void specLetters()
  {
    GridConstraints c = new GridConstraints(2, 3, "w2h3a9f3x1y2p4i5l1t2");
    assertEquals(2, c.gridx);
    assertEquals(3, c.gridy);
    assertEquals(2, c.gridwidth);
    assertEquals(3, c.gridheight);
    assertEquals(GridBagConstraints.SOUTHEAST, c.anchor);
    assertEquals(GridBagConstraints.BOTH, c.fill);
    assertEquals(1.0, c.weightx, 0);
    assertEquals(2.0, c.weighty, 0);
    assertEquals(4, c.ipadx);
    assertEquals(4, c.ipady);
    // i5 sets all four insets to 5, then l1 and t2 replace the left and top, giving top 2, left 1,
    // bottom 5, right 5.
    assertEquals(new Insets(2, 1, 5, 5), c.insets);
    assertEquals(GridBagConstraints.WEST, new GridConstraints(0, 0, null).anchor);
    assertEquals(GridBagConstraints.CENTER, new GridConstraints(0, 0, "a5").anchor);
  }

  @Test
  public void errorsStopParsingAndKeepWhatWasRead()
  {
    GridConstraints missing = new GridConstraints(0, 0, "w2f");
    assertEquals(2, missing.gridwidth);
    // "f" has no number, so parsing stops there; w2 is kept and fill stays NONE.
    assertEquals(GridBagConstraints.NONE, missing.fill);

    GridConstraints outOfRange = new GridConstraints(0, 0, "x1a10w3");
    assertEquals(1.0, outOfRange.weightx, 0);
    assertEquals(GridBagConstraints.WEST, outOfRange.anchor);
    // a10 is out of range: x1 is kept, the anchor stays at its WEST default and w3 is never read.
    assertEquals(1, outOfRange.gridwidth);
  }

  @Test
  public void addToGridSetsConstraintsAndWrapsText()
  {
    Panel p = new Panel(new GridBagLayout());
    Label l = new Label("x");
    GridConstraints.addToGrid(p, l, 1, 2, "w2");
    GridConstraints.addToGrid(p, "text", 0, 0, null);
    GridBagConstraints c = ((GridBagLayout) p.getLayout()).getConstraints(l);
    assertEquals(1, c.gridx);
    assertEquals(2, c.gridwidth);
    assertEquals("text", ((TextLabel) p.getComponent(1)).getText());

    Panel flow = new Panel(new FlowLayout());
    GridConstraints.addToGrid(flow, l, 0, 0, "w2");
    // Without a GridBagLayout the component is still added to the panel.
    assertSame(flow, l.getParent());
  }
}
