/*
 * Lets the user pick a province and city from spinners and type a district, then writes those
 * parts into static fields on InqueryResult and shows the joined address in
 * InqueryResult.locationTextView. The host activity must be an InqueryResult, since every click
 * handler casts getActivity() to it. Spinner selections update the shared address fields at once.
 * The Enter button checks the network, re-reads all three inputs and sets the success flags. The
 * locate button locks the inputs, shows the progress bar and starts the host's mLocationClient;
 * nothing in this class unlocks them again.
 */
package com.galmefen.allowanceinquery;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

public class Geolocation extends Fragment implements AdapterView.OnItemSelectedListener{
	private Spinner spinnerProvince, spinnerCity;
	private EditText editTextCounty;
	private Button buttonEnter, geolocationButton;
	/**
	 * Static, so it survives fragment recreation; it is set true only by a successful Enter and is
	 * never reset here.
	 */
	public static boolean isLocationUpdated = false;
	public ProgressBar progressBar_locating;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.location, container, false);
		
		spinnerProvince = (Spinner) view.findViewById(R.id.spinner_province);
		// Both spinners share this fragment as listener; onItemSelected tells them apart by the
		// parent view.
		spinnerProvince.setOnItemSelectedListener(this);
		
		spinnerCity = (Spinner) view.findViewById(R.id.spinner_city);
		spinnerCity.setOnItemSelectedListener(this);
		
		editTextCounty = (EditText) view.findViewById(R.id.editTextCounty);
		progressBar_locating = (ProgressBar) view.findViewById(R.id.progressBar_locating);
		// Hidden until a locate starts; toggleControlStatus switches it.
		progressBar_locating.setVisibility(View.INVISIBLE);
		
		buttonEnter = (Button) view.findViewById(R.id.buttonEnter);
		buttonEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)(getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE));
				// Closes the keyboard opened by the county field so the updated address is
				// visible.
				imm.hideSoftInputFromWindow(editTextCounty.getWindowToken(),0);
				
				InqueryResult inqueryResult = (InqueryResult) getActivity();
				boolean isNetworkConnected = inqueryResult.isNetworkConnected();
				// With no network nothing is copied, and the failure flag is set for the host to
				// read.
				if (!isNetworkConnected) {
					Toast.makeText(getActivity().getApplicationContext(), 
							"网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
					InqueryResult.isLocatingSucceeded = false;
				} 
				else {
				
				InqueryResult.province = spinnerProvince.getSelectedItem().toString();
				InqueryResult.city = spinnerCity.getSelectedItem().toString();
				// An empty field gives an empty district, so the joined address ends at the city.
				if (editTextCounty.getText().length() > 0) {
					InqueryResult.district = editTextCounty.getText().toString();
				} else {
					InqueryResult.district = "";
				}
				
				// Example: province "A", city "B", district "C" gives currentAddress "ABC" and
				// allowanceAddress "AB"; the district never enters allowanceAddress.
				InqueryResult.currentAddress = InqueryResult.province + 
						InqueryResult.city + InqueryResult.district;
				InqueryResult.allowanceAddress = InqueryResult.province + InqueryResult.city;
				InqueryResult.locationTextView.setText(InqueryResult.currentAddress);
				
				InqueryResult.isLocatingSucceeded = true;
				isLocationUpdated = true;
				}
			}
		});
		
		geolocationButton = (Button) view.findViewById(R.id.buttonGeolocation);
		InqueryResult.buttonEffect(geolocationButton);
		geolocationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Controls are locked and the bar shown before the client starts, so the user
				// cannot edit the address while a fix is pending.
				toggleControlStatus(false);
				((InqueryResult) getActivity()).mLocationClient.start();
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each time the fragment starts, city and district are cleared, so the next joined address
		// holds only the province until they are chosen again.
		InqueryResult.city = "";
		InqueryResult.district = "";
		// While a locate is still running the inputs stay locked; otherwise the user is prompted
		// to enter an address.
		if (InqueryResult.isLocating) {
			toggleControlStatus(false);
		} else {
			Toast.makeText(getActivity().getApplicationContext(), "请输入需要查询的地址信息", 
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * true enables the inputs and hides the bar; false disables them and shows it.
	 */
	public void toggleControlStatus(boolean b) {
		spinnerProvince.setEnabled(b);
		spinnerCity.setEnabled(b);
		editTextCounty.setEnabled(b);
		if (b) {
			progressBar_locating.setVisibility(View.INVISIBLE);
		} else {
			progressBar_locating.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Compared by identity, so only these two spinners change the fields.
		if (parent == spinnerProvince) {
			InqueryResult.province = spinnerProvince.getSelectedItem().toString();
			// Uses the stored city and district, which may be empty after onStart.
			InqueryResult.currentAddress = InqueryResult.province +
					InqueryResult.city + InqueryResult.district;
			InqueryResult.allowanceAddress = InqueryResult.province + InqueryResult.city;
		} else if (parent == spinnerCity) {
			Log.i("galmefen", "spinner: " + InqueryResult.city);
			InqueryResult.city = spinnerCity.getSelectedItem().toString();
			InqueryResult.currentAddress = InqueryResult.province +
					InqueryResult.city + InqueryResult.district;
			InqueryResult.allowanceAddress = InqueryResult.province + InqueryResult.city;
		} 
		// Runs for any parent, so the text view always reflects the latest stored address.
		InqueryResult.locationTextView.setText(InqueryResult.currentAddress);
		Log.i("galmefen", "now the current address: " + InqueryResult.currentAddress);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
