/*
 * Tests GridPanel's mouse handling, its user events and reshapeLater. The click count mouseDown
 * sees depends on where presses land, and the panel tracks how far a drag has gone. postUserEvent
 * reaches the parent's action, and reshapeLater applies bounds later and reports a failing reshape
 * in an ExceptionReportFrame.
 */
package app.ui;

import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Window;

import org.junit.Test;

import app.support.ExceptionReportFrame;

public class GridPanelTest
{
  static class Recorder extends GridPanel
  {
    int lastClicks, drags;

    public boolean mouseDown(Event evt, int x, int y)
    {
      lastClicks = evt.clickCount;
      return true;
    }

    public boolean mouseDrag(Event evt, int x, int y)
    {
      drags++;
      return true;
    }
  }

  private static Event mouse(GridPanel p, int id, int x, int y, int clicks)
  {
    Event e = new Event(p, 0L, id, x, y, 0, 0);
    e.clickCount = clicks;
    return e;
  }

  @Test
  public void clickCountingAndDragSizes()
  {
    Recorder p = new Recorder();
    p.handleEvent(mouse(p, Event.MOUSE_DOWN, 10, 10, 1));
    assertEquals(1, p.lastClicks);
    assertTrue(p.isPressed());
    p.handleEvent(mouse(p, Event.MOUSE_DRAG, 10, 10, 0));
    // A drag that stays at the press point is not passed to mouseDrag.
    assertEquals(0, p.drags);
    p.handleEvent(mouse(p, Event.MOUSE_DRAG, 14, 3, 0));
    p.handleEvent(mouse(p, Event.MOUSE_DRAG, 12, 12, 0));
    assertEquals(2, p.drags);
    // The sizes are the largest distances from the press at 10,10: 4 across from 14 and 7 down
    // from 3. The later drag to 12,12 does not shrink them, and getDragSize is the larger of the
    // two.
    assertEquals(4, p.getDragWidth());
    assertEquals(7, p.getDragHeight());
    assertEquals(7, p.getDragSize());
    p.handleEvent(mouse(p, Event.MOUSE_UP, 12, 12, 1));
    assertFalse(p.isPressed());
    assertEquals(0, p.getDragSize());

    p.handleEvent(mouse(p, Event.MOUSE_DOWN, 11, 11, 2));
    assertEquals(2, p.lastClicks);
    p.handleEvent(mouse(p, Event.MOUSE_UP, 11, 11, 2));
    // a press away from the first click starts a new count
    p.handleEvent(mouse(p, Event.MOUSE_DOWN, 40, 40, 3));
    // The event says 3 clicks, but mouseDown sees 1.
    assertEquals(1, p.lastClicks);
    p.handleEvent(mouse(p, Event.MOUSE_UP, 40, 40, 3));
    p.handleEvent(mouse(p, Event.MOUSE_DOWN, 40, 41, 4));
    assertEquals(2, p.lastClicks);
  }

  @Test
  public void userEventsReachTheParentsAction()
  {
    final Object[] got = new Object[2];
    Panel parent = new Panel()
    {
      public boolean action(Event evt, Object arg)
      {
        got[0] = evt.target;
        got[1] = arg;
        return evt.clickCount == 2 && evt.x == 5 && evt.y == 6;
      }
    };
    GridPanel p = new GridPanel();
    parent.add(p);
    p.postUserEvent("hello", 2, 5, 6);
    assertSame(p, got[0]);
    assertEquals("hello", got[1]);
  }

  @Test
  public void reshapeLaterAndAFailingReshape() throws Exception
  {
    GridPanel p = new GridPanel();
    p.reshapeLater(1, 2, 30, 40);
    // Polls up to 50 times at 100 ms, about 5 seconds, for the bounds to change.
    for (int i = 0; i < 50 && p.getBounds().width != 30; i++)
      Thread.sleep(100);
    assertEquals(new Rectangle(1, 2, 30, 40), p.getBounds());

    GridPanel failing = new GridPanel()
    {
      public void reshape(int x, int y, int w, int h)
      {
        throw new IllegalStateException("cannot reshape");
      }
    };
    failing.reshapeLater(0, 0, 10, 10);
    for (int i = 0; i < 50; i++, Thread.sleep(100))
      for (Window w : Frame.getWindows())
        if (w instanceof ExceptionReportFrame && w.isShowing() && ((Frame) w).getTitle().indexOf("cannot reshape") >= 0)
          return;
    fail("no exception report");
  }
}
