package app.support;

/**
 * Small helpers shared by the UI and file classes.
 */
public class ComponentUtil
{
	private ComponentUtil()
	{
	}

	public static byte[] stringToBytes(String paramString)
	{
		return paramString.getBytes();
	}

	public static byte[] textToBytes(String paramString)
	{
		return stringToBytes(paramString);
	}

	/**
	 * An interrupt ends the sleep early and is otherwise ignored.
	 */
	public static void sleep(long paramLong)
	{
		try
		{
			Thread.sleep(paramLong);
		}
		catch (InterruptedException localInterruptedException)
		{
		}
	}
}
