/*
 * Shows an exception in a frame titled "Exception: " plus its toString, with the stack trace
 * printed into a StringWriter and placed in a read-only TextArea of 15 rows and 80 columns. The
 * constructor packs and shows the frame itself, and closing the window disposes it.
 */
package app.support;

import java.awt.Event;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A frame that shows an exception and its stack trace.
 */
public class ExceptionReportFrame extends Frame
{
	public ExceptionReportFrame(Exception paramException)
	{
		super("Exception: " + paramException);
		StringWriter localStringWriter = new StringWriter();
		paramException.printStackTrace(new PrintWriter(localStringWriter));
		TextArea localTextArea = new TextArea(localStringWriter.toString(), 15, 80);
		localTextArea.setEditable(false);
		add("Center", localTextArea);
		pack();
		show();
	}

	public boolean handleEvent(Event paramEvent)
	{
		if (paramEvent.id == Event.WINDOW_DESTROY)
			dispose();
		return super.handleEvent(paramEvent);
	}
}
