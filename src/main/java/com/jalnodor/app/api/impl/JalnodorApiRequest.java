package com.jalnodor.app.api.impl;

import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * One call to the jalnodor web service: runs the HTTP request and parses the answer with Gson into
 * the response type, or into nothing for Void.
 */
public class JalnodorApiRequest<T> {

	private final HttpClient httpClient;
	private final Gson gson;
	private final HttpUriRequest httpRequest;
	private final Class<T> responseType;

	public JalnodorApiRequest(HttpClient httpClient, Gson gson, HttpUriRequest httpRequest, Class<T> responseType) {
		this.httpClient = httpClient;
		this.gson = gson;
		this.httpRequest = httpRequest;
		this.responseType = responseType;
	}

	/**
	 * @return the body of the answer.
	 * @throws HttpException if the service answers with a status other than 2xx.
	 */
	public String executeForString() throws HttpException, IOException {
		HttpResponse response = httpClient.execute(httpRequest);
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		int status = response.getStatusLine().getStatusCode();
		if (status / 100 != 2) {
			throw new HttpException(httpRequest.getURI() + " answered " + status);
		}
		return body;
	}

	public T execute() throws HttpException, IOException {
		String body = executeForString();
		return responseType == Void.class ? null : gson.fromJson(body, responseType);
	}
}
