/*
 * Runs HTTP GET and POST requests on new background threads and reports each one to all registered
 * listeners. Every request method starts a thread that first sends onDownloadStarted and builds a
 * fresh DefaultHttpClient. It then runs the request and sends either onDownloadError with a status
 * or onDownloadFinished with the result, every event carrying the caller's tag. The listener list
 * on the single shared instance is the state all requests share, and callbacks run on the worker
 * thread, not on the caller's thread.
 */
package it.obvara.commons.net;

import android.util.Log;

import it.obvara.commons.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class DownloadManager {

	private final static String TAG = "DownloadManager";

	/**
	 * 30000 milliseconds is 30 seconds.
	 */
	private final static long DEFAULT_TIMEOUT_MILLIS = 30000;

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and every caller gets
	 * this one instance and its listener list.
	 */
	private static DownloadManager instance = new DownloadManager();

	public static DownloadManager getInstance() {
		return instance;
	}

	private DownloadManager() {

	}

	/**
	 * Every registered listener receives the events of every request. The tag is how a listener
	 * tells requests apart. Each event goes to the listeners registered when it starts, so that a
	 * listener added or removed meanwhile, on this thread or another, moves no other out of turn.
	 */
	CopyOnWriteArrayList<DownloadManagerListener> listeners = new CopyOnWriteArrayList<DownloadManagerListener>();

	/**
	 * The contains check keeps a listener from being added twice, so calling this again with the
	 * same object still delivers each event to it once.
	 */
	public void setDownloadListener(DownloadManagerListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeDownloadListener(DownloadManagerListener l) {
		if (listeners.contains(l))
			listeners.remove(l);
	}

	/**
	 * Returns at once; the result arrives later through onDownloadFinished on the new thread,
	 * converted by responseHandler from the GET response.
	 */
	public <T> void download(final String url, final Object tag, final ResponseHandler<T> responseHandler) {

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				// Started is sent before the client is built, so listeners hear of the request
				// even if it fails straight away.
				for (DownloadManagerListener l : listeners) {
					l.onDownloadStarted(tag);
				}

				boolean isError = false;
				HttpClient httpclient = new DefaultHttpClient();
				enableGzip((DefaultHttpClient) httpclient);
				T o = null;
				try {

					HttpGet httpget = new HttpGet(url);

					// The tag is dereferenced here, inside the try, so a null tag is caught below
					// and reported as ConnectionFailed.
					Log.d(TAG, "executing [" + tag.toString() + "] request " + httpget.getURI());

					o = httpclient.execute(httpget, responseHandler);

				} catch (ClientProtocolException e) {
					isError = true;
					e.printStackTrace();
					// A response handler that fails to parse JSON can signal it by throwing
					// ClientProtocolException with a JSONException cause; that case becomes
					// ConversionFailed, any other becomes ConnectionFailed.
					if (e.getCause() instanceof org.json.JSONException) {
						for (DownloadManagerListener l : listeners) {
							l.onDownloadError(DownloadManagerStatusEnum.ConversionFailed, tag);
						}
					} else {
						for (DownloadManagerListener l : listeners) {
							l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed, tag);
						}
					}
				} catch (IOException e) {
					isError = true;
					e.printStackTrace();
					for (DownloadManagerListener l : listeners) {
						l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed, tag);
					}
				} catch (Throwable e) {
					// Catches anything else thrown, including runtime errors from the handler, so
					// listeners still get an error event rather than the thread ending silently.
					isError = true;
					e.printStackTrace();
					for (DownloadManagerListener l : listeners) {
						l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed, tag);
					}
				}

				// isError makes finished and error mutually exclusive; on success o is whatever
				// the handler returned, which may be null.
				if (!isError) {
					for (DownloadManagerListener l : listeners) {
						l.onDownloadFinished(o, DownloadManagerStatusEnum.ConnectionSuccess, tag);
					}
				}

			}
		});
		t.start();
	}

	/**
	 * Delivers the raw body as a byte array, held fully in memory, instead of passing it through a
	 * response handler.
	 */
	public void downloadByteArray(final String url, final Object tag) {

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				for (DownloadManagerListener l : listeners) {
					l.onDownloadStarted(tag);
				}

				boolean isError = false;
				HttpClient httpclient = new DefaultHttpClient();
				enableGzip((DefaultHttpClient) httpclient);
				HttpResponse response;
				byte[] responseArray = null;
				try {

					HttpGet httpget = new HttpGet(url);

					Log.d(TAG, "executing [" + tag.toString() + "] request " + httpget.getURI());
					
					// No response handler is used, so the body is read whatever the HTTP status
					// code is.
					response = httpclient.execute(httpget);
					
					// The entity is assumed present; the stream goes to IOUtils.CopyStream, which
					// is meant to fill bs, and is closed afterwards.
					InputStream is = response.getEntity().getContent();
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					
	                IOUtils.CopyStream(is, bs);
	                is.close();

					// Only reached when reading succeeded, so listeners on success get the full
					// body, possibly empty but not null.
					responseArray = bs.toByteArray();
				
				} catch (ClientProtocolException e) {
					isError = true;
					e.printStackTrace();
					for (DownloadManagerListener l : listeners) {
						l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed, tag);
					}
				} catch (IOException e) {
					isError = true;
					e.printStackTrace();
					for (DownloadManagerListener l : listeners) {
						l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed, tag);
					}
				}

				if (!isError) {
					for (DownloadManagerListener l : listeners) {
						l.onDownloadFinished(responseArray, DownloadManagerStatusEnum.ConnectionSuccess,
								tag);
					}
				}
				// Runs after the listeners are told, on both success and error, releasing the
				// connections of this request's client.
				httpclient.getConnectionManager().shutdown();

			}
		});
		t.start();
	}

	/**
	 * Same as the full get with no request params and no cookie store.
	 */
	public <T> void get(final String url, final Object tag, final ResponseHandler<T> responseHandler,
			final HashMap<String, String> headers) {

		get(url, tag, responseHandler, headers, null, null);

	}

	public <T> void get(final String url, final Object tag, final ResponseHandler<T> responseHandler,
			final HashMap<String, String> headers, final HttpParams httpParams, final CookieStore cookieStore) {

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				for (DownloadManagerListener l : listeners) {
					l.onDownloadStarted(tag);
				}

				boolean isError = false;
				HttpClient httpclient = new DefaultHttpClient();
				enableGzip((DefaultHttpClient) httpclient);
				T o = null;
				try {

					HttpGet httpget = new HttpGet(url);

					if (headers != null && headers.size() > 0) {
						Set<String> keys = headers.keySet();
						Iterator<String> i = keys.iterator();
						while (i.hasNext()) {
							String key = i.next();
							// Removing any existing header of that name before adding keeps one
							// header per key, with the map's value.
							if (httpget.containsHeader(key)) {
								httpget.removeHeaders(key);
							}
							httpget.addHeader(key, headers.get(key));
						}
					}

					if (httpParams != null) {
						// Replaces the request's params as a whole rather than merging into them.
						httpget.setParams(httpParams);
					}

					// With a store, the request runs in a context holding it, so HttpClient sends
					// its cookies and adds any cookies the response sets to that same store.
					if (cookieStore != null) {
						HttpContext httpContext = new BasicHttpContext();
						httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
						Log.d(TAG,
								"executing [" + tag.toString() + "] cookies "
										+ cookieStore.toString());
						o = httpclient.execute(httpget, responseHandler, httpContext);
					} else {
						o = httpclient.execute(httpget, responseHandler);
					}

					// Logged only after the handler has finished, so a failing request never
					// reaches this line.
					Log.d(TAG, "executing [" + tag.toString() + "] request " + httpget.getURI());

				} catch (ClientProtocolException e) {
					isError = true;
					e.printStackTrace();
					if (e.getCause() instanceof org.json.JSONException) {
						for (DownloadManagerListener l : listeners) {
							l.onDownloadError(DownloadManagerStatusEnum.ConversionFailed, tag);
						}
					} else {
						for (DownloadManagerListener l : listeners) {
							l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed, tag);
						}
					}
				} catch (IOException e) {
					isError = true;
					e.printStackTrace();
					for (DownloadManagerListener l : listeners) {
						l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed, tag);
					}
				}

				if (!isError) {
					for (DownloadManagerListener l : listeners) {
						l.onDownloadFinished(o, DownloadManagerStatusEnum.ConnectionSuccess, tag);
					}
				}

			}
		});
		t.start();
	}

	/**
	 * Posts with no body: postBody, params and entity are all null.
	 */
	public <T> void post(final String url, final Object tag, final ResponseHandler<T> responseHandler,
			final HashMap<String, String> headers) {

		post(url, tag, responseHandler, headers, null, null, null);

	}

	/**
	 * Posts postBody as UTF-8 text, with no extra params or entity.
	 */
	public <T> void post(final String url, final Object tag, final ResponseHandler<T> responseHandler,
			final HashMap<String, String> headers, final String postBody) {

		post(url, tag, responseHandler, headers, postBody, null, null);

	}

	/**
	 * Same thread, client and event flow as get, but with a request body.
	 */
	public <T> void post(final String url, final Object tag, final ResponseHandler<T> responseHandler,
			final HashMap<String, String> headers, final String postBody, final HttpParams httpParams,
			final HttpEntity httpEntity) {

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				for (DownloadManagerListener l : listeners) {
					l.onDownloadStarted(tag);
				}

				boolean isError = false;
				HttpClient httpclient = new DefaultHttpClient();
				enableGzip((DefaultHttpClient) httpclient);
				T o = null;
				try {

					HttpPost httppost = new HttpPost(url);

					if (headers != null && headers.size() > 0) {
						Set<String> keys = headers.keySet();
						Iterator<String> i = keys.iterator();
						while (i.hasNext()) {
							String key = i.next();
							if (httppost.containsHeader(key)) {
								httppost.removeHeaders(key);
							}
							httppost.addHeader(key, headers.get(key));
						}
					}
					if (httpParams != null) {
						httppost.setParams(httpParams);
					}
					// postBody wins when both are given; httpEntity is used only if postBody is
					// null, and with neither the POST has no body.
					if (postBody != null) {
						httppost.setEntity(new StringEntity(postBody, HTTP.UTF_8));
					} else if (httpEntity != null) {
						httppost.setEntity(httpEntity);
					}

					Log.d(TAG, "executing [" + tag.toString() + "] request " + httppost.getURI());

					o = httpclient.execute(httppost, responseHandler);

				} catch (ClientProtocolException e) {
					isError = true;
					e.printStackTrace();
					if (e.getCause() instanceof org.json.JSONException) {
						for (DownloadManagerListener l : listeners) {
							l.onDownloadError(DownloadManagerStatusEnum.ConversionFailed, tag);
						}
					} else {
						for (DownloadManagerListener l : listeners) {
							l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed, tag);
						}
					}
				} catch (IOException e) {
					isError = true;
					e.printStackTrace();
					for (DownloadManagerListener l : listeners) {
						l.onDownloadError(DownloadManagerStatusEnum.ConnectionFailed, tag);
					}
				}

				if (!isError) {
					for (DownloadManagerListener l : listeners) {
						l.onDownloadFinished(o, DownloadManagerStatusEnum.ConnectionSuccess, tag);
					}
				}

			}
		});
		t.start();
	}

	// ////////////////// UTILITY
	// Gzip decoding is currently not enabled; this is a no-op.
	private void enableGzip(DefaultHttpClient httpclient) {
	}

	// ////////////////// UTILITY

	static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException, IllegalStateException {

			// the wrapped entity's getContent() decides about repeatability
			InputStream wrappedin = wrappedEntity.getContent();

			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}

	}

}
