/*
 * Runs a continuous test with a 1-second poll interval and then changes the server's answer. The
 * tasks line's interval must replace the signature's 10 seconds, unlicensed must pause the agent
 * with an error report, and accessdenied, served with status 403, must set the connector's error.
 */
package priravik.core;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class ServerAnswersTest
{
  @Test
  public void intervalUnlicensedAndAccessDenied() throws Exception
  {
    AgentFixture f = new AgentFixture( null );
    f.setTasks( AgentFixture.testLine( "1", AgentTest.TEST_TYPE_CONTINUOUS_TEST, "-", "-", 1000, 0, "connects=1#" ) );
    f.useInstall();
    Boot.main( new String[0] );

    f.awaitReport( 20000, "ConnectTime.count=1" );
    // the signature's interval is 10 seconds; the tasks line's 1 is taken
    AgentFixture.awaitText( new File( f.install, "rta.log" ), "Changed connect interval to 1 seconds", 5000 );

    f.setAnswer( "unlicensed" );
    f.awaitReport( 10000, "error.code=16777223", "server is not licensed" );
    assertTrue( Boot.isPaused() );

    f.setAnswer( "accessdenied" );
    // Returns as soon as the expected error appears, and fails with the last error after 10
    // seconds.
    for( long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep( 200 ) )
      if( "Permission denied contacting server".equals( Boot.getConnector().getError() ) )
        return;
    fail( "error: " + Boot.getConnector().getError() );
  }
}
