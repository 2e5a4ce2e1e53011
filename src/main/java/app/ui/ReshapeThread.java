/*
 * Reshapes and revalidates a GridPanel on its own thread, started by the constructor; clearPanel
 * drops the panel so a run that has not yet read it does nothing.
 */
package app.ui;

import app.support.ExceptionReportFrame;

public class ReshapeThread extends Thread {
  private GridPanel panel;
  private int x, y, width, height;
  
  public ReshapeThread(GridPanel p, int x, int y, int width, int height) {
    this.panel = p;
    this.x = x;  this.y = y;
    this.width = width;  this.height = height;
    start();
  }
  public void clearPanel() {
    panel = null;
  }
  public void run() {
    try {
      // Reads the field once, so a concurrent clearPanel cannot null it between the check and the
      // calls.
      GridPanel p = panel;
      if (p != null) {
        p.reshape(x, y, width, height);
        p.validate();
      }
    }
    catch (Exception e) {
      new ExceptionReportFrame(e);
    }
    clearPanel();
  }
}
