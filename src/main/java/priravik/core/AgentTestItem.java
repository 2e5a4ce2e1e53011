/*
 * Wraps one configured agent test: its name, enabled flag and a '#'-separated parameter string
 * parsed into a table. start looks up a plugin by the item's name in Boot's plugin registry, asks
 * it for a test built from the parameters and runs that test on a new thread. run records any
 * exception from the test as an ErrorCode. stop asks the running test to stop and then waits for
 * run to clear the thread field. The typed getters read the same parameter table that start passes
 * to the plugin.
 */
package priravik.core;

import file.FileUtil;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AgentTestItem implements Runnable
{
  private AgentTest test;

  private String name;

  /**
   * Taken from the appletticket entry in parseParameters and kept out of the parameter table.
   */
  private String ticket;

  /**
   * This is the table passed to the plugin in start; it is null only if setParameters is given
   * null.
   */
  private Hashtable parameters;

  private boolean enabled = true;

  /**
   * Non-null while run is executing; run's finally block clears it, and stop waits for that.
   */
  private Thread thread;

  private RTAPluginTest runningTest;

  /**
   * Set by run when the test throws, and reset to null at the start of each run.
   */
  private ErrorCode error;

  public AgentTestItem( String name, boolean enabled, String parameters, AgentTest test )
  {
    this.name = name;
    this.enabled = enabled;

    parseParameters( parameters );

    this.test = test;
  }

  /**
   * Any earlier run is stopped first, so this item has only one thread at a time. The count
   * argument is stored as the string parameter "count" before the plugin builds its test; for
   * example, start(3) puts count=3. If no plugin matches the name, or the plugin returns no test,
   * runningTest becomes null and no thread starts.
   */
  public synchronized void start( int paramInt )
  {
    if( this.thread != null )
    {
      stop();
    }

    RTAPlugin localRTAPlugin = findPlugin();

    if( this.parameters != null )
    {
      this.parameters.put( "count", "" + paramInt );
    }

    this.runningTest = ( localRTAPlugin == null ? null : localRTAPlugin.createTest( this.parameters, this.test ) );

    if( this.runningTest != null )
    {
      this.runningTest.setPlugin( localRTAPlugin );

      this.thread = new Thread( this, "MSSRTA_Agent_Thread" );

      this.thread.start();
    }
  }

  public void log( String msg )
  {
    System.out.println( new Date().toGMTString() + " - (" + Thread.currentThread().getName() + ")" + msg );
  }

  public synchronized void stop()
  {
    if( this.thread != null )
    {
      log( "AgentTestItem.stopTest() test: " + getName2() );

      if( this.runningTest != null )
      {
        this.runningTest.stopTest();
      }

      // Polls every 100 ms for at most 30 seconds for run to set thread to null. If the test
      // ignores stopTest, stop returns with the thread still running.
      long l = System.currentTimeMillis() + 30000L;

      while( ( this.thread != null ) && ( System.currentTimeMillis() < l ) )
        try
        {
          Thread.sleep( 100L );
        }
        catch( Exception localException )
        {
        }
    }
  }

  public void run()
  {
    try
    {
      this.error = null;

      this.runningTest.printEnvironment( this.runningTest.getPlugin().getName() );

      this.runningTest.runTest();
    }
    catch( Exception localException1 )
    {
      localException1.printStackTrace();

      // Joins the stack frames with " / " into one line for the error detail; two frames give
      // "A.f(A.java:1) / B.g(B.java:2)".
      StringBuffer localStringBuffer = new StringBuffer();
      StackTraceElement[] arrayOfStackTraceElement = localException1.getStackTrace();

      for( int i = 0; ( arrayOfStackTraceElement != null ) && ( i < arrayOfStackTraceElement.length ); i++ )
      {
        if( localStringBuffer.length() > 0 )
        {
          localStringBuffer.append( " / " );
        }
        if( arrayOfStackTraceElement[i] != null )
        {
          localStringBuffer.append( arrayOfStackTraceElement[i].toString() );
        }
      }

      ErrorCode localErrorCode = new ErrorCode( 16777224, localException1.toString() );

      localErrorCode.addDetail( "stacktrace", localStringBuffer.toString() );
      localErrorCode.addDetail( "exception", localException1.toString() );

      this.error = localErrorCode;
      try
      {
        // Pauses before the thread ends, for the test's delay capped at 5000 ms, or for 5000 ms
        // when no AgentTest is set.
        Thread.sleep( this.test != null ? Math.min( this.test.getDelay(), 5000L ) : 5000L );
      }
      catch( Exception localException2 )
      {
      }
    }
    finally
    {
      // Clearing the field here, on success or failure, ends the wait loop in stop and lets start
      // launch a new thread.
      this.thread = null;
    }
  }

  public ErrorCode getError()
  {
    return this.error;
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public void setEnabled( boolean paramBoolean )
  {
    this.enabled = paramBoolean;
  }

  public void setTest( AgentTest paramAgentTest )
  {
    this.test = paramAgentTest;
  }

  /**
   * Splits on '#', then splits each token at its first '='. A token without '=' makes substring
   * throw, and the catch skips it. Keys and values are trimmed, and pairs with an empty key or
   * value are dropped. Null input yields an empty table. For example, "a=1#appletticket=xy#b="
   * gives the table {a=1} and the ticket "xy".
   */
  public void parseParameters( String paramString )
  {
    StringTokenizer localStringTokenizer = paramString == null ? null : new StringTokenizer( paramString, "#" );

    Hashtable localHashtable = new Hashtable();
    while( ( localStringTokenizer != null ) && ( localStringTokenizer.hasMoreTokens() ) )
      try
      {
        String str1 = localStringTokenizer.nextToken();

        int i = str1.indexOf( '=' );

        String str2 = str1.substring( 0, i ).trim();
        String str3 = str1.substring( i + 1 ).trim();

        if( "appletticket".equals( str2 ) )
        {
          // A value of zero or one character leaves ticket null. When no appletticket entry is
          // present, ticket keeps its previous value.
          this.ticket = ( str3.length() > 1 ? str3 : null );
        }
        else if( ( str2.length() > 0 ) && ( str3.length() > 0 ) )
        {
          localHashtable.put( str2, str3 );
        }
      }
      catch( Exception localException )
      {
      }
    this.parameters = localHashtable;
  }

  public void setParameters( Hashtable paramHashtable )
  {
    this.parameters = paramHashtable;
  }

  /**
   * A null or empty value removes the key instead, since Hashtable rejects null values.
   */
  public void setParameter( String paramString1, String paramString2 )
  {
    if( ( paramString2 != null ) && ( paramString2.length() > 0 ) )
      this.parameters.put( paramString1, paramString2 );
    else
      this.parameters.remove( paramString1 );
  }

  public boolean getBoolParameter( String paramString, boolean paramBoolean )
  {
    String str = (String) this.parameters.get( paramString );

    // Only the exact string "yes" counts as true, and any other stored value gives false. The
    // default applies only when the key is absent.
    return str == null ? paramBoolean : "yes".equals( str );
  }

  public int getIntParameter( String paramString, int paramInt )
  {
    try
    {
      // A missing key passes null to parseInt, which throws, so missing and non-numeric values
      // both return the default.
      return Integer.parseInt( (String) this.parameters.get( paramString ) );
    }
    catch( Exception localException )
    {
    }
    return paramInt;
  }

  public String getStringParameter( String paramString1, String paramString2 )
  {
    String str = (String) this.parameters.get( paramString1 );

    return str == null ? paramString2 : str;
  }

  public String getTicket()
  {
    return this.ticket;
  }

  public String getName2()
  {
    return this.name;
  }

  public RTAPlugin findPlugin()
  {
    return Boot.getPluginRegistry().findPlugin( this.name );
  }

  public RTAPluginTest getTest()
  {
    return this.runningTest;
  }

  @Override
  public String toString()
  {
    // Rebuilds the '#'-separated form in Hashtable order, with each pair ending in '#'. The
    // appletticket entry is not included because it never enters the table.
    Enumeration localEnumeration = this.parameters.keys();
    StringBuffer localStringBuffer = new StringBuffer();

    while( localEnumeration.hasMoreElements() )
    {
      String str1 = (String) localEnumeration.nextElement();
      String str2 = (String) this.parameters.get( str1 );

      localStringBuffer.append( str1 + "=" + str2 + "#" );
    }

    return localStringBuffer.toString();
  }

  @Override
  public boolean equals( Object paramObject )
  {
    if( !( paramObject instanceof AgentTestItem ) )
    {
      return false;
    }

    AgentTestItem localAgentTestItem = (AgentTestItem) paramObject;

    // Compares the name, enabled flag and parameters only; the ticket, test and running state are
    // ignored.
    if( ( this.name.equals( localAgentTestItem.name ) ) && ( this.enabled == localAgentTestItem.enabled ) && ( FileUtil.tablesEqual( this.parameters, localAgentTestItem.parameters ) ) )
    {
      return true;
    }

    return false;
  }
}
