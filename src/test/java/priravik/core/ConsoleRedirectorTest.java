/*
 * Checks that a ConsoleRedirector passes lines written to System.out and System.err to a listener,
 * each ended with \r\n, only while the listener is registered, and that its history keeps every
 * line without the line end, including lines written after removal.
 */
package priravik.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConsoleRedirectorTest
{
  @Test
  public void listenerGetsLinesUntilRemovedAndHistoryKeepsThem()
  {
    ConsoleRedirector console = new ConsoleRedirector();
    StringBuffer listener = new StringBuffer();

    console.addListener( listener );
    System.out.println( "first line" );
    System.err.println( "error line" );
    console.removeListener( listener );
    System.out.println( "after removal" );

    assertEquals( "first line\r\nerror line\r\n", listener.toString() );

    String[] history = console.getHistory();
    assertEquals( "after removal", history[history.length - 1] );
    assertEquals( "error line", history[history.length - 2] );
  }
}
