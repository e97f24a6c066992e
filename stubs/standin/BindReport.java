package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the host of the bind-report URL (the notifyUrl the app's server hands out with a
 * VIP account, here http://report.hotspot.example/...): it keeps every report (ssid, resultCode,
 * resultDesc, logoutUrl, ...) and answers with the report's number and result in JSON.
 */
public final class BindReport implements HttpHandler {
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> report = Standins.params(ex);
		reports.add(report);
		Standins.send(ex, 200, "application/json", "{\"code\":0,\"codeDesc\":\"\",\"report\":" + reports.size()
				+ ",\"resultCode\":\"" + report.get("resultCode") + "\"}");
	}
}
