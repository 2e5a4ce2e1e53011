/*
 * A non-modal AWT dialog with an optional right-aligned row of OK, Cancel and Apply buttons and a
 * checkbox, whose actions run through the apply, ok, cancel and finish hooks that subclasses
 * override. Components report edits through notifyDirty, which posts an action event carrying the
 * shared dirtyAction string. action recognises that string by identity and either applies at once,
 * when the checkbox is checked, or enables Apply. finish stores the checkbox state and the dialog
 * size in static fields, so later dialogs with the same title start from them. Static addToGrid
 * helpers place components in GridBagLayout containers with optional inset and padding specs.
 */
package app.ui;

import app.support.ComponentUtil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.Point;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ButtonDialog
  extends Dialog
{
	private String name;

	/**
	 * Sizes saved by saveSize, keyed by the dialog title and shared by every instance, so showAt
	 * restores the last size of any dialog opened again under the same title.
	 */
	private static Hashtable sizeCache = new Hashtable();
	private GridPanel commandPanel;
	private Button okButton;
	private Button cancelButton;
	private Button applyButton;
	private Checkbox showAgainBox;
	/**
	 * Posted as the event argument by notifyDirty and compared by reference in action, so only
	 * this exact String object marks an edit, not an equal string built elsewhere.
	 */
	private static String dirtyAction = "_setdirty";
	/**
	 * Checkbox state carried across dialogs: finish stores it and the next constructor starts its
	 * checkbox from it.
	 */
	private static boolean showAgain = true;
	/**
	 * Button modes for the constructor; each higher value adds to the set of the one below, as the
	 * cumulative >= tests there show.
	 */
	public static final int NO_BUTTONS = 0;
	public static final int OK_ONLY = 1;
	public static final int OK_CANCEL = 2;
	public static final int OK_CANCEL_APPLY = 3;
	public static final int BUTTONS_MAX = 3;
	/**
	 * Wall-clock milliseconds recorded at the end of showAt; stays 0 until the dialog has been
	 * shown.
	 */
	private long openedTime;

	/**
	 * The title doubles as the size-cache key. The int picks a mode: 1 shows OK, 2 adds Cancel, 3
	 * adds Apply and the checkbox, and 0 builds the command panel but leaves it unattached until
	 * add is called with commandl or commandsouth.
	 */
	public ButtonDialog(Frame paramFrame, String paramString, int paramInt)
	{
		super(paramFrame, paramString, false);
		this.commandPanel = new GridPanel();
		this.okButton = new Button("OK");
		this.cancelButton = new Button("Cancel");
		this.applyButton = new Button("Apply");
		this.showAgainBox = new Checkbox("", null, showAgain);

		this.name = paramString;
		setBackground(Color.lightGray);

		Panel localPanel = new Panel();
		// FlowLayout(2) is FlowLayout.RIGHT, so the buttons pack against the right edge.
		localPanel.setLayout(new FlowLayout(2));

		if (paramInt >= 1)
		{
			localPanel.add(this.okButton);
		}
		if (paramInt >= 2)
		{
			localPanel.add(this.cancelButton);
		}
		if (paramInt >= 3)
		{
			localPanel.add(this.applyButton);
			localPanel.add(this.showAgainBox);
			// Apply starts disabled and is enabled only by onDirtyEvent, after an edit is
			// reported.
			disableApply();
		}
		this.commandPanel.setLayout(new BorderLayout());
		this.commandPanel.add("East", localPanel);
		if (paramInt != 0)
		{
			add("South", this.commandPanel);
		}
	}

	public boolean action(Event paramEvent, Object paramObject)
	{
		boolean bool = true;

		// Dirty events are checked first because their target is the edited component, not one of
		// this dialog's buttons.
		if (paramObject == dirtyAction)
		{
			onDirtyEvent();
		}
		else if (paramEvent.target == this.okButton)
		{
			ok();
		}
		else if (paramEvent.target == this.cancelButton)
		{
			cancel();
		}
		else if (paramEvent.target == this.applyButton)
		{
			apply();
		}
		else if (paramEvent.target == this.showAgainBox)
		{
			// Checking the box applies pending edits at once; unchecking it does nothing else.
			if (this.showAgainBox.getState()) apply();
		}
		else
		{
			bool = super.action(paramEvent, paramObject);
		}
		return bool;
	}

	/**
	 * The keys commandl and commandsouth attach the command panel to the dialog's south edge and
	 * place the component at its west or south. The inner add("South", ...) re-enters this method
	 * and falls through to Dialog.add. Any other key goes straight to the dialog's BorderLayout.
	 */
	public Component add(String paramString, Component paramComponent)
	{
		if (paramString.equals("commandl"))
		{
			add("South", this.commandPanel);
			return this.commandPanel.add("West", paramComponent);
		}
		if (paramString.equals("commandsouth"))
		{
			add("South", this.commandPanel);
			return this.commandPanel.add("South", paramComponent);
		}
		return super.add(paramString, paramComponent);
	}

	public void positionAt(Point paramPoint)
	{
		if (paramPoint != null)
		{
			positionAt(paramPoint, new Point(50, 50));
		}
	}

	/**
	 * The second point gives an anchor inside the dialog as percentages of its size; that anchor
	 * is placed on the first point and the result is clamped to the screen. Example: screen
	 * 1024x768, dialog 200x100, point (1000,10), anchor (50,50): x = min(824, 900) = 824, y =
	 * max(0, min(668, -40)) = 0.
	 */
	public void positionAt(Point paramPoint1, Point paramPoint2)
	{
		Dimension localDimension1 = getToolkit().getScreenSize();
		Dimension localDimension2 = size();
		move(Math.max(0, Math.min(localDimension1.width - localDimension2.width, paramPoint1.x -
				localDimension2.width * paramPoint2.x / 100)), Math.max(0, Math.min(localDimension1.height - localDimension2.height, paramPoint1.y -
				localDimension2.height * paramPoint2.y / 100)));
	}

	public void centerOnScreen()
	{
		Dimension localDimension = getToolkit().getScreenSize();
		move((localDimension.width - size().width) / 2, (localDimension.height - size().height) / 2);
	}

	public void centerOnParent()
	{
		// The cast holds because the only constructor takes a Frame owner.
		Frame localFrame = (Frame)getParent();
		Dimension localDimension = localFrame.getSize();
		Point localPoint = localFrame.getLocation();
		positionAt(new Point(localPoint.x + localDimension.width / 2, localPoint.y + localDimension.height / 2));
	}

	private void disableApply()
	{
		this.applyButton.disable();
	}

	public boolean closeRequested()
	{
		return false;
	}

	public void onApplied()
	{
	}

	/**
	 * When canApply vetoes, this returns false and leaves the Apply button as it is, so ok keeps
	 * the dialog open.
	 */
	protected boolean apply()
	{
		boolean i = true;
		if (canApply())
		{
			onApplied();
			disableApply();
			i = true;
		}
		else
		{
			i = false;
		}
		return i;
	}

	public void cancel()
	{
		finish();
	}

	/**
	 * finish does not hide the window itself; closing is left to whatever closeRequested does in a
	 * subclass. The size saved here is the one showAt restores next time.
	 */
	protected void finish()
	{
		showAgain = this.showAgainBox.getState();
		closeRequested();
		saveSize();
	}

	public void positionNear(Component paramComponent, Point paramPoint)
	{
		// Nothing moves when either argument is null, which is how show keeps the current
		// position.
		if ((paramComponent != null) && (paramPoint != null))
		{
			Dimension localDimension = paramComponent.size();
			positionAt(GridPanel.absolutePointOf(paramComponent, localDimension.width / 2, localDimension.height / 2), paramPoint);
		}
	}

	public void ok()
	{
		if (apply())
		{
			finish();
		}
	}

	/**
	 * With the checkbox checked, each reported edit is applied immediately; otherwise the edit
	 * only enables Apply.
	 */
	private void onDirtyEvent()
	{
		if (this.showAgainBox.getState())
		{
			apply();
		}
		else
		{
			this.applyButton.enable();
		}
	}

	/**
	 * The constraints are read after the component is placed, edited, and written back, because
	 * GridBagLayout.getConstraints returns a copy. Example spec t4l8x2 tokenizes to t,4,l,8,x,2
	 * and sets insets.top 4, insets.left 8 and ipadx 2. A letter with no following number throws
	 * NoSuchElementException, and a non-numeric value throws NumberFormatException.
	 */
	public static void addToGrid(GridPanel paramGridPanel, Component paramComponent, int paramInt1, int paramInt2, String paramString1, String paramString2)
	{
		paramGridPanel.addToGrid(paramComponent, paramInt1, paramInt2, paramString1);

		GridBagLayout localGridBagLayout = (GridBagLayout)paramGridPanel.getLayout();
		GridBagConstraints localGridBagConstraints = localGridBagLayout.getConstraints(paramComponent);

		// spec is a sequence of a letter (t, b, l, r insets; x, y padding) followed by its value
		StringTokenizer localStringTokenizer = new StringTokenizer(paramString2, "tblrxy", true);

		while (localStringTokenizer.hasMoreTokens())
		{
			String str = localStringTokenizer.nextToken();
			int i = Integer.parseInt(localStringTokenizer.nextToken());
			if (str.equals("t"))
			{
				localGridBagConstraints.insets.top = i;
			}
			else if (str.equals("b"))
			{
				localGridBagConstraints.insets.bottom = i;
			}
			else if (str.equals("l"))
			{
				localGridBagConstraints.insets.left = i;
			}
			else if (str.equals("r"))
			{
				localGridBagConstraints.insets.right = i;
			}
			else if (str.equals("x"))
			{
				localGridBagConstraints.ipadx = i;
			}
			else if (str.equals("y"))
			{
				localGridBagConstraints.ipady = i;
			}
		}
		localGridBagLayout.setConstraints(paramComponent, localGridBagConstraints);
	}

	/**
	 * Objects that are not components are shown as a TextLabel of their toString. If the
	 * container's layout is not a GridBagLayout the cast fails, the error is printed, and the
	 * component stays added without these constraints.
	 */
	public static void addToGrid(Container paramContainer, Object paramObject, int paramInt1, int paramInt2, String paramString)
	{
		GridConstraints localGbConstraints = new GridConstraints(paramInt1, paramInt2, paramString);

		Component localComponent = paramObject instanceof Component ? (Component)paramObject :
				new TextLabel(paramObject.toString());

		paramContainer.add(localComponent);
		try
		{
			((GridBagLayout)paramContainer.getLayout()).setConstraints(localComponent, localGbConstraints);
		}
		catch (Exception localException)
		{
			System.out.println(new StringBuffer().append("gbAdd setConstraints failed: ").append(localException).toString());
		}
	}

	/**
	 * Uses the same spec syntax as the GridPanel overload; the constraints are read back and
	 * rewritten after the five-argument call has added the component.
	 */
	public static void addToGrid(Container paramContainer, Object paramObject, int paramInt1, int paramInt2, String paramString1, String paramString2)
	{
		addToGrid(paramContainer, paramObject, paramInt1, paramInt2, paramString1);

		Component localComponent = paramObject instanceof Component ? (Component)paramObject :
				new TextLabel(paramObject.toString());
		GridBagLayout localGridBagLayout = (GridBagLayout)paramContainer.getLayout();
		GridBagConstraints localGridBagConstraints = localGridBagLayout.getConstraints(localComponent);

		// spec is a sequence of a letter (t, b, l, r insets; x, y padding) followed by its value
		StringTokenizer localStringTokenizer = new StringTokenizer(paramString2, "tblrxy", true);

		while (localStringTokenizer.hasMoreTokens())
		{
			String str = localStringTokenizer.nextToken();
			int i = Integer.parseInt(localStringTokenizer.nextToken());
			if (str.equals("t"))
			{
				localGridBagConstraints.insets.top = i;
			}
			else if (str.equals("b"))
			{
				localGridBagConstraints.insets.bottom = i;
			}
			else if (str.equals("l"))
			{
				localGridBagConstraints.insets.left = i;
			}
			else if (str.equals("r"))
			{
				localGridBagConstraints.insets.right = i;
			}
			else if (str.equals("x"))
			{
				localGridBagConstraints.ipadx = i;
			}
			else if (str.equals("y"))
			{
				localGridBagConstraints.ipady = i;
			}
		}
		localGridBagLayout.setConstraints(localComponent, localGridBagConstraints);
	}

	public void addToGrid(Object paramObject, int paramInt1, int paramInt2)
	{
        GridConstraints.addToGrid(this, paramObject, paramInt1, paramInt2, null);
	}

	public void addToGrid(Object paramObject, int paramInt1, int paramInt2, String paramString)
	{
        GridConstraints.addToGrid(this, paramObject, paramInt1, paramInt2, paramString);
	}

	public String localize(String paramString)
	{
		return BaseFrame.getHelpText(this, paramString);
	}

	private Dimension savedSize()
	{
		return (Dimension)sizeCache.get(this.name);
	}

	public long getOpenedTime()
	{
		return this.openedTime;
	}

	/**
	 * The ids are AWT event constants: 201 is WINDOW_DESTROY, 701 LIST_SELECT and 702
	 * LIST_DESELECT. A destroy event aimed at another target returns false, so it does not count
	 * as handled.
	 */
	public boolean handleEvent(Event paramEvent)
	{
		boolean i = true;
		switch (paramEvent.id)
		{
		case 201:
			if (paramEvent.target == this) i = closeRequested();
			else i = false;
			break;
		case 701:
			i = onListSelect(paramEvent);
			break;
		case 702:
			i = onListDeselect(paramEvent);
			break;
		default:
			i = super.handleEvent(paramEvent);
		}

		return i;
	}

	/**
	 * 27 is the Escape key, which cancels; the event is still passed on to the superclass.
	 */
	public boolean keyUp(Event paramEvent, int paramInt)
	{
		if (paramInt == 27)
		{
			cancel();
		}
		return super.keyUp(paramEvent, paramInt);
	}

	public boolean onListDeselect(Event paramEvent)
	{
		return false;
	}

	public boolean onListSelect(Event paramEvent)
	{
		return false;
	}

	/**
	 * Only a true flag posts anything. The event starts at the component's parent and, under the
	 * AWT 1.0 model, propagates up through the containers until this dialog's action sees the
	 * dirtyAction argument. A component with no parent reports nothing.
	 */
	public static void notifyDirty(Component paramComponent, boolean paramBoolean)
	{
		if (paramBoolean)
		{
			Component localComponent = paramComponent.getParent();
			if (localComponent != null) localComponent.postEvent(new Event(paramComponent,
					1001, dirtyAction));
		}
	}

	public boolean canApply()
	{
		return true;
	}

	private void saveSize()
	{
		sizeCache.put(this.name, size());

		// More than 200 titles only prints a message; the entry is still stored.
		if (sizeCache.size() > 200)
		{
			System.out.println("MyDialog.saveSizeInfo problem");
		}
	}

	public void show()
	{
		showAt(null, null);
	}

	/**
	 * With a saved size, the dialog is resized to it and shown. Otherwise it is packed, shown,
	 * given 50 ms, then packed and positioned again once it is visible.
	 */
	public void showAt(Component paramComponent, Point paramPoint)
	{
		Dimension localDimension = savedSize();

		if (localDimension != null)
		{
			resize(localDimension);
			positionNear(paramComponent, paramPoint);
			super.show();
		}
		else
		{
			super.pack();
			positionNear(paramComponent, paramPoint);
			super.show();
			ComponentUtil.sleep(50L);
			pack();
			positionNear(paramComponent, paramPoint);
		}
		this.openedTime = System.currentTimeMillis();
	}

	/**
	 * Centering uses the packed size. show may then resize to a saved size without moving, since
	 * it passes null to positionNear.
	 */
	public void showCentered()
	{
		pack();
		centerOnScreen();
		show();
	}

	public void bringToFront()
	{
		toFront();
		requestFocus();
	}
}
