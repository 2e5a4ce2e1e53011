package priravik.core;

import java.net.URLEncoder;

/**
 * An error of a test run, as it is reported to the server.
 */
public class ErrorCode
{
  public int nCode;

  public String desc;

  public String detail;

  public ErrorCode( int code, String desc )
  {
    this.nCode = code;
    this.desc = desc;
  }

  public void addDetail( String name, String value )
  {
    this.detail = ( this.detail == null ? "" : this.detail ) + "&detail." + name + "=" + URLEncoder.encode( value );
  }

  /**
   * The high 16 bits, where RTAPlugin.makeErrorCode packs the plugin's number.
   */
  public static int getSource( int code )
  {
    return ( code >>> 16 ) & 0xffff;
  }
}
