package app.support;

import java.util.Vector;

/**
 * A Vector that holds strings.
 */
public class StringVector extends Vector
{
	public String[] toStringArray()
	{
		String[] arrayOfString = new String[size()];
		copyInto(arrayOfString);
		return arrayOfString;
	}
}
