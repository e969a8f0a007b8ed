/*
 * Queues requests for server data, promo banners and bonus reports on MRGSTransferManager, each as
 * a map with an action under "GET" and a payload under "POST". One shared instance comes from
 * instance().
 */
package ru.pelraro.mrgservice;

public class MRGSServerData {
	
    public static interface MRGSServerDataDelegate {
    	public abstract void loadServerDataDidFinished(MRGSMap data);
    	public abstract void loadPromoBannersDidFinished(MRGSMap data);
    }
		
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized MRGSServerData instance() {
		
		if (_instance == null)
			_instance = new MRGSServerData();
		
		return _instance;
	}
	
	private static MRGSServerData _instance = null;
	
	public void bonusInformer(String bonusId) {
		MRGSMap user = MRGSUsers.instance().getCurrentUser();
		// Queued only when the current user has a numeric slot above 0; a slot of 0 or a missing
		// user skips the report.
		if (user != null && 
			user.valueForKey("slot") != null &&
			Integer.parseInt(user.valueForKey("slot").toString()) > 0)
		{
			MRGSMap sendInfo = new MRGSMap();
			sendInfo.put("GET", new MRGSMap("action", "BonusInformer"));
			sendInfo.put("POST", new MRGSMap("BonusId", bonusId));
			MRGSTransferManager.addToSendingBuffer(sendInfo);
		}
	}
	
	public void loadData() {
		loadDataWithActionId("ServerData");
	}

	void loadDataWithActionId(String actionId) {
		MRGSMap user = MRGSUsers.instance().getCurrentUser();
		// Unlike bonusInformer, slot 0 is accepted here: any slot >= 0 lets the request be queued.
		if (user != null && 
			user.objectForKey("slot") != null &&
			Integer.parseInt(user.objectForKey("slot").toString()) >= 0)
		{
			MRGSMap sendInfo = new MRGSMap();
			sendInfo.addObject("GET", new MRGSMap("action", actionId));
			sendInfo.addObject("POST", new MRGSMap());
			MRGSTransferManager.addToSendingBuffer(sendInfo);
		}
	}
	
	public void loadPromoBanner() {
		MRGSMap sendInfo = new MRGSMap();
		sendInfo.addObject("GET", new MRGSMap("action", "PromoBanners"));
		sendInfo.addObject("POST", new MRGSMap());
		MRGSMap params = new MRGSMap();
		// Marks this request with SEND_NOW under SENDING_PARAMS, which the other requests here
		// lack; it also needs no current user.
		params.put("SEND_NOW", true);
		sendInfo.put("SENDING_PARAMS",params);
		MRGSTransferManager.addToSendingBuffer(sendInfo);
	}
}
