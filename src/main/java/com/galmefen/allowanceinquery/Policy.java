/*
 * Fragment for the policy tab. Two fixed buttons open web pages in the browser, and a list is
 * filled from the server. onCreateView warns about a missing network, then always posts the policy
 * request; a successful reply is parsed into a title array and a title-to-path map, and a Handler
 * message then binds the array to the list. Tapping an item looks up its path, stores the full URL
 * in BrowserPage.mUrl and starts that activity. The fragment must be hosted by InqueryResult,
 * since it casts its activity.
 */
package com.galmefen.allowanceinquery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Arrays;
import java.util.HashMap;

/**
 * DefinePolicy class
 */
public class Policy extends Fragment {
	
	private Button buttonPolicy1;
	private Button buttonPolicy2;
	
	private ListView mListView;
	private String[] mPolicyArray;
	private HashMap mMap;

	private Context mContext;
	
	private static final String TAG = "Policy";
	
	// construct http tool class
	private HttpUtil mHttpUtil = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.policy, container, false);
		
		buttonPolicy1 = (Button) view.findViewById(R.id.buttonPolicy1);
		buttonPolicy2 = (Button) view.findViewById(R.id.buttonPolicy2);
		
		mListView = (ListView) view.findViewById(R.id.listView);
		
		buttonPolicy1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the first notice page through any browsable VIEW handler; the second
				// button does the same with another page.
				Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");    
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri content_url = Uri.parse("http://203.0.113.10:8084/subsidy/admin/dxpt/subsidynotice.htm");
                intent.setData(content_url);
                startActivity(intent);
			}
		});
		
		buttonPolicy2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");    
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri content_url = Uri.parse("http://203.0.113.10:8084/subsidy/admin/dxpt/zccarryout.htm");
                intent.setData(content_url);
                startActivity(intent);
			}
		});
		
		// Set before getPolicy so the reply handlers and the list adapter have a context.
		mContext = getActivity();
		
		// The cast requires InqueryResult as the host activity.
		if (!((InqueryResult)mContext).isNetworkConnected()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setTitle("提示");
			builder.setMessage("请打开网络");
			builder.create().show();					
		} else if (!InqueryResult.isNetworkAvailable(mContext)) {
			// prompt network data not available
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setTitle("提示");
			builder.setMessage("网络连接无数据，请选择有效网络");
			builder.create().show();
		}
		
		// get policy info
		getPolicy();
		
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Runs after parsePolicy has filled mPolicyArray and mMap, so the adapter and item clicks see
	 * the new data; each message replaces the previous adapter.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// common interface
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					R.layout.policy_list_item, mPolicyArray);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position,
						long arg3) {
					// Duplicate titles each get a row, but both open the path stored last in the
					// map.
					String title = mPolicyArray[position];
					String addr = (String)mMap.get(title);
					Log.d(TAG, "addr " + addr);
					// The static field is written before the activity starts, so BrowserPage reads
					// the path for the row just tapped.
					BrowserPage.mUrl = "http://allowance-service.example/admin/dxpt/" + addr;
					Intent intent = new Intent(mContext, BrowserPage.class);
					startActivity(intent);
				}
			});
		}
	};
	
	private void getPolicy() {
		if (mHttpUtil == null) {
			mHttpUtil = new HttpUtil();
		}		
		mHttpUtil.post("http://allowance-service.example/admin/apppolicy.jsp", null,
        		new AsyncHttpResponseHandler() {
        	@Override
        	public void onSuccess(int statusCode, final String content) {
        		Log.d(TAG, "onSuccess content " + content);
        		
        		// A reply containing "error" anywhere shows a dialog and leaves the list as it
        		// was.
        		if (content.contains("error")) {
        			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        			builder.setPositiveButton(android.R.string.ok, null);
        			builder.setMessage("没有查询到政策信息");
    				builder.create().show();
        		} else {
	        		// parsePolicy finishes before the message is sent, so the handler binds
	        		// complete data.
	        		parsePolicy(content);	        		
	        		mHandler.sendEmptyMessage(0);
        		}
        	}

	        @Override
	        public void onFailure(Throwable error) {
	           Log.d(TAG, "onFailure error " + error);
	        }
	
	        @Override
	        public void onFinish() {
	        
	        }
        });
	}
	
	private void parsePolicy(String srcString) {
		// The expected body is "title-path" items joined by commas, with CRLF removed. For
		// example, "A-a.htm,B-b.htm" gives titles [A, B] and A mapping to a.htm. Text after a
		// second hyphen in an item is dropped, and an item without a hyphen is skipped.
		String[] kvs = srcString.replace("\r\n", "").split(",");
		int size = kvs.length;
		mPolicyArray = new String[size];
		mMap = new HashMap();
		
		int i = 0;
		for (String s : kvs) {
			String[] eachCate = s.split("-");
			if (eachCate.length < 2) {
				continue;
			}
			mMap.put(eachCate[0], eachCate[1]);
			mPolicyArray[i] = eachCate[0];
			i++;
		}
		// Trims the slots left by skipped items: "A-a.htm,x,B-b.htm" fills 2 of 3 slots and yields
		// [A, B].
		mPolicyArray = Arrays.copyOf(mPolicyArray, i);
	}
}
