/*
 * Creates one typed JalnodorApiRequest per web service call. The type parameter names what the
 * response is parsed into: ChannelId, Channel, Issue, or Void for submissions.
 */
package com.jalnodor.app.api;

import com.jalnodor.app.api.impl.JalnodorApiRequest;
import com.jalnodor.app.components.LabelValuePair;
import com.jalnodor.app.model.Channel;
import com.jalnodor.app.model.ChannelId;
import com.jalnodor.app.model.Issue;

import java.util.List;

public interface JalnodorApiRequestFactory {
	
	public JalnodorApiRequest<ChannelId> createChannelAuthenticationRequest(String channelToken);
	public JalnodorApiRequest<Channel> createIssuesOverviewRequest(String channelToken);
	public JalnodorApiRequest<Channel> createIssuesOverviewRequest(String channelToken, long date);
	/**
	 * Unlike the other requests, this one takes only the issue's address and no channel token.
	 */
	public JalnodorApiRequest<Issue> createIssueRequest(String issueUrl);
	/**
	 * The order here is appName, issueId, fields, toUserMail, which differs from
	 * JalnodorApi.sendFormSubmission.
	 */
	public JalnodorApiRequest<Void> createFormSubmissionRequest(String appName, String issueId, List<LabelValuePair> fields, String toUserMail);
	public JalnodorApiRequest<Void> createSubscriberSubmissionRequest(String channelToken, String email, String version);
}
