/*
 * Shows a MessageDialog with the buttons "Yes, No" on a helper thread, waits for it to appear, and
 * presses a button or closes the window from the test thread. showAndGet must return the label
 * pressed, or null when the window is closed.
 */
package priravik.core;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import org.junit.Test;

public class MessageDialogTest
{
  /** Waits for the dialog to show, then acts on it from this thread while showAndGet blocks. */
  private static Dialog awaitDialog() throws InterruptedException
  {
    // Up to 100 rounds of 100 ms; checking for the No button skips a dialog that is already
    // showing but has no buttons yet.
    for( int i = 0; i < 100; i++ )
    {
      for( Window w : Window.getWindows() )
        if( ( w instanceof MessageDialog ) && w.isShowing() && ( AgentFixture.button( w, "No" ) != null ) )
          return (Dialog) w;
      Thread.sleep( 100 );
    }
    fail( "no dialog shown" );
    return null;
  }

  private static String answer( final String press ) throws Exception
  {
    // The array lets the helper thread hand back its answer; "unset" remains if showAndGet has not
    // returned within the join, so that case fails the check instead of passing as null.
    final String[] result = { "unset" };
    Thread t = new Thread()
    {
      public void run()
      {
        result[0] = new MessageDialog( "Title", "Are you sure you wish to do this?", "Yes, No" ).showAndGet();
      }
    };
    t.start();
    Dialog d = awaitDialog();
    if( press == null )
      d.dispatchEvent( new WindowEvent( d, WindowEvent.WINDOW_CLOSING ) );
    else
    {
      Button b = AgentFixture.button( d, press );
      b.dispatchEvent( new ActionEvent( b, ActionEvent.ACTION_PERFORMED, press ) );
    }
    // Waits up to 10 seconds for showAndGet to return after the press.
    t.join( 10000 );
    return result[0];
  }

  @Test
  public void returnsTheLabelPressedOrNullWhenClosed() throws Exception
  {
    assertEquals( "No", answer( "No" ) );
    assertEquals( "Yes", answer( "Yes" ) );
    assertNull( answer( null ) );
  }
}
