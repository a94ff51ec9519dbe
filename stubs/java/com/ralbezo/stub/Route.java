// Stand-in for the app's backend (for local runs and tests): one endpoint of the stub server.
package com.ralbezo.stub;

import com.google.gson.JsonObject;

/**
 * One POST endpoint. Registered with {@link StubServer#route(String, Route)}.
 * Handlers run one at a time (the server holds the state's lock around each call), so a handler
 * may read and change the state's JSON objects freely.
 */
public interface Route {

	/**
	 * @param req the request: its JSON body ({@link StubRequest#json()}), raw body bytes, headers,
	 *            query parameters and multipart parts
	 * @return the whole reply, {"code": "...", "datas": ...} (see {@link Reply}); null answers 404
	 */
	JsonObject handle(StubRequest req) throws Exception;
}
