/*
 * Maps string names to string values in a Hashtable. It is filled from "name=value" entries given
 * as an array, or as one string split on a separator that defaults to a comma. Entries are split
 * at the first '='. An entry with no '=', or one starting with '=', is dropped, and a later
 * duplicate name overwrites an earlier one. toString writes the pairs back comma-joined in
 * Hashtable order, which need not match the input order.
 */
package priravik.core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class NameValueList implements Cloneable
{
  private Hashtable values = new Hashtable( 11 );

  public NameValueList()
  {
  }

  public NameValueList( String[] paramArrayOfString )
  {
    int i = paramArrayOfString != null ? paramArrayOfString.length : 0;

    for( int j = 0; j < i; j++ )
      parseEntry( paramArrayOfString[j] );
  }

  public NameValueList( String paramString )
  {
    this( paramString, "," );
  }

  public NameValueList( String paramString1, String paramString2 )
  {
    if( paramString1 != null )
    {
      StringTokenizer localStringTokenizer = new StringTokenizer( paramString1, paramString2 );

      while( localStringTokenizer.hasMoreTokens() )
        parseEntry( localStringTokenizer.nextToken() );
    }
  }

  @Override
  public synchronized Object clone()
  {
    NameValueList localNameValueList = new NameValueList();

    // Hashtable.clone copies the table but shares its keys and values. These are strings, so
    // setValue and remove on the copy leave the original untouched.
    localNameValueList.values = ( (Hashtable) this.values.clone() );

    return localNameValueList;
  }

  public String getValue( String paramString )
  {
    return (String) this.values.get( paramString );
  }

  public long getLong( String paramString, long paramLong )
  {
    try
    {
      // A missing name passes null to parseLong, which throws, so missing and non-numeric values
      // both return the default.
      return Long.parseLong( getValue( paramString ) );
    }
    catch( Exception localException )
    {
    }
    return paramLong;
  }

  public String getString( String paramString1, String paramString2 )
  {
    String str = getValue( paramString1 );

    return str != null ? str : paramString2;
  }

  public int size()
  {
    return this.values.size();
  }

  public void remove( String paramString )
  {
    this.values.remove( paramString );
  }

  public Enumeration keys()
  {
    return this.values.keys();
  }

  private void parseEntry( String paramString )
  {
    int i = paramString.indexOf( '=' );

    // "a=b=c" gives the name "a" and the value "b=c"; "=x" is ignored because i is 0.
    if( i > 0 )
      setValue( paramString.substring( 0, i ), paramString.substring( i + 1 ) );
  }

  public void setValue( String paramString1, String paramString2 )
  {
    this.values.put( paramString1, paramString2 );
  }

  @Override
  public String toString()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    Enumeration localEnumeration = this.values.keys();

    while( localEnumeration.hasMoreElements() )
    {
      Object localObject = localEnumeration.nextElement();

      if( localStringBuffer.length() > 0 )
        localStringBuffer.append( "," );
      localStringBuffer.append( localObject + "=" + this.values.get( localObject ) );
    }

    return localStringBuffer.toString();
  }
}
