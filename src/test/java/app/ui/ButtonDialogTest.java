/*
 * Tests ButtonDialog through a subclass that counts applies and closes and can refuse to apply.
 * One test walks the apply checkbox, the Apply button, OK and Cancel through their effects. The
 * other checks that a dialog reopened with the same title gets the last one's size.
 */
package app.ui;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.TextField;

import org.junit.Test;

public class ButtonDialogTest
{
  static class Dialog extends ButtonDialog
  {
    /**
     * Counts of onApplied and closeRequested calls, compared after each step.
     */
    int applied, closed;
    boolean refuse;
    TextField field = new TextField(10);

    Dialog(String title, int buttons)
    {
      super(new Frame(), title, buttons);
      add("Center", field);
    }

    public void onApplied()
    {
      applied++;
    }

    public boolean canApply()
    {
      return !refuse;
    }

    public boolean closeRequested()
    {
      closed++;
      hide();
      return true;
    }
  }

  /** The component of the type (a Button with the label, if one is given) inside the container. */
  private static Component find(Container c, Class type, String label)
  {
    for (Component comp : c.getComponents())
    {
      // A label may be given only with type Button, since a match is cast to Button to read it.
      if (type.isInstance(comp) && (label == null || label.equals(((Button) comp).getLabel())))
        return comp;
      Component found = comp instanceof Container ? find((Container) comp, type, label) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  private static Button button(Container c, String label)
  {
    return (Button) find(c, Button.class, label);
  }

  private static void press(Button b)
  {
    b.postEvent(new Event(b, Event.ACTION_EVENT, b.getLabel()));
  }

  @Test
  public void okCancelApplyAndDirtyNotice()
  {
    Dialog d = new Dialog("Buttons", ButtonDialog.OK_CANCEL_APPLY);
    Button apply = button(d, "Apply");
    assertFalse(apply.isEnabled());

    // with the checkbox ticked, as it starts, a change applies at once
    ButtonDialog.notifyDirty(d.field, true);
    assertEquals(1, d.applied);
    assertFalse(apply.isEnabled());

    ((Checkbox) find(d, Checkbox.class, null)).setState(false);
    // Unticked, a change only marks the dialog dirty: nothing is applied and Apply becomes
    // enabled.
    ButtonDialog.notifyDirty(d.field, true);
    assertEquals(1, d.applied);
    assertTrue(apply.isEnabled());
    press(apply);
    assertEquals(2, d.applied);
    assertFalse(apply.isEnabled());

    d.refuse = true;
    // With canApply false, OK neither applies nor closes: closed stays 0, and applied reaches only
    // 3 after the next OK.
    press(button(d, "OK"));
    assertEquals(0, d.closed);
    d.refuse = false;
    press(button(d, "OK"));
    assertEquals(3, d.applied);
    assertEquals(1, d.closed);

    // Cancel closes without applying, so applied stays 3.
    press(button(d, "Cancel"));
    assertEquals(3, d.applied);
    assertEquals(2, d.closed);

    assertNull(button(new Dialog("Ok only", ButtonDialog.OK_ONLY), "Cancel"));
  }

  @Test
  public void sizeIsKeptPerTitle()
  {
    Dialog d = new Dialog("Sized", ButtonDialog.OK_CANCEL);
    d.show();
    d.resize(345, 234);
    // Once this first "Sized" dialog is cancelled at 345 by 234, a new one with the same title
    // opens at that size.
    d.cancel();

    Dialog again = new Dialog("Sized", ButtonDialog.OK_CANCEL);
    again.show();
    assertEquals(new Dimension(345, 234), again.size());
    assertTrue(again.getOpenedTime() > 0);
    again.cancel();
  }
}
