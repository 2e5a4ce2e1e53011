/*
 * Tees System.out and System.err: each is replaced by a PrintStream over a LineCollector, which
 * first passes every byte to the stream it replaced and then cuts the bytes into lines at '\n'.
 * Both collectors feed addLine, which keeps the last 1000 lines in history and appends each line
 * with CRLF to every listener StringBuffer.
 */
package priravik.core;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Keeps the latest console lines and hands each line to the registered listeners, while
 * System.out and System.err still write where they did before.
 */
public class ConsoleRedirector
{
  private static final int MAX_HISTORY = 1000;

  private Vector history = new Vector();

  private Vector listeners = new Vector();

  public ConsoleRedirector()
  {
    // System.out is read before setOut runs, so the collector wraps the previous stream; autoflush
    // is on.
    System.setOut( new PrintStream( new LineCollector( System.out ), true ) );
    System.setErr( new PrintStream( new LineCollector( System.err ), true ) );
  }

  public void addListener( StringBuffer listener )
  {
    this.listeners.addElement( listener );
  }

  public void removeListener( StringBuffer listener )
  {
    this.listeners.removeElement( listener );
  }

  public synchronized String[] getHistory()
  {
    String[] lines = new String[this.history.size()];

    this.history.copyInto( lines );

    return lines;
  }

  private synchronized void addLine( String line )
  {
    this.history.addElement( line );

    // At the 1001st line the oldest one is dropped, so history never holds more than 1000.
    if( this.history.size() > MAX_HISTORY )
      this.history.removeElementAt( 0 );

    for( int i = 0; i < this.listeners.size(); i++ )
      ( (StringBuffer) this.listeners.elementAt( i ) ).append( line ).append( "\r\n" );
  }

  private class LineCollector extends OutputStream
  {
    private PrintStream target;

    private ByteArrayOutputStream line = new ByteArrayOutputStream();

    LineCollector( PrintStream target )
    {
      this.target = target;
    }

    @Override
    public void write( int b )
    {
      write( new byte[] { (byte) b }, 0, 1 );
    }

    @Override
    public synchronized void write( byte[] b, int off, int len )
    {
      this.target.write( b, off, len );

      // Bytes after the last '\n' stay in the buffer until a later write ends the line, and flush
      // does not add them; for example, "ab\r\ncd" adds "ab" and keeps "cd".
      for( int i = off; i < off + len; i++ )
      {
        if( b[i] == '\n' )
        {
          String text = this.line.toString();

          addLine( text.endsWith( "\r" ) ? text.substring( 0, text.length() - 1 ) : text );

          this.line.reset();
        }
        else
          this.line.write( b[i] );
      }
    }

    @Override
    public void flush()
    {
      this.target.flush();
    }
  }
}
