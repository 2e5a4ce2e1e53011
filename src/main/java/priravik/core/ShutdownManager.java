/*
 * Background watcher that stops the agent when a flag file appears. run() checks for
 * "rta.shutdown" every 10 seconds, logs, deletes the flag and calls Boot.stop.
 */
package priravik.core;

import app.support.ComponentUtil;
import file.FileUtil;

public class ShutdownManager implements Runnable
{
	private Thread m_thread;

	public static String getFlagName()
	{
		return "rta.shutdown";
	}


	public ShutdownManager()
	{
	}

	public void start()
	{
		try {
			m_thread = new Thread(this, "ShutdownManager");
			m_thread.start();
		} catch (Exception exc) {
			Boot.log(new StringBuilder(String.valueOf(Boot.getAppTitle())).append(" ShutdownManager init() exception:")
				.append(exc.getMessage()).toString());
		}
	}


	public void run()
	{
		for( ; ; ) {
			// Sleeping before the first check means a flag that already exists is noticed only
			// after 10 seconds.
			ComponentUtil.sleep(10000L);
			if (FileUtil.fileExists(getFlagName())) {
				break;
			}
		}

		// The flag is deleted after this log line and before stopping, so the next start does not
		// shut down again at once.
		Boot.log(new StringBuilder(String.valueOf(Boot.getAppTitle())).append(" ShutdownManager file present").toString());

		// Remove the shutdown flag file.
		FileUtil.deleteFile(getFlagName());

		try {
			Boot.stop();
		} catch (Exception exc) {
		}
	}
}
