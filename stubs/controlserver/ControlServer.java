// Stand-in for the control server that steers the remote agent: a small HTTP server on loopback
// that hands out signatures, serves the task file and the plugins on its class path, answers the
// test target's calls and prints the reports it receives.
// Arguments: PORT TASKFILE [PASSWORD or - for none [RESULTSFILE]]
package controlserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import file.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ControlServer implements HttpHandler
{
  private static final String CONTEXT = "/myspeed";

  private HttpServer server;

  private String taskFile;

  private String password;

  private String resultsFile;

  private Hashtable plugins = new Hashtable();

  private int lastTestId = 0;

  private int lastTicket = 0;

  public ControlServer( int port, String taskFile, String password, String resultsFile ) throws IOException
  {
    this.taskFile = taskFile;
    this.password = password;
    this.resultsFile = resultsFile;

    findPlugins();

    this.server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
    this.server.createContext( CONTEXT, this );
    this.server.start();
  }

  public static void main( String[] args ) throws IOException
  {
    ControlServer cs = new ControlServer( Integer.parseInt( args[0] ), args[1], args.length > 2 && !args[2].equals( "-" ) ? args[2] : null, args.length > 3 ? args[3] : null );

    System.out.println( "Identity for a new agent: " + cs.getIdentity() );
  }

  /** The URL of the signature for a fresh instance id. */
  public String getIdentity()
  {
    return "http://127.0.0.1:" + this.server.getAddress().getPort() + CONTEXT + "/rta/signature?instanceid=" + Long.toString( System.currentTimeMillis(), 36 );
  }

  public void handle( HttpExchange ex ) throws IOException
  {
    String path = ex.getRequestURI().getPath().substring( CONTEXT.length() );
    Hashtable query = parseFields( ex.getRequestURI().getRawQuery(), "&" );
    int status = 200;
    byte[] body;

    if( path.equals( "/rta/signature" ) )
      body = ( "instanceid=" + query.get( "instanceid" ) + "\r\nfriendlyname=agent-" + query.get( "instanceid" ) + "\r\nserveraddress=" + ex.getRequestHeaders().getFirst( "Host" )
          + "\r\nconnectinterval=10\r\ngui=y\r\nservice=n\r\nonlocalserver=n\r\n" ).getBytes();
    else if( path.equals( "/rta/tasks" ) )
    {
      String tasks = new String( FileUtil.readBytes( this.taskFile ) ).trim();

      System.out.println( "Poll from " + query.get( "instanceid" ) + ": " + ( tasks.indexOf( '\n' ) > 0 ? tasks.substring( 0, tasks.indexOf( '\n' ) ) : tasks ) );

      if( tasks.equals( "accessdenied" ) )
        status = 403;

      // a single word is the whole answer; task lines are followed by the plugins line
      body = ( tasks.indexOf( '=' ) < 0 ? tasks : tasks + "\r\nplugins=" + getPluginList( true ) ).getBytes();
    }
    else if( path.equals( "/rta/plugin" ) )
    {
      body = (byte[]) this.plugins.get( query.get( "plugin" ) );
      status = body == null ? 404 : 200;
    }
    else if( path.equals( "/PriraVik/ticket/ra" ) )
      body = ( ++this.lastTicket + ",0\r\n" ).getBytes();
    else if( path.equals( "/PriraVik/mss" ) )
    {
      ex.getResponseHeaders().set( "Server", "ControlServerStandIn/1.0" );
      body = ( "# stand-in control server\r\nmss.version=1.0\r\nmss.appletversion=1.0\r\nmss.plugins=" + getPluginList( false ) + "\r\nmss.clientip="
          + ex.getRemoteAddress().getAddress().getHostAddress() + "\r\n" ).getBytes();
    }
    else if( path.equals( "/PriraVik/rtapass" ) )
      body = ( ( this.password == null ? "" : FileUtil.hash( this.password ) ) + "\r\n" ).getBytes();
    else if( path.startsWith( "/PriraVik/report" ) )
      body = report( path, FileUtil.readStream( ex.getRequestBody() ) ).getBytes();
    else
    {
      System.out.println( path.substring( 1 ) + " " + query );
      body = new byte[0];
      status = path.equals( "/rta/testcompleted" ) || path.equals( "/rta/logout" ) ? 200 : 404;
    }

    ex.sendResponseHeaders( status, body == null || body.length == 0 ? -1 : body.length );
    if( body != null && body.length > 0 )
      ex.getResponseBody().write( body );
    ex.close();
  }

  private synchronized String report( String path, byte[] data ) throws IOException
  {
    String text = new String( data );

    if( text.startsWith( "!!cprs" ) )
    {
      try
      {
        Inflater inflater = new Inflater();
        inflater.setInput( data, 6, data.length - 6 );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while( !inflater.finished() )
          out.write( buf, 0, inflater.inflate( buf ) );
        text = out.toString();
      }
      catch( Exception e )
      {
        throw new IOException( "bad compressed report: " + e );
      }
    }

    Hashtable fields = parseFields( text, "&" );
    String testId = (String) fields.get( "testid" );

    if( testId == null )
      testId = "" + ++this.lastTestId;

    StringBuffer line = new StringBuffer( path.substring( "/PriraVik/".length() ) + " testid=" + testId );
    StringTokenizer st = new StringTokenizer( text, "&" );
    while( st.hasMoreTokens() )
    {
      String field = st.nextToken();
      if( !field.startsWith( "detail." ) && !field.startsWith( "testid=" ) )
        line.append( " " ).append( FileUtil.decode( field ) );
    }

    System.out.println( line );
    if( this.resultsFile != null )
      FileUtil.appendLine( this.resultsFile, line.toString() );

    return "testid=" + testId + "\r\n";
  }

  private static Hashtable parseFields( String text, String delimiters )
  {
    Hashtable fields = new Hashtable();
    StringTokenizer st = new StringTokenizer( text == null ? "" : text, delimiters );

    while( st.hasMoreTokens() )
    {
      String field = st.nextToken();
      int i = field.indexOf( '=' );
      if( i > 0 )
        fields.put( field.substring( 0, i ), FileUtil.decode( field.substring( i + 1 ) ) );
    }

    return fields;
  }

  private String getPluginList( boolean withHash )
  {
    StringBuffer list = new StringBuffer();

    for( Enumeration e = this.plugins.keys(); e.hasMoreElements(); )
    {
      String name = (String) e.nextElement();
      list.append( list.length() > 0 ? "," : "" ).append( name );
      if( withHash )
        list.append( "=" ).append( FileUtil.hash( new String( (byte[]) this.plugins.get( name ), 0 ) ) );
    }

    return list.toString();
  }

  /** Builds a jar for each plugin folder rtaplugins/NAME/ on the class path. */
  private void findPlugins() throws IOException
  {
    URL url = ControlServer.class.getClassLoader().getResource( "rtaplugins/" );
    Hashtable entries = new Hashtable();

    if( url != null && url.getProtocol().equals( "jar" ) )
    {
      JarFile jar = ( (JarURLConnection) url.openConnection() ).getJarFile();
      for( Enumeration e = jar.entries(); e.hasMoreElements(); )
      {
        JarEntry entry = (JarEntry) e.nextElement();
        if( entry.getName().startsWith( "rtaplugins/" ) && entry.getName().endsWith( ".class" ) )
          entries.put( entry.getName(), FileUtil.readStream( jar.getInputStream( entry ) ) );
      }
    }
    else if( url != null )
    {
      File dir = new File( url.getPath() );
      String[] names = dir.list();
      for( int i = 0; names != null && i < names.length; i++ )
      {
        String[] classes = new File( dir, names[i] ).list();
        for( int j = 0; classes != null && j < classes.length; j++ )
          entries.put( "rtaplugins/" + names[i] + "/" + classes[j], FileUtil.readBytes( new File( new File( dir, names[i] ), classes[j] ).getPath() ) );
      }
    }

    for( Enumeration e = entries.keys(); e.hasMoreElements(); )
    {
      String entry = (String) e.nextElement();
      String name = entry.substring( "rtaplugins/".length(), entry.indexOf( '/', "rtaplugins/".length() ) );
      if( this.plugins.get( name ) == null )
        this.plugins.put( name, buildJar( name, entries ) );
    }
  }

  private static byte[] buildJar( String name, Hashtable entries ) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ZipOutputStream zip = new ZipOutputStream( out );

    for( Enumeration e = entries.keys(); e.hasMoreElements(); )
    {
      String entry = (String) e.nextElement();
      if( entry.startsWith( "rtaplugins/" + name + "/" ) )
      {
        zip.putNextEntry( new ZipEntry( entry ) );
        zip.write( (byte[]) entries.get( entry ) );
        zip.closeEntry();
      }
    }
    zip.close();

    return out.toByteArray();
  }
}
