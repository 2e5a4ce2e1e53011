/*
 * Starts the agent in this JVM against an address nothing listens on, waits for the connector to
 * record the error, and then reads the status frame built for three editions, which are chosen by
 * marker files in the resource folder. The label texts, the log dialog and the shut-down
 * confirmation are reached through the AWT component tree. Modal dialogs are opened from helper
 * threads so that the test thread stays free to answer them.
 */
package priravik.core;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import file.FileUtil;

public class AgentStatusFrameTest
{
  /**
   * Adds every descendant, depth first, so labels inside nested panels are found too.
   */
  private static void collect( Container c, List<Component> all )
  {
    for( Component child : c.getComponents() )
    {
      all.add( child );
      if( child instanceof Container )
        collect( (Container) child, all );
    }
  }

  /**
   * Joins the texts of the visible labels in tree order, one per line; the assertions below rely
   * on that order, such as the program line coming before the "RA started" line.
   */
  private static String labels( Container c )
  {
    List<Component> all = new ArrayList<Component>();
    collect( c, all );
    StringBuffer text = new StringBuffer();
    for( Component comp : all )
      if( comp instanceof Label && comp.isVisible() )
        text.append( ( (Label) comp ).getText() ).append( "\n" );
    return text.toString();
  }

  /** Presses the button on its own thread, since what it opens is modal. */
  private static Thread press( final Button b )
  {
    Thread t = new Thread()
    {
      public void run()
      {
        b.dispatchEvent( new ActionEvent( b, ActionEvent.ACTION_PERFORMED, b.getLabel() ) );
      }
    };
    t.start();
    return t;
  }

  /**
   * Polls every 100 ms for up to 100 rounds, about 10 seconds, for a showing window of the given
   * type that already has its components, so a dialog still being built is not returned.
   */
  private static Window await( Class type ) throws Exception
  {
    for( int i = 0; i < 100; i++, Thread.sleep( 100 ) )
      for( Window w : Window.getWindows() )
        if( type.isInstance( w ) && w.isShowing() && w.getComponentCount() > 0 )
          return w;
    fail( "no " + type.getName() );
    return null;
  }

  @Test
  public void editionsShowTheStatusAndAnErrorOffersTheLog() throws Exception
  {
    AgentFixture f = new AgentFixture( null );
    // a server that cannot be reached
    File sig = new File( f.install, "sig.ini" );
    // Port 1 on loopback is taken as a port nothing listens on, so every poll fails and the
    // connector gets an error.
    FileUtil.writeBytes( sig.getPath(), new String( FileUtil.readBytes( sig.getPath() ) ).replace( f.address, "127.0.0.1:1" ).getBytes() );
    f.useInstall();
    File res = new File( f.dir, "res" );
    res.mkdirs();
    // The marker files for the other editions are written to this folder later; it starts empty so
    // the default edition is shown first.
    System.setProperty( "jexepack.resdir", res.getPath() );
    Boot.main( new String[0] );
    // Waits up to about 10 seconds so the frame built next has an Error line to show.
    for( int i = 0; i < 100 && Boot.getConnector().getError() == null; i++ )
      Thread.sleep( 100 );

    AgentStatusFrame frame = new AgentStatusFrame();
    frame.updateStatus();
    assertEquals( "Examplesoft MyConnection Server RA", frame.getTitle() );
    String text = labels( frame );
    assertTrue( text, text.startsWith( "MyConnection Server Remote Agent\nRA started: " ) );
    assertTrue( text, text.indexOf( "\nStatus(): " ) > 0 );
    assertTrue( text, text.indexOf( "\nError: Connection broken (server cannot be reached)\n" ) > 0 );
    assertTrue( text, text.indexOf( "\nNumber of Tests Performed: 0\nCurrent task: " + Boot.getStatus() + "\n" ) > 0 );

    press( AgentFixture.button( frame, "View Log" ) );
    Window log = await( LogDialog.class );
    // Relies on the dialog's layout: its first child is a container whose first child is the text
    // area holding the console history.
    String history = ( (TextArea) ( (Container) log.getComponent( 0 ) ).getComponent( 0 ) ).getText();
    assertTrue( history.indexOf( "Starting RA, instance ID=#" + Boot.getInstanceId() ) >= 0 );
    log.dispatchEvent( new WindowEvent( log, WindowEvent.WINDOW_CLOSING ) );

    // The confirmation is modal, so the press runs on its own thread and returns only after No
    // closes the dialog; the join waits for that before the state is checked.
    Thread shutDown = press( AgentFixture.button( frame, "Shut Down" ) );
    Window confirm = await( MessageDialog.class );
    Button no = AgentFixture.button( confirm, "No" );
    no.dispatchEvent( new ActionEvent( no, ActionEvent.ACTION_PERFORMED, "No" ) );
    shutDown.join( 5000 );
    // Answering No must leave the frame open and the agent connected.
    assertTrue( frame.isShowing() );
    assertTrue( Boot.isConnected() );
    frame.dispose();

    // An empty broadview.txt is enough to switch the edition: the title and first label change,
    // and Status follows the first label directly, with no RA started line.
    FileUtil.writeBytes( new File( res, "broadview.txt" ).getPath(), new byte[0] );
    frame = new AgentStatusFrame();
    frame.updateStatus();
    assertEquals( "OfficeSuite Readiness Assessment", frame.getTitle() );
    text = labels( frame );
    assertTrue( text, text.startsWith( "OfficeSuite Readiness Assessment\nStatus(): " ) );
    assertTrue( text, text.indexOf( "\nNumber of Tests Performed: 0\nCurrent task: " ) > 0 );
    frame.dispose();

    // The first marker is removed before the next one is written, so only star2star.txt selects
    // the third edition, whose start line reads "Network assessment started".
    new File( res, "broadview.txt" ).delete();
    FileUtil.writeBytes( new File( res, "star2star.txt" ).getPath(), new byte[0] );
    frame = new AgentStatusFrame();
    frame.updateStatus();
    assertEquals( "Examplesoft Network Assessment Test", frame.getTitle() );
    text = labels( frame );
    assertTrue( text, text.indexOf( "\nNetwork assessment started: " ) > 0 );
    assertTrue( text, text.indexOf( "\nNumber of Tests Performed: 0\nCurrent task: " ) > 0 );
    frame.dispose();
  }
}
