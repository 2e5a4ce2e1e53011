/*
 * Abstract base for test plugins. Subclasses supply a number, names and a factory for
 * RTAPluginTest instances. Instance id and friendly name are taken from Boot. The hash is stored
 * only as given.
 */
package priravik.core;

import java.util.Hashtable;

public abstract class RTAPlugin {

	private String m_hash;
	public abstract String getTestName();
	public abstract RTAPluginTest createTest(Hashtable properties, AgentTest parent);
	public void shutdown() {}

	public abstract short getNumber();
	public abstract String getName();

	public String getInstanceId() {
		return Boot.getInstanceId();
	}

	public String getFriendlyName() {
		return Boot.getFriendlyName();
	}

	public void setHash(String hash) {
		m_hash = hash;
	}

	public String getHash() {
		return m_hash;
	}

	/**
	 * The plugin number fills the high 16 bits and subCode the low 16. For example, number 3 with
	 * subCode 5 gives 0x00030005. Masking with 0xffff stops a negative short from sign-extending
	 * into the upper bits.
	 */
	public int makeErrorCode(int subCode) {
		return ((getNumber() & 0xffff) << 16) | (subCode & (0xffff));
	}
}
