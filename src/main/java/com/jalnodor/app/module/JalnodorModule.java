/*
 * Guice bindings for the API layer: one shared HttpClient, one request factory, one JalnodorApi,
 * and a Gson freshly built by GsonProvider for each injection.
 */
package com.jalnodor.app.module;

import com.google.gson.Gson;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.jalnodor.app.api.JalnodorApi;
import com.jalnodor.app.api.JalnodorApiRequestFactory;
import com.jalnodor.app.api.impl.DefaultJalnodorApi;
import com.jalnodor.app.api.impl.DefaultJalnodorApiRequestFactory;

import org.apache.http.client.HttpClient;

public class JalnodorModule extends AbstractModule {

	@Override
	protected void configure() {
		// Eager singletons are built as soon as the injector is created. A failure in the provider
		// therefore shows up at startup, not on the first request.
		bind(HttpClient.class).toProvider(HttpClientProvider.class).asEagerSingleton();
		
		bind(JalnodorApiRequestFactory.class).to(DefaultJalnodorApiRequestFactory.class).asEagerSingleton();
		
		// One shared instance, but not forced eager like the two bindings above.
		bind(JalnodorApi.class).to(DefaultJalnodorApi.class).in(Singleton.class);
		
		// Unscoped, so GsonProvider.get runs again for every injection.
		bind(Gson.class).toProvider(GsonProvider.class);
	}
}
