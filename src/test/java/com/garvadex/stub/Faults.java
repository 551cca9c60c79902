package com.garvadex.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;

/** Test helper: makes the stand-in answer one API method (or one service path) as a faulty server would */
public class Faults {

	/** From now on, requests naming method (in the query, or as the path's end) get body; the rest a fresh store */
	public static void answer(HttpServer server, final String method, final String body) throws IOException {
		final PharmacyServer.Store store = new PharmacyServer.Store(PharmacyServer.readSeed());
		server.removeContext("/");
		server.createContext("/", ex -> {
			String q = ex.getRequestURI().getRawQuery();
			if (ex.getRequestURI().getPath().endsWith("/" + method)
					|| q != null && Arrays.asList(q.split("&")).contains("method=" + method)) {
				ex.getRequestBody().readAllBytes();
				PharmacyServer.reply(ex, 200, "application/json; charset=UTF-8", body);
				ex.close();
			} else {
				PharmacyServer.handle(store, ex);
			}
		});
	}
}
