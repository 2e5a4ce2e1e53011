/*
 * Checks how the agent applies a changed tasks line to a running continuous test: the same id with
 * new settings updates the existing AgentTest object, and a list without that id stops and removes
 * it.
 */
package priravik.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class TestChangesTest
{
  @Test
  public void continuousTestRerunsIsUpdatedInPlaceAndRemoved() throws Exception
  {
    AgentFixture f = new AgentFixture( null );
    f.setTasks( AgentFixture.testLine( "1", AgentTest.TEST_TYPE_CONTINUOUS_TEST, "-", "-", 1000, 0, "connects=1#" ) );
    f.useInstall();
    Boot.main( new String[0] );

    // Two reports show that the continuous test ran again after its 1-second delay.
    f.awaitReports( 20000, 2, "ConnectTime.count=1" );
    AgentTest test = (AgentTest) Boot.getSharedSlot().properties.get( "1" );
    assertTrue( test.isRunning() );

    f.setTasks( AgentFixture.testLine( "1", AgentTest.TEST_TYPE_CONTINUOUS_TEST, "-", "-", 2000, 0, "connects=2#" ) );
    f.awaitReport( 20000, "ConnectTime.count=2" );
    // The same id keeps the same object, with only its delay and options changed.
    assertSame( test, Boot.getSharedSlot().properties.get( "1" ) );
    assertEquals( 2000L, test.getDelay() );

    f.setTasks( AgentFixture.testLine( "2", AgentTest.TEST_TYPE_FINITE_TEST, "-", "-", 0, 1, "connects=3#" ) );
    f.awaitReport( 20000, "ConnectTime.count=3" );
    assertNull( Boot.getSharedSlot().properties.get( "1" ) );
    assertFalse( test.isRunning() );
    // After removal, 3 seconds with no new report for test 1 show that it does not run again.
    int runs = f.countReports( "testspecid=1 " );
    Thread.sleep( 3000 );
    assertEquals( runs, f.countReports( "testspecid=1 " ) );
  }
}
