/*
 * Runs the agent inside this JVM through Boot.main and checks that one finite ConnectTime test is
 * fetched, run and reported with its count and timings, and that the plugin jar is cached under
 * its hash.
 */
package priravik.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class AgentRunsTestTest
{
  @Test
  public void agentPollsDownloadsPluginRunsItAndReports() throws Exception
  {
    AgentFixture f = new AgentFixture( null );
    f.setTasks( AgentFixture.testLine( "1", AgentTest.TEST_TYPE_FINITE_TEST, "-", "-", 0, 1, "connects=3#" ) );
    f.useInstall();

    Boot.main( new String[0] );

    String report = f.awaitReport( 30000, "ConnectTime.count=3", "plugin=ConnectTime", "src=ra" );
    assertTrue( report, report.matches( ".*ConnectTime.min=\\d+ ConnectTime.avg=\\d+ ConnectTime.max=\\d+.*" ) );
    assertTrue( new java.io.File( Boot.getCacheDir(), "ConnectTime-" + Boot.getPluginRegistry().findPlugin( "ConnectTime" ).getHash() + ".jar" ).exists() );
  }
}
