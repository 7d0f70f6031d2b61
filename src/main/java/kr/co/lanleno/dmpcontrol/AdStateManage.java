package kr.co.lanleno.dmpcontrol;

import java.util.HashMap;
import java.util.Map;

/**
 * One state a slot: the last error code a request for that ad slot ended with.
 */
public class AdStateManage {
	private static final Map<String, AdStateManage> SLOTS = new HashMap<String, AdStateManage>();

	int error;

	public static synchronized AdStateManage getInstance(String slotID) {
		AdStateManage state = SLOTS.get(slotID);
		if (state == null) {
			state = new AdStateManage();
			SLOTS.put(slotID, state);
		}
		return state;
	}

	public void setError(int error) {
		this.error = error;
	}
}
