/*
 * Sets os.name and os.arch and checks the platform suffix, the one-letter OS code, the Unix flag
 * and the shell that Platform gives for each. It then checks how NameValueList parses, reads and
 * clones name=value lists.
 */
package priravik.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class PlatformTest
{
  /**
   * The results below change with each call, so Platform must read these properties each time it
   * is called.
   */
  private static void os( String name, String arch )
  {
    System.setProperty( "os.name", name );
    System.setProperty( "os.arch", arch );
  }

  @Test
  public void osAndCpuNames()
  {
    String name = System.getProperty( "os.name" ), arch = System.getProperty( "os.arch" );
    try
    {
      // amd64 is reported as x86 in the suffix, and Linux uses bash.
      os( "Linux", "amd64" );
      assertEquals( ".Linux.x86", Platform.getPlatformSuffix() );
      assertEquals( "L", Platform.getOsCode() );
      assertTrue( Platform.isUnix() );
      assertEquals( "/bin/bash", Platform.getShellPath() );

      // Windows gets an empty suffix rather than null, and no shell.
      os( "Windows 10", "x86" );
      assertEquals( "", Platform.getPlatformSuffix() );
      assertEquals( "W", Platform.getOsCode() );
      assertFalse( Platform.isUnix() );
      assertNull( Platform.getShellPath() );

      os( "SunOS", "sparc" );
      assertEquals( ".Solaris.sparc", Platform.getPlatformSuffix() );
      assertEquals( "/bin/ksh", Platform.getShellPath() );
      os( "Mac OS X", "ppc" );
      assertEquals( ".Mac.ppc", Platform.getPlatformSuffix() );
      assertEquals( "M", Platform.getOsCode() );
      os( "FreeBSD", "i386" );
      assertEquals( ".FreeBSD.x86", Platform.getPlatformSuffix() );
      // An architecture without a mapping gives a null suffix, not an empty one.
      os( "Linux", "aarch64" );
      assertNull( Platform.getPlatformSuffix() );
      // An OS that matches none of the known names gets the code Z.
      os( "Plan9", "mips" );
      assertEquals( "Z", Platform.getOsCode() );
    }
    finally
    {
      // Restores both properties even when an assertion fails, since later tests share this JVM.
      os( name, arch );
    }
    // getParentPid must give this JVM's own process id.
    assertEquals( Long.toString( ProcessHandle.current().pid() ), Platform.getParentPid() );
  }

  @Test
  public void nameValueListParsingAndClone()
  {
    // "bad" has no '=' and "=nokey" has an empty name, so both are dropped and three entries
    // remain; b splits at its first '=' only, keeping x=y as its value.
    NameValueList list = new NameValueList( "a=1,b=x=y,bad,=nokey,n=42" );
    assertEquals( 3, list.size() );
    assertEquals( "1", list.getValue( "a" ) );
    assertEquals( "x=y", list.getValue( "b" ) );
    assertEquals( 42L, list.getLong( "n", 0 ) );
    // Names that are missing give the defaults passed in.
    assertEquals( 7L, list.getLong( "a1", 7 ) );
    assertEquals( "dflt", list.getString( "none", "dflt" ) );
    assertEquals( "v", new NameValueList( "k=v\r\nj=w", "\r\n" ).getValue( "k" ) );
    assertEquals( "w", new NameValueList( new String[] { "k=v", "j=w" } ).getValue( "j" ) );

    // The clone must be independent: setting and removing in the copy leaves the original with a=1
    // and three entries.
    NameValueList copy = (NameValueList) list.clone();
    copy.setValue( "a", "2" );
    copy.remove( "n" );
    assertEquals( "1", list.getValue( "a" ) );
    assertEquals( 3, list.size() );
    assertEquals( 2, copy.size() );
  }
}
