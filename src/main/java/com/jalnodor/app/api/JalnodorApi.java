/*
 * Declares the blocking calls the app makes to the jalnodor web service: checking a channel token,
 * fetching a channel's issue previews (all of them, or only those changed since a time stamp),
 * loading a full issue or its excerpt, and posting form and subscriber submissions. The fetch
 * methods report transport failures as HttpException or IOException. The two submission methods
 * declare no checked exceptions and return nothing, so callers get no result from them.
 */
package com.jalnodor.app.api;

import com.jalnodor.app.components.LabelValuePair;
import com.jalnodor.app.model.Channel;
import com.jalnodor.app.model.Issue;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * sendFormSubmission takes toUserMail second, fields third and issueId last, while
 * JalnodorApiRequestFactory.createFormSubmissionRequest takes issueId second and toUserMail last.
 * Code that passes arguments from one to the other must reorder them, because all three String
 * parameters would still compile in the wrong places.
 */
public interface JalnodorApi {

	/**
	 * Checks whether the channel token is valid by performing a request to the
	 * jalnodor channel authentication web service.
	 * 
	 * @param channelToken
	 *            the channel token to check
	 * @return {@code true} if the token is valid or {@code false} if not.
	 * @throws HttpException
	 * @throws IOException
	 */
	public boolean isChannelValid(String channelToken) throws HttpException, IOException;

	/**
	 * Retrieve issue preview data items.
	 * 
	 * @param channelToken
	 * @return a Channel object containing an issue preview list, media list etc
	 * @throws HttpException
	 * @throws IOException
	 */
	public Channel getIssueOverview(String channelToken) throws HttpException, IOException;

	/**
	 * Retrieve issues previews which have beeen modified since a specific time
	 * stamp.
	 * 
	 * @param channelToken
	 *            the channel token
	 * @param date
	 *            the time stamp
	 * @return a Channel object containing an issue preview list, media list etc
	 * @throws HttpException
	 * @throws IOException
	 */
	public Channel getIssueOverview(String channelToken, long date) throws HttpException, IOException;

	/**
	 * Retrieve an issue from a remote webservice or local file cache.
	 * 
	 * @param issueUrl
	 * @param issueId
	 * @return the issue or null in case of an unexpected error.
	 * @throws HttpException
	 * @throws IOException
	 */
	public Issue getIssue(String issueUrl, String issueId) throws HttpException, IOException;
	
	/**
	 * Retrieve an issue excerpt from a remote webservice or local file cache.
	 * 
	 * @param excerptUrl
	 * @param issueId
	 * @return the excerpt issue or null in case of an unexpected error.
	 * @throws HttpException
	 * @throws IOException
	 */
	public Issue getExcerptIssue(String excerptUrl, String issueId) throws HttpException, IOException;

	/**
	 * Submit a form to the jalnodor web service.
	 * 
	 * @param appName
	 * @param issueId
	 * @param fields
	 * @param toUserMail
	 */
	public void sendFormSubmission(String appName, String toUserMail, List<LabelValuePair> fields, String issueId);

	/**
	 * Submit a subscriber registration form (subscription) to the jalnodor web
	 * service.
	 * 
	 * @param channelToken
	 * @param email
	 * @param version
	 */
	public void submitSubscriber(String channelToken, String email, String version);

}
