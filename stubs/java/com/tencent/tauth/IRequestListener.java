/*
 * Callbacks for a request: onComplete with the reply, or one method per failure kind, each with
 * state.
 */
package com.tencent.tauth;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;

/** Stand-in for the QQ Connect SDK's IRequestListener: how requestAsync answers. */
public interface IRequestListener {

	/** response is the graph reply; its "ret" is 0 on success. */
	public void onComplete(JSONObject response, Object state);

	public void onIOException(IOException e, Object state);

	public void onMalformedURLException(MalformedURLException e, Object state);

	public void onJSONException(JSONException e, Object state);

	public void onConnectTimeoutException(ConnectTimeoutException e, Object state);

	public void onSocketTimeoutException(SocketTimeoutException e, Object state);

	public void onNetworkUnavailableException(NetworkUnavailableException e, Object state);

	public void onHttpStatusException(HttpStatusException e, Object state);

	public void onUnknowException(Exception e, Object state);
}
