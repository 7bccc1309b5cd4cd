/*
 * Hosts three tabbed fragments, locates the user once with the Baidu location client and offers an
 * in-app update. onCreate shows the calculation tab, starts locating, warns about a missing
 * network and posts a version check. The location listener stops the client on its first non-null
 * fix and asks whether to use the address; accepting stores it in static fields, and either answer
 * switches tab by simulating a button click. The version reply is parsed, and if it differs from
 * the installed versionName, a confirmed download writes the APK to external storage and reports
 * progress through a Handler. Package name and signatures are verified after the download and
 * again at install.
 */
package com.galmefen.allowanceinquery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.Arrays;

/**
 * inquery result page
 */
public class InqueryResult extends FragmentActivity  implements View.OnClickListener {

	// log tag
	private static final String TAG = "MainActivity";
	/**
	 * Static, so it lives for the process rather than this instance. It is set true only when the
	 * user accepts a located address, and false on a null fix, a fix without an address, or a
	 * declined one.
	 */
	public static boolean isLocatingSucceeded = false; // judge whether
														// locating succeeded

	public static int visibleFragmentId = 1; // default is calculation page
	
	/**
	 * True from the first location request until the listener receives a non-null fix.
	 */
	public static boolean isLocating = false; // mark is locating or not

	/**
	 * Created in onCreate, and stopped both in onDestroy and after the first non-null fix.
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new InqueryLocationListener();
	/**
	 * Static reference to the address label, reassigned on each onCreate and written by the
	 * listener when an address is accepted.
	 */
	public static TextView locationTextView = null;

	/**
	 * Location results held in static fields so they outlive this instance and can be read outside
	 * the class; all stay empty until the user accepts a located address.
	 */
	public static String currentAddress = "";
	/**
	 * Province followed directly by city with no separator, for example "P" + "C" gives "PC".
	 */
	public static String allowanceAddress = "";
	public static String province = "";
	public static String city = "";
	public static String district = "";

	// tabhost
	private LinearLayout tabCalculation;
	private LinearLayout tabPolicy;
	private LinearLayout tabLocation;
	private Button tabButtonCalculation;
	private Button tabButtonPolicy;
	private Button tabButtonLocation;
	
	// construct http tool class
	private HttpUtil mHttpUtil = null;
	
	// url of apk downloaded
	private static String mDownloadUrl;
	
	// point to local apk from sdcard
	private String mApkPath;
	// percent of the apk downloaded currently
	private int mDownloadPercent;
	
	// download progress dialog
	private ProgressDialog mDownloadProgress;
	
	// version checked already
	public static boolean mVersionChecked = false;
	
	/**
	 * Order matters: the tab buttons must be found before they get listeners, the client is
	 * started before requestLocation, and checkVersion runs last whatever the network prompts
	 * showed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		locationTextView = (TextView) findViewById(R.id.textView_currentLocation);

		// init tab relative resources
		tabButtonCalculation = (Button) findViewById(R.id.calculationButton);
		tabButtonPolicy = (Button) findViewById(R.id.policyButton);
		tabButtonLocation = (Button) findViewById(R.id.geolocationButton);
		tabButtonCalculation.setOnClickListener(this);
		tabButtonPolicy.setOnClickListener(this);
		tabButtonLocation.setOnClickListener(this);
		tabCalculation = (LinearLayout) findViewById(R.id.calculationTab);
		tabPolicy = (LinearLayout) findViewById(R.id.policyTab);
		tabLocation = (LinearLayout) findViewById(R.id.geolocationTab);

		// set default view of calculation page
		Calculation calculationFragment = new Calculation();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container,
				calculationFragment);
		fragmentTransaction.commit();
		// Records tab 1 (calculation); onClick uses 1, 2 and 3 for calculation, policy and
		// geolocation.
		InqueryResult.visibleFragmentId = 1;

		// init and start geolocation client to locate
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		// Asks for GPS, full address text and bd09ll coordinates, with a scan span of 5000, no
		// cache and up to five points of interest; the listener stops the client on its first
		// non-null fix, so periodic scanning ends there.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.disableCache(true);
        option.setPoiNumber(5);
        option.setPoiDistance(1000);
        option.setPoiExtraInfo(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// request the current location once the client has started
		if (mLocationClient != null && mLocationClient.isStarted()) {
			InqueryResult.isLocating = true;
			mLocationClient.requestLocation();
		}
		
		// prompt open network when network is unconnected
		if (!isNetworkConnected()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setTitle("提示");
			builder.setMessage("请打开网络");
			builder.create().show();
		} else if (!isNetworkAvailable(this)) {
			// prompt network data not available
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setTitle("提示");
			builder.setMessage("网络连接无数据，请选择有效网络");
			builder.create().show();
		}
		
		// check version
		checkVersion();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static flag so the next onCreate, including one after a configuration change,
		// requests the server version again.
		mVersionChecked = false;
		// Stops the client, so that no fix reaches this activity once it is gone.
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Each branch replaces the container with a new fragment, records its id in
		// visibleFragmentId, and moves the tab mask to the chosen tab while clearing the other
		// two; only the calculation fragment is added with a tag.
		if (view == this.tabButtonCalculation) { // show calculation view
			Calculation calculationFragment = new Calculation();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container, calculationFragment,"calculationFragment");
			fragmentTransaction.commit();
			InqueryResult.visibleFragmentId = 1;

			tabCalculation
					.setBackgroundResource(R.drawable.background_tabmask);
			tabPolicy.setBackgroundDrawable(null);
			tabLocation.setBackgroundDrawable(null);
		} else if (view == this.tabButtonPolicy) { // show
																// policy view
			Policy policyFragment = new Policy();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction
					.replace(R.id.fragment_container, policyFragment);
			fragmentTransaction.commit();
			InqueryResult.visibleFragmentId = 2;

			tabCalculation.setBackgroundDrawable(null);
			tabLocation.setBackgroundDrawable(null);
			tabPolicy.setBackgroundResource(R.drawable.background_tabmask);
		} else if (view == this.tabButtonLocation) { // show
																// geolocation
																// view
			Geolocation locationFragment = new Geolocation();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container,
					locationFragment);
			fragmentTransaction.commit();
			InqueryResult.visibleFragmentId = 3;

			tabCalculation.setBackgroundDrawable(null);
			tabPolicy.setBackgroundDrawable(null);
			tabLocation.setBackgroundResource(R.drawable.background_tabmask);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.inquery_result, menu);
		return true;
	}

	// define ontouch listener which tints the button while it is pressed
	public static void buttonEffect(View button) {
		// Tints the pressed view's background on ACTION_DOWN and clears the filter on ACTION_UP,
		// so the view must already have a background.
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.getBackground().setColorFilter(0x80FBB41A,
							PorterDuff.Mode.SRC_ATOP);
					v.invalidate();
					break;
				}
				case MotionEvent.ACTION_UP: {
					v.getBackground().clearColorFilter();
					v.invalidate();
					break;
				}
				}
				// Returning false leaves the event unconsumed, so the view's normal press and
				// click handling still run.
				return false;
			}
		});
	}

	/**
	 * implements BDLocationListener interface and locate for giving place
	 */
	class InqueryLocationListener implements BDLocationListener {

		/**
		 * A non-null fix stops the client so only one prompt appears. The address parts are copied
		 * into finals because the dialog callback runs later.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				InqueryResult.isLocatingSucceeded = false;
			} else {
				final String tempAddress = location.getAddrStr();
				final String tempProvince = location.getProvince();
				final String tempCity = location.getCity();
				final String tempDistrict = location.getDistrict();

				mLocationClient.stop();
				InqueryResult.isLocating = false;

				// dialog listener when user locate current address
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Accepting publishes the fix to the static fields, shows the address
							// in the label and switches to the calculation tab by simulating its
							// button click.
							InqueryResult.currentAddress = tempAddress;
							InqueryResult.allowanceAddress = tempProvince
									+ tempCity;
							InqueryResult.province = tempProvince;
							InqueryResult.city = tempCity;
							InqueryResult.district = tempDistrict;
							InqueryResult.isLocatingSucceeded = true;

							InqueryResult.locationTextView
									.setText(InqueryResult.currentAddress);

							tabButtonCalculation.performClick();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							// Declining opens the geolocation tab the same way.
							InqueryResult.isLocatingSucceeded = false;

							tabButtonLocation.performClick();
							break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(
						InqueryResult.this);
				// A fix with no address text cannot be confirmed, so the user gets a toast and the
				// flag stays false.
				if (tempAddress != null) {
					builder.setMessage(
							"是否使用当前地址：\n" + tempAddress + "?")
							.setPositiveButton("确定", dialogClickListener)
							.setNegativeButton("取消", dialogClickListener).show();
				} else {
					Toast.makeText(getApplicationContext(), "定位失败，请检查定位服务是否可用",
							Toast.LENGTH_SHORT).show();

					InqueryResult.isLocatingSucceeded = false;
				}
			}
		}

		/**
		 * Points of interest are not used.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
	
	/**
	 * True whenever an active network exists, even one that carries no data; Policy also calls it
	 * through its host activity.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null;
	}
	
	/*
     * check version of server 
     */
	private void checkVersion() {
		// mVersionChecked is static, so the request is sent once per process until onDestroy
		// clears it, even if onCreate runs again.
		if (!mVersionChecked) {
			mVersionChecked = true;
			// download later reuses this same HttpUtil, so it relies on this method having created
			// it.
			if (mHttpUtil == null) {
				mHttpUtil = new HttpUtil();
			}		
			mHttpUtil.post("http://allowance-service.example/admin/appversion.jsp", null,
	        		new AsyncHttpResponseHandler() {
	        	@Override
	        	public void onSuccess(int statusCode, final String content) {
	        		Log.d(TAG, "onSuccess content " + content);
	        		// A reply containing "error" anywhere is ignored, so no update is offered.
	        		if (!content.contains("error")) {
	        			parseVersion(content);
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
	}
	
	private void parseVersion(String srcString) {
		// The expected body is "version-path" with CRLF removed. For example, "1.3-apk/new.apk"
		// gives version "1.3" and a download URL of the host plus "apk/new.apk". Any text after a
		// second hyphen is dropped. A reply without a path offers no update.
		String[] kvs = srcString.replace("\r\n", "").split("-");
		if (kvs.length < 2) {
			return;
		}
		String version = kvs[0];
		String addr = kvs[1];
		mDownloadUrl = "http://allowance-service.example/" + addr;
		Log.d(TAG, "version " + version + " addr " + addr);
		
		final String localVersion = getVersion();
		// Plain string equality, not an ordering: any difference prompts, so a local "1.3" against
		// a server "1.2" also offers the download.
		if (!localVersion.equals(version)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("版本更新");
			builder.setMessage("当前版本：" + localVersion + " 最新版本：" + version + "\n是否升级？");
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					download();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.create().show();
		}
	}
	
	/*
     * get local version
     */
    private String getVersion() {
        // Returns the installed versionName, or null when the package lookup fails.
        PackageInfo info = null;
        String versionName = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) { 
            e.printStackTrace(); 
        }
        return versionName;
    }

    /*
     * progress handler
     */
    private Handler mProgressHandler = new Handler() {
        // Applies the latest mDownloadPercent. The message carries no data, so several messages
        // queued before handling all show the newest value.
        @Override
        public void handleMessage(Message msg) {
            mDownloadProgress.setProgress(mDownloadPercent);
        }
    };

    /*
     * show download progress
     */
    private void showDownloadProgress() {
    	// A new dialog is made for each download, with a range of 0 to 100 to match
    	// mDownloadPercent; it is cancelable, and nothing here stops the transfer when it is
    	// cancelled.
    	mDownloadProgress = new ProgressDialog(this);
        mDownloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadProgress.setTitle("升级下载...");
        mDownloadProgress.setProgress(0);
        mDownloadProgress.setIndeterminate(false);
        mDownloadProgress.setCancelable(true);
        mDownloadProgress.setMax(100);
        mDownloadProgress.show();
    }
	
    private void showDownloadSuccessDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("下载完成，是否立即安装?");
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The APK is verified again just before install, because the file on external
				// storage may have changed since the download check; a mismatch deletes it and
				// aborts.
				Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                File file = new File(mApkPath);
                Log.d(TAG, "mApkPath " + mApkPath);
                if (!isApkSignedLikeThisApp(mApkPath)) {
                    file.delete();
                    Toast.makeText(getApplicationContext(), "安装包校验失败",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show(); 
    }

    /*
     * check that the apk file belongs to this package and carries the same signatures
     */
    private boolean isApkSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            // Rejects an unreadable archive, one without signatures, or one for another package
            // name.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so both must hold the same
            // signatures in the same order; any exception counts as a failure.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (Exception e) {
            Log.d(TAG, "apk signature check error " + e);
            return false;
        }
    }
    
    /*
     * utility to download new version apk
     */
    private void download() {
    	// Without mounted external storage, the download is not attempted.
    	if (!isSdCardReady()) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setPositiveButton(android.R.string.ok, null);
    		builder.setMessage("SD卡没有准备好");
    		builder.create().show();
    	} else {
	    	File sdFile = Environment.getExternalStorageDirectory();
			String sdPath = sdFile.getAbsolutePath();
			String savePath = sdPath + "/allowanceInquery";
			
	    	File destDir = new File(savePath);
	    	if (!destDir.exists()) {
	    		destDir.mkdirs();
	    	}
	    	Log.d(TAG, "destDir " + destDir);
	    	// Fixed file name, reused by every download and by the later install step.
	    	mApkPath = savePath + "/allowanceInquery.apk";
	    	File file = new File(mApkPath);
	    	Log.d(TAG, "download apk url " + mDownloadUrl);
	        // mDownloadUrl comes from the last parsed version reply.
	        mHttpUtil.getFile(mDownloadUrl, new FileAsyncHttpResponseHandler(file) {
	        	@Override
	        	public void onStart() {
	        		super.onStart();
	        		showDownloadProgress();
	        	}
	
				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					Log.d(TAG, "bytesWritten " + bytesWritten + " totalSize " + totalSize);
					// The 100L keeps the product in long, since for example 30,000,000 bytes times
					// 100 exceeds int range. For 512,000 of 2,048,000 bytes the result is 25, and
					// an unknown or zero total gives 0.
					mDownloadPercent = totalSize > 0 ? (int)((bytesWritten * 100L) / totalSize) : 0;
					Log.d(TAG, "mDownloadPercent " + mDownloadPercent);
					mProgressHandler.sendEmptyMessage(0);
				}
	        	
		        @Override
		        public void onSuccess(File file) {
		           	super.onSuccess(file);
		           
		           Log.d(TAG, "download apk onSuccess");
		           // The progress dialog closes before verification, so a failed check leaves only
		           // the toast.
		           mDownloadProgress.cancel();
		           
		           // A file with a different package name or signatures is deleted instead of
		           // being offered for install.
		           if (!isApkSignedLikeThisApp(mApkPath)) {
		        	   new File(mApkPath).delete();
		        	   Toast.makeText(getApplicationContext(), "安装包校验失败",
		        			   Toast.LENGTH_SHORT).show();
		        	   return;
		           }
		           showDownloadSuccessDialog();
		        }
		
		        @Override
		        public void onFailure(Throwable error) {
		    	   Log.d(TAG, "download apk onFailure " + error);
		    	   mDownloadProgress.cancel();
		        }
	        });
    	}
    }
    
    /**
	 * judge sd card is ready or not
	 * 
	 * @return true when external storage is mounted
	 */
	public static boolean isSdCardReady() {
		// Only MEDIA_MOUNTED counts; read-only and other states return false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Stricter than isNetworkConnected, because the active network must also report available. A
	 * missing service returns false, and a null active network makes info.isAvailable() throw,
	 * which the catch turns into false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isAvailable = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (connectivity == null) {
			} else {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (!info.isAvailable()) {
					Log.d(TAG, "net not available");
				} else {
					Log.d(TAG, "net available");
					isAvailable = true;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "getActiveNetworkInfo error");
		}
		
		return isAvailable;
	}
}
