/*
 * Checks how Boot.applyConfig turns a configuration text into Boot's settings under three
 * operating-system names, reading Boot's private flags by reflection.
 */
package priravik.core;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class BootConfigTest
{
  /**
   * Reads a private static field of Boot; int and boolean fields come back boxed, hence the
   * comparisons with Boolean and boxed int values.
   */
  private static Object field( String name ) throws Exception
  {
    Field f = Boot.class.getDeclaredField( name );
    f.setAccessible( true );
    return f.get( null );
  }

  /**
   * os.name is set first because the results of applyConfig differ by operating system.
   */
  private static void apply( String os, String config )
  {
    System.setProperty( "os.name", os );
    Boot.applyConfig( config );
  }

  @Test
  public void applyConfigRules() throws Exception
  {
    String osName = System.getProperty( "os.name" );
    try
    {
      apply( "Linux", "instanceid=a1\r\nfriendlyname=agent\r\nserveraddress=0.0.0.0:8080\r\nservice=y\r\ngui=y\r\nonlocalserver=y\r\n" );
      assertEquals( "a1", Boot.getInstanceId() );
      assertEquals( "agent", Boot.getFriendlyName() );
      assertEquals( "127.0.0.1:8080", Boot.getServerAddress() );
      assertTrue( Boot.isOnLocalServer() );
      assertEquals( Boolean.FALSE, field( "isService" ) );
      assertEquals( Boolean.FALSE, field( "hasGui" ) );
      assertEquals( 180, field( "connectInterval" ) );

      apply( "Windows 10", "serveraddress=any/all:81\r\nservice=y\r\ngui=y\r\nconnectinterval=60\r\n" );
      assertEquals( "127.0.0.1:81", Boot.getServerAddress() );
      assertEquals( Boolean.TRUE, field( "isService" ) );
      assertEquals( Boolean.TRUE, field( "hasGui" ) );
      assertEquals( 60, field( "connectInterval" ) );

      // Under Mac OS X a named host is kept, service stays false, gui is kept, and an interval
      // that is not a number falls back to 180 rather than keeping the 60 from the call before.
      apply( "Mac OS X", "serveraddress=host:80\r\nservice=y\r\ngui=y\r\nconnectinterval=x\r\n" );
      assertEquals( "host:80", Boot.getServerAddress() );
      assertEquals( Boolean.FALSE, field( "isService" ) );
      assertEquals( Boolean.TRUE, field( "hasGui" ) );
      assertEquals( 180, field( "connectInterval" ) );
    }
    finally
    {
      // Restores the real name so later tests in this JVM see it.
      System.setProperty( "os.name", osName );
    }
  }
}
