/*
 * Shows a modal dialog that asks for identity text, then fetches and stores a signature file in
 * the background. Pressing OK trims the text and checks it with FileUtil.parseIdentity. A valid
 * result is saved in m_sig, and a thread running run() turns it into a URL, downloads it and
 * writes the bytes to sig.ini in the install directory. A non-null m_thread marks a retrieval in
 * progress; run() clears it when it ends. The worker thread reports back only through tasks queued
 * with SwingUtilities.invokeLater, so Swing components are changed on the event dispatch thread.
 */
package priravik.core;

import file.FileUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Remote agent activation dialog.
 *
 */

public class ActivationDialog
   extends JDialog
   implements ActionListener, Runnable
{
   private JTextField m_idTextField;
   private JButton m_pasteButton;
   private JButton m_cancelButton;
   private JButton m_okButton;
   /**
    * Package-visible so the status-update task can reach it; it shows the background thread's
    * error messages.
    */
   JLabel m_statusLabel;
   private JLabel m_waitLabel;
   private Thread m_thread;
   private String m_sig;
   /**
    * Set by setStatus just before an UpdateMessageTask is queued, so the text is in place when
    * that task runs.
    */
   String m_statusMessage;


   /**
    * Builds and lays out the components, then shows the dialog. Because the dialog is modal, the
    * setVisible(true) call at the end does not return until the dialog is hidden or disposed.
    */
   public ActivationDialog()
   {
      setTitle(Boot.getAppTitle());
      Container cp;
      int style;
      int size;
      Font f;
      JLabel label;


      label = new JLabel();
      label.setText("Congratulations!");
      f = label.getFont();
      style = f.getStyle();
      style |= Font.BOLD;
      label.setFont(new Font(f.getName(), style, 14));
      label.setMaximumSize(new Dimension(100, 200));

      m_idTextField = new JTextField(25);
      // The label is given a single space rather than empty text, so pack() reserves a line of
      // height for status messages that arrive later.
      m_statusLabel = new JLabel();
      m_statusLabel.setForeground(new Color(0x880000));

      style = f.getStyle();
      style |= Font.BOLD;
      size = f.getSize();
      label.setFont(new Font(f.getName(), style, size));

      // Now clear text.
      m_statusLabel.setText(" ");

      m_pasteButton = new JButton("Paste");
      m_pasteButton.addActionListener(this);

      // Add the components to the activation dialog.
      cp = this.getContentPane();
      cp.setLayout(new GridBagLayout());
      FileUtil.addComponent(cp, label, 1, 1, "t10l10r10w3");
      FileUtil.addComponent(cp, createLabel( "You have successfully installed your MyConnection Server remote agent."), 1, 2, "t10l10r10w3");
      FileUtil.addComponent(cp, createLabel("Please copy and paste the identity text provided on the download page"), 1, 4, "t10l10r10w3");
      FileUtil.addComponent(cp, createLabel("into the box below."), 1, 5, "t3l10r10w2");
      FileUtil.addComponent(cp, createLabel("Identity: "), 1, 6, "t10l10");
      FileUtil.addComponent(cp, m_idTextField, 2, 6, "t10l5x1f1");
      FileUtil.addComponent(cp, m_pasteButton, 3, 6, "t10l5r10");
      FileUtil.addComponent(cp, m_statusLabel, 1, 7, "t10l10r10w3x1f1");
      FileUtil.addComponent(cp, createButtonPanel(), 1, 8, "t10l5r5b5w3a6");

      // Set the state of the components.
      setBusy(false);
      // pack() must run before centerWindow so the final size is known when centering. setModal
      // must be called before setVisible so the call blocks.
      this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      this.pack();
      setModal(true);
      FileUtil.centerWindow(this);
      this.setVisible(true);
   }

   /**
    * Also creates m_waitLabel, m_okButton and m_cancelButton, which setBusy relies on. The
    * constructor must therefore call this before setBusy(false).
    */
   private JPanel createButtonPanel()
   {
      Font f;
      int style;
      int size;
      JPanel panel;

      panel = new JPanel();

      // Create wait label.
      m_waitLabel = new JLabel("Please wait...");
      f = m_waitLabel.getFont();
      style = f.getStyle();
      style |= Font.BOLD;
      size = f.getSize();
      m_waitLabel.setFont(new Font(f.getName(), style, size));
      m_waitLabel.setForeground(new Color(128));

      m_okButton = new JButton("OK");
      m_okButton.addActionListener(this);

      m_cancelButton = new JButton("Cancel");
      m_cancelButton.addActionListener(this);

      panel.add(m_waitLabel);
      panel.add(m_okButton);
      panel.add(m_cancelButton);

      return panel;
   }


   private static JLabel createLabel(String text)
   {
      JLabel label;

      label = new JLabel();
      label.setText(text);

      return label;
   }

   /**
    * One listener serves all three buttons and tells them apart by the event source.
    */
   public void actionPerformed(ActionEvent event)
   {
      Object obj;
      Clipboard clipboard;
      Transferable transferable;
      String text = null;


      // Get source.
      obj = event.getSource();

      if (obj == m_okButton) {
         // The text is trimmed first, so input made only of spaces counts as empty in
         // submitIdentity.
         text = m_idTextField.getText().trim();
         submitIdentity(text);
      }
      else if (obj == m_cancelButton) {
         this.setVisible(false);
         this.dispose();
      }
      else if (obj == m_pasteButton) {
         // If the clipboard holds no text, getTransferData or the String cast throws, or
         // getContents returns null. The exception is swallowed and the field keeps its old text.
         clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
         transferable = clipboard.getContents(null);

         try {
            text = (String)transferable.getTransferData(DataFlavor.stringFlavor);
            m_idTextField.setText(text);
         } catch (Exception exc) {
         }
      }
   }


   /**
    * Process the identity text provided in the text field.
    *
    * @param text Text from the text field.
    */
   private synchronized void submitIdentity(String text)
   {
      // Make sure an identifer string was supplied.
      if (text == null || text.length() == 0) {
         JOptionPane.showMessageDialog(this, "Please enter the identity text provided on the web page", Boot.getAppTitle(), JOptionPane.ERROR_MESSAGE);
         return;
      }

      String result;

      // Parse the string to see if it is valid.
      result = FileUtil.parseIdentity(text);
      if (result == null) {
         JOptionPane.showMessageDialog(this, "The identity text you entered appears invalid.\nPlease check and try again.", Boot.getAppTitle(), JOptionPane.ERROR_MESSAGE);
      }
      else {
         // Repeated OK presses while a retrieval runs do nothing, because m_thread stays non-null
         // until run() finishes. setBusy(true) also hides the OK button during that time.
         if (m_thread == null) {
            String szName = "MCSRA-GetSignature";

            m_thread = new Thread(this, szName);

            // Store signature.
            m_sig = result;

            setBusy(true);
            // Kick off a background retrieval.
            m_thread.start();
         }
      }
   }

   /**
    * Busy swaps the OK button for the "Please wait..." label. Cancel stays visible either way.
    */
   final void setBusy(boolean busy)
   {
      m_waitLabel.setVisible(busy);
      m_okButton.setVisible(!busy);
   }

   /**
    * Called from the worker thread. It queues the label update instead of touching Swing directly.
    */
   private void setStatus(String szMessage)
   {
      // Update on the event dispatch thread.
      m_statusMessage = szMessage;
      SwingUtilities.invokeLater(new UpdateMessageTask(this));
   }

   public void showSuccess()
   {
      // Update on the event dispatch thread.
      SwingUtilities.invokeLater(new HideWindowTask(this));
   }

   /**
    * Runs on the worker thread. Three steps (URL parse, download, file write) are each gated by
    * bSuccess, so the first failure sets one status message and skips the rest. Success hides the
    * window through showSuccess.
    */
   public void run()
   {
      try {
         URL sigUrl;
         byte[] sig;
         boolean bSuccess = true;

         // Make sure a valid signature exists.
         if (m_sig == null || m_sig.length() <= 0) {
            setStatus("Please enter the identity text provided.");
            bSuccess = false;
         }


         // Convert the string to a URL.
         sigUrl = null;
         if (bSuccess) {
            try {
               sigUrl = new URL(m_sig);
            } catch (Exception exc) {
            }

            // A malformed URL throws and is ignored, leaving sigUrl null. That null is how this
            // failure is detected.
            if (sigUrl == null) {
               setStatus("The identity text is not valid. Please check and try again.");
               bSuccess = false;
            }
         }

         // Download the signature.
         sig = null;
         if (bSuccess) {
            try {
               sig = FileUtil.download(sigUrl);
            } catch (Exception exc) {
            }

            // Any download exception also leaves sig null, so every network failure gives the same
            // message, naming the URL's host.
            if (sig == null) {
               setStatus("Error: Unable to reach the server. Please confirm you are connected to the Internet and that your firewall allows access to "
                  + sigUrl.getHost() + ".");
               bSuccess = false;
            }
         }


         // Write the signature file.
         if (bSuccess) {
            // Write to the file system.
            File file = new File(Boot.getInstallDir(), "sig.ini");
            // FileUtil.writeBytes reports failure by returning false rather than throwing.
            if (FileUtil.writeBytes(file.toString(), sig)) {
               showSuccess();
            }
            else {
               setStatus("Error: Please confirm you have write permissions to your RA's install directory.");
               bSuccess = false;
            }
         }
      } finally {
         // Indicate no thread is running.
         m_thread = null;
      }
   }
}
