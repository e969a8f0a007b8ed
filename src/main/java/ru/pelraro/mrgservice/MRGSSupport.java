/*
 * Queues support requests under the "support" action; sendWithEMail packs the e-mail, subject and
 * body into a map, which sendWithParams nests under "params" in the POST payload.
 */
package ru.pelraro.mrgservice;

import java.util.Map;

public class MRGSSupport {
	
	public static void sendWithEMail(String email, String subject, String body) {
		MRGSMap params = new MRGSMap();
		params.put("email", email);
		params.put("subject", subject);
		params.put("body", body);
		sendWithParams(params);
	}
	
	public static void sendWithParams(Map<Object, Object> params) {
		MRGSMap sendInfo = new MRGSMap();
		sendInfo.put("GET", new MRGSMap("action", "support"));
		sendInfo.put("POST", new MRGSMap("params", params));
		MRGSTransferManager.addToSendingBuffer(sendInfo);
	}
}
