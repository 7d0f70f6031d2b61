package kr.co.lanleno.dmpcontrol;

/**
 * The ad element a slot gets: the delivery server's answer with where and for what it came.
 */
public class LGUDMPAdElem {
	public final String slotID;
	public final String deliveryURL;
	public final boolean houseAD;
	public final String response;

	private LGUDMPAdElem(String slotID, String deliveryURL, boolean houseAD, String response) {
		this.slotID = slotID;
		this.deliveryURL = deliveryURL;
		this.houseAD = houseAD;
		this.response = response;
	}

	public static LGUDMPAdElem createAdElem(String slotID, String deliveryURL, boolean houseAD, String response) {
		return new LGUDMPAdElem(slotID, deliveryURL, houseAD, response);
	}
}
