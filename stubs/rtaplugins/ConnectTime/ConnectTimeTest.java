// Stand-in plugin's test: opens a TCP connection to the target's host and port as many times as
// the option connects= says, and reports the minimum, average and maximum time in ms.
package rtaplugins.ConnectTime;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;

import priravik.core.AgentTest;
import priravik.core.ErrorCode;
import priravik.core.RTAPluginTest;

public class ConnectTimeTest extends RTAPluginTest
{
  private AgentTest parent;

  private int connects;

  private int timeout;

  private volatile int done = 0;

  private volatile boolean stopped = false;

  private volatile boolean finished = false;

  private volatile String results;

  private volatile ErrorCode error;

  public ConnectTimeTest( Hashtable properties, AgentTest parent )
  {
    this.parent = parent;
    this.connects = Math.max( 1, Integer.parseInt( (String) properties.getOrDefault( "connects", "3" ) ) );
    this.timeout = Integer.parseInt( (String) properties.getOrDefault( "timeout", "30" ) );
  }

  public void runTest() throws Exception
  {
    long min = Long.MAX_VALUE, max = 0, total = 0;

    for( ; ( this.done < this.connects ) && !this.stopped; this.done++ )
    {
      long start = System.nanoTime();
      try
      {
        Socket socket = new Socket();
        socket.connect( new InetSocketAddress( getTargetHost(), this.parent.getTargetHTTPPort() ), 5000 );
        socket.close();
      }
      catch( Exception e )
      {
        log( "connect failed: " + e );
        this.error = new ErrorCode( getPlugin().makeErrorCode( 1 ), "Cannot connect to " + getTargetHost() + ":" + this.parent.getTargetHTTPPort() + ": " + e.getMessage() );
        break;
      }
      long ms = ( System.nanoTime() - start ) / 1000000L;
      min = Math.min( min, ms );
      max = Math.max( max, ms );
      total += ms;
      log( "connect " + ( this.done + 1 ) + ": " + ms + " ms" );
    }

    if( this.error == null )
      this.results = "&ConnectTime.min=" + min + "&ConnectTime.avg=" + ( total / this.done ) + "&ConnectTime.max=" + max + "&ConnectTime.count=" + this.done;
    this.finished = true;
  }

  public void stopTest()
  {
    this.stopped = true;
  }

  public int getTestTimeout()
  {
    return this.timeout;
  }

  public int getPercentComplete()
  {
    return this.finished ? 100 : this.done * 99 / this.connects;
  }

  public String getResults()
  {
    return this.results;
  }

  public String getTargetHost()
  {
    return this.parent.getTargetHost();
  }

  public ErrorCode getErrorCode()
  {
    return this.error;
  }
}
