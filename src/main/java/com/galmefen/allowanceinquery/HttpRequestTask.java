/*
 * Runs one HTTP GET on a background thread with a new DefaultHttpClient and hands the body to the
 * Calculation fragment. A 200 reply is read as UTF-8; any other status, protocol error or I/O
 * error leaves the result null. onPostExecute then runs on the UI thread: null clears
 * Calculation.serverResponse and shows a toast, a body containing "not found" only shows a toast,
 * and any other body is stored and announced to Calculation's handler.
 */
package com.galmefen.allowanceinquery;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequestTask extends AsyncTask<String, String, String>{
	/**
	 * Used only for the toasts in onPostExecute.
	 */
	private Context contxt;
	
	public HttpRequestTask(Context context) {
		super();
		contxt = context;
	}

	@Override
	protected String doInBackground(String... uri) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Only the first argument is requested; an empty argument list throws here.
		HttpGet httpGet = new HttpGet(uri[0]);
		String serverText = null;
		try {
	        HttpResponse httpResponse = httpClient.execute(httpGet);

	        StatusLine status = httpResponse.getStatusLine();
	        if (status.getStatusCode() == HttpStatus.SC_OK) {
	            HttpEntity httpEntity = httpResponse.getEntity();
	            
	            serverText = EntityUtils.toString(httpEntity, "UTF-8");

	        } else {
	        	// Closing the content releases the connection before the exception, which is
	        	// caught below and leaves serverText null.
	        	httpResponse.getEntity().getContent().close();
	            throw new IOException(status.getReasonPhrase());
	        }
	    } catch (ClientProtocolException e) {  
	    } catch (IOException e) {
	    } finally {
	        // Runs on every path, shutting down the client created for this call.
	        httpClient.getConnectionManager().shutdown();
	    }
		return serverText;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			// Checked before storing, so in this case serverResponse keeps its earlier value.
			if (result.contains("not found")) {
				Toast.makeText(contxt, "暂不支持当前作物类型", Toast.LENGTH_SHORT).show();
			} else {
				Calculation.serverResponse = result;
				sendMessageToCalculationFragment(Constants.MESSAGE_ID_RECEIVED_SERVER_RESPONSE, 0);
			}

		} else {
			Calculation.serverResponse = null;
			Toast.makeText(contxt, "无相关数据，请确保已输入正确查询条件或网络连接正常", 
					Toast.LENGTH_SHORT).show();
		}
	}

	
	public void sendMessageToCalculationFragment(int messageId, int messageContent) {
		// Message.obtain takes a message from the shared pool; only the what field carries the id.
		Message msg = Message.obtain();
		msg.what = messageId;
		msg.arg1 = 0;
		Calculation.allowanceCalculationMessageHandler.sendMessage(msg);
	}
}
