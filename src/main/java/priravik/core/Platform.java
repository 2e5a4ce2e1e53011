/*
 * Static queries about the running JVM and operating system, built on the system properties
 * os.name, os.arch, java.vendor and java.version. getProperty2 substitutes "Unknown" for a missing
 * property, so the lowercase helpers never call toLowerCase on null. The is* tests match
 * substrings of these values, and the suffix and code methods map the first matching test to a
 * fixed string.
 */
package priravik.core;

import app.classlookup.ClassLookup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Provides details about the current platform.
 */
public class Platform
{
	private Platform() {}  // not instantiable

	/**
	 * Checks run in order and the first match wins. For example, os.name "Linux" with os.arch
	 * "amd64" gives ".Linux.x86". Windows gives the empty string; an unmatched platform gives
	 * null.
	 */
	public static String getPlatformSuffix()
	{
		if (isWindows())
			return "";
		else if (isSolarisX86())
			return ".Solaris.x86";
		else if (isSolarisSparc())
			return ".Solaris.sparc";
		else if (isLinuxX86())
			return ".Linux.x86";
		else if (isFreeBSDx86())
			return ".FreeBSD.x86";
		else if (isMacPpc())
			return ".Mac.ppc";
		else if (isMacX86())
			return ".Mac.x86";
		else
			return null;
	}


	/**
	 * Starts a shell that prints $PPID, which is the shell's parent, the process that ran exec.
	 * Returns the first output line, or null if there is no known shell or anything fails.
	 */
	public static String getParentPid()
	{
		String result = null;
		BufferedReader br = null;
		String[] commands = null;
		String shell = getShellPath();

		if (shell == null)
			return null;

		try {
			commands = new String[] { shell, "-c", "echo $PPID" };
			Process p = Runtime.getRuntime().exec(commands);
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			result = br.readLine();
		} catch(Exception exc) {
		} finally {
			// br is still null if exec throws; the resulting exception is swallowed.
			try { br.close(); } catch (Exception ignore) {}
		}

		return result;
	}


	/**
	 * Only Solaris and Linux have a shell path here. On every other platform getParentPid returns
	 * null.
	 */
	public static String getShellPath()
	{
		if (isSolaris())
			return "/bin/ksh";
		else if (isLinux())
			return "/bin/bash";

		return null;
	}


	/**
	 * Looks up the vendor-specific class by reflection, so nothing fails at load time on other
	 * VMs. Any Throwable, including a missing class or a failed cast, results in null.
	 */
	private static String getBuildIncrement()
	{
		if (isMicrosoftVm()) {
			Class clz;
			Method method;
			Object object;
			Properties props;
			try {
				clz = ClassLookup.forName("com.ms.util.SystemVersionManager");
				if (clz == null)
					return null;

				method = clz.getMethod("getVMVersion");
				object = method.invoke(null, (Object[]) null);
				props = (Properties) object;
				return props.getProperty("BuildIncrement");
			} catch (Throwable t) {
			}
		}

		return null;
	}

	public static boolean isUnix()
	{
		return isSolaris() || isLinux() || isFreeBSD() || isMacOs();
	}

	public static boolean isFreeBSD()
	{
		return getOsNameLower().indexOf("freebsd") >= 0;
	}

	public static boolean isFreeBSDx86()
	{
		return isFreeBSD() && isX86();
	}

	public static boolean isX86()
	{
		// Matches any architecture name containing "86", such as "x86", "i386" or "x86_64", and
		// "amd64".
		return getArchLower().indexOf("86") >= 0 || getArchLower().indexOf("amd64") >= 0;
	}

	public static boolean isLinux()
	{
		return getOsNameLower().indexOf("linux") >= 0;
	}

	public static boolean isLinuxX86()
	{
		return isLinux() && isX86();
	}

	public static boolean isMacOs()
	{
		return getOsNameLower().indexOf("mac os x") >= 0;
	}

	public static boolean isMacPpc()
	{
		return isMacOs() && isPpc();
	}

	public static boolean isMacX86()
	{
		return isMacOs() && isX86();
	}

	public static boolean isMicrosoftVm()
	{
		return getVendor().toLowerCase().indexOf("microsoft") >= 0;
	}

	public static boolean isPpc()
	{
		return getArchLower().indexOf("ppc") >= 0;
	}

	/**
	 * Also matches "sunos", which some JVMs report as os.name on Solaris.
	 */
	public static boolean isSolaris()
	{
		String name = getOsNameLower();
		return name.indexOf("solaris") >= 0 || name.indexOf("sunos") >= 0;
	}

	public static boolean isSolarisX86()
	{
		return isSolaris() && isX86();
	}

	public static boolean isSolarisSparc()
	{
		return isSolaris() && isSparc();
	}

	public static boolean isSparc()
	{
		return getArchLower().indexOf("sparc") >= 0;
	}

	public static boolean isWindows()
	{
		return getOsNameLower().indexOf("windows") >= 0;
	}

	public static String getVendor()
	{
		return getProperty2("java.vendor");
	}

	public static String getVersion()
	{
		return getProperty2("java.version");
	}

	/**
	 * The build increment is appended after a space only when there is one. For example, version
	 * "1.8.0" with no increment stays "1.8.0".
	 */
	public static String getFullVersion()
	{
		String inc = getBuildIncrement();
		return getVersion() + (inc != null ? " " + inc : "");
	}

	public static String getArch()
	{
		return getProperty2("os.arch");
	}

	private static String getArchLower()
	{
		return getArch().toLowerCase();
	}

	public static String getOsName()
	{
		return getProperty2("os.name");
	}

	private static String getOsNameLower()
	{
		return getOsName().toLowerCase();
	}

	public static String getOsVersion()
	{
		return getProperty2("os.version");
	}

	/**
	 * One-letter OS code. The checks follow the same order as getPlatformSuffix, and "Z" covers
	 * anything unmatched.
	 */
	public static String getOsCode()
	{
		if (isWindows())
			return "W";
		else if (isSolaris())
			return "S";
		else if (isLinux())
			return "L";
		else if (isFreeBSD())
			return "F";
		else if (isMacOs())
			return "M";
		else
			return "Z";
	}


	private static String getProperty2(String key)
	{
		return System.getProperty(key, "Unknown");
	}

}
