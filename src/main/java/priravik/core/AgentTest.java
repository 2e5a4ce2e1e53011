/*
 * Parses a pipe-delimited job line into a test with a list of plugin items, then runs those items
 * on its own thread. fromString builds the instance and start launches run(). run() waits for the
 * shared slot to be ready, then loops according to the test type, calling doTicketWait and runTest
 * on each pass; continuous tests also acquire the slot first and every continuous or infinite pass
 * releases it. runTest loads server settings, checks the password hash, polls each item's plugin
 * test until it finishes, and sends results or errors through doReportMSS. doReportMSS posts a
 * compressed query string and keeps the test id the server returns. setTest copies a freshly
 * parsed configuration into the running instance and interrupts its thread when the delay or type
 * changes.
 */
package priravik.core;

import app.classlookup.ClassLookup;
import file.FileUtil;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class AgentTest implements Runnable {

	public static final int TEST_TYPE_CONTINUOUS_TEST = 1;		// once for this period (eg. every 10 mins)
	public static final int TEST_TYPE_FINITE_TEST = 2;			// fixed number of tests, delay between them
	public static final int TEST_TYPE_DISCONNECT = 3;			// disconnect
	/**
	 * Parsed and stored like the other types, but run() has no branch for this type or for
	 * disconnect, so such a thread ends once the slot is ready.
	 */
	public static final int TEST_TYPE_DELAY = 4;
	public static final int TEST_TYPE_INFINITE_TEST = 5;		// use until told to stop; runs without acquiring a slot from the agent

	/**
	 * Sentinel values for m_dburl: this one sends reports to Boot's server address and makes the
	 * report sid "rta." plus the instance id; the other sends them to the target host and port.
	 */
	public static final String DB_SEND_THISSERVER = "**thisserver";
	public static final String DB_SEND_TESTSERVER = "**testserver";

	private String m_id;
	private String m_serverAddress;
	private int m_serverPort;
	private String m_targetId;
	/**
	 * Set when the target field is "-"; such a test skips the password check, shows as "Home" in
	 * toString and changes how testto is chosen in reports.
	 */
	private boolean m_bTestHome;
	private String m_dburl = DB_SEND_THISSERVER;
	private String m_pass;
	/**
	 * Milliseconds. For continuous tests it is the interval that runs are aligned to; for finite
	 * tests it is the gap between runs.
	 */
	private long m_lDelay;
	private int m_nTests;
	private int m_nTestType;
	/**
	 * Stays 5 when the optional priority field is missing or not numeric.
	 */
	private int m_nPrio = 5;
	private boolean m_bTestEnvironment;
	/**
	 * Shared slot: run() polls its ready flag, continuous runs acquire it, every continuous or
	 * infinite pass releases it, and its hint becomes part of the report sid.
	 */
	private SharedSlot m_ag;
	private Thread m_thread;
	/**
	 * Cleared by stop(); every wait and poll loop checks it so the thread can leave early.
	 */
	private boolean m_bRun;
	private boolean m_bRunning;
	private int m_nTestSpecId;

	private String m_serverName;
	
	private AgentTestItem[] m_tests;
	
	/**
	 * Reset to 0 at the start of each runTest, then taken from the first report reply that returns
	 * a test id, so later reports in the same run carry it.
	 */
	private long m_lTestId;
	/**
	 * Collects console output while a test runs; it starts with the environment description and is
	 * sent as the console detail when a report has no log of its own.
	 */
	private StringBuffer m_console;

	// line format: v2|field count|id|type|target host[:port]|password|delay(ms)|tests|send to|test environment(y/n)|(unused)|testspec id|prio|target id|..., then (plugin name|enabled|options) repeated
	public static AgentTest fromString(SharedSlot ag, String line)
	{
		// Example: the field count 11 covers id through priority (10 fields) plus the target id;
		// parsing decrements it once per field consumed, and anything left over is skipped before
		// the plugin triples.
		Boot.log("Adding test: "+line+", agent="+ag);

		try {

		    AgentTest t = new AgentTest(ag);
	
		    // The appended "|" and returned delimiters let nextToken see empty fields: "a||b|"
		    // yields a, |, |, b, |, which nextToken reads as "a", "", "b".
		    StringTokenizer st = new StringTokenizer(line + "|", "|", true);
		    
			String v = nextToken(st);
			// Only "v2" lines are accepted; any other version gives null.
			if (!"v2".equals(v)) return null;
			int nNumTokens = Integer.parseInt(nextToken(st));
			t.m_id = nextToken(st);
			nNumTokens--;
			t.m_nTestType = Integer.parseInt(nextToken(st));
	
			// A disconnect line returns a test with only its id and type set and no plugin items.
			if (t.m_nTestType == TEST_TYPE_DISCONNECT) return t; // disconnect message
	
			// test
	
			nNumTokens--;
			String serverinfo = nextToken(st);
			if ((serverinfo == null) || "-".equals(serverinfo)) t.m_bTestHome = true; // will be OK
			if ("-".equals(serverinfo)) serverinfo = Boot.getServerAddress();
			int port = 80;
			int i = serverinfo.indexOf(":");
            String serverinfolower = serverinfo.toLowerCase();
			if (serverinfolower.startsWith("https://")) {
                port = 443;
			}
			if (i > 0) {
				port = Integer.parseInt(serverinfo.substring(i+1));
				serverinfo = serverinfo.substring(0, i);
			}
			t.m_serverAddress = serverinfo;
			t.m_serverPort = port;
	
			nNumTokens--;
			String pass = nextToken(st);
            t.m_pass = FileUtil.decode(pass);
			// A "-" password is stored as null.
			if ("-".equals(t.m_pass)) t.m_pass = null;
	
			nNumTokens--;
			t.m_lDelay = Long.parseLong(nextToken(st));
			nNumTokens--;
			t.m_nTests = Integer.parseInt(nextToken(st));
			nNumTokens--;
			String detail = nextToken(st);
			// "-" here means results go to the target server rather than to this one.
			t.m_dburl = "-".equals(detail) ? DB_SEND_TESTSERVER : detail;
			nNumTokens--;
			t.m_bTestEnvironment = "y".equals((nextToken(st))); 
			nNumTokens--;
			FileUtil.decode(nextToken(st));
			nNumTokens--;
			t.m_nTestSpecId = Integer.parseInt(nextToken(st));
			nNumTokens--;
			// Priority is optional. If it does not parse, its token is still consumed but the
			// field count is not decremented.
			try {
			    t.m_nPrio = Integer.parseInt(nextToken(st));
	            nNumTokens--;
	            } catch (Exception ee) {}
			
			// FUTURE EXPANSION: in case more fields added in future, ignore rest
			
			if (nNumTokens > 0) {
			    String s = nextToken(st);
                t.m_targetId = FileUtil.decode(s);
                if ("-".equals(t.m_targetId)) t.m_targetId = null;
                nNumTokens--;
			}
			// Skips header fields that this parser does not know.
			for (i=0; i<nNumTokens; i++) nextToken(st);
			
			Vector items = new Vector();
			// Each item is name|enabled|options. With delimiters counted, a triple with empty
			// options still needs 5 tokens ("n", "|", "y", "|", "|"), so the loop stops when no
			// full triple is left.
			while (st.countTokens() >= 5) {
				String name = nextToken(st);
				boolean bEnabled = "y".equals(nextToken(st));
	
				String acCfg = nextToken(st);
				Boot.log("Added test item: "+name+", enabled="+bEnabled+", options="+acCfg+", ret="+t+", line="+line);
	
				AgentTestItem item = new AgentTestItem(name, bEnabled, acCfg, t); 
				items.addElement(item);
			}
	
			t.m_tests = (AgentTestItem[]) FileUtil.toArray(items, AgentTestItem.class);
	
			// A test line with no items gives null, just as a malformed line does. Only disconnect
			// lines may come back without items.
			if ((t.m_tests == null) || (t.m_tests.length == 0)) {
				Boot.log("Test "+t.m_id+": nothing to do (testspec="+t.m_nTestSpecId+")");
				return null;
			}
	
			return t;

		} catch (Exception e) {
		    e.printStackTrace();
		    return null;
		}
	}

	/**
	 * Reads one field: a delimiter token means the field was empty; otherwise the following
	 * delimiter is consumed so the next call starts on the next field.
	 */
	private static String nextToken(StringTokenizer st)
	{
		String tok = st.nextToken();
		if (tok.equals("|")) return ""; // empty field
		if (st.hasMoreTokens()) st.nextToken(); // skip |
		return tok;
	}

	private AgentTest(SharedSlot ag) 
	{
		m_ag = ag;
	}	
	
	public String getId()
	{
		return m_id;
	}

	public String getInstanceId()
	{
		return Boot.getInstanceId();
	}

	public int getTestSpecId()
	{
		return m_nTestSpecId;
	}

	public String getDBURL()
	{
		// Falls back to the this-server sentinel when no destination is set.
		return (m_dburl == null) ? DB_SEND_THISSERVER : m_dburl;
	}

	public int getTestType()
	{
		return m_nTestType;
	}

	public int getPrio()
	{
		return m_nPrio;
	}

	public long getDelay()
	{
		return m_lDelay;
	}
	
	/**
	 * Reads from the settings map that updateServerOptions stores in Boot; gives null before the
	 * first successful load.
	 */
	public String getServerOption(String k)
	{
		Hashtable sett = Boot.getSettings();
		return (String) ((sett == null) ? null : sett.get(k));
	}
	
	public String getServerSoftwareName()
	{
		return m_serverName;
	}
	
	public String getTargetHost()
	{
		return m_serverAddress;
	}
	
	public int getTargetHTTPPort()
	{
		return m_serverPort;
	}
	
	/**
	 * Port, priority, target id and the home flag are not copied; they keep the values this
	 * instance was parsed with.
	 */
	public void setTest(AgentTest copyFrom)
	{
		m_serverAddress = copyFrom.m_serverAddress;
		m_pass = copyFrom.m_pass;
		m_id = copyFrom.m_id;
		m_dburl = copyFrom.m_dburl;
		
		m_bTestEnvironment = copyFrom.m_bTestEnvironment;
		m_nTests = copyFrom.m_nTests;
		m_nTestSpecId = copyFrom.m_nTestSpecId;
		m_tests = copyFrom.m_tests;

		// Points each item at this running instance rather than at the parsed copy it came from.
		for (int i=0; i<m_tests.length; i++) m_tests[i].setTest(this);

		boolean bUpdate = false;
		if ((copyFrom.m_lDelay != m_lDelay) || (m_nTestType != copyFrom.m_nTestType)) {
			bUpdate = true;
			m_lDelay = copyFrom.m_lDelay;
			m_nTestType = copyFrom.m_nTestType;
			// Wakes a sleeping run() so the new delay or type is used when the next run is
			// scheduled.
			if (m_thread != null) m_thread.interrupt(); // cancels existing sleep, brings back from infinite loop run() when not running test
		}

		Boot.log("Server requested test update: "+toString()+ (bUpdate ? " (updated delay)" : ""));		
	}

	/**
	 * Overloads rather than overrides Object.equals. It compares the items, target address,
	 * password, destination, id, delay, environment flag, count, spec id and type, but not port,
	 * priority, target id or the home flag.
	 */
	public boolean equals(AgentTest t)
	{
	    if (eq(m_tests, t.m_tests) &&
	            eq(m_serverAddress, t.m_serverAddress) &&
	            eq(m_pass, t.m_pass) &&
	            eq(m_dburl, t.m_dburl) &&
	            eq(m_id, t.m_id) &&
	            (m_lDelay == t.m_lDelay) &&
	            (m_bTestEnvironment == t.m_bTestEnvironment) &&
	            (m_nTests == t.m_nTests) &&
	            (m_nTestSpecId == t.m_nTestSpecId) &&
	            (m_nTestType == t.m_nTestType))
	        return true;
	    
	    return false;
	}

    private static boolean eq(String a, String b)
    {
        return (a == null) ? b == null : a.equals(b);
    }
	    
    private static boolean eq(AgentTestItem[] a, AgentTestItem[] b)
    {
        // Two null arrays are equal; a null array and a non-null one are not.
        if ((a == null) || (b == null)) return (a == b);
        if (a.length != b.length) return false;
        
        for (int i=0; i<a.length; i++)
            if (!a[i].equals(b[i]))
                return false;
                
        return true;
    }
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		if (m_tests == null) buf.append("null"); else {
			for (int i=0; (m_tests != null) && (i<m_tests.length); i++) {
				// Plugin names are joined with "+", for example "a+b".
				if (buf.length() > 0) buf.append("+");
				buf.append(m_tests[i].getName2());
			}
		}
		
		return m_id + " (specid=" + m_nTestSpecId + 
			", type=" + m_nTestType +
			", prio=" + m_nPrio +
			", tests=" + m_nTests + 
			", target=" + (m_bTestHome ? "Home" : m_serverAddress) + 
			", delay=" + (m_lDelay/60000L) + " mins" +
			", plugins=" + buf.toString() +
			")";

	}	
	
	public void start()
	{
		// Only one thread per test. m_bRun is set before the thread starts so run() enters its
		// loops.
		if (m_thread == null) {
			m_bRun = true;
			m_thread = new Thread(this, "MSSRTA-AgentTestThread(spec="+m_nTestSpecId+",type="+m_nTestType+")");
			m_thread.start();
			m_bRunning = true;
		}
	}

	public void stop() 
	{
		if (m_thread == null) return;
		
		m_bRun = false;
		m_thread.interrupt(); // cancels existing sleep, brings back from infinite loop run() when not running test
		// Waits up to 8 seconds for run()'s finally block to clear m_thread, then forces the
		// thread to stop if it is still set.
		long lStop = System.currentTimeMillis() + 8000L;
		while ((System.currentTimeMillis() < lStop) && (m_thread != null)) {};
		if (m_thread != null) {
			try {
				m_thread.stop();
			} catch (Exception e) {
				// ignore
			}
			m_thread = null;
		}

		m_bRunning = false;
	}

	public boolean isRunning()
	{
		return m_bRunning;
	}

	private void runTest() 
	{
		m_lTestId = 0L;

		// The console buffer is set up only when Boot has a task runner; the finally block removes
		// the current buffer from the runner again.
		ConsoleRedirector taskRun = Boot.getTaskRunner();
		if (m_console == null) {
			if (taskRun != null) {
				resetConsole();
				taskRun.addListener(m_console);
			}
		} else resetConsole();
		
		try {
			// A paused server reports an error and returns without running any plugin or
			// incrementing the count.
			if (Boot.isPaused()) {
				Boot.log("Not performing test: "+toString()+" (server not licensed)");
				ErrorCode errorCode = new ErrorCode(16777223,"Test could not be run - server is not licensed (are your CAT licenses used up?)");
				setError(errorCode, null);
				return;
			}

			Boot.log("Performing test: "+toString());

			updateServerOptions();
				
			boolean bOK = m_bTestHome;
			boolean bConnectFailed = false;
			if (!bOK) {
				// The password hash must match the first token of the server's password response;
				// null is hashed as the text "null".
				String passCheck = FileUtil.hash(m_pass+"");
				String passError = null;

				try {
					URL pass=new URL("http://"+m_serverAddress+":"+m_serverPort+Boot.getContextPath()+"/PriraVik/rtapass");
					passError = new String(FileUtil.download(pass));
					StringTokenizer st = new StringTokenizer(passError, "\r\n "); // first token
					passError = (st.countTokens() >= 1) ? st.nextToken() : "";
				} catch(Exception f) {
					// Kept apart from a rejected password so the error report at the end can tell
					// the two cases apart.
					bConnectFailed = true; // cannot connect
				}

				// accepted if the server returns the expected hash or an empty line
				bOK = passCheck.equals(passError) || ((passError != null) && passError.trim().equals(""));
			}
			
			if (bOK) {
			    
				String console = "";
				// When enabled, the environment description is added to the detail of every
				// results report in this run.
				if (m_bTestEnvironment) {
					console += "&detail.env="+URLEncoder.encode(getEnvironmentDescription());
				}
				
				for (int i=0; i<m_tests.length; i++) {
					RTAPlugin plugin = m_tests[i].findPlugin();
					String ticket = m_tests[i].getTicket();
					if (plugin != null) {
						Boot.setStatus("Performing "+plugin.getTestName()+"...");
						// Run indexes start at 0; after each run doMore(run + 1) decides whether
						// the same item starts again with the next index.
						int run = 0;
						m_tests[i].start(run);
						RTAPluginTest test = m_tests[i].getTest();
						while (test != null) {
							long lLastIntermediateReport = 0L;
							
							// overall deadline for this run
							long lStop = System.currentTimeMillis() + (1000L * test.getTestTimeout());
							while (m_bRun && (test.getPercentComplete() < 100) && (System.currentTimeMillis() < lStop) && (m_tests[i].getError() == null)) {
								try {
									Thread.sleep(50L);
								}
								catch (Exception e) {
									// ignore
								}
								
								// Early results are sent on every 50 ms poll. Otherwise
								// intermediate results go at most every 2 seconds, only with a
								// ticket, and carry the percent, which sends them to the
								// intermediate endpoint.
								boolean early = test.isFlagEarlyResults();
								boolean intermediate = !early && (System.currentTimeMillis() > (lLastIntermediateReport + 2000L)) 
										&& (ticket != null) && test.isFlagIntermediateResults();
								if (early || intermediate) {
									String results = test.getResults();
									String detail = test.getDetailResults();
									if (results != null) {
										doReportMSS(results, (detail == null ? "" : detail) + console, test.getLog(), plugin.getName(), test.getTargetHost(), early, ticket, intermediate ? test.getPercentComplete() : -1);
									}
									if (intermediate) lLastIntermediateReport = System.currentTimeMillis();
								}
								
								
							}

							// Outcomes are checked in order: an item error, then an unfinished
							// test (stopped as a timeout), then the final results if still
							// running, and otherwise a failed start.
							ErrorCode error = m_tests[i].getError();
							if (error != null) {
								setError(error, ticket);
							} else if (test.getPercentComplete() < 100) {
								m_tests[i].stop();
								error = new ErrorCode(16777218, "The test took too long to complete and was stopped, timeout="+test.getTestTimeout()+" secs");
								setError(error, ticket);
							} else if (m_bRun) {
								String results = test.getResults();
								String detail = test.getDetailResults();
								if (detail == null) detail = "";
								// The final report carries the plugin's log as its console detail,
								// added after its own detail.
								detail += "&detail.console="+URLEncoder.encode(test.getLog());
								error = test.getErrorCode();
								if (error != null) {
									setError(error, ticket);
								} else if (results == null) {
									error = new ErrorCode(16777217, "The test ran but produced no results");
									setError(error, ticket);
								} else {
									doReportMSS(results, (detail == null ? "" : detail) + console, test.getLog(), plugin.getName(), test.getTargetHost(), true, ticket, -1);
								}
							} else {
								error = new ErrorCode(16777219, "The test failed to start");
								setError(error, ticket);								
							}
							
							// A stop request leaves runTest at once, so the completion log and the
							// count increment are skipped.
							if (!m_bRun) {
							    Boot.log("run turned false, exiting");
							    return;
							} else if (test.doMore(run+1) > 0) {
							    run++;
							    Boot.log("doMore(" + run + ")");
								m_tests[i].start(run);
								test = m_tests[i].getTest();
							} else {
							    Boot.log("doMore done");
								test = null;
							}
						}
					} else {
					    ErrorCode error = new ErrorCode(16777222, "Could not download the "+m_tests[i].getName2()+" plugin");
					    setError(error, ticket);
					}
				}

			} else {

			    if (!bConnectFailed) {
			        ErrorCode error = new ErrorCode(16777221, "The password was rejected by the server");
			        setError(error, null);
			        Boot.log("Password rejected by server");
			    } else {
			        ErrorCode error = new ErrorCode(16777225, "Cannot connect to '"+m_serverAddress+":"+m_serverPort+"' for testing");
			        setError(error, null);
			        Boot.log("Cannot connect to "+m_serverAddress+":"+m_serverPort);
			    }
			    
			}

			Boot.log("Test completed: "+toString());
			Boot.setStatus("Completed test.");
			
			// Counts passes that got this far, including rejected passwords and failed
			// connections, but not passes that end in the catch below.
			Boot.incrementCount();

		} catch (Throwable e) {
			// Throwable is caught so that any failure, not only an Exception, is still reported to
			// the server.
			e.printStackTrace(System.out);
			ErrorCode error = new ErrorCode(16777224, "Error "+e+" occurred whilst attempting to perform test");
			setError(error, null);
		} finally {
		    if (taskRun != null) taskRun.removeListener(m_console);
		}
	}
	
	/**
	 * Builds "Name = value" lines separated by CRLF. If the local host lookup fails, the host name
	 * stays empty and the addresses read "(unknown)"; version and client IP come from the last
	 * settings that loaded.
	 */
	public String getEnvironmentDescription()
	{
		String localAddresses = "";
		String localHost = "";
		InetAddress localAddress[] = (InetAddress[]) null;
		try {
			localHost = InetAddress.getLocalHost().getHostName();
			localAddress = InetAddress.getAllByName(localHost);
		} catch (Exception x) {
			// ignore
		}
		for (int i=0; (localAddress != null) && (i<localAddress.length); i++) {
			if (i > 0) localAddresses += " / ";
			// Several addresses are joined with " / ".
			localAddresses += localAddress[i].getHostAddress();
		}
		if ((localAddress == null) || (localAddress.length==0)) localAddresses = "(unknown)";

		String appletVersion = null;
        String remoteIP = null;
        
        Hashtable settings = Boot.getSettings(); // from updateServerOptions
        if (settings != null) {
            String a = (String) settings.get("mss.plugins");
            String b = (String) settings.get("mss.appletversion");
            appletVersion = (b == null) ? (String) settings.get("mss.appletversion") : b;
    		if ((appletVersion != null) && (a != null)) appletVersion += " (plugins available: "+a+")";
    		
    		remoteIP = (String) settings.get("mss.clientip");
        }

		if (appletVersion == null) appletVersion = "(unknown)";
		if (remoteIP == null) remoteIP = "(unknown)";

		StringBuffer console = new StringBuffer();

		console.append("Server Version = ").append(appletVersion).append("\r\n");
		console.append("OS Name = ").append(envSafe(System.getProperty("os.name"))).append("\r\n");
		console.append("OS Version = ").append(envSafe(System.getProperty("os.version"))).append("\r\n");
		
		String java = System.getProperty("java.vendor")+" "+System.getProperty("java.version");
		console.append("Java VM = ").append(envSafe(java)).append("\r\n");
		console.append("Tick Resolution = ").append(FileUtil.getTickResolution()).append(" ms").append("\r\n");
		console.append("User Name = ").append(envSafe(System.getProperty("user.name"))).append("\r\n");
		console.append("User Home Directory = ").append(envSafe(System.getProperty("user.home"))).append("\r\n");
		console.append("Local Host Name = ").append(localHost).append("\r\n");
		console.append("Local IP Address(es) = ").append(envSafe(localAddresses)).append("\r\n");
		console.append("Remote IP Address = ").append(remoteIP).append("\r\n");
		
		return console.toString();
	}
	
	private static String envSafe(String s)
	{
		// Replaces CR, LF, '=' and '|' so a value cannot break into new lines, key=value pairs or
		// pipe fields.
		return s.replace('\r', '/').replace('\n', '/').replace('=', '-').replace('|', '/');
	}
	
	public void setError(ErrorCode error, String ticket)
	{
		// The code is logged and shown in hexadecimal, so 255 appears as "ff".
		Boot.log("Error (running test "+toString()+") " + Integer.toString(error.nCode, 16) + ": " + error.desc);
		Boot.getConnector()
		.setError(Integer.toString(error.nCode, 16) + " - " + error.desc);
		reportError(error, ticket);
	}
	
	private void reportError(ErrorCode error, String ticket)
	{
		// Sends the error as source, code and description parameters under the plugin name
		// "error", which doReportMSS treats specially when its own post fails.
		doReportMSS("&error.source="+ErrorCode.getSource(error.nCode)+"&error.code="+error.nCode+"&error.desc="+error.desc, error.detail, (m_console == null) ? null : m_console.toString(), "error", null, true, ticket, -1);
	}
	
	private void resetConsole()
	{
		m_console = new StringBuffer();
		m_console.append(getEnvironmentDescription());
	}
	
	private void doReportMSS(String contents, String extra, String log, String plugin, String testto, boolean add, String ticket, int perc)
	{
	    boolean no = false;
	    
		try {
            URL url;

            String addr = m_dburl;
            // The destination follows m_dburl: null or the test-server sentinel means the target
            // host and port, the this-server sentinel means Boot's server address, and any other
            // value is used as given.
            if ((addr == null) || addr.equals(DB_SEND_TESTSERVER)) addr = m_serverAddress+":"+m_serverPort; else
            if (addr.equals(DB_SEND_THISSERVER)) addr = Boot.getServerAddress();
            // A percent of zero or more selects the intermediate endpoint; -1 selects the normal
            // report endpoint.
            url=new URL("http://"+addr+Boot.getContextPath()+"/PriraVik/report"+(perc >= 0 ? "intermediate" : ""));

            URLConnection urlConn = FileUtil.prepareConnection(url.openConnection());
            urlConn.setConnectTimeout(5000);
            urlConn.setReadTimeout(5000);
            urlConn.setDoOutput(true);
            urlConn.setUseCaches(false);

            OutputStream bufferOut = urlConn.getOutputStream();

            String BDID = DB_SEND_THISSERVER.equals(m_dburl) ? "rta."+Boot.getInstanceId() : m_ag.hint+" / "+Boot.getFriendlyName();
            
            // With no log given, the accumulated console buffer is sent instead.
            if ((log == null) && (m_console != null)) log = m_console.toString();
				log = (log == null) ? "" : "&detail.console="+URLEncoder.encode(log);

                // When no target host is given and the test is not a home test, the configured
                // target address is sent as testto.
                no = (testto == null) && !m_bTestHome;
                String sto = no ? m_serverAddress : testto;
                sto = (sto == null) ? "" : "&testto="+sto;

            String reply = sto +
            	contents + 
            	((extra == null) ? "" : extra) + 
            	log + 
            	((BDID == null) ? "" : "&sid="+URLEncoder.encode(BDID)) + 
            	((m_lTestId <= 0L) ? "" : "&testid="+m_lTestId) +
            	((m_nTestSpecId == 0) ? "" : "&testspecid="+m_nTestSpecId) +
            	"&src=ra" +
            	(((contents != null) && (contents.toLowerCase().indexOf("&plugin=") >= 0)) ? "" : "&plugin="+plugin) +
            	((m_targetId == null) ? "" : "&testto="+URLEncoder.encode(m_targetId)) +
            	((ticket == null) ? "" : "&appletticket="+ticket) +
            	((perc >= 0) ? "&percent="+perc : "");

            Boot.log("Reporting results to "+url+" ("+reply.length()+" bytes)");

            // compressed payload is prefixed with a marker; falls back to plain text
            boolean cpr = true;
            // The compressed payload is sent behind the marker bytes; if compress gives null, the
            // plain bytes are written instead.
            byte[] MAGIC = (cpr ? "!!cprs" : "").getBytes();
            byte[] r = reply.getBytes();
            byte[] c = FileUtil.compress(r, 0, r.length);
            if (c == null) bufferOut.write(reply.getBytes()); else {
                byte[] d = new byte[MAGIC.length + c.length];
                System.arraycopy(MAGIC, 0, d, 0, MAGIC.length);
                System.arraycopy(c, 0, d, MAGIC.length, c.length);
                bufferOut.write(d);
            }

            DataInputStream bufferIn = new DataInputStream( urlConn.getInputStream() );

            String errLine;
            long testid = 0L;
            // Reply lines are read as key=value; only "testid" is used, and a non-numeric value
            // leaves it 0.
            while ((errLine = bufferIn.readLine()) != null) {
                int ii = errLine.indexOf('=');
                if (ii > 0) {
                    String k = errLine.substring(0,ii);
                    String v = errLine.substring(ii+1);
                    if ("testid".equals(k)) {
						try {
							testid = Long.parseLong(v);
						} catch (Exception e) {
							// ignore
						}
                    }
                }
            }

            // Only reports that add results, and only the first one with no id yet, adopt the
            // returned id.
            if (add && (m_lTestId == 0L)) m_lTestId = testid;

		} catch ( Exception err) {
			// A failed error report only prints its stack trace, so setError and doReportMSS
			// cannot keep calling each other.
			if ("error".equals(plugin)) err.printStackTrace();
			else try {
				setError(new ErrorCode(16777220, "Could not post results to server: " + err), ticket);
			} catch (Throwable t) {
			    t.printStackTrace();
			}
		} finally {
		    // After every report, failed or not, the home server is told that this test completed,
		    // as long as the test has not been stopped; failures here are ignored.
		    if (m_bRun) try {
	           	FileUtil.download(new URL("http://"+Boot.getServerAddress()+Boot.getContextPath()+"/rta/testcompleted?instanceid="+Boot.getInstanceId()+"&testid="+m_id));
	        } catch (Exception e) {
	        }		
		}
	}

	private void doTicketWait()
	{
		DataInputStream pass = null;
		int ticketWait = 0;
		try {
			URL testTicket = null;
			// The current time in the query makes each ticket request URL distinct.
			String spec = "http://"+m_serverAddress+":"+m_serverPort+Boot.getContextPath()+"/PriraVik/ticket/ra?t="+System.currentTimeMillis();
			try {
				testTicket=new URL(spec);
			} catch (Exception e) {
				e.printStackTrace();
			}
			URLConnection urlc= testTicket.openConnection();
			urlc.setConnectTimeout(5000); // in ms
			urlc.setReadTimeout(5000); // in ms
			urlc.setDoInput(true);
			pass = new DataInputStream(urlc.getInputStream());
			String p_err = pass.readLine();
			int ii = p_err.indexOf(',');
			// A first line starting with "MAX" means no wait. Otherwise the number after the first
			// comma is the wait in ms, so "x,3000" waits 3 seconds; a line without a comma is
			// parsed whole.
			ticketWait = ((p_err != null) && p_err.startsWith("MAX")) ? -1 : Integer.parseInt(p_err.substring(ii+1));
			
			if (ticketWait > 0) {
				Boot.log("Server busy, wait="+ticketWait+" ms");
				Boot.setStatus("Server busy, waiting to perform test...");
				long lLastTime = System.currentTimeMillis();
				// Polls every 50 ms and ignores interrupts, so neither stop() nor setTest shortens
				// this wait.
				while (System.currentTimeMillis() < (lLastTime + ticketWait)) {					
					try {
						Thread.sleep(50L);
					} catch (Exception e) {
						// ignore
					}
				};
			}
		} catch (Exception e) {
			// Ticket errors are only logged; the caller goes on to run the test anyway.
			Boot.log("Error getting ticket:");
			e.printStackTrace();
		} finally {
			try {
				pass.close();
			} catch (Exception e) {}
		}

	}

	private boolean updateServerOptions()
	{
		URL url = null;
        try {
        	url = new URL("http://"+m_serverAddress+":"+m_serverPort+Boot.getContextPath()+"/PriraVik/mss");
        } catch (Exception e) {
        	// ignore
        }

		Hashtable settings = new Hashtable();

		if (url != null) {
			DataInputStream dis = null;
			HttpURLConnection http = null;
			try {
				
				http = (HttpURLConnection) url.openConnection();
				http.setConnectTimeout(5000); // in ms
				http.setReadTimeout(5000); // in ms

				// The Server header is kept as the software name and returned by
				// getServerSoftwareName.
				m_serverName = http.getHeaderField("Server");
				
				dis = new DataInputStream(url.openStream());
				String line;
				// Body lines are key=value; lines starting with '#' and lines with no '=' or a
				// leading '=' are skipped.
				while ((line = dis.readLine()) != null) {
					if (!line.trim().startsWith("#")) {
						int ii = line.indexOf("=");
						if (ii > 0) settings.put(line.substring(0, ii), line.substring(ii+1));
					}
				}
				// Boot's settings are replaced only after the whole body has been read without
				// error.
				Boot.setSettings(settings);
				return true;
			} catch (Exception e) {
				Boot.log("updateServerOptions exception:"+e.getMessage());
			} finally {
				try { dis.close(); } catch(Exception ee) {}
				try { http.disconnect(); } catch (Exception ee) {}
			}
		}

		return false;
		
	}
	
	public void run()
	{
		m_bRunning = true;
		
		// wait for init:
		while (m_bRun && !m_ag.ready)
			try { Thread.sleep(500L); } catch (Exception ex) {}
		
		{
			try {
				if ((m_nTestType == TEST_TYPE_CONTINUOUS_TEST) || (m_nTestType == TEST_TYPE_INFINITE_TEST)) {

					// Zero makes the first continuous test run immediately.
					long lNextTest = 0L;
					while (m_bRun) {
						try {
							if (lNextTest == 0) {
								Boot.log(toString() + ": next test not scheduled yet");
							} else {
								Boot.log(toString() + ": next test scheduled for "+(new Date(lNextTest).toLocaleString()));
							}

							boolean bInterrupted = false;
                            if (m_nTestType == TEST_TYPE_CONTINUOUS_TEST) {
                                long lTime;
                                Boot.setStatus("Waiting for next test interval...");
                                while (((lTime = System.currentTimeMillis()) < lNextTest)) {
                                    try {
                                        // Sleeps half the remaining time but at least one second:
                                        // 10 minutes left gives 5, then 2.5, and so on down to
                                        // 1-second steps.
                                        Thread.sleep(Math.max(1000L, (lNextTest - lTime) / 2));
                                    } catch (InterruptedException e) {
                                        bInterrupted = true; // sleep interrupted because requested new test or deleted
                                        break;
                                    }
                                }
                            }

							// An interrupted wait skips this pass, so the next run is scheduled
							// again with the current delay.
							if (!bInterrupted && m_bRun) {
								try {
									doTicketWait();
									// Infinite tests skip acquire, but the finally block still
									// calls release for every type that gets here.
									if (m_nTestType != TEST_TYPE_INFINITE_TEST) m_ag.acquire(this);
									runTest();
								} catch (Exception e) {
									System.err.println("ERROR running test: "+e);
									e.printStackTrace();
								} finally {
									m_ag.release(this);
								}
							}

						} catch (Exception e) {
							Boot.log("Error performing test " + toString() + ": " + e + ". Test will now abort.");
						}
						
						lNextTest = System.currentTimeMillis();
						// align the next run to the next multiple of the delay
						if (m_lDelay > 0L) lNextTest = lNextTest - (lNextTest % m_lDelay) + m_lDelay;
					}

					if (!m_bRun) Boot.log("Test "+toString()+" stopped");
					
				} else if (m_nTestType == TEST_TYPE_FINITE_TEST) {
					// Runs m_nTests times. The first run has no delay, later runs wait the delay
					// in 1-second steps, and the slot is never acquired here.
					for (int i=0; (i<m_nTests) && m_bRun; i++) {
						try {
							Boot.setStatus("Waiting for next test...");
							long lStop = System.currentTimeMillis();
							while ((i > 0) && (m_lDelay > 0) && (System.currentTimeMillis() < (lStop + m_lDelay))) {
								// wait out the delay between tests
								boolean bInterrupted = false;
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									bInterrupted = true; // sleep interrupted because requested new test or deleted
								}
								// An interrupt ends the wait only when the test has been stopped;
								// otherwise the wait goes on.
								if (bInterrupted && !m_bRun) {
									break;
								}
							}

							if (m_bRun) {
								Boot.setStatus("Beginning tests...");
								doTicketWait();
								runTest();
							}

						} catch (Exception e) {
							Boot.setStatus("Tests aborted due to error.");
							Boot.log("Error performing test " + toString() + ": " + e + ". Test will now abort.");
						}
					}
				}
			} finally {
			    m_bRunning = false;
			    // Clearing m_thread here is what stop() waits for, and it also lets start() create
			    // a new thread.
			    m_thread = null;
			}
		}

	}
	
	public static Class classForName(String className)
	{
		// Resolves the class through ClassLookup rather than calling Class.forName directly.
		return ClassLookup.forName(className);
	}
	
}
