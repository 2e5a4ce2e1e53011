package priravik.core;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class executes finite tests.
 *
 */

public class FiniteTestRunner implements Runnable
{
	private SharedSlot m_list;
	private boolean m_bRunning;
	private boolean m_bCompleted;
	private Thread m_thread;
	private Vector m_ran = new Vector();


	public FiniteTestRunner(SharedSlot list)
	{
		m_list = list;
	}

	public void start()
	{
		m_bRunning = true;
		m_thread = new Thread(this, "MCSRA-FiniteTestsThread");
		m_thread.start();
	}

	/**
	 * Interrupts the worker, polls up to 4 seconds for it to clear m_thread, then forces it to
	 * stop.
	 */
	public void stop()
	{
		if (m_thread != null)
		m_thread.interrupt();

		// Wait for 4 seconds and then force the stop issue.
		long now = System.currentTimeMillis() + (4 * 1000);
		while (System.currentTimeMillis() < now && m_thread != null) {
			try {
				Thread.sleep(100);
			} catch (Exception exc) {
			}
		}

		if (m_thread != null) {
			try {
				m_thread.stop();
			} catch (Exception exc) {
			}
		}
	}


	/**
	 * Returns the first listed name not yet run, or null when every name has been run.
	 */
	private String getNextTestName()
	{
		Enumeration names = m_list.items.elements();
		while (names.hasMoreElements()) {
			String szRtaName = (String)names.nextElement();

			if (!m_ran.contains(szRtaName)) {
				return szRtaName;
			}
		}

		return null;
	}


	/**
	 * Polls the shared list every 5 seconds, running each new test once in list order until
	 * stopped or a type 3 entry has been seen.
	 */
	public void run()
	{
		try {
			int n;
			String szRtaName;
			AgentTest rta;

			Boot.setStatus("Waiting for instructions...");

			while (m_bRunning) {
				// Run every test that has not been run yet.
				while (m_bRunning && (szRtaName = getNextTestName()) != null) {
					// Marking the name before running it means a failing test is never retried.
					m_ran.addElement(szRtaName);
					rta = (AgentTest)m_list.properties.get(szRtaName);

					if (rta != null) {
						n = rta.getTestType();

						if (n == 1 || n == 5) {
							// Nothing to do.
						}
						else if (n == 2) {
							// Start the test and wait until it finishes.
							rta.start();
							for ( ; m_bRunning && rta.isRunning(); ) {
								try {
									Thread.sleep(500);
								} catch (Exception exc) {
								}
							}
						}
						else if (n == 4) {
							// Wait for the test's delay.
							long now = System.currentTimeMillis() + rta.getDelay();
							for ( ; m_bRunning && System.currentTimeMillis() < now; ) {
								try {
									Thread.sleep(500);
								} catch (Exception exc) {
								}
							}
						}
						else if (n == 3) {
							// Shut down once all tests have run.
							m_bCompleted = true;
						}
					}
				}

				// Shutdown waits until the inner loop has drained every pending name, so tests
				// listed after the type 3 entry still run.
				if (m_bRunning && m_bCompleted) {
					Boot.setStatus("Completed all tests, shutting down...");

					Boot.stop();

					return;
				}

				if (m_bRunning) {
					try {
						Thread.sleep(5 * 1000);
					} catch (Exception exc) {
					}
				}
			}
		} finally {
			// Indicate we've stopped.
			m_thread = null;
		}
	}
}
