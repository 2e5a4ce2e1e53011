// Stand-in for the Windows native library (Win32) that the agent calls; these machines have no
// Windows. The values come from this machine, so the machine id stays this machine's own.
package comx.visualware.win32;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.Enumeration;

public class Win32
{
  /** The hardware address of the first network interface that has one, in hex. */
  public static String getEID()
  {
    StringBuffer buf = new StringBuffer();
    try
    {
      for( Enumeration e = NetworkInterface.getNetworkInterfaces(); ( buf.length() == 0 ) && e.hasMoreElements(); )
      {
        byte[] mac = ( (NetworkInterface) e.nextElement() ).getHardwareAddress();
        for( int i = 0; ( mac != null ) && ( i < mac.length ); i++ )
          buf.append( Integer.toHexString( 0x100 | ( mac[i] & 0xff ) ).substring( 1 ) );
      }
    }
    catch( Exception e )
    {
    }
    return buf.toString();
  }

  /** A serial number for the drive's volume: here, from the root file store's name. */
  public static int dsn( char drive )
  {
    try
    {
      return Files.getFileStore( File.listRoots()[0].toPath() ).name().hashCode();
    }
    catch( Exception e )
    {
      return 0;
    }
  }

  /** Starts the program with the command-line arguments. */
  public static void ShellOpen( String file, String args )
  {
    try
    {
      Runtime.getRuntime().exec( new String[] { "/bin/sh", "-c", "\"" + file + "\" " + args } );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }
}
