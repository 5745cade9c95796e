/*
 * Shows the license screen, whose back and close buttons forward clicks to the hosting activity
 * through SettingFragment.SettingActivityListener, captured in onAttach. Unlike the credit screen,
 * it calls super.onViewCreated before wiring the buttons.
 */
package jp.gardanex.dakar.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import jp.gardanex.dakar.R;

public class LicenseFragment extends Fragment {
	
	/**
	 * Stays null if the host does not implement the listener, since onAttach only logs the failed
	 * cast.
	 */
	SettingFragment.SettingActivityListener mSettingActivityCallBack;
	
    public static LicenseFragment newInstance() {
    	LicenseFragment licenseFragment = new LicenseFragment();
        return licenseFragment;
    }
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
    	 // Not attached to the container; the fragment manager inserts the returned view.
    	 View view =  inflater.inflate(R.layout.fragment_license, container, false);

		return view;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	// Uses the license-specific ids from fragment_license, although the local variable names
    	// match those of the credit screen.
    	ImageButton settingBackButton = (ImageButton) view.findViewById(R.id.licenseBackButton);
    	ImageButton settingCloseButton = (ImageButton)view.findViewById(R.id.licenseCloseButton);
    	
    	settingBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSettingActivityCallBack.onBackSelected();
			}
		});
    	
    	settingCloseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSettingActivityCallBack.onCloseSelected();
			}
		});

    	
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	 try {
 			// A host that is not a SettingActivityListener makes this cast throw
 			// ClassCastException, which is logged rather than rethrown.
 			mSettingActivityCallBack = (SettingFragment.SettingActivityListener) activity;
 		} catch (ClassCastException e) {
 			Log.e(LicenseFragment.class.getSimpleName(), "Not implemented SettingActivity");
 		}
    }
    
}
