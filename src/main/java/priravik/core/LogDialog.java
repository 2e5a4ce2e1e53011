/*
 * Modal AWT dialog that shows the log lines passed in, joined with CRLF, in a read-only text area.
 * The caret is moved to the end so the newest lines are visible. The Close button or the window's
 * close box disposes the dialog. The constructor blocks in setVisible(true) until then.
 */
package priravik.core;

import file.FileUtil;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.TextArea;

/**
 * Displays the agent's log file.
 *
 */
class LogDialog extends Dialog
{
	private Button closeButton = new Button("Close");
	final AgentStatusFrame owner;

	public LogDialog(final AgentStatusFrame owner, final String[] text)
	{
		super(owner, "Log", true);
		this.owner = owner;

		TextArea area = new TextArea(25, 100);
		area.setEditable(false);
		area.setText(FileUtil.joinLines(text, "\r\n") + "\r\n");
		try {
			// Wrapped in try because some AWT peers can reject a caret position. Any failure just
			// leaves the view at the top.
			area.setCaretPosition(area.getText().length());
		} catch (Exception exc) {}

		Panel panel = new Panel();
		panel.setLayout(new GridBagLayout());

		FileUtil.addComponent(panel, area, 0, 0, "x1y1f3l5r5t5b5");
		FileUtil.addComponent(panel, closeButton, 0, 1, "x1b5a5");
		add(panel);

		pack();
		FileUtil.centerWindow(this);
		setVisible(true);
	}

	@Override
	public boolean action(Event event, Object arg)
	{
		if (event.target == closeButton) {
			dispose();
		}

		return super.action(event, arg);
	}

	@Override
	public boolean handleEvent(Event event)
	{
		if (event.id == Event.WINDOW_DESTROY) {
			this.dispose();
		}

		return super.handleEvent(event);
	}

}
