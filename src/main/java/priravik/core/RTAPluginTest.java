package priravik.core;

/**
 * A run of a plugin's test; the plugins extend it.
 */
public abstract class RTAPluginTest
{
  private RTAPlugin plugin;

  private StringBuffer log = new StringBuffer();

  public abstract void runTest() throws Exception;

  public abstract void stopTest();

  /** The run's timeout in seconds. */
  public abstract int getTestTimeout();

  /** The run is over at 100. */
  public abstract int getPercentComplete();

  /** The "&key=value" result fields. */
  public abstract String getResults();

  public abstract String getTargetHost();

  public void setPlugin( RTAPlugin plugin )
  {
    this.plugin = plugin;
  }

  public RTAPlugin getPlugin()
  {
    return this.plugin;
  }

  public void log( String msg )
  {
    this.log.append( msg ).append( "\r\n" );
  }

  public String getLog()
  {
    return this.log.toString();
  }

  public void printEnvironment( String pluginName )
  {
    log( "Plugin: " + pluginName );
    log( "OS: " + Platform.getOsName() + " " + Platform.getOsVersion() + " (" + Platform.getArch() + ")" );
    log( "Java: " + Platform.getVendor() + " " + Platform.getFullVersion() );
  }

  public boolean isFlagEarlyResults()
  {
    return false;
  }

  public boolean isFlagIntermediateResults()
  {
    return false;
  }

  public String getDetailResults()
  {
    return null;
  }

  public ErrorCode getErrorCode()
  {
    return null;
  }

  /** Above 0: run again. */
  public int doMore( int run )
  {
    return 0;
  }
}
