/*
 * Runs five finite tests from one tasks line and checks each report by its error code and message.
 * They fail with an unknown plugin, a wrong password for the target and an unreachable target,
 * test 4 times out, and the last succeeds with the right password.
 */
package priravik.core;

import org.junit.Test;

public class RunErrorsTest
{
  @Test
  public void errorsOfARunAreReported() throws Exception
  {
    AgentFixture f = new AgentFixture( "secret" );
    // Test 4 asks for 100000000 connects with a 1-second timeout, so it cannot finish in time.
    f.setTasks( AgentFixture.testLine( "1", AgentTest.TEST_TYPE_FINITE_TEST, "-", "-", 0, 1, "connects=1#" ).replace( "ConnectTime|", "NoSuchPlugin|" ),
        AgentFixture.testLine( "2", AgentTest.TEST_TYPE_FINITE_TEST, f.address, "wrong", 0, 1, "connects=1#" ),
        AgentFixture.testLine( "3", AgentTest.TEST_TYPE_FINITE_TEST, "127.0.0.1:1", "-", 0, 1, "connects=1#" ),
        AgentFixture.testLine( "4", AgentTest.TEST_TYPE_FINITE_TEST, "-", "-", 0, 1, "connects=100000000#timeout=1#" ),
        AgentFixture.testLine( "5", AgentTest.TEST_TYPE_FINITE_TEST, f.address, "secret", 0, 1, "connects=1#" ) );
    f.useInstall();
    Boot.main( new String[0] );

    // The space after each id keeps testspecid=1 from matching another id that begins with 1.
    f.awaitReport( 30000, "testspecid=1 ", "error.code=16777222", "Could not download the NoSuchPlugin plugin" );
    f.awaitReport( 30000, "testspecid=2 ", "error.code=16777221", "password was rejected" );
    f.awaitReport( 30000, "testspecid=3 ", "error.code=16777225", "Cannot connect to '127.0.0.1:1'" );
    f.awaitReport( 30000, "testspecid=4 ", "error.code=16777218", "timeout=1 secs" );
    f.awaitReport( 30000, "testspecid=5 ", "ConnectTime.count=1" );
  }
}
