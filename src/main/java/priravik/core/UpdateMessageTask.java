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
    this.dialog.statusLabel.setText( "<html><table width=" + this.dialog.statusLabel.getWidth() + ">" + this.dialog.statusMessage + "</table></html>" );

    this.dialog.setBusy( false );

    this.dialog.pack();
  }
}
