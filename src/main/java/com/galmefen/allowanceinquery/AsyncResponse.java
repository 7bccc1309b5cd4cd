/*
 * Callback for delivering a server's reply string to the caller.
 */
package com.galmefen.allowanceinquery;

public interface AsyncResponse {
	public void receivedResultFromServer(String resultFromServer);
}
