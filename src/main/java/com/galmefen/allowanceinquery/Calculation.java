/*
 * Runs the allowance calculator screen: the user enters a land area, picks a year, a crop and a
 * sub-crop, and taps the button to ask the server for per-area rates. Crop categories are fetched
 * over HTTP when the view is created, or when the crop spinner is touched while none are loaded,
 * then split into top-level and child lists that feed the two spinners. The child list is rebuilt
 * whenever the crop changes. The calculate request goes to HttpRequestTask, and the static handler
 * later reads the static serverResponse, multiplies each rate by the stored area and shows the
 * amounts. Because that handler and parseResp are static, the result views, context, area and
 * amounts live in static fields that onCreateView replaces.
 */
package com.galmefen.allowanceinquery;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class Calculation extends Fragment
					implements
					OnItemSelectedListener,
					OnTouchListener {

	/**
	 * Static so the static handler can write results; they point at the views of the most recently
	 * created instance.
	 */
	private static TextView totalAllowance = null;
	private static TextView directAllowance = null;
    private static TextView grainAllowance = null;
    private static TextView combinedAllowance = null;
	private static TextView allowancePlace = null;

	/**
	 * The area as typed, saved on each calculate tap so the static parseResp can multiply by it;
	 * it must parse as a float there.
	 */
	public static String areaQuantity = "1";

	/**
	 * Per-type amounts, first the raw rates from the reply and then, after parseResp, the rate
	 * times the area at one decimal.
	 */
	private static String mDirectAllowanceQuantity = "0";
    private static String mGrainAllowanceQuantity = "0";
    private static String mCombinedAllowanceQuantity = "0";
    /**
     * Sum of the three rounded amounts, set only by parseResp.
     */
    private static String mTotalAllowanceQuantity;

	private HttpUtil mHttpUtil = null;
	/**
	 * Holds every parsed category; being non-null is what tells onCreateView and onTouch that
	 * categories are already loaded.
	 */
	private ArrayList<Category> mCategoryList = null;
    /**
     * Top-level crops in reply order; spinner position i of the crop spinner is index i here.
     */
    private ArrayList<Category> mCategoryListLevel1 = null;
    /**
     * Child crops in reply order, searched by parent id when a crop or sub-crop is picked.
     */
    private ArrayList<Category> mCategoryListLevel2 = null;
	/**
	 * Shown by onTouch while categories load and cancelled in the request's onFinish.
	 */
	private MyProgressDialog mProgressDialog = null;

	/**
	 * Sent as allowanceType; this class never changes it.
	 */
	public String selectedAllowanceType = "1";
	public String selectedCropType = "1";
	/**
	 * Set to the crop's own id whenever a crop is picked, so a crop with no children still sends
	 * an id here.
	 */
	public String selectedSpecificCropType = "1";

	private static Context mContext = null;

	/**
	 * The last network alert; the checks in onTouch and the button run only when it is absent or
	 * closed, so alerts don't stack.
	 */
	private AlertDialog mDialog = null;
	private Builder mBuilder = null;

	private EditText editTextArea = null;
	private Spinner spinner_cropTypes = null;
	private Spinner mSpinnerYear = null;
	private String[] mCategoryLevel1 = null;
    private String[] mCategoryLevel2 = null;
	private Spinner spinner_specificTypes = null;
	private Button calculationButton = null;


	/**
	 * Must be set before the response message is posted, since the handler reads it straight away.
	 */
	public static String serverResponse = null;
    /**
     * Created without a looper argument, so it runs on the looper of the thread that loads this
     * class.
     */
    public static Handler allowanceCalculationMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == Constants.MESSAGE_ID_RECEIVED_SERVER_RESPONSE) {
                Log.d(TAG, "serverResponse " + serverResponse);
                // Any reply containing "error" shows a no-data alert and leaves the displayed
                // amounts as they were.
                if (serverResponse.contains("error")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("没有查询到本区域补贴数据");
                    builder.create().show();
                } else {
                    // parseResp must run first, since it turns the rates into the area-scaled
                    // values set on the views below.
                    parseResp(serverResponse);
                    totalAllowance.setText(mTotalAllowanceQuantity + "元");
                    directAllowance.setText(mDirectAllowanceQuantity + "元");
                    grainAllowance.setText(mGrainAllowanceQuantity + "元"); // 粮食规模化湿交
                    combinedAllowance.setText(mCombinedAllowanceQuantity + "元"); // 两项补贴
                    allowancePlace.setText(InqueryResult.allowanceAddress);
                    InqueryResult.locationTextView.setText(InqueryResult.currentAddress);
                }
            }
            super.handleMessage(msg);
        }
    };

    private static final String TAG = "Calculation";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Result views are rebound to this inflated layout, replacing any held from an earlier
		// view.
		View view = inflater.inflate(R.layout.calculation, container, false);
		editTextArea = (EditText)view.findViewById(R.id.editTextArea); // 土地面积
		mSpinnerYear = (Spinner)view.findViewById(R.id.spinner_year); // 补贴年份
		spinner_cropTypes = (Spinner)view.findViewById(R.id.cropTypeSpinner); // 补贴品种
		spinner_specificTypes = (Spinner)view.findViewById(R.id.typeSpecificSpinner); // 具体品种

		totalAllowance = (TextView)view.findViewById(R.id.totalAllowance);
		directAllowance = (TextView)view.findViewById(R.id.acreAllowance);
        grainAllowance = (TextView)view.findViewById(R.id.grainAllowance); // 粮食规模化湿交
        combinedAllowance = (TextView)view.findViewById(R.id.combinedAllowance); // 两项补贴
		allowancePlace = (TextView)view.findViewById(R.id.textView_AllowancePlace);
		calculationButton = (Button)view.findViewById(R.id.buttonCalculation); // 按钮
		// Touch listeners let onTouch check the network and load categories before a spinner
		// opens.
		spinner_cropTypes.setOnTouchListener(this);
		spinner_specificTypes.setOnTouchListener(this);

		// 从服务器请求分类信息
		if (mCategoryList == null) {
			// The request is asynchronous; its callbacks use mContext, which is set just below.
			getCategory();
		}

		mContext = getActivity();
		String[] years = this.getResources().getStringArray(R.array.years);
		ArrayAdapter adapter = new ArrayAdapter(mContext, R.layout.spinner_item, years);
		mSpinnerYear.setAdapter(adapter);
		// Preselects the third entry of the years array, so the array needs at least three items.
		mSpinnerYear.setSelection(2);

	    return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listeners are attached on every start, so each replaces the one set before.
		InqueryResult.buttonEffect(calculationButton);
		InqueryResult.locationTextView.setText(InqueryResult.currentAddress);
		calculationButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	// 判断是否有网络
            	if (mDialog == null || !mDialog.isShowing()) {
            		// A dialog that is already showing skips these checks, and the tap then goes
            		// on to the checks below.
            		boolean isNetworkConnected = ((InqueryResult)mContext).isNetworkConnected();
            		if (!isNetworkConnected) {
            			mBuilder = new AlertDialog.Builder(mContext);
            			mBuilder.setPositiveButton(android.R.string.ok, null);
            			mBuilder.setTitle("提示");
            			mBuilder.setMessage("请打开网络");
            			mDialog = mBuilder.create();
            			mDialog.show();
            			return;
            		} else {
            			boolean isNetworkAvailable = InqueryResult.isNetworkAvailable(mContext);
            			if (!isNetworkAvailable) {
            				mBuilder = new AlertDialog.Builder(mContext);
            				mBuilder.setPositiveButton(android.R.string.ok, null);
            				mBuilder.setTitle("提示");
            				mBuilder.setMessage("网络连接无数据，请选择有效网络");
            				mDialog = mBuilder.create();
            				mDialog.show();
            				return;
            			}
            		}
            	}
            	// Amounts are reset before each attempt so a failed reply can't leave an earlier
            	// rate to be scaled.
            	mDirectAllowanceQuantity = "0";
                mGrainAllowanceQuantity = "0";
                mCombinedAllowanceQuantity = "0";

            	InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextArea.getWindowToken(), 0);
				// Checks run in order: connection, then an ongoing location fix, then an empty
				// area; only if all pass is the request sent.
				boolean isNetworkConnected = ((InqueryResult)mContext).isNetworkConnected();
				if (!isNetworkConnected){
					Toast.makeText(mContext.getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
				} else if (InqueryResult.isLocating) {
					Toast.makeText(mContext.getApplicationContext(), "正在定位，请稍后", Toast.LENGTH_SHORT).show();
				} else if (editTextArea.getText().length() == 0) {
					Toast.makeText(mContext.getApplicationContext(), "请输入土地面积", Toast.LENGTH_SHORT).show();
				} else {
					// 计算的步骤，提交数据到服务器
					areaQuantity = editTextArea.getText().toString();
					// The URL carries the current spinner choices, the location from InqueryResult
					// and the area just saved.
					String url = addParametersToUrl(Constants.SERVER_ADDRESS);
					Log.d(TAG, "url " + url);
					new HttpRequestTask(mContext.getApplicationContext()).execute(url);
				}

            }

		});
		// Item listeners are set after the adapters, and setCategory attaches the crop adapter
		// later, once categories arrive.
		spinner_cropTypes.setOnItemSelectedListener(this);
        spinner_specificTypes.setOnItemSelectedListener(this);
	}

	/**
	 * A crop pick rebuilds the sub-crop spinner; a sub-crop pick maps its position back to a child
	 * category.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {

		if (parent == spinner_cropTypes) {
		    Category category1 = mCategoryListLevel1.get(position);
		    selectedCropType = category1.getGraincategoryid();
		    selectedSpecificCropType = category1.getGraincategoryid();
            // Two passes, count and then fill, size the name array exactly; for example, children
            // with parents "1", "2" and "1" give two names when crop "1" is picked.
            int count = 0;
            for (Category category2 : mCategoryListLevel2) {
                if (category2.getParentgraincategoryid().equals(category1.getGraincategoryid())) {
                    count++;
                }
            }
            // Cleared first so a crop with no children leaves it null and takes the empty branch.
            mCategoryLevel2 = null;
            if (count > 0) {
                mCategoryLevel2 = new String[count];
                int pos = 0;
                for (int i = 0; i < mCategoryListLevel2.size(); i++) {
                    Category category2 = mCategoryListLevel2.get(i);
                    if (category2.getParentgraincategoryid().equals(category1.getGraincategoryid())) {
                        mCategoryLevel2[pos] = category2.getGraincategoryname();
                        pos++;
                    }
                }
            }
            if (mCategoryLevel2 != null) {
                spinner_specificTypes.setEnabled(true);
                ArrayAdapter specificCropTypeAdapter = new ArrayAdapter(mContext, R.layout.spinner_item, mCategoryLevel2);
                spinner_specificTypes.setAdapter(specificCropTypeAdapter);
            } else {
                // An empty adapter and a disabled spinner stop a stale sub-crop list from being
                // shown or picked.
                ArrayAdapter adapterEmpty = new ArrayAdapter(mContext, R.layout.spinner_item, new String[0]);
                spinner_specificTypes.setAdapter(adapterEmpty);
                spinner_specificTypes.setEnabled(false);
            }
		} else if (parent == spinner_specificTypes) {
		    // The position indexes the children of the chosen crop, in list order.
		    Category category2 = null;
		    // Example: for position 1, with matching children at list indices 0 and 3, pos reaches
		    // 0 at i=0 and 1 at i=3, and the loop stops with category2 at index 3.
		    for (int i = 0, pos = -1; pos < position; i++) {
		        category2 = mCategoryListLevel2.get(i);
		        if (category2.getParentgraincategoryid().equals(selectedCropType)) {
		            pos++;
		        }
		    }
            selectedSpecificCropType = category2.getGraincategoryid();
            Log.d(TAG, "selectedSpecificCropType " + selectedSpecificCropType);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Builds a GET URL by appending seven form-encoded parameters in a fixed order.
	 */
	private String addParametersToUrl(String url) {
		String concatenatedString = null;
		// A "?" is added only when missing, e.g. "…/pass.jsp" becomes
		// "…/pass.jsp?year=…&province=…".
		if (!url.endsWith("?")) {
			concatenatedString = url + "?";
		} else {
			concatenatedString = url;
		}
		List <NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("year", mSpinnerYear.getSelectedItem().toString()));
		params.add(new BasicNameValuePair("province", InqueryResult.province));
		params.add(new BasicNameValuePair("city", InqueryResult.city));
		params.add(new BasicNameValuePair("allowanceType", selectedAllowanceType));
		params.add(new BasicNameValuePair("cropType", selectedCropType));
		params.add(new BasicNameValuePair("specificCropType", selectedSpecificCropType));
		params.add(new BasicNameValuePair("areaQuantity", areaQuantity));

		Log.d(TAG, "params " + params);

		// Each name and value is encoded as UTF-8 form data and the pairs are joined with "&".
		String paramString = URLEncodedUtils.format(params, "utf-8");
		concatenatedString += paramString;
		return concatenatedString;
	}

	/**
	 * Fetches the category list; on success it parses the reply and hands off to mHandler, so
	 * setCategory runs on mHandler's thread.
	 */
	private void getCategory() {
		if (mHttpUtil == null) {
			mHttpUtil = new HttpUtil();
		}
		// No request parameters are sent; the endpoint returns the whole list.
		mHttpUtil.post("http://allowance.example/admin/foodcategory.jsp", null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess content " + content);
				// An error reply leaves mCategoryList null, so the next touch on the crop spinner
				// tries again.
				if (content.contains("error")) {
				    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("没有查询到分类信息");
                    builder.create().show();
				} else {
    				parseCategory(content);
    				// Message 0 is the only code mHandler acts on.
    				mHandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// A failure is only logged; mCategoryList stays as it was, which leaves a retry
				// possible.
				Log.d(TAG, "onFailure error " + error);
			}

			// onFinish closes the progress dialog from onTouch after success or failure alike.
			@Override
			public void onFinish() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
			}

		});
	}

	/**
	 * Tied to the looper of the thread that creates the fragment, where it binds the fetched
	 * categories to the crop spinner.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					setCategory();
					break;

			}
        }

	};

	// 从服务器获取数据之后进行设置
	private void setCategory() {
		Log.d(TAG, "setCategory");
		// Names are copied in list order so spinner positions line up with mCategoryListLevel1
		// indices, which onItemSelected relies on.
		int size = mCategoryListLevel1.size();
		mCategoryLevel1 = new String[size];
		for (int i = 0; i < size; i++) {
			mCategoryLevel1[i] = mCategoryListLevel1.get(i).getGraincategoryname();
		}
		ArrayAdapter adapter = new ArrayAdapter(mContext, R.layout.spinner_item, mCategoryLevel1);
		spinner_cropTypes.setAdapter(adapter);
	}

	// 从服务器获取补贴数据之后进行设置
	private static void parseResp(String srcString) {
		// The reply is comma-separated "type-amount" pairs: 1 is combined, 2 is direct and 3 is
		// grain, and missing types count as 0. An entry without "-" is skipped. Example:
		// "2-10.5,3-8" with area "3" gives direct 31.5, grain 24.0, combined 0.0 and total 55.5.
		srcString = srcString.replace("\r\n", "");
		// Line breaks are removed before splitting so none end up inside the last amount.
		String kvs[] = srcString.split(",");
		Map<String, String> map = new HashMap<String, String>();
		for (String s : kvs) {
            String eachCate[] = s.split("-");
            if (eachCate.length < 2) {
                continue;
            }
            // If a type appears twice, the later entry wins.
            map.put(eachCate[0], eachCate[1]);
		}

		if (map.containsKey("1")) {
		    mCombinedAllowanceQuantity = map.get("1");
		} else {
		    mCombinedAllowanceQuantity = "0";
		}

		if (map.containsKey("2")) {
            mDirectAllowanceQuantity = map.get("2");
        } else {
            mDirectAllowanceQuantity = "0";
        }

		if (map.containsKey("3")) {
            mGrainAllowanceQuantity = map.get("3");
        } else {
            mGrainAllowanceQuantity = "0";
        }

		// The area goes through float and back to a string, and a non-numeric area throws
		// NumberFormatException here.
		float numberOfAcreQuantity = Float.parseFloat(areaQuantity);

		BigDecimal numberOfDirectAllowance = new BigDecimal(mDirectAllowanceQuantity);
		// ROUND_UP rounds away from zero at one decimal, so a product of 10.33 becomes 10.4; a
		// non-numeric rate makes BigDecimal throw.
		numberOfDirectAllowance = numberOfDirectAllowance.multiply(new BigDecimal(Float.toString(numberOfAcreQuantity))).setScale(1,BigDecimal.ROUND_UP);
		mDirectAllowanceQuantity = numberOfDirectAllowance.toString();

        BigDecimal numberOfGrainAllowance = new BigDecimal(mGrainAllowanceQuantity);
        numberOfGrainAllowance = numberOfGrainAllowance.multiply(new BigDecimal(Float.toString(numberOfAcreQuantity))).setScale(1,BigDecimal.ROUND_UP);
        mGrainAllowanceQuantity = numberOfGrainAllowance.toString();

        BigDecimal numberOfCombinedAllowance = new BigDecimal(mCombinedAllowanceQuantity);
        numberOfCombinedAllowance = numberOfCombinedAllowance.multiply(new BigDecimal(Float.toString(numberOfAcreQuantity))).setScale(1,BigDecimal.ROUND_UP);
        mCombinedAllowanceQuantity = numberOfCombinedAllowance.toString();

        // The total adds the already-rounded amounts, so it equals the sum of the figures shown.
        BigDecimal all = new BigDecimal("0");
        mTotalAllowanceQuantity = all.add(numberOfDirectAllowance).add(numberOfGrainAllowance).add(numberOfCombinedAllowance).toString();
	}

	// parse 分类信息
	private void parseCategory(String srcString) {
		// The reply is wrapped in one delimiter character at each end. Entries are "id-name" or
		// "id-name-parentId". Two-field entries become top level and are marked with the literal
		// string "null". An entry with fewer than two fields is skipped.
		mCategoryList = new ArrayList<Category>();
		// Fresh lists on each call, so a refetch replaces the categories instead of adding to
		// them.
		mCategoryListLevel1 = new ArrayList<Category>();
		mCategoryListLevel2 = new ArrayList<Category>();

		// Drops the first and last characters; an input shorter than two characters makes
		// substring throw.
		srcString = srcString.substring(1, srcString.length() - 1);
		srcString = srcString.replace("\r\n", "");
		// Names are split on "-", so a name containing "-" would split into extra fields; fields
		// past the third are ignored.
		String k_vs[] = srcString.split(",");
		for (String s : k_vs) {
            String eachCate[] = s.split("-");
            if (eachCate.length < 2) {
                continue;
            }
            Category category = new Category();
            category.setGraincategoryid(eachCate[0]);
            category.setGraincategoryname(eachCate[1]);
            // Example: "1-A,2-B-1" gives A as a top-level crop with id 1 and B as its child with
            // id 2.
            if (eachCate.length < 3) {
                category.setParentgraincategoryid("null");
            } else {
                category.setParentgraincategoryid(eachCate[2]);
            }
            mCategoryList.add(category);

            // A parent id that is literally "null" also makes an entry top-level.
            if (category.getParentgraincategoryid().equals("null")) {
                mCategoryListLevel1.add(category);
            } else {
                mCategoryListLevel2.add(category);
            }
		}
	}


	/**
	 * Returning true consumes the touch, so the spinner does not open while an alert shows or
	 * while categories load.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// 判断是否有网络
		if (mDialog == null || !mDialog.isShowing()) {
			// Same network checks as the calculate button, run only when no alert is already
			// showing.
			boolean isNetworkConnected = ((InqueryResult)mContext).isNetworkConnected();
			if (!isNetworkConnected) {
				mBuilder = new AlertDialog.Builder(mContext);
				mBuilder.setPositiveButton(android.R.string.ok, null);
				mBuilder.setTitle("提示");
				mBuilder.setMessage("请打开网络");
				mDialog = mBuilder.create();
				mDialog.show();
				return true;
			} else {
				boolean isNetworkAvailable = InqueryResult.isNetworkAvailable(mContext);
				if (!isNetworkAvailable) {
					mBuilder = new AlertDialog.Builder(mContext);
					mBuilder.setPositiveButton(android.R.string.ok, null);
					mBuilder.setTitle("提示");
					mBuilder.setMessage("网络连接无数据，请选择有效网络");
					mDialog = mBuilder.create();
					mDialog.show();
					return true;
				}
			}
		}

		boolean handled = false;
		if (v.getId() == R.id.cropTypeSpinner) {
			// Only the crop spinner triggers loading; the sub-crop spinner is filled from the crop
			// choice.
			if (mCategoryList == null) { // 如果列表为空，进行联网查询动作
				if (mProgressDialog == null || !mProgressDialog.isShowing()) {
					mProgressDialog = new MyProgressDialog(mContext);
					mProgressDialog.show();
				}
				getCategory();
				// If categories are already loaded, handled stays false and the spinner opens as
				// usual.
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Holds one category's id, name and parent id; top-level crops carry the string "null" as
	 * parent id.
	 */
	private class Category {
		private String graincategoryid;
		private String graincategoryname;
		private String parentgraincategoryid;

		public String getGraincategoryid() {
			return graincategoryid;
		}

		public void setGraincategoryid(String graincategoryid) {
			this.graincategoryid = graincategoryid;
		}

		public String getGraincategoryname() {
			return graincategoryname;
		}

		public void setGraincategoryname(String graincategoryname) {
			this.graincategoryname = graincategoryname;
		}

		public String getParentgraincategoryid() {
            return parentgraincategoryid;
        }

        public void setParentgraincategoryid(String parentgraincategoryid) {
            this.parentgraincategoryid = parentgraincategoryid;
        }

	}

}
