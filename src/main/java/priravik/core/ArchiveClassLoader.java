/*
 * Loads classes from a zip archive that is read fully into memory when the loader is built.
 * loadClass first checks classCache. On a miss it scans the archive bytes for the matching entry,
 * defines the class and caches it. A name that is not in the archive falls back to
 * findSystemClass.
 */
package priravik.core;

import file.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Class loader that loads classes from a zip archive held in memory.
 */

public class ArchiveClassLoader extends ClassLoader
{
	private Hashtable classCache = new Hashtable();
	private byte[] archiveBytes;

	/**
	 * Returns null when the file is missing, cannot be read, or yields fewer bytes than its
	 * reported length.
	 */
	private static byte[] readFile(File fileName) {
		byte[] result = null;
		if (!fileName.exists())
			return result;

		try {
			int size = (int)fileName.length();

			FileInputStream fis = null;
			int pos = 0;
			try {
				fis = new FileInputStream(fileName);
				result = new byte[size];
				// read() may return fewer bytes than requested, so the loop keeps reading into the
				// remaining space until the buffer is full or end of stream (-1) is reached.
				for (int y = 0; pos < result.length && (y = fis.read(result, pos, result.length - pos)) >= 0; pos += y);
				return (pos == result.length) ? result : null;
			} catch (Exception exc) {
				return null;
			} finally {
				try { fis.close(); } catch (Exception ignore) {}
			}
		} catch (Exception exc) {
		}

		return result;
	}


	public ArchiveClassLoader(File filename, String szPassword)
	{
		// Load Archive from File
		archiveBytes = readFile(filename);
		if (archiveBytes == null) {
			// Thrown without being declared by the constructor.
			throw sneakyThrow(new FileNotFoundException(filename.toString()));
		}

	}

	/**
	 * Unchecked generics let a checked exception pass through a method that does not declare it.
	 * The constructor can therefore throw FileNotFoundException without a throws clause.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}


	@Override
	public Class loadClass(String szClass, boolean bResolve) throws ClassNotFoundException
	{
		if (szClass.substring(szClass.lastIndexOf(".")+1) != null) {
			Class cls = (Class)classCache.get(szClass);
			if (cls != null) {
				if (bResolve)
					resolveClass(cls);
				return cls;
			}

			byte[] buffer = null;

			// I check to see if the archive was found
			if (archiveBytes != null) {

				// Use archiveBytes
				if (archiveBytes != null) {
					ZipInputStream zin = null;
					try {
						// Each cache miss parses the archive again from the start, using a fresh
						// stream over the same bytes.
						zin = new ZipInputStream(new ByteArrayInputStream(archiveBytes));
						ZipEntry entry = null;
						String szTemp = szClass;
						while ((entry = zin.getNextEntry()) != null) {
							// The entry name is formed by replacing dots with slashes and adding
							// ".class". For example, "a.b.Cls" matches the entry "a/b/Cls.class".
							if (new StringBuilder(String.valueOf(szTemp.replace('.','/'))).append(".class").toString().equals(entry.getName())) {
								buffer = FileUtil.readStream(zin);
								break;
							}
						}
					}
					catch (Exception exc) {
						exc.printStackTrace();
						buffer = null;
					} finally {
						try { zin.close(); } catch (Exception ignore) {}
					}
				}

				if (buffer != null) {
					Class c = defineClass(buffer, 0, buffer.length);

					if (c != null) {
						if (bResolve)
							resolveClass(c);

						// Caching matters beyond speed: calling defineClass twice for the same
						// name in one loader throws LinkageError.
						classCache.put(szClass, c);

						return c;
					}
				}
			}
		}

		return findSystemClass(szClass);
	}
}
