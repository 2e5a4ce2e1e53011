/*
 * Static helpers for reading, writing, deleting and moving files, plus stream, compression,
 * digest, URL and small AWT conveniences. Many writers return false and many readers return null
 * instead of throwing. Line writing either narrows each character to its low byte or uses a named
 * encoding. writeLinesIfChanged reads the file back through readLines so that identical content is
 * not rewritten. moveDirContents depends on moveFile receiving directories that end with a
 * separator, and it ensures this before each call.
 */
package file;

import app.support.ComponentUtil;
import app.support.StringVector;
import app.ui.GridConstraints;
import priravik.core.Boot;
import priravik.core.NameValueList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Label;
import java.awt.Window;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.Deflater;

public class FileUtil
{

	/**
	 * Both values are read once at class load; lineSeparator ends each line written by appendLine
	 * and by the low-byte branch of writeLines.
	 */
	public static final String fileSeparator = System.getProperty("file.separator");
	public static final String lineSeparator = System.getProperty("line.separator");

	private FileUtil()
	{
	}

	/**
	 * Appends the text plus lineSeparator, creating the file if it is absent; false on any
	 * failure.
	 */
	public static boolean appendLine(String paramString1, String paramString2)
	{
		return writeBytesInternal(paramString1, ComponentUtil.stringToBytes(new StringBuffer().append(paramString2
				).append(lineSeparator).toString()), true);
	}

	/**
	 * True only when both arrays are non-null, equally long and equal element by element. Two
	 * empty arrays compare equal, and a null on either side gives false.
	 */
	private static boolean sameLines(String[] paramArrayOfStringA, String[] paramArrayOfStringB)
	{
		boolean i = true;
		compare: if ((paramArrayOfStringA != null) && (paramArrayOfStringB != null))
		{
			if (paramArrayOfStringA.length != paramArrayOfStringB.length) i = false;
			else for (int j = 0;; j++)
			{
				if (j >= paramArrayOfStringA.length) break compare;
				if (!paramArrayOfStringA[j].equals(paramArrayOfStringB[j]))
				{
					i = false;
					break compare;
				}
			}
		}
		else
			i = false;
		return i;
	}

	public static BufferedInputStream buffered(InputStream paramInputStream)
	{
		return new BufferedInputStream(paramInputStream, 4096);
	}

	public static BufferedOutputStream buffered(OutputStream paramOutputStream)
	{
		return new BufferedOutputStream(paramOutputStream, 4096);
	}

	public static boolean deleteFile(String paramString)
	{
		return new File(paramString).delete();
	}

	public static void deleteRecursive(String paramString)
	{
		if (paramString == null)
			return;
		deleteRecursive(new File(paramString));
	}

	/**
	 * Depth first: children go before their directory, since File.delete only removes empty
	 * directories. A plain file is deleted directly, a missing path does nothing, and an
	 * unreadable listing counts as empty. Delete results are ignored, so anything that cannot be
	 * removed stays, and its parents then stay too.
	 */
	public static void deleteRecursive(File directory)
	{
		int i;
		String[] arrayOfString;
		File localFile;

		if (directory == null)
			return;

		if (!directory.exists()) return;
		if (!directory.isDirectory())
		{
			directory.delete();
			return;
		}
		arrayOfString = directory.list();
		int count = arrayOfString == null ? 0 : arrayOfString.length;
		for (i = 0; i < count; i++)
		{
			localFile = new File(directory, arrayOfString[i]);
			if (localFile.isDirectory())
			{
				deleteRecursive(localFile);
			}
			else
			{
				localFile.delete();
			}
		}
		directory.delete();
		return;
	}

	/**
	 * Only one level deep: files are removed, but a subdirectory is removed only if it is already
	 * empty.
	 */
	public static void deleteChildren(String paramString)
	{
		String[] arrayOfString = new File(paramString).list();

		int count = arrayOfString != null ? arrayOfString.length : 0;
		for (int i = 0; i < count; i++)
			new File(paramString, arrayOfString[i]).delete();
	}

	/**
	 * The boolean selects append mode. The result becomes true only after the whole array is
	 * written. close runs in finally, and any failure there is ignored, including the case where
	 * opening the stream failed.
	 */
	private static boolean writeBytesInternal(String paramString, byte[] paramArrayOfByteA, boolean paramBoolean)
	{
		boolean i = false;
		FileOutputStream localFileOutputStream = null;
		String str = paramString;
		try
		{
			localFileOutputStream = new FileOutputStream(str, paramBoolean);
			localFileOutputStream.write(paramArrayOfByteA);

			i = true;
		}
		catch (Exception localException2)
		{
		}
		finally
		{
			try
			{
				localFileOutputStream.close();
			}
			catch (Exception localException4)
			{
			}

		}

		return i;
	}

	/**
	 * Builds the path only, ending in a separator; the directory is not created.
	 */
	public static String getDataDir()
	{
		return new StringBuffer().append(System.getProperty("user.home")).append(fileSeparator).append("dsc").append(fileSeparator).toString();
	}

	public static boolean fileExists(String paramString)
	{
		return (new File(paramString)).exists();
	}

	/**
	 * The pattern is split on '!' into alternatives. The result is the index of the first line, at
	 * or after the start, that contains any alternative. Example: lines {a=1, b=2} with pattern
	 * x!b= give alternatives x and b=, so the result is 1. A pattern with no alternatives gives
	 * -1.
	 */
	public static int indexOfAny(String[] paramArrayOfStringA, int paramInt, String paramString)
	{
		String[] arrayOfString;

		if ((paramArrayOfStringA == null) || (paramString == null)) return -1;

		arrayOfString = splitBang(paramString);

		for (int i = paramInt; i < paramArrayOfStringA.length; i++)
		{
			String str = paramArrayOfStringA[i];

			for (int j = 0; j < arrayOfString.length; j++)
			{
				if (str.indexOf(arrayOfString[j]) >= 0) return i;
			}
		}
		return -1;
	}

	public static int indexOfAny(String[] paramArrayOfStringA, String paramString)
	{
		return indexOfAny(paramArrayOfStringA, 0, paramString);
	}

	/**
	 * StringTokenizer skips empty tokens, so a!!b yields a and b, and a leading or trailing '!'
	 * adds nothing.
	 */
	private static String[] splitBang(String paramString)
	{
		StringTokenizer localStringTokenizer = new StringTokenizer(paramString, "!");
		String[] arrayOfString = new String[localStringTokenizer.countTokens()];
		for (int i = 0; i < arrayOfString.length; i++)
			arrayOfString[i] = localStringTokenizer.nextToken();
		return arrayOfString;
	}

	/**
	 * A bare file name has no parent, so getParent returns null, new File(null) throws, and the
	 * exception is ignored, leaving nothing created.
	 */
	public static void mkParentDirs(File paramFile)
	{
		try
		{
			new File(paramFile.getParent()).mkdirs();
		}
		catch (Exception e)
		{
		}
	}

	public static void mkParentDirs(String paramString)
	{
		try
		{
			mkParentDirs(new File(paramString));
		}
		catch (Exception localException)
		{
		}
	}

	/**
	 * Both paths get a trailing separator first, because moveFile joins directory and name by
	 * plain concatenation. Subdirectories are moved recursively and then deleted, files are
	 * renamed, and the source directory is deleted last. Any entry that cannot be moved keeps its
	 * directory in place, and those deletes fail silently.
	 */
	public static void moveDirContents(String paramString1, String paramString2)
	{
		if (!paramString1.endsWith(File.separator))
			paramString1 = new StringBuffer().append(paramString1).append(File.separator).toString();
		if (!paramString2.endsWith(File.separator))
			paramString2 = new StringBuffer().append(paramString2).append(File.separator).toString();

		String[] arrayOfString = new File(paramString1).list();
		int count = arrayOfString != null ? arrayOfString.length : 0;
		for (int i = 0; i < count; i++)
		{
			String str1 = arrayOfString[i];
			String str2 = new StringBuffer().append(paramString1).append(str1).toString();
			if (new File(str2).isDirectory())
			{
				moveDirContents(new StringBuffer().append(paramString1).append(arrayOfString[i]).toString(), new StringBuffer().append(paramString2).append(arrayOfString[i]).toString());

				new File(str2).delete();
			}
			else
			{
				moveFile(str1, paramString1, paramString2);
			}
		}
		new File(paramString1).delete();
	}

	/**
	 * The arguments are name, source directory and target directory, and each directory must end
	 * with a separator. The target directory is created first. renameTo is platform dependent and
	 * can fail, for instance across file systems; the file then stays where it was.
	 */
	public static void moveFile(String paramString1, String paramString2, String paramString3)
	{
		File localFile1 = new File(new StringBuffer().append(paramString2).append(paramString1).toString());
		File localFile2 = new File(new StringBuffer().append(paramString3).append(paramString1).toString());

		new File(paramString3).mkdirs();
		if (localFile1.renameTo(localFile2)) localFile1.delete();
	}

	/**
	 * Returns null for a missing file, for a file whose single read yields no bytes (such as an
	 * empty one), or on any error, which is printed. The buffer is sized from the file length. The
	 * channel and the file are closed in separate try blocks, so one failing close, or a null left
	 * by a failed open, does not skip the other.
	 */
	public static byte[] readFileChannel(String paramString)
	{
		RandomAccessFile localRandomAccessFile = null;
		FileChannel localFileChannel = null;
		byte[] arrayOfByte = (byte[])null;
		try
		{
			if ((new File(paramString)).exists())
			{
				localRandomAccessFile = new RandomAccessFile(paramString, "r");
				localFileChannel = localRandomAccessFile.getChannel();
				ByteBuffer ba = ByteBuffer.allocate((int)localRandomAccessFile.length());
				int il = localFileChannel.read(ba);
				arrayOfByte = (il > 0) ? ba.array() : null;
			}
		}
		catch (Exception localException2)
		{
			System.out.println(new StringBuffer().append("readFileChannel ").append(
					paramString == null ? "null" : paramString).append(" e:").append(
					localException2.getMessage()).toString());
		}
		try
		{
			localFileChannel.close();
		}
		catch (Exception localException3)
		{
		}

		try
		{
			localRandomAccessFile.close();
		}
		catch (Exception localException4)
		{
		}

		return arrayOfByte;
	}

	/**
	 * One read into an array sized from the file length; any exception, including a missing file,
	 * gives null.
	 */
	public static byte[] readBytes(String paramString)
	{
		byte[] i;
		try
		{
			RandomAccessFile localRandomAccessFile = new RandomAccessFile(paramString, "r");
			byte[] arrayOfByte = new byte[(int)localRandomAccessFile.length()];
			localRandomAccessFile.read(arrayOfByte);
			localRandomAccessFile.close();
			i = arrayOfByte;
		}
		catch (Exception localException)
		{
			i = (byte[])null;
		}

		return i;
	}

	/**
	 * Null when the file cannot be read or has no lines.
	 */
	public static String readFirstLine(String paramString)
	{
		String[] i = readLines(paramString, 1);

		return (i != null) && (i.length > 0) ? i[0] : null;
	}

	public static String[] readLines(String paramString)
	{
		// 999999 serves as the line limit for a whole file.
		return readLines(paramString, 999999);
	}

	/**
	 * DataInputStream.readLine turns each byte into one char and accepts \n, \r or \r\n as
	 * terminators, which it strips. Reading stops at end of file or after the given count. An
	 * empty file gives an empty array, and any failure gives null.
	 */
	public static String[] readLines(String paramString, int paramInt)
	{
		String[] i = (String[])null;

		try
		{
			StringVector localStringVector1 = new StringVector();
			DataInputStream localDataInputStream = new DataInputStream(buffered(new FileInputStream(paramString)));
			for (int j = 0; j < paramInt; j++)
			{
				String str = localDataInputStream.readLine();
				if (str == null) break;
				localStringVector1.addElement(str);
			}
			localDataInputStream.close();
			i = localStringVector1.toStringArray();
		}
		catch (Exception localException2)
		{
			i = (String[])null;
		}

		return i;
	}

	public static boolean renameFile(String paramString1, String paramString2)
	{
		return (new File(paramString1)).renameTo(new File(paramString2));
	}

	public static String[] trimBlankLines(String[] paramArrayOfStringA, String paramString)
	{
		return trimBlankLines(paramArrayOfStringA, paramString, -1, -1);
	}

	/**
	 * Drops leading and trailing lines that are blank after trim or that start with the prefix,
	 * within the range from start to end; -1 means the array's own bound for either end. Interior
	 * lines are kept. Example: {"", "# x", "a", "", "b", " "} with prefix # gives {"a", "", "b"}.
	 * Null input gives null.
	 */
	public static String[] trimBlankLines(String[] paramArrayOfStringA, String paramString, int paramInt1, int paramInt2)
	{
		String[] i = (String[])null;

		if (paramArrayOfStringA != null)
		{
			int j = paramInt1 == -1 ? 0 : paramInt1;
			int k = paramInt2 == -1 ? paramArrayOfStringA.length : paramInt2;

			for (; (j < k) && ((paramArrayOfStringA[j].trim().equals("")) || ((paramString != null) && (paramArrayOfStringA[j].startsWith(paramString)))); j++);
			for (; (j < k) && (k > 0) && ((paramArrayOfStringA[(k - 1)].trim().equals("")) || ((paramString != null) && (paramArrayOfStringA[(k - 1)].startsWith(paramString)))); k--);
			i = new String[Math.max(0, k - j)];
			System.arraycopy(paramArrayOfStringA, j, i, 0, i.length);
		}
		return i;
	}

	/**
	 * Overwrites the file; false if opening or writing throws.
	 */
	public static boolean writeBytes(String paramString, byte[] paramArrayOfByteA)
	{
		boolean i = true;

		try
		{
			FileOutputStream localFileOutputStream = new FileOutputStream(paramString);
			localFileOutputStream.write(paramArrayOfByteA);
			localFileOutputStream.close();
		}
		catch (Exception localException)
		{
			i = false;
		}

		return i;
	}

	public static boolean writeText(String paramString, StringBuffer paramStringBuffer)
	{
		return writeBytes(paramString, ComponentUtil.textToBytes(paramStringBuffer.toString()));
	}

	public static boolean writeLine(String paramString1, String paramString2)
	{
		return writeLines(paramString1, new String[]
				{
						paramString2
				});
	}

	/**
	 * Tries first without creating parent directories and, only if that fails, once more with them
	 * created.
	 */
	public static boolean writeLines(String paramString, String[] paramArrayOfStringA)
	{
		boolean i = false;
		i = writeLines(paramString, paramArrayOfStringA, false);
		if (!i) i = writeLines(paramString, paramArrayOfStringA, true);
		return i;
	}

	public static boolean writeLines(String paramString, String[] paramArrayOfStringA, boolean paramBoolean)
	{
		return writeLines(paramString, paramArrayOfStringA, paramBoolean, null);
	}

	/**
	 * With a null encoding, each line plus lineSeparator is written as one byte per character.
	 * Otherwise a PrintWriter in that encoding writes each line with println. The flag creates
	 * missing parent directories first. An unknown encoding throws while the writer is built,
	 * which gives false.
	 */
	public static boolean writeLines(String paramString1, String[] paramArrayOfStringA, boolean paramBoolean, String paramString2)
	{
		boolean i = true;

		try
		{
			File localFile = new File(paramString1);
			if (paramBoolean) mkParentDirs(localFile);
			if (paramString2 == null)
			{
				// One buffer is reused across lines. When a line is longer than the buffer, it is
				// replaced by one twice that length, so later lines of similar length need no new
				// allocation.
				byte[] arrayOfByte = new byte[10];
				Object localObject1 = new PrintStream(buffered(new FileOutputStream(localFile)));
				for (int j = 0; j < paramArrayOfStringA.length; j++)
				{
					String str2 = new StringBuffer().append(paramArrayOfStringA[j]
							).append(lineSeparator).toString();
					int k = str2.length();
					if (k > arrayOfByte.length) arrayOfByte = new byte[2 * k];

					// keeps only the low byte of each character
					str2.getBytes(0, k, arrayOfByte, 0);

					((PrintStream)localObject1).write(arrayOfByte, 0, k);
				}
				((PrintStream)localObject1).close();
			}
			else
			{
				PrintWriter localPrintWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(localFile), paramString2)));
				for (int m = 0; m < paramArrayOfStringA.length; m++)
					localPrintWriter.println(paramArrayOfStringA[m]);
				localPrintWriter.close();
			}
		}
		catch (Exception localException2)
		{
			i = false;
		}

		return i;
	}

	/**
	 * Writes only when the file is unreadable or its lines differ, and returns true without
	 * writing when they match. Because readLines strips terminators, a file that differs only in
	 * line endings is left as it is.
	 */
	public static boolean writeLinesIfChanged(String paramString, String[] paramArrayOfStringA)
	{
		boolean i = true;
		String[] j = readLines(paramString);
		if ((j == null) || (!sameLines(j, paramArrayOfStringA)))
			i = writeLines(paramString, paramArrayOfStringA);
		return i;
	}

	/**
	 * Same check, but the flag goes straight to the three-argument writeLines, so there is no
	 * retry.
	 */
	public static boolean writeLinesIfChanged(String paramString, String[] paramArrayOfStringA, boolean paramBoolean)
	{
		boolean i = true;
		String[] j = readLines(paramString);
		if ((j == null) || (!sameLines(j, paramArrayOfStringA)))
			i = writeLines(paramString, paramArrayOfStringA, paramBoolean);
		return i;
	}

	public static void addComponent(Container paramContainer, Component paramComponent, int paramInt1, int paramInt2, String paramString)
	{
		GridConstraints.addToGrid(paramContainer, paramComponent, paramInt1, paramInt2, paramString);
	}

	/**
	 * Unlike ButtonDialog.positionAt, the origin is not clamped, so a window larger than the
	 * screen gets negative coordinates.
	 */
	public static void centerWindow(Window paramWindow)
	{
		Dimension localDimension = paramWindow.getToolkit().getScreenSize();
		paramWindow.setLocation((localDimension.width - paramWindow.getWidth()) / 2, (localDimension.height - paramWindow.getHeight()) / 2);
	}

	public static Label createLabel(String paramString)
	{
		return new Label(paramString);
	}

	public static Label createLabel(String paramString, int paramInt)
	{
		Label localLabel = new Label(paramString);
		// The int is the point size of a plain SansSerif font.
		localLabel.setFont(new Font("SansSerif", Font.PLAIN, paramInt));
		return localLabel;
	}

	/**
	 * The image of that name in the agent's resource folder.
	 */
	public static Image loadIcon(Component paramComponent, String paramString)
	{
		// Toolkit.getImage returns at once and loads the image later, so a missing file still
		// yields an Image object rather than null.
		return paramComponent.getToolkit().getImage(new File(Boot.getResourceDir(), paramString).toString());
	}

	public static String decode(String paramString)
	{
		// The one-argument URLDecoder.decode uses the platform's default charset; + becomes a
		// space and %xx sequences are decoded.
		return URLDecoder.decode(paramString);
	}

	/**
	 * The hex MD5 digest of the string.
	 */
	public static String hash(String paramString)
	{
		try
		{
			// String.getBytes uses the platform's default charset, so the digest of non-ASCII text
			// can vary between platforms.
			byte[] arrayOfByte = MessageDigest.getInstance("MD5").digest(paramString.getBytes());
			StringBuffer localStringBuffer = new StringBuffer();
			for (int i = 0; i < arrayOfByte.length; i++)
				localStringBuffer.append(Integer.toHexString(0x100 | (arrayOfByte[i] & 0xff)).substring(1));
			return localStringBuffer.toString();
		}
		catch (Exception localException)
		{
			return null;
		}
	}

	/**
	 * The body of a GET, or null when it fails.
	 */
	public static byte[] download(URL paramURL)
	{
		InputStream localInputStream = null;
		try
		{
			localInputStream = paramURL.openStream();
			// The whole body is held in memory. The finally block closes the stream whether or not
			// reading succeeded, and ignores the null left when openStream fails.
			return readStream(localInputStream);
		}
		catch (Exception localException)
		{
			return null;
		}
		finally
		{
			try
			{
				localInputStream.close();
			}
			catch (Exception localException2)
			{
			}
		}
	}

	/**
	 * Deflates the bytes; null on failure.
	 */
	public static byte[] compress(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
	{
		try
		{
			Deflater localDeflater = new Deflater();
			// The two ints are offset and length within the array; the deflater uses its default
			// compression level.
			localDeflater.setInput(paramArrayOfByte, paramInt1, paramInt2);
			localDeflater.finish();
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			byte[] arrayOfByte = new byte[4096];
			// finish has marked the end of input, so this loop drains the output in 4096-byte
			// chunks until finished is true; end then frees the deflater's native memory.
			while (!localDeflater.finished())
				localByteArrayOutputStream.write(arrayOfByte, 0, localDeflater.deflate(arrayOfByte));
			localDeflater.end();
			return localByteArrayOutputStream.toByteArray();
		}
		catch (Exception localException)
		{
			return null;
		}
	}

	public static URLConnection prepareConnection(URLConnection paramURLConnection)
	{
		// Must be called before the connection is made, because URLConnection refuses request
		// properties once connected. It returns the same object so calls can be chained.
		paramURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
		return paramURLConnection;
	}

	/**
	 * Reads to the end of the stream and leaves it open.
	 */
	public static byte[] readStream(InputStream paramInputStream) throws java.io.IOException
	{
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		byte[] arrayOfByte = new byte[4096];
		// read returns -1 only at end of stream, so a zero-length read keeps the loop going.
		for (int i; (i = paramInputStream.read(arrayOfByte)) >= 0;)
			localByteArrayOutputStream.write(arrayOfByte, 0, i);
		return localByteArrayOutputStream.toByteArray();
	}

	/**
	 * The separator goes only between elements: {a, b} with ", " gives "a, b". A null or empty
	 * array gives an empty string.
	 */
	public static String joinLines(String[] paramArrayOfString, String paramString)
	{
		StringBuffer localStringBuffer = new StringBuffer();
		for (int i = 0; (paramArrayOfString != null) && (i < paramArrayOfString.length); i++)
		{
			if (i > 0) localStringBuffer.append(paramString);
			localStringBuffer.append(paramArrayOfString[i]);
		}
		return localStringBuffer.toString();
	}

	public static boolean tablesEqual(Hashtable paramHashtable1, Hashtable paramHashtable2)
	{
		// Two nulls are equal. Otherwise Hashtable.equals compares the key-value mappings, and a
		// null second table gives false.
		return (paramHashtable1 == null) ? (paramHashtable2 == null) : paramHashtable1.equals(paramHashtable2);
	}

	/**
	 * The class is the element type of the new array; an element that is not an instance of it
	 * makes copyInto throw ArrayStoreException.
	 */
	public static Object[] toArray(Vector paramVector, Class paramClass)
	{
		Object[] arrayOfObject = (Object[])Array.newInstance(paramClass, paramVector.size());
		paramVector.copyInto(arrayOfObject);
		return arrayOfObject;
	}

	/**
	 * Reads key=value entries separated by any of the delimiters.
	 */
	public static Hashtable toHashtable(String paramString1, String paramString2)
	{
		// Copies every key of the parsed list, with its value, into a plain Hashtable.
		NameValueList localNameValueList = new NameValueList(paramString1, paramString2);
		Hashtable localHashtable = new Hashtable();
		for (Enumeration localEnumeration = localNameValueList.keys(); localEnumeration.hasMoreElements();)
		{
			String str = (String)localEnumeration.nextElement();
			localHashtable.put(str, localNameValueList.getValue(str));
		}
		return localHashtable;
	}

	/**
	 * The identity text is the URL of the agent's signature; white space is dropped, and text that
	 * is not an http or https URL gives null.
	 */
	public static String parseIdentity(String paramString)
	{
		StringBuffer localStringBuffer = new StringBuffer();
		StringTokenizer localStringTokenizer = new StringTokenizer(paramString);
		while (localStringTokenizer.hasMoreTokens())
			localStringBuffer.append(localStringTokenizer.nextToken());
		String str = localStringBuffer.toString();
		try
		{
			String protocol = new URL(str).getProtocol();
			return protocol.equals("http") || protocol.equals("https") ? str : null;
		}
		catch (Exception localException)
		{
			return null;
		}
	}

	/**
	 * The smallest step of System.currentTimeMillis observed over a few ticks.
	 */
	public static long getTickResolution()
	{
		// Busy-waits for five clock changes and keeps the smallest step: with a clock that moves
		// by 15 or 16 ms, the result is 15. Since each step is a real change, the result is at
		// least 1.
		long l1 = Long.MAX_VALUE;
		long l2 = System.currentTimeMillis();
		for (int i = 0; i < 5; i++)
		{
			long l3;
			while ((l3 = System.currentTimeMillis()) == l2);
			l1 = Math.min(l1, l3 - l2);
			l2 = l3;
		}
		return l1;
	}
}
