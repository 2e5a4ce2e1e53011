/*
 * A File subclass whose constructors pass straight to File, plus static helpers that pick an
 * unused temporary name and convert both slash kinds to the platform separator.
 */
package file;

import java.io.File;

public class TempFile
  extends java.io.File
{
	public static int counter = 100;

	public TempFile(File paramFile, String paramString)
	{
		super(paramFile, paramString);
	}

	public TempFile(String paramString)
	{
		super(paramString);
	}

	public TempFile(String paramString1, String paramString2)
	{
		super(paramString1, paramString2);
	}

	/**
	 * The name combines time, an object's hash and the incremented counter. It is relative to the
	 * working directory, and the file is only checked for absence, not created.
	 */
	public static File createTempFile()
	{
		File localFile;
		do
		{
			Object localObject = new Object();
			localFile = new File(new StringBuffer().append("temp-").append(System.currentTimeMillis()).append("-").append(localObject.hashCode()).append("-").append(++counter).append(".tmp").toString());
		}
		while (localFile.exists());
		return localFile;
	}

	public static String normalizeSeparators(String paramString)
	{
		return paramString.replace('/', separatorChar).replace('\\', separatorChar);
	}
}
