// Stand-in for a test plugin that the control server serves: it times TCP connections to the
// test's target. The agent loads it from the jar the control server stand-in builds.
package rtaplugins.ConnectTime;

import java.util.Hashtable;

import priravik.core.AgentTest;
import priravik.core.RTAPlugin;
import priravik.core.RTAPluginTest;

public class ConnectTime extends RTAPlugin
{
  public String getTestName()
  {
    return "connection time test";
  }

  public RTAPluginTest createTest( Hashtable properties, AgentTest parent )
  {
    return new ConnectTimeTest( properties, parent );
  }

  public short getNumber()
  {
    return 7;
  }

  public String getName()
  {
    return "ConnectTime";
  }
}
