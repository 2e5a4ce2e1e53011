package app.classlookup;

/**
 * Looks a class up by name without throwing.
 */
public class ClassLookup
{
	private ClassLookup()
	{
	}

	/**
	 * Returns null when the class cannot be found or loaded.
	 */
	public static Class forName(String paramString)
	{
		try
		{
			return Class.forName(paramString);
		}
		catch (Throwable localThrowable)
		{
			return null;
		}
	}
}
