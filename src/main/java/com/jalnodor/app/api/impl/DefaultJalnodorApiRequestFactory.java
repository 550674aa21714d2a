/*
 * Builds, without executing, one JalnodorApiRequest per web service call. Every path is resolved
 * against one base URI read at construction. The GET calls share the private get helper. The two
 * POST calls attach a body: JSON for forms and URL-encoded fields for subscribers. Both expect no
 * parsed answer.
 */
package com.jalnodor.app.api.impl;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalnodor.app.api.JalnodorApiRequestFactory;
import com.jalnodor.app.components.FormSubmission;
import com.jalnodor.app.components.LabelValuePair;
import com.jalnodor.app.model.Channel;
import com.jalnodor.app.model.ChannelId;
import com.jalnodor.app.model.Issue;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds the requests against the web service whose address the system property jalnodor.api.url
 * gives (default http://localhost:8080/).
 */
public class DefaultJalnodorApiRequestFactory implements JalnodorApiRequestFactory {

	public static final String API_URL_PROPERTY = "jalnodor.api.url";

	private final HttpClient httpClient;
	private final Gson gson;
	private final URI baseUri;

	@Inject
	public DefaultJalnodorApiRequestFactory(HttpClient httpClient, Gson gson) {
		this.httpClient = httpClient;
		this.gson = gson;
		// Read once, so a later change of the property doesn't affect an existing factory.
		// Relative paths replace the base's last segment: a base ending in "/api/" gives
		// ".../api/channels/x", while one ending in "/api" gives ".../channels/x".
		this.baseUri = URI.create(System.getProperty(API_URL_PROPERTY, "http://localhost:8080/"));
	}

	@Override
	public JalnodorApiRequest<ChannelId> createChannelAuthenticationRequest(String channelToken) {
		// The token is inserted as is, so any character not allowed in a URI makes resolve throw
		// IllegalArgumentException.
		return get("channels/" + channelToken, ChannelId.class);
	}

	@Override
	public JalnodorApiRequest<Channel> createIssuesOverviewRequest(String channelToken) {
		return get("channels/" + channelToken + "/issues", Channel.class);
	}

	@Override
	public JalnodorApiRequest<Channel> createIssuesOverviewRequest(String channelToken, long date) {
		return get("channels/" + channelToken + "/issues?since=" + date, Channel.class);
	}

	/**
	 * The issue is fetched from the address its preview gives (url or excerpt_url); a relative one
	 * is taken from the service's address.
	 */
	@Override
	public JalnodorApiRequest<Issue> createIssueRequest(String issueUrl) {
		// An absolute issueUrl replaces the base entirely when resolved.
		return get(issueUrl, Issue.class);
	}

	/**
	 * Posts the form as JSON: the recipient, the app's name, the fields and the issue id.
	 */
	@Override
	public JalnodorApiRequest<Void> createFormSubmissionRequest(String appName, String issueId, List<LabelValuePair> fields, String toUserMail) {
		HttpPost post = new HttpPost(baseUri.resolve("forms"));
		// ContentType.APPLICATION_JSON carries the UTF-8 charset, so non-ASCII field values are
		// sent as UTF-8.
		post.setEntity(new StringEntity(gson.toJson(new FormSubmission(toUserMail, appName, fields, issueId)), ContentType.APPLICATION_JSON));
		return new JalnodorApiRequest<Void>(httpClient, gson, post, Void.class);
	}

	@Override
	public JalnodorApiRequest<Void> createSubscriberSubmissionRequest(String channelToken, String email, String version) {
		HttpPost post = new HttpPost(baseUri.resolve("subscribers"));
		// Sent as UTF-8 URL-encoded fields named channel, subscriber and version.
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("channel", channelToken),
				new BasicNameValuePair("subscriber", email), new BasicNameValuePair("version", version)), Consts.UTF_8));
		// With Void, execute returns null, so only the status code of the answer matters.
		return new JalnodorApiRequest<Void>(httpClient, gson, post, Void.class);
	}

	private <T> JalnodorApiRequest<T> get(String path, Class<T> responseType) {
		return new JalnodorApiRequest<T>(httpClient, gson, new HttpGet(baseUri.resolve(path)), responseType);
	}
}
