/*
 * Wraps the request factory so that each method builds one request, executes it at once and
 * returns its result. Channel checks and overviews hand back the parsed answer. The two issue
 * calls instead store the downloaded text on the preview row before parsing it. The two
 * submissions catch and log any failure, so their callers get no signal either way.
 */
package com.jalnodor.app.api.impl;

import android.util.Log;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalnodor.app.api.JalnodorApi;
import com.jalnodor.app.api.JalnodorApiRequestFactory;
import com.jalnodor.app.components.LabelValuePair;
import com.jalnodor.app.components.SugarUtils;
import com.jalnodor.app.model.Channel;
import com.jalnodor.app.model.Issue;
import com.jalnodor.app.model.IssuePreview;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The web service client. getIssue and getExcerptIssue take the issue's address as their first
 * argument and keep the JSON on the issue's IssuePreview row, where the reader takes it from.
 */
public class DefaultJalnodorApi implements JalnodorApi {

	private final JalnodorApiRequestFactory requestFactory;
	private final Gson gson;

	@Inject
	public DefaultJalnodorApi(JalnodorApiRequestFactory requestFactory, Gson gson) {
		this.requestFactory = requestFactory;
		this.gson = gson;
	}

	@Override
	public boolean isChannelValid(String channelToken) throws HttpException, IOException {
		try {
			// Gson parses an empty body to null, so that also counts as invalid. A non-2xx status
			// arrives as HttpException and is not caught here.
			return requestFactory.createChannelAuthenticationRequest(channelToken).execute() != null;
		} catch (JalnodorApiException e) {
			return false;
		}
	}

	@Override
	public Channel getIssueOverview(String channelToken) throws HttpException, IOException {
		return requestFactory.createIssuesOverviewRequest(channelToken).execute();
	}

	@Override
	public Channel getIssueOverview(String channelToken, long date) throws HttpException, IOException {
		return requestFactory.createIssuesOverviewRequest(channelToken, date).execute();
	}

	@Override
	public Issue getIssue(String issueUrl, String issueId) throws HttpException, IOException {
		IssuePreview issuePreview = SugarUtils.findOne(IssuePreview.class, "issue_id", issueId);
		// setJson runs only after the download returns, so a failed request leaves the stored JSON
		// unchanged. The preview row must already exist.
		issuePreview.setJson(requestFactory.createIssueRequest(issueUrl).executeForString());
		// Saving before parsing keeps the text stored even if Gson then fails on it.
		issuePreview.save();
		return gson.fromJson(issuePreview.getJson(), Issue.class);
	}

	@Override
	public Issue getExcerptIssue(String excerptUrl, String issueId) throws HttpException, IOException {
		IssuePreview issuePreview = SugarUtils.findOne(IssuePreview.class, "issue_id", issueId);
		// Same order as getIssue, but the text goes to the separate excerpt column.
		issuePreview.setExcerptJson(requestFactory.createIssueRequest(excerptUrl).executeForString());
		issuePreview.save();
		return gson.fromJson(issuePreview.getExcerptJson(), Issue.class);
	}

	@Override
	public void sendFormSubmission(String appName, String toUserMail, List<LabelValuePair> fields, String issueId) {
		// Every exception is logged and dropped, so callers can't tell whether the form reached
		// the service.
		try {
			requestFactory.createFormSubmissionRequest(appName, issueId, fields, toUserMail).execute();
		} catch (Exception e) {
			Log.e("jalnodor", "Failed to send form submission", e);
		}
	}

	@Override
	public void submitSubscriber(String channelToken, String email, String version) {
		try {
			requestFactory.createSubscriberSubmissionRequest(channelToken, email, version).execute();
		} catch (Exception e) {
			Log.e("jalnodor", "Failed to submit subscriber", e);
		}
	}
}
