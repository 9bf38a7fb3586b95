package it.obvara.commons.net.responsehandlers;

import org.apache.http.impl.client.BasicResponseHandler;

/**
 * The body as a String; a status of 300 or more throws an HttpResponseException.
 */
public class StringResponseHandler extends BasicResponseHandler {
}
