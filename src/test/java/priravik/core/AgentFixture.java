package priravik.core;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import controlserver.ControlServer;
import file.FileUtil;

/**
 * The control server stand-in on a free loopback port, with a task file, a results file and an
 * install folder holding the signature it hands out.
 */
class AgentFixture
{
  final File dir;

  final File tasks;

  final File results;

  final File install;

  final ControlServer server;

  final String address;

  AgentFixture( String password ) throws Exception
  {
    dir = Files.createTempDirectory( "agent" ).toFile();
    tasks = new File( dir, "tasks.txt" );
    results = new File( dir, "results.txt" );
    install = new File( dir, "install" );
    install.mkdirs();
    FileUtil.writeBytes( tasks.getPath(), new byte[0] );
    server = new ControlServer( 0, tasks.getPath(), password, results.getPath() );
    String identity = server.getIdentity();
    address = identity.substring( "http://".length(), identity.indexOf( "/myspeed" ) );
    assertTrue( FileUtil.writeBytes( new File( install, "sig.ini" ).getPath(), FileUtil.download( new URL( identity ) ) ) );
  }

  /** The tasks line with one test line each; it sets the poll interval to 1 second. */
  void setTasks( String... testLines )
  {
    StringBuffer line = new StringBuffer( "tasks=Label,hint," + address + "," );
    for( String t : testLines )
      line.append( t );
    FileUtil.writeBytes( tasks.getPath(), ( line + ",0,1" ).getBytes() );
  }

  void setAnswer( String word )
  {
    FileUtil.writeBytes( tasks.getPath(), word.getBytes() );
  }

  /** A test line of the ConnectTime plugin. */
  static String testLine( String id, int type, String target, String pass, long delay, int count, String options )
  {
    return "v2|12|" + id + "|" + type + "|" + target + "|" + pass + "|" + delay + "|" + count + "|**thisserver|n|-|" + id + "|5|-|ConnectTime|y|" + options + "|";
  }

  /** Makes the agent of this JVM use the install folder, as -Djexepack.exe does, and keeps its cache folder in the temporary one. */
  void useInstall()
  {
    System.setProperty( "user.home", dir.getPath() );
    System.setProperty( "jexepack.exe", new File( install, "rta.exe" ).getPath() );
  }

  /** Starts the agent's jar as a process in the install folder. */
  Process startAgent( String... properties ) throws Exception
  {
    java.util.List<String> cmd = new java.util.ArrayList<String>();
    cmd.add( System.getProperty( "java.home" ) + "/bin/java" );
    cmd.add( "-Duser.home=" + dir.getPath() );
    cmd.addAll( java.util.Arrays.asList( properties ) );
    cmd.add( "-jar" );
    cmd.add( new File( "target/remote-agent-1.0.jar" ).getAbsolutePath() );
    return new ProcessBuilder( cmd ).directory( install ).redirectErrorStream( true ).redirectOutput( new File( dir, "agent.out" ) ).start();
  }

  /** Waits up to the time given for the file to hold the text. */
  static void awaitText( File file, String text, long ms ) throws Exception
  {
    for( long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep( 200 ) )
      if( file.exists() && new String( Files.readAllBytes( file.toPath() ) ).indexOf( text ) >= 0 )
        return;
    fail( "no '" + text + "' in " + file );
  }

  /** Waits up to the time given for the count of results lines that hold the text to reach the count given. */
  void awaitReports( long ms, int count, String text ) throws Exception
  {
    for( long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep( 200 ) )
      if( countReports( text ) >= count )
        return;
    fail( "fewer than " + count + " reports with " + text );
  }

  int countReports( String text ) throws Exception
  {
    String[] lines = FileUtil.readLines( results.getPath() );
    int n = 0;
    for( int i = 0; lines != null && i < lines.length; i++ )
      if( lines[i].indexOf( text ) >= 0 )
        n++;
    return n;
  }

  /** The AWT button with the label, anywhere inside the container. */
  static Button button( Container c, String label )
  {
    for( Component comp : c.getComponents() )
    {
      if( ( comp instanceof Button ) && label.equals( ( (Button) comp ).getLabel() ) )
        return (Button) comp;
      Button found = comp instanceof Container ? button( (Container) comp, label ) : null;
      if( found != null )
        return found;
    }
    return null;
  }

  /** Waits up to the time given for a results line that holds all the parts. */
  String awaitReport( long ms, String... parts ) throws Exception
  {
    for( long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep( 200 ) )
    {
      String[] lines = FileUtil.readLines( results.getPath() );
      for( int i = 0; lines != null && i < lines.length; i++ )
      {
        boolean all = true;
        for( String p : parts )
          all &= lines[i].indexOf( p ) >= 0;
        if( all )
          return lines[i];
      }
    }
    fail( "no report with " + String.join( ", ", parts ) + " in " + new String( Files.readAllBytes( results.toPath() ) ) );
    return null;
  }
}
