/*
 * A single slot with public fields that one owner at a time claims. acquire polls every 500 ms
 * until no owner is set or forced is true, then takes ownership. release clears the owner only
 * when called with the same object reference.
 */
package priravik.core;

import java.util.Hashtable;
import java.util.Vector;

public class SharedSlot
{
  public String label;

  public String hint;

  public boolean forced;

  public Vector items = new Vector();

  public Hashtable properties = new Hashtable();

  public Object owner = null;

  public boolean ready = false;

  public void acquire( Object paramObject )
  {
    while( ( this.owner != null ) && ( !this.forced ) )
      try
      {
        Thread.sleep( 500L );
      }
      catch( Exception localException )
      {
      }

    this.owner = paramObject;
  }

  public void release( Object paramObject )
  {
    if( paramObject == this.owner )
      this.owner = null;
  }
}
