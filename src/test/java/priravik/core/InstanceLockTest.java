/*
 * Checks that InstanceLock, placed through jexepack.exe in a fresh temporary folder, can be held
 * only once at a time within this JVM and can be taken again after release.
 */
package priravik.core;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class InstanceLockTest
{
  @Test
  public void secondAcquireFailsWhileTheFirstHoldsTheLock() throws Exception
  {
    File dir = Files.createTempDirectory( "install" ).toFile();
    System.setProperty( "jexepack.exe", new File( dir, "rta.exe" ).getPath() );

    assertTrue( InstanceLock.acquire() );
    assertFalse( InstanceLock.acquire() );
    InstanceLock.release();
    assertTrue( InstanceLock.acquire() );
    InstanceLock.release();
  }
}
