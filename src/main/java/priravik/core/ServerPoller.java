package priravik.core;

import file.FileUtil;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServerPoller implements Runnable {
	private boolean running;
	private Thread thread;
	private int intervalSeconds;
	private String status = "Beginning RA...";
	private String host;
	private String error;
	private FiniteTestRunner testScheduler;

	public ServerPoller(String value, int seconds) {
		host = value;
		intervalSeconds = seconds;
	}

	public void run() {
		try {
			long timeOfLastServerPoll = 0;

			String machineName = Boot.getHostName2();
			if (machineName != null)
				machineName = "&machinename=" + URLEncoder.encode(machineName);

			while (running) {
				// Sleep in steps until it's time to poll the server
				long time = 0;
				while ((time = System.currentTimeMillis()) < timeOfLastServerPoll) {
					try {
						Thread.sleep(Math.max(1000, (timeOfLastServerPoll - time) / 2));
					} catch (InterruptedException t) {
						break;
					}
				}
				if (!running)
					return;

				// Refresh variables that may change during connection
				String localValue = (Boot.isOnLocalServer()) ? "y" : "n";

				String s = (Boot.canRun() && Boot.isWindows() && !Boot.isOnLocalServer()) ? "&version=" + Boot.getVersion() : "";

				String resp = fetchResponse("http://" + host + Boot.getContextPath() + "/rta/tasks?pver=" + 2 // protocol version
						+ "&local=" + localValue + "&computerid=" + Boot.getMachineId() + machineName + "&instanceid=" + Boot.getInstanceId() + s);

				if (resp != null) {
					resp = resp.trim();
					setStatus("Connected to server");
				} else {
					setError("Error: Connection broken (server cannot be reached)");
					setStatus("");
					Boot.setStatus("");

				}

				if ("accessdenied".equals(resp)) {
					setError("Permission denied contacting server");
					setStatus("");
					Boot.setStatus("");

				} else if ("uninstall".equals(resp)) {
					Boot.log("Server requested uninstall");
					Boot.uninstall();
				} else if ("unlicensed".equals(resp)) {
					// server is not accepting my connections
					// stop trying
					Boot.log("Server not licensed to accept this connection");
					Boot.setPaused(true);
					if (!Boot.canRun()) {
						new MessageDialog(
								Boot.getAppTitle(),
								"The server you are connecting to is not licensed to accept your connection - "
										+ "it is already processing too many other RTAs. Please try again later.", "OK").showAndGet();
						Boot.stop();
					}

				} else if ("upgrade".equals(resp)) {
					Boot.log("Server requested upgrade");
					Boot.upgrade();
				} else if (resp != null) {
					Boot.setPaused(false);

					StringTokenizer lines = new StringTokenizer(resp, "\r\n");
					while (running && lines.hasMoreTokens()) {
						String line = lines.nextToken();

						int x = line.indexOf('=');
						if (x <= 0)
							continue;

						String cmdName = line.substring(0, x);
						String cmdData = line.substring(x + 1);

						if ("tasks".equals(cmdName)) {
							Vector activeTestIds = new Vector();
							Hashtable serverTests = new Hashtable();

							StringTokenizer sT = new StringTokenizer(cmdData, ",");
							SharedSlot slot = Boot.getSharedSlot();
							slot.label = sT.nextToken();
							slot.hint = FileUtil.decode(sT.nextToken());
							slot.forced = true;
							String controlServer = sT.nextToken();

							StringTokenizer tests = new StringTokenizer(insertVersionSeparators(sT.nextToken()), ";");
							String footerTestId = sT.nextToken();
							int newInterval = -1;
							try {
								newInterval = Integer.parseInt(sT.nextToken());
							} catch (Exception e) {
							}
							if (newInterval > 0 && intervalSeconds != newInterval) {
								intervalSeconds = newInterval;
								Boot.log("Changed connect interval to " + intervalSeconds + " seconds");
							}

							while (tests.hasMoreTokens()) {
								String testData = tests.nextToken();
								AgentTest test = AgentTest.fromString(slot, testData);
								if (test != null) {
									activeTestIds.addElement(test.getId());
									serverTests.put(test.getId(), test);
									Boot.log("Added test spec: " + testData);

								} else {
									Boot.log("Invalid test spec: " + testData);
								}
							}

							// check running status if we exited
							if (running) {
								syncTests(slot, serverTests);

								slot.items = activeTestIds;

								// create test scheduler
								if (testScheduler == null) {
									testScheduler = new FiniteTestRunner(slot);
									testScheduler.start();
								}
							} else
								return;

						} else if ("plugins".equals(cmdName)) {
							Boot.getPluginRegistry().refreshPlugins(cmdData);
							Boot.getSharedSlot().ready = true;
						}
					}
				}

				long pollInterval = intervalSeconds * 1000L;
				timeOfLastServerPoll = ((System.currentTimeMillis() / pollInterval) * pollInterval) + pollInterval;
			}
		} finally {
			setStatus("Disconnecting...");
			fetchResponse("http://" + host + Boot.getContextPath() + "/rta/logout?instanceid=" + Boot.getInstanceId());
			setStatus("Disconnected");
			thread = null;
		}
	}

	private static String insertVersionSeparators(String orig) {
		int x = 0;
		String version2 = "|v2|";
		while (x >= 0 && x < orig.length()) {
			x = orig.indexOf(version2, x);
			if (x >= 0) {
				orig = orig.substring(0, x + 1) + ";" + orig.substring(x + 1);
			}
		}
		return orig;
	}

	public boolean isRunning() {
		if (thread != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Add new or update existing server-assigned tests, and remove those the server no longer lists.
	 */

	private void syncTests(SharedSlot slot, Hashtable serverTests) {
		Enumeration serverTestIds = serverTests.keys();
		String[] serverTestIdArray = new String[serverTests.size()];
		int i = 0;

		while (serverTestIds.hasMoreElements()) {
			String id = (String) serverTestIds.nextElement();
			serverTestIdArray[i] = id;

			AgentTest test = (AgentTest) slot.properties.get(id);
			if (test != null) {
				// test already exists, make sure it is up to date
				AgentTest serverTest = (AgentTest) serverTests.get(id);
				if (!test.equals(serverTest)) {
					test.setTest(serverTest);
				}
			} else {
				AgentTest serverTest = (AgentTest) serverTests.get(id);
				int testType = serverTest.getTestType();
				if (testType == 1 || testType == 5 || serverTest.getPrio() == 1) {
					serverTest.start();
				}
				slot.properties.put(id, serverTest);
				Boot.log("Started new test by server request: " + serverTest);
			}

			i++;
		}

		// delete any tests not in serverTestIdArray
		Enumeration allTestIds = slot.properties.keys();
		while (allTestIds.hasMoreElements()) {
			String id = (String) allTestIds.nextElement();
			boolean deleted = true;
			for (int j = 0; j < serverTestIdArray.length; j++) {
				if (id.equals(serverTestIdArray[j])) {
					deleted = false;
					break;
				}
			}

			if (deleted) {
				AgentTest test = (AgentTest) slot.properties.get(id);
				// tests of type 1 or 5 are stopped explicitly
				int testType = test.getTestType();
				if (testType == 1 || testType == 5) {
					test.stop();
				}
				slot.properties.remove(id);
				Boot.log("Stopped test by server request: " + test);
			}
		}
	}

	private String fetchResponse(String urlAddr) {
		HttpURLConnection connection = null;

		DataInputStream in = null;
		try {
			URL url = new URL(urlAddr);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);

			StringBuffer sb = new StringBuffer();

			in = new DataInputStream(connection.getInputStream());
			for (String line; (line = in.readLine()) != null;)
				sb.append(line).append("\r\n");

			return sb.toString();
		} catch (Exception e) {
			try {
				if (connection.getResponseCode() == 403)
					return "accessdenied";
			} catch (Exception ex) {
			}

			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	public void start() {
		running = true;
		thread = new Thread(this, "MCS-RTAServerStatusThread");
		thread.start();
	}

	public void stop() {
		running = false;
		if (thread != null) {
			thread.interrupt();
		}
		if (testScheduler != null) {
			testScheduler.stop();
		}

		for (long t = System.currentTimeMillis() + 4 * 1000; System.currentTimeMillis() < t;) {
			if (thread == null)
				break;
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		if (thread != null) {
			try {
				thread.stop();
			} catch (Exception e) {
			}
		}
	}

	public synchronized void setError(String err) {
		error = err;
		Boot.refreshStatusWindow();
	}

	public synchronized void setStatus(String s) {
		status = s;
		Boot.refreshStatusWindow();
	}

	public String getError() {
		return error;
	}

	public String getStatus() {
		return status;
	}
}
