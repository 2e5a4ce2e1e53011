// Stand-in for the Windows service manager calls; these machines have no Windows services.
// Boot calls it only for an agent that runs as a service: no service is ever running here.
package priravik.nt;

public class NT
{
  /** The service's state: 0, not running as a service. */
  public static int svcStatus( String name )
  {
    return 0;
  }

  /** Runs the agent as the named service: never done here. */
  public static boolean svcRun( String name )
  {
    return false;
  }

  public static void log( String msg )
  {
    System.out.println( "NT: " + msg );
  }
}
