/*
 * Opens a byte stream on the task's service URL, sending the task's credentials, and returns it
 * unread as the task result; execute hands straight off to getStream. Nothing here closes the
 * stream, so whoever receives it must close it.
 */
package com.esri.core.internal.tasks.geodatabase;

import com.esri.core.internal.io.handler.StreamRequestHandler;
import com.esri.core.internal.tasks.BaseTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;

/**
 * This class executes requests for downloading a stream and returns an
 * InputStream as the result.
 * 
 */
public class StreamDownloadTask extends BaseTask {

	private static final long serialVersionUID = 1L;

	/**
	 * Executes the stream download.
	 * 
	 * returns {@link InputStream} input stream
	 */
	@Override
	public Object execute() throws Exception {
		return getStream();
	}

	public StreamDownloadTask(String url, UserCredentials userCredentials) {
		super(null, url, userCredentials);
	}
	public StreamDownloadTask(String url, UserCredentials userCredentials, TaskListener<InputStream> taskCallback) {
		super(null, url, userCredentials, taskCallback);
	}

	public InputStream getStream() throws Exception {
		URL url = new URL(getServiceURL());
		// The multi-argument URI constructor quotes characters that are not legal in a URI, so a
		// path like /a b becomes /a%20b. User info and fragment are dropped, a port of -1 stays
		// unset, and toASCIIString also escapes non-ASCII characters.
		URI uri = new URI(url.getProtocol(), null, url.getHost(), url.getPort(), url.getPath(), url.getQuery(), null);

		// send request and receive response
		InputStream is = StreamRequestHandler.openStream(uri.toASCIIString(), null, getServiceCredentials());

		return is;
	}

}
