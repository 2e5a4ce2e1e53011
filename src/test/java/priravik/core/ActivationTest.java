/*
 * Runs Boot.main against an AgentFixture with no sig.ini and drives the identity prompt it shows.
 * An empty and an invalid identity are rejected, and a pasted identity with extra spaces and a
 * line break is accepted. The signature file is then written from it, and the agent goes on to
 * send a report. Helpers find components in showing windows and submit text by pressing OK on the
 * event thread.
 */
package priravik.core;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import file.FileUtil;

public class ActivationTest
{
  private static Component find( Container c, Class type, String text )
  {
    for( Component child : c.getComponents() )
    {
      // A text may be given only with type JButton, since a match is cast to JButton to read it.
      if( type.isInstance( child ) && ( text == null || text.equals( ( (JButton) child ).getText() ) ) )
        return child;
      if( child instanceof Container )
      {
        Component found = find( (Container) child, type, text );
        if( found != null )
          return found;
      }
    }
    return null;
  }

  /** Waits for a showing window that holds a component of the type. */
  private static Component await( Class type, String text ) throws Exception
  {
    // Polls all showing windows up to 200 times at 100 ms, about 20 seconds.
    for( int i = 0; i < 200; i++, Thread.sleep( 100 ) )
      for( Window w : Window.getWindows() )
      {
        Component c = w.isShowing() ? find( w, type, text ) : null;
        if( c != null )
          return c;
      }
    fail( "no " + type.getName() + " shown" );
    return null;
  }

  /** Sets the field's text, presses OK and returns the message shown, closing it. */
  private static String submit( final JTextField field, final JButton ok, final String text ) throws Exception
  {
    // invokeLater rather than invokeAndWait lets this thread go on to wait for the message pane
    // the click brings up.
    SwingUtilities.invokeLater( new Runnable()
    {
      public void run()
      {
        field.setText( text );
        ok.doClick();
      }
    } );
    final JOptionPane pane = (JOptionPane) await( JOptionPane.class, null );
    String message = pane.getMessage().toString();
    SwingUtilities.invokeAndWait( new Runnable()
    {
      public void run()
      {
        // Setting the value closes the pane's dialog, as a user's OK would.
        pane.setValue( JOptionPane.OK_OPTION );
      }
    } );
    return message;
  }

  @Test
  public void identityIsCheckedTurnedIntoSignatureAndTheAgentGoesOn() throws Exception
  {
    AgentFixture f = new AgentFixture( null );
    File sig = new File( f.install, "sig.ini" );
    // sig.ini is removed so the check at the end sees a file written by this run.
    sig.delete();
    f.setTasks( AgentFixture.testLine( "1", AgentTest.TEST_TYPE_FINITE_TEST, "-", "-", 0, 1, "connects=1#" ) );
    f.useInstall();

    Thread main = new Thread()
    {
      public void run()
      {
        // Boot.main runs on its own thread because it waits on the prompt while this thread drives
        // it.
        Boot.main( new String[0] );
      }
    };
    main.start();

    JTextField field = (JTextField) await( JTextField.class, null );
    JButton ok = (JButton) await( JButton.class, "OK" );
    final JButton paste = (JButton) await( JButton.class, "Paste" );
    assertNotNull( await( JButton.class, "Cancel" ) );

    assertEquals( "Please enter the identity text provided on the web page", submit( field, ok, "" ) );
    assertTrue( submit( field, ok, "not an identity" ).startsWith( "The identity text you entered appears invalid." ) );

    // pasting may bring line breaks and spaces into the identity
    String identity = f.server.getIdentity();
    String pasted = " " + identity.substring( 0, 20 ) + "\n " + identity.substring( 20 ) + " ";
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents( new StringSelection( pasted ), null );
    SwingUtilities.invokeAndWait( new Runnable()
    {
      public void run()
      {
        paste.doClick();
      }
    } );
    // a text field turns the line break into a space
    assertEquals( pasted.replace( '\n', ' ' ), field.getText() );
    String registered = submit( field, ok, field.getText() );
    assertTrue( registered, registered.startsWith( "This remote agent has been successfully registered" ) );
    // The signature file must begin with the identity's text from "instanceid=" on.
    assertTrue( new String( FileUtil.readBytes( sig.getPath() ) ).startsWith( identity.substring( identity.indexOf( "instanceid=" ) ) ) );

    main.join( 10000 );
    // Waits up to 20 seconds for a report that holds both fields.
    f.awaitReport( 20000, "ConnectTime.count=1", "sid=rta." + Boot.getInstanceId() );
  }
}
