/*
 * Runnable that shows the dialog's status message in its label, wrapped in an HTML table as wide
 * as the label so long text wraps. It then clears the busy state and repacks the dialog.
 */
package priravik.core;

class UpdateMessageTask
  implements Runnable
{
  final ActivationDialog dialog;

  UpdateMessageTask( ActivationDialog paramActivationDialog )
  {
    this.dialog = paramActivationDialog;
  }

  public void run()
  {
    this.dialog.m_statusLabel.setText( "<html><table width=" + this.dialog.m_statusLabel.getWidth() + ">" + this.dialog.m_statusMessage + "</table></html>" );

    this.dialog.setBusy( false );

    this.dialog.pack();
  }
}
