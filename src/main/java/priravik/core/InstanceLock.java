/*
 * Keeps one agent per install folder by holding an OS lock on rta.lock there. acquire returns
 * false when the lock is already taken or the file cannot be opened.
 */
package priravik.core;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * One agent per install folder: an OS lock on rta.lock there, held while the process lives.
 */
public class InstanceLock
{
  private static RandomAccessFile lockFile;

  private static FileLock lock;

  public static synchronized boolean acquire()
  {
    RandomAccessFile file = null;

    try
    {
      file = new RandomAccessFile( new File( Boot.getInstallDir(), "rta.lock" ), "rw" );

      FileLock fileLock = file.getChannel().tryLock();

      if( fileLock != null )
      {
        // The file stays open in the static fields, since closing its channel would release the
        // lock.
        lockFile = file;
        lock = fileLock;

        return true;
      }
    }
    catch( Exception e )
    {
    }

    try
    {
      file.close();
    }
    catch( Exception e )
    {
    }

    return false;
  }

  public static synchronized void release()
  {
    try
    {
      lock.release();
      lockFile.close();
    }
    catch( Exception e )
    {
    }

    lock = null;
    lockFile = null;
  }
}
