/*
 * Shows a modal dialog with no owner, holding a wrapped message above one button per
 * comma-separated label. showAndGet blocks in setVisible until a button or the window close
 * disposes the dialog, then returns the label that action stored, or null.
 */
package priravik.core;

import file.FileUtil;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.util.StringTokenizer;

/**
 * A modal message with a button for each comma-separated label; showAndGet returns the label
 * pressed, or null when the window is closed.
 */
class MessageDialog extends Dialog
{
	private String result;

	public MessageDialog(String title, String message, String buttons)
	{
		super((Frame) null, title, true);

		Panel panel = new Panel();
		panel.setLayout(new GridBagLayout());
		FileUtil.addComponent(panel, new WrappedTextPanel(this, message), 0, 0, "x1y1f3i10");

		Panel buttonPanel = new Panel();
		// Labels are trimmed, so "Yes, No" gives "Yes" and "No"; StringTokenizer skips empty
		// tokens such as the one in "a,,b".
		StringTokenizer labels = new StringTokenizer(buttons, ",");
		while (labels.hasMoreTokens()) {
			buttonPanel.add(new Button(labels.nextToken().trim()));
		}
		FileUtil.addComponent(panel, buttonPanel, 0, 1, "x1b5a5");
		add(panel);
		pack();
		FileUtil.centerWindow(this);
	}

	public String showAndGet()
	{
		setVisible(true);

		return result;
	}

	@Override
	public boolean action(Event event, Object arg)
	{
		if (event.target instanceof Button) {
			result = ((Button) event.target).getLabel();
			dispose();
		}

		return super.action(event, arg);
	}

	@Override
	public boolean handleEvent(Event event)
	{
		if (event.id == Event.WINDOW_DESTROY) {
			// result is left untouched, so closing the window yields null.
			dispose();
		}

		return super.handleEvent(event);
	}
}
