/*
 * Runnable that hides the given ActivationDialog when run; it keeps no other state.
 */
package priravik.core;

class HideWindowTask
  implements Runnable
{
  final ActivationDialog dialog;

  HideWindowTask( ActivationDialog paramActivationDialog )
  {
    this.dialog = paramActivationDialog;
  }

  public void run()
  {
    this.dialog.setVisible(false);
  }
}
