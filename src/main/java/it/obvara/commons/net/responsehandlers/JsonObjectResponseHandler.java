/*
 * Response handler for requests that expect a JSON object; the base class checks the status first,
 * so handleEntity sees only bodies of successful responses.
 */
package it.obvara.commons.net.responsehandlers;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.AbstractResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body, decoded with the given charset, as a JSONObject. A body that is not a JSON object
 * throws a ClientProtocolException whose cause is the JSONException.
 */
public class JsonObjectResponseHandler extends AbstractResponseHandler<JSONObject> {

	/**
	 * Used by EntityUtils.toString only when the response's Content-Type names no charset.
	 */
	private final String charset;

	public JsonObjectResponseHandler(String charset) {
		this.charset = charset;
	}

	@Override
	public JSONObject handleEntity(HttpEntity entity) throws IOException {
		try {
			return new JSONObject(EntityUtils.toString(entity, charset));
		} catch (JSONException e) {
			// Wrapped as an IOException to fit handleEntity's signature; NetTest sees this case
			// reported as ConversionFailed.
			throw new ClientProtocolException(e);
		}
	}
}
