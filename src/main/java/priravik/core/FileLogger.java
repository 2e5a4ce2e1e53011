package priravik.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Writes System.out and System.err into rta.log in a folder; past the maximum size the log goes
 * on in a new file, and the older ones are kept as rta.log.1, rta.log.2 and so on up to the
 * maximum count.
 */
public class FileLogger extends OutputStream
{
  private String directory = ".";

  private int mode;

  private long maxFileSize = 52428800L;

  private int maxFiles = 7;

  private FileOutputStream out;

  private long size;

  public void setDirectory( String directory )
  {
    this.directory = directory;
  }

  public void setMode( int mode )
  {
    this.mode = mode;
  }

  public void setMaxFileSize( long maxFileSize )
  {
    this.maxFileSize = maxFileSize;
  }

  public void setMaxFiles( int maxFiles )
  {
    this.maxFiles = maxFiles;
  }

  public void start()
  {
    try
    {
      open();

      PrintStream stream = new PrintStream( this, true );

      System.setOut( stream );
      System.setErr( stream );
    }
    catch( IOException e )
    {
      Boot.log( "Cannot open the log file in " + this.directory + ": " + e );
    }
  }

  private File getFile( int n )
  {
    return new File( this.directory, n == 0 ? "rta.log" : "rta.log." + n );
  }

  private void open() throws IOException
  {
    File file = getFile( 0 );

    this.size = file.length();
    this.out = new FileOutputStream( file, true );
  }

  private void rotate() throws IOException
  {
    this.out.close();

    getFile( this.maxFiles - 1 ).delete();

    for( int n = this.maxFiles - 2; n >= 0; n-- )
      getFile( n ).renameTo( getFile( n + 1 ) );

    open();
  }

  @Override
  public synchronized void write( int b ) throws IOException
  {
    write( new byte[] { (byte) b }, 0, 1 );
  }

  @Override
  public synchronized void write( byte[] b, int off, int len ) throws IOException
  {
    this.out.write( b, off, len );

    this.size += len;

    // a new file begins only at the end of a line
    if( ( this.size >= this.maxFileSize ) && ( len > 0 ) && ( b[off + len - 1] == '\n' ) )
      rotate();
  }
}
