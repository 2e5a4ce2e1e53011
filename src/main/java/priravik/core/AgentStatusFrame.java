/*
 * Builds and refreshes an AWT status window for a running agent, with a layout, logo and title
 * chosen by the edition flags read from Boot. The constructor lays out labels and a shut-down
 * button in a GridBagLayout and shows the window centred. updateStatus is called to refill the
 * labels from Boot and the ServerPoller, and it swaps in a log button when an error first appears.
 * Shut-down requests from the button or the window close box go through a Yes/No dialog before
 * Boot.stop is called.
 */
package priravik.core;

import file.FileUtil;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.util.Date;
import java.util.Hashtable;

public class AgentStatusFrame extends Frame {
	private Label	startLabel		= new Label();
	private Label	statusLabel		= new Label();
	private Label	messageLabel	= new Label();
	private Label	testCountLabel	= new Label();
	private Label	taskLabel		= new Label();
	private Button	viewLogButton	= new Button("View Log");
	private Button	shutDownButton	= new Button("Shut Down");
	/**
	 * Set only in the default edition branch, so the log-button swap in updateStatus happens only
	 * there.
	 */
	private Panel	buttonPanel;

	public AgentStatusFrame() {
		String appTitle = Boot.getAppTitle();
		setTitle(appTitle);
		Panel panel = new Panel();
		panel.setLayout(new GridBagLayout());
		// Row counter for the two edition layouts; the pre-increment puts their first component on
		// row 1.
		int line = 0;

		if (Boot.isAssessmentEdition()) {
			FileUtil.addComponent(panel, new ImagePanel("bv.png"), 1, ++line, "i10");
			FileUtil.addComponent(panel, startLabel, 1, ++line, "t5l30x1f1w2");
			FileUtil.addComponent(panel, statusLabel, 1, ++line, "t2l30x1f1w2");
			FileUtil.addComponent(panel, testCountLabel, 1, ++line, "t2l30x1f1w2");
			FileUtil.addComponent(panel, taskLabel, 1, ++line, "t2b5l30x1f1w2");
			FileUtil.addComponent(panel, shutDownButton, 1, ++line, "t5b5a5x1w2");
			FileUtil.addComponent(panel, FileUtil.createLabel("(c) Examplesoft, Inc. MyConnection Server. All rights reserved.", 9), 1,
					++line, "t5b5a5x1w2");

			setIconImage(FileUtil.loadIcon(this, "bvicon.png"));
			setTitle("OfficeSuite Readiness Assessment");
			setResizable(false);
			setBackground(SystemColor.control);
			// The window's title is replaced here after the constructor's opening setTitle, so the
			// Boot title shows only in the default edition.
			add("Center", panel);

		} else if (Boot.isPartnerEdition()) {
			FileUtil.addComponent(panel, new ImagePanel("s2slogo.gif"), 1, ++line, "i10");
			Label l = new Label("Network Assessment Test");
			l.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 17));
			FileUtil.addComponent(panel, l, 1, ++line, "l5a5t5r5x1");
			FileUtil.addComponent(panel, FileUtil.createLabel("Please leave this window open while this test evaluates VoIP quality"), 1, ++line,
					"l10r10a5b0t0w2");
			FileUtil.addComponent(panel, FileUtil.createLabel("supported by your network. This window will automatically close once"), 1, ++line,
					"l10r10a5b0t0w2");
			FileUtil.addComponent(panel, FileUtil.createLabel("the test is complete. Testing period is 1 - 3 days. You may minimize"), 1, ++line,
					"l10r10a5b0t0w2");
			FileUtil.addComponent(panel, FileUtil.createLabel("this window to the task bar to continue working."), 1, ++line, "l10r10a5b10t0w2");

			FileUtil.addComponent(panel, startLabel, 1, ++line, "t5l30x1f1w2");
			FileUtil.addComponent(panel, statusLabel, 1, ++line, "t2l30x1f1w2");
			FileUtil.addComponent(panel, testCountLabel, 1, ++line, "t2l30x1f1w2");
			FileUtil.addComponent(panel, taskLabel, 1, ++line, "t2b5l30x1f1w2");
			FileUtil.addComponent(panel, shutDownButton, 1, ++line, "t5b5a5x1w2");
			FileUtil.addComponent(panel, FileUtil.createLabel("(c) Examplesoft, Inc. MyConnection Server. All rights reserved.", 9), 1,
					++line, "t5b5a5x1w2");

			setIconImage(FileUtil.loadIcon(this, "mssicon16.gif"));
			setTitle("Examplesoft Network Assessment Test");
			setResizable(false);
			setBackground(SystemColor.control);
			add("Center", panel);

		} else {
			// Fixed rows are used here, with the logo and title label sharing row 1 in columns 1
			// and 2.
			FileUtil.addComponent(panel, new ImagePanel("msslogo.gif"), 1, 1, "i10");
			Label titleLabel = new Label("MyConnection Server Remote Agent");
			titleLabel.setFont(new Font("SansSerif", Font.BOLD, 15));
			FileUtil.addComponent(panel, titleLabel, 2, 1, "l5a4t5r5");
			FileUtil.addComponent(panel, startLabel, 1, 2, "t5l30x1f1w2");
			FileUtil.addComponent(panel, statusLabel, 1, 3, "t2l30x1f1w2");
			FileUtil.addComponent(panel, messageLabel, 1, 4, "t2l30x1f1w2");
			FileUtil.addComponent(panel, testCountLabel, 1, 5, "t2l30x1f1w2");
			FileUtil.addComponent(panel, taskLabel, 1, 6, "t2b5l30x1f1w2");
			Panel p2 = new Panel();
			p2.setLayout(new GridBagLayout());
			FileUtil.addComponent(p2, shutDownButton, 0, 0, "a5x1");
			FileUtil.addComponent(panel, p2, 1, 7, "t5b5a5x1w2");
			add("Center", panel);
			// The message row stays hidden until updateStatus sees an error; messageLabel is
			// placed in the layout only in this branch.
			messageLabel.setVisible(false);
			buttonPanel = p2;
		}
		pack();
		FileUtil.centerWindow(this);
		setVisible(true);
	}

	public void updateStatus() {
		ServerPoller poller = Boot.getConnector();
		// Because + binds tighter than ?:, the start date is appended only when this is not the
		// assessment edition, which shows a fixed title instead.
		startLabel.setText(Boot.isAssessmentEdition() ? "OfficeSuite Readiness Assessment" : (Boot.isPartnerEdition() ? "Network assessment started: " : "RA started: ")
				+ (new Date(Boot.getStartTime()).toLocaleString()));
		Hashtable props = Boot.getSettings();
		String appVersion = props == null ? null : (String) props.get("mss.version");
		// Shows "Preparing to connect..." until Boot returns a poller.
		statusLabel.setText("Status(" + (appVersion == null ? "" : appVersion) + "): " + (poller == null ? "Preparing to connect..." : poller.getStatus()));
		String errorMsg = (poller == null ? null : poller.getError());
		if (errorMsg != null) {
			// Long errors are cut to 80 characters plus "...", so a 100-character message becomes
			// 83 characters.
			if (errorMsg.length() > 80) {
				errorMsg = errorMsg.substring(0, 80) + "...";
			}
			messageLabel.setVisible(true);
			messageLabel.setText(errorMsg);
			try {
				// Every call that finds an error pauses the calling thread for two seconds; an
				// interrupt just ends the pause early.
				Thread.sleep(2000);
			} catch (Exception ignore) {
			}
			// on error, offer the log view next to the shut down button
			if (buttonPanel != null) {
				// Clearing the panel first keeps the shut-down button from being added twice, and
				// the view-log button is placed before it in column 0.
				buttonPanel.removeAll();
				FileUtil.addComponent(buttonPanel, viewLogButton, 0, 0, "x1a6");
				FileUtil.addComponent(buttonPanel, shutDownButton, 1, 0, "l5x1a4");
			}
		}
		testCountLabel.setText("Number of Tests Performed: " + Boot.getCount());
		taskLabel.setText("Current task: " + Boot.getStatus());

		// Repacks only when the preferred size exceeds the current one in either dimension, so the
		// window grows to fit longer text but never shrinks.
		Dimension dim = preferredSize();
		if (dim.width > size().width || dim.height > size().height) {
			pack();
		}
	}

	private void showLog() {
		String[] taskList = Boot.getTaskList();
		// The dialog is only constructed; the local variable is otherwise unused.
		@SuppressWarnings("unused")
		LogDialog dlg = new LogDialog(this, taskList);
	}

	@Override
	public boolean action(Event evt, Object arg) {
		if (evt.target == shutDownButton) {
			confirmShutdown();
		} else if (evt.target == viewLogButton) {
			showLog();
		}
		// Returns true for every action, so the event is treated as handled even when its target
		// is neither button.
		return true;
	}

	@Override
	public boolean handleEvent(Event evt) {
		// Closing the window only asks for confirmation; answering No leaves the window open and
		// the agent running.
		if (evt.id == Event.WINDOW_DESTROY) {
			confirmShutdown();
		}
		return super.handleEvent(evt);
	}

	public void confirmShutdown() {
		// "Yes".equals(...) stays false if the dialog returns null, so only an explicit Yes stops
		// the agent.
		if ("Yes".equals(new MessageDialog(Boot.getAppTitle(),
				"This operation will shut down your RA. This means that the remote operator will no longer be able to perform connection tests from your computer. Are you sure you wish to do this?",
				"Yes, No").showAndGet())) {
			Boot.stop();
		}
	}
}
