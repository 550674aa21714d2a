/*
 * Supplies an Apache HttpClient with default settings from HttpClients.createDefault.
 * JalnodorModule binds it as one eager instance.
 */
package com.jalnodor.app.module;

import com.google.inject.Provider;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class HttpClientProvider implements Provider<HttpClient> {

	@Override
	public HttpClient get() {
		return HttpClients.createDefault();
	}
}
