/*
 * Holds the agent's process-wide state in static fields and drives startup and shutdown. main
 * reads the configuration and shows an activation dialog when none is found. It then sets up file
 * logging and either hands control to the service runner or calls start. start opens the status
 * window, starts the server poller, takes the single-instance lock and, on Unix, starts the
 * shutdown monitor. applyConfig must run before anything that uses instanceId or serverAddress,
 * such as getCacheDir, getServiceName and upgrade.
 */
package priravik.core;

import comx.visualware.win32.Win32;
import file.FileUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import priravik.nt.NT;

public class Boot
{
  /**
   * Stays -1 until loadConfig finds a version marker in the launcher executable.
   */
  private static int version = -1;

  private static FileLogger logWriter;

  private static ConsoleRedirector taskRunner;

  private static SharedSlot sharedSlot = new SharedSlot();

  private static PluginRegistry pluginRegistry = new PluginRegistry();

  private static String instanceId;

  private static String friendlyName;

  private static String serverAddress;

  private static ServerPoller connector;

  private static boolean serviceMode;

  private static boolean isService;

  private static boolean hasGui;

  private static boolean paused;

  private static int count = 0;

  private static long startTime;

  private static String status;

  /**
   * Passed to ServerPoller; it is 180 unless the configuration gives a number.
   */
  private static int connectInterval;

  private static AgentStatusFrame statusWindow;

  private static BootThread agentThread;

  private static boolean upgrading = false;

  private static boolean onLocalServer;

  private static ShutdownManager shutdownMonitor;

  /**
   * Computed lazily by getMachineId and then reused.
   */
  private static String machineId;

  private static Hashtable settings;

  public static void main( String[] paramArrayOfString )
  {
    try
    {
      UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
    }
    catch( Exception localException )
    {
      localException.printStackTrace();
    }

    // When no configuration is found, the activation dialog is shown and loading is tried once
    // more. The second result decides whether the agent runs.
    boolean loaded = loadConfig();

    if( !loaded )
    {
      new ActivationDialog();

      loaded = loadConfig();

      if( !loaded )
      {
        String m = "Could not connect to the MyConnection Server." + "\n" + "This could be due to interference by proxy servers.";
        JOptionPane.showMessageDialog( null, m, getAppTitle(),
            JOptionPane.ERROR_MESSAGE );
      }
      else if( !hasGui )
      {
        String m = "This remote agent has been successfully registered with the server and" + "\n"
            + "will now begin running tasks in the background.";
        JOptionPane.showMessageDialog( null, m, getAppTitle(),
            JOptionPane.INFORMATION_MESSAGE );
      }
    }

    if( loaded )
    {
      // File logging is set up for Windows services and for every non-Windows system. 52428800
      // bytes is 50 MiB per file, and up to seven files are kept.
      if( ( isService ) || ( !isWindows() ) )
      {
        logWriter = new FileLogger();
        logWriter.setDirectory( getInstallDir().getPath() );
        logWriter.setMode( 0 );
        logWriter.setMaxFileSize( 52428800 );
        logWriter.setMaxFiles( 7 );
        logWriter.start();
      }

      taskRunner = new ConsoleRedirector();

      log( "Starting RA" + ", instance ID=#" + instanceId + ", installdir=" + getInstallDir() + ", version=" + getVersion() + ", os=" + System.getProperty( "os.name" ) + " " + System.getProperty( "os.version" )
          + ", java=" + System.getProperty( "java.vendor" ) + " " + System.getProperty( "java.version" ) );

      log( "Maximum memory " + ( Runtime.getRuntime().maxMemory() / 1024L ) + "k, total memory " + ( Runtime.getRuntime().totalMemory() / 1024L ) + "k" );

      String str = getServiceName();

      log( "Checking RA service '" + str + "'" );

      // For a service, svcRun is called only when svcStatus returns non-zero. If svcRun returns
      // true, the process exits with 0; otherwise start(false) runs in this process.
      if( ( isService ) && ( NT.svcStatus( str ) != 0 ) && ( NT.svcRun( str ) ) )
      {
        log( "Finished run for service '" + str + "'" );
        NT.log( "+ntsvc run" );
        System.exit( 0 );
      }
      start( false );
    }
  }

  public static String[] getTaskList()
  {
    return taskRunner.getHistory();
  }

  public static void log( String paramString )
  {
    System.out.println( new Date().toGMTString() + ":RTA: " + paramString );
  }

  public static boolean isWindows()
  {
    String str = System.getProperty( "os.name", "Unknown" );

    return str.toLowerCase().indexOf( "windows" ) >= 0;
  }

  public static boolean isMac()
  {
    String str = System.getProperty( "os.name", "Unknown" );

    return str.toLowerCase().indexOf( "mac" ) >= 0;
  }

  private static boolean loadConfig()
  {
    String str1 = System.getProperty( "jexepack.exe" );

    if( str1 != null )
    {
      byte[] exeData = FileUtil.readBytes( str1 );
      String exeText = exeData == null ? null : new String( exeData );

      // the version is stored as four digits between an "XXXX" and a "YYYY" marker
      for( int pos = exeData == null ? 0 : exeData.length; ( pos = exeText == null ? -1 : exeText.lastIndexOf( "YYYY", pos ) ) > 0; pos -= 4 )
      {
        // Each "YYYY" is checked for an "XXXX" eight characters before it; text ending
        // "XXXX0107YYYY" gives version 107. On a failed check the search resumes four characters
        // earlier. A match that does not parse leaves version at -1 but still ends the search.
        if( ( pos > 8 ) && ( exeText.substring( pos - 8, pos - 4 ).equals( "XXXX" ) ) )
        {
          try
          {
            version = Integer.parseInt( exeText.substring( pos - 4, pos ) );
          }
          catch( Exception localException )
          {
          }
          break;
        }
      }
    }

    byte[] config = (byte[]) null;

    // The install directory's sig.ini is tried first.
    config = FileUtil.readBytes( new File( getInstallDir(), "sig.ini" ).toString() );

    if( config == null )
    {
      // fall back to the configuration appended to rta.exe after a fixed marker
      config = FileUtil.readBytes( "rta.exe" );
      String rtaText = config == null ? null : new String( config );

      int markerPos = rtaText == null ? -1 : rtaText.lastIndexOf( new String( new byte[] { 44, 67, 87, 34, 23, 26, 77, 83, 91, 19, 89, 54, 64, 76, 65, 99 } ) );

      // Everything after the 16-character marker becomes the configuration. rta.exe is read
      // relative to the current working directory, not the install directory.
      config = markerPos >= 0 ? rtaText.substring( markerPos + 16 ).getBytes() : null;
    }

    // Without a configuration, non-Windows and non-Mac systems are told to supply rta.exe, and
    // other systems get a re-download message. Both cases return false.
    if( ( config == null ) && ( !isWindows() ) && ( !isMac() ) )
    {
      log( "Your remote agent has been installed. To provide its work order, please now download the Windows rta.exe and place it in this agent's installation directory." );

      return false;
    }

    if( config == null )
    {
      log( "This remote agent does not appear to be valid. Please re-download it and try again." );

      return false;
    }

    applyConfig( config == null ? null : new String( config ) );

    return true;
  }

  /**
   * The text is parsed by FileUtil.toHashtable with CRLF as the separator. A null string sets the
   * flags to false and the strings to null, and leaves connectInterval at 180.
   */
  public static void applyConfig( String value )
  {
    Hashtable localHashtable = value == null ? null : FileUtil.toHashtable( value, "\r\n" );

    // service is honoured only on Windows, and gui only on Windows or Mac; both need the exact
    // value "y".
    isService = localHashtable == null ? false : ( isWindows() ) && ( "y".equals( localHashtable.get( "service" ) ) );

    hasGui = localHashtable == null ? false : ( ( isWindows() ) || ( isMac() ) ) && ( "y".equals( localHashtable.get( "gui" ) ) );

    instanceId = localHashtable == null ? null : (String) localHashtable.get( "instanceid" );

    friendlyName = localHashtable == null ? null : (String) localHashtable.get( "friendlyname" );

    String str = localHashtable == null ? null : (String) localHashtable.get( "serveraddress" );

    // a wildcard address is replaced by the loopback address, keeping the rest
    if( ( str != null ) && ( ( str.toLowerCase().startsWith( "any/all" ) ) || ( str.startsWith( "0.0.0.0" ) ) ) )
      str = "127.0.0.1" + str.substring( 7 );

    serverAddress = str;

    onLocalServer = localHashtable == null ? false : "y".equals( localHashtable.get( "onlocalserver" ) );

    connectInterval = 180;

    try
    {
      // A missing or non-numeric value, or a null table, makes the parse or lookup throw, which
      // leaves the default of 180.
      connectInterval = Integer.parseInt( (String) localHashtable.get( "connectinterval" ) );
    }
    catch( Exception localException )
    {
    }
  }

  public static boolean deleteFile( String paramString )
  {
    return new File( paramString ).delete();
  }

  public static boolean fileExists( String paramString )
  {
    return new File( paramString ).exists();
  }

  /**
   * The argument becomes serviceMode. stop uses it to decide whether to delete the cache and exit,
   * and canRun reads it too.
   */
  public static void start( boolean paramBoolean )
  {
    serviceMode = paramBoolean;

    log( "Start RA (service=" + paramBoolean + ")" );

    startTime = System.currentTimeMillis();

    status = ( "Starting " + getAppTitle() );

    // The cache directory name contains instanceId, so this relies on applyConfig having run.
    getCacheDir().mkdirs();

    if( hasGui )
    {
      statusWindow = new AgentStatusFrame();
    }

    // The poller starts only when both an instance ID and a server address are configured. It
    // starts before the instance lock is tried.
    if( ( instanceId != null ) && ( serverAddress != null ) )
    {
      connector = new ServerPoller( serverAddress, connectInterval );

      connector.start();
    }

    if( InstanceLock.acquire() )
    {
      log( "Lock obtained successfully" );
    }
    else
    {
      log( "Fail to obtain lock, terminating, process already running" );
      // A second instance exits here with code 234.
      System.exit( 234 );
      return;
    }

    if( Platform.isUnix() )
    {
      // A leftover shutdown flag file is deleted before ShutdownManager is started.
      if( fileExists( ShutdownManager.getFlagName() ) )
      {
        log( "RTA shutdown file exists, removing" );

        deleteFile( ShutdownManager.getFlagName() );
      }

      shutdownMonitor = new ShutdownManager();

      shutdownMonitor.start();
    }
  }

  public static synchronized void stop()
  {
    log( "Stop agent" );

    // On the BootThread, the plugins are shut down one by one, and each failure is logged so the
    // rest still run. The window and poller are then closed. Outside service mode, the cache is
    // deleted and the process exits.
    if( Thread.currentThread() == agentThread )
    {
      RTAPlugin[] arrayOfRTAPlugin = pluginRegistry == null ? null : pluginRegistry.getPlugins();

      for( int i = 0; ( arrayOfRTAPlugin != null ) && ( i < arrayOfRTAPlugin.length ); i++ )
      {
        try
        {
          arrayOfRTAPlugin[i].shutdown();
        }
        catch( Exception localException )
        {
          log( " rta.boot.stop exception:" + localException.getMessage() );
        }
      }

      if( statusWindow != null )
      {
        statusWindow.hide();

        statusWindow.dispose();
      }

      if( connector != null )
      {
        connector.stop();
      }

      if( !serviceMode )
      {
        FileUtil.deleteRecursive( getCacheDir() );

        System.exit( 0 );
      }
    }
    else if( agentThread == null )
    {
      // From another thread, the first call only creates the BootThread. Later calls from other
      // threads just release the lock.
      agentThread = new BootThread();
    }

    InstanceLock.release();
  }

  public static boolean isConnected()
  {
    return ( connector != null ) && ( connector.isRunning() );
  }

  public static void uninstall()
  {
    // Agents that are not services, and agents on the local server, simply stop. A service instead
    // deletes its cache and launches msrtainstall.exe -uninstall from the install directory,
    // ignoring any launch failure.
    if( ( !isService ) || ( onLocalServer ) )
    {
      stop();

      return;
    }

    FileUtil.deleteRecursive( getCacheDir() );

    try
    {
      Runtime.getRuntime().exec( new String[] { new File( getInstallDir(), "msrtainstall.exe" ).toString(), "-uninstall" } );
    }
    catch( Exception localException )
    {
    }
  }

  public static synchronized void upgrade()
  {
    // Runs only on Windows agents that are not on the local server. The upgrade is fetched over
    // HTTP from serverAddress under the context path, with this instance ID. It is saved as
    // rtaupgrade.exe in the user's home directory and handed to msrtainstall.exe -upgrade with the
    // quoted path. A failed download or write does nothing.
    if( ( !upgrading ) && ( isWindows() ) && ( !onLocalServer ) )
    {
      byte[] data = (byte[]) null;
      try
      {
        data = FileUtil.download( new URL( "http://" + serverAddress + getContextPath() + "/rta/upgrade?instanceid=" + instanceId ) );
      }
      catch( Exception localException2 )
      {
      }

      if( data != null )
      {
        String str = new File( System.getProperty( "user.home" ), "rtaupgrade.exe" ).toString();

        log( "Write upgrade file " + str );

        if( FileUtil.writeBytes( str, data ) )
        {
          Win32.ShellOpen( new File( getInstallDir(), "msrtainstall.exe" ).toString(), "-upgrade \"" + str + "\"" );
        }
      }
    }
  }

  public static Hashtable getSettings()
  {
    return settings;
  }

  public static void setSettings( Hashtable getSettings )
  {
    settings = getSettings;
  }

  public static SharedSlot getSharedSlot()
  {
    return sharedSlot;
  }

  public static PluginRegistry getPluginRegistry()
  {
    return pluginRegistry;
  }

  public static String getContextPath()
  {
    return "/myspeed";
  }

  /**
   * Lives in the user's home directory and is named after instanceId, so each agent instance has
   * its own.
   */
  public static File getCacheDir()
  {
    return new File( System.getProperty( "user.home" ), "MCSRACache-" + instanceId );
  }

  public static File getInstallDir()
  {
    String str = System.getProperty( "jexepack.exe" );

    // Uses the parent of the launcher path in jexepack.exe, or the current directory when that
    // property is absent.
    return str != null ? new File( new File( str ).getParent() ) : new File( "." );
  }

  public static File getResourceDir()
  {
    String str = System.getProperty( "jexepack.resdir" );

    return str != null ? new File( str ) : new File( "." );
  }

  public static ConsoleRedirector getTaskRunner()
  {
    return taskRunner;
  }

  public static String getMachineId()
  {
    // Hashed once from a string combining Win32 identifiers, then cached for the life of the
    // process.
    if( machineId == null )
    {
      String str = "aw;ircno i" + Win32.getEID() + "examplesoft" + Win32.dsn( 'C' ) + "dfsgawt";

      machineId = FileUtil.hash( str );
    }

    return machineId;
  }

  public static String getHostName2()
  {
    try
    {
      return InetAddress.getLocalHost().getHostName();
    }
    catch( Exception localException )
    {
    }
    return null;
  }

  public static String getAppTitle()
  {
    // The presence of a marker file in the resource directory selects the title.
    return isAssessmentEdition() ? "OfficeSuite Readiness Assessment" : "Examplesoft MyConnection Server RA";
  }

  private static String getServiceName()
  {
    return "mcsra-" + getInstanceId();
  }

  public static int getVersion()
  {
    return version;
  }

  public static boolean isAssessmentEdition()
  {
    return new File( getResourceDir(), "broadview.txt" ).exists();
  }

  public static boolean isPartnerEdition()
  {
    return new File( getResourceDir(), "star2star.txt" ).exists();
  }

  public static boolean canRun()
  {
    // True in service mode and on any non-Windows system.
    return ( serviceMode ) || ( !isWindows() );
  }

  public static boolean isOnLocalServer()
  {
    return onLocalServer;
  }

  public static String getInstanceId()
  {
    return instanceId;
  }

  public static String getFriendlyName()
  {
    return friendlyName;
  }

  public static String getServerAddress()
  {
    return serverAddress;
  }

  public static ServerPoller getConnector()
  {
    return connector;
  }

  public static long getStartTime()
  {
    return startTime;
  }

  public static int getCount()
  {
    return count;
  }

  public static String getStatus()
  {
    return status;
  }

  public static void setStatus( String paramString )
  {
    log( "Status: " + paramString );

    status = paramString;

    refreshStatusWindow();
  }

  /**
   * Each status or count change repaints the status window when one exists.
   */
  public static void incrementCount()
  {
    count += 1;

    refreshStatusWindow();
  }

  public static boolean isPaused()
  {
    return paused;
  }

  public static void setPaused( boolean paramBoolean )
  {
    paused = paramBoolean;
  }

  public static void exit()
  {
    stop();

    System.exit( 0 );
  }

  public static void refreshStatusWindow()
  {
    if( statusWindow != null )
    {
      statusWindow.updateStatus();
    }
  }
}
