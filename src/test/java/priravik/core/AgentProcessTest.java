/*
 * Runs the agent jar as a separate process against the fixture's server, for the jobs that end the
 * JVM: starting from a packed rta.exe with its log, cache folder and single-instance lock,
 * stopping on a shutdown file, stopping on an uninstall answer, and a test line that ends the run.
 * Each test waits for the process to exit, checks its exit value and then reads the files it left
 * behind.
 */
package priravik.core;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import file.FileUtil;

/** The jobs that end in System.exit, run as the agent's own process. */
public class AgentProcessTest
{
  /** Boot.loadConfig's marker in front of the configuration appended to rta.exe. */
  private static final byte[] MARKER = { 44, 67, 87, 34, 23, 26, 77, 83, 91, 19, 89, 54, 64, 76, 65, 99 };

  @Test
  public void startsFromRtaExeLogsLocksAndStopsOnShutdownFile() throws Exception
  {
    AgentFixture f = new AgentFixture( null );
    File sig = new File( f.install, "sig.ini" );
    // The signature the fixture downloaded becomes the configuration packed into rta.exe, and
    // sig.ini is deleted so the agent can find its settings only behind the marker.
    byte[] config = FileUtil.readBytes( sig.getPath() );
    sig.delete();
    // The 0412 in this head is what the version=412 check on the first log line matches.
    byte[] head = "MZ program XXXX0412YYYY data".getBytes();
    byte[] exe = new byte[head.length + MARKER.length + config.length];
    System.arraycopy( head, 0, exe, 0, head.length );
    System.arraycopy( MARKER, 0, exe, head.length, MARKER.length );
    System.arraycopy( config, 0, exe, head.length + MARKER.length, config.length );
    File rtaExe = new File( f.install, "rta.exe" );
    FileUtil.writeBytes( rtaExe.getPath(), exe );
    // The signature begins with instanceid=ID followed by \r\n, so the id is the text between the
    // key and the first '\r'; for instanceid=abc\r\nfriendlyname=... that gives abc.
    String instanceId = new String( config ).substring( "instanceid=".length(), new String( config ).indexOf( '\r' ) );

    Process first = f.startAgent( "-Djexepack.exe=" + rtaExe.getPath() );
    File log = new File( f.install, "rta.log" );
    AgentFixture.awaitText( log, "Lock obtained successfully", 20000 );
    String start = FileUtil.readFirstLine( log.getPath() );
    assertTrue( start, start.indexOf( "Starting RA, instance ID=#" + instanceId ) > 0 );
    assertTrue( start, start.indexOf( "version=412" ) > 0 );
    assertTrue( new File( f.dir, "MCSRACache-" + instanceId ).isDirectory() );

    // A second agent in the same install folder must find the lock taken and exit with 234 while
    // the first keeps running.
    Process second = f.startAgent( "-Djexepack.exe=" + rtaExe.getPath() );
    assertTrue( second.waitFor( 20, TimeUnit.SECONDS ) );
    assertEquals( 234, second.exitValue() );
    assertTrue( first.isAlive() );

    // Creating rta.shutdown asks the first agent to stop; it must then exit with 0, remove its
    // cache folder and delete the shutdown file.
    FileUtil.writeBytes( new File( f.install, "rta.shutdown" ).getPath(), new byte[0] );
    assertTrue( first.waitFor( 30, TimeUnit.SECONDS ) );
    assertEquals( 0, first.exitValue() );
    assertFalse( new File( f.dir, "MCSRACache-" + instanceId ).exists() );
    assertFalse( new File( f.install, "rta.shutdown" ).exists() );
  }

  @Test
  public void uninstallAnswerStopsTheAgent() throws Exception
  {
    AgentFixture f = new AgentFixture( null );
    // A single word with no '=' is served as the whole answer, so the poll answers uninstall.
    f.setAnswer( "uninstall" );
    Process agent = f.startAgent();
    assertTrue( agent.waitFor( 30, TimeUnit.SECONDS ) );
    assertEquals( 0, agent.exitValue() );
    // The process has already exited, so the log line should be there at once and a short wait is
    // enough.
    AgentFixture.awaitText( new File( f.install, "rta.log" ), "Server requested uninstall", 1000 );
  }

  @Test
  public void disconnectTestStopsTheAgentAfterTheTestsBeforeIt() throws Exception
  {
    AgentFixture f = new AgentFixture( null );
    // The short second test line follows the first; the agent must finish test 1, report its two
    // connects, and then exit with 0 on its own.
    f.setTasks( AgentFixture.testLine( "1", AgentTest.TEST_TYPE_FINITE_TEST, "-", "-", 0, 1, "connects=2#" ), "v2|2|9|3|" );
    Process agent = f.startAgent();
    assertTrue( agent.waitFor( 40, TimeUnit.SECONDS ) );
    assertEquals( 0, agent.exitValue() );
    f.awaitReport( 1000, "ConnectTime.count=2" );
  }
}
