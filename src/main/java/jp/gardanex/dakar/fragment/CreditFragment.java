/*
 * Shows the credit screen. Its back, close and settingTwitterButton buttons forward each click to
 * the hosting activity through SettingFragment.SettingActivityListener. onAttach captures the
 * activity as that listener, so the click handlers rely on the host implementing it.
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

public class CreditFragment extends Fragment {
	
	/**
	 * Set in onAttach; it stays null when the host activity does not implement the listener.
	 */
	SettingFragment.SettingActivityListener mSettingActivityCallBack;
	
    public static CreditFragment newInstance() {
    	CreditFragment creditFragment = new CreditFragment();
        return creditFragment;
    }
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
    	 // attachToRoot is false because the fragment manager adds the returned view to the
    	 // container itself.
    	 View view =  inflater.inflate(R.layout.fragment_credit, container, false);

		return view;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	
    	// The lookups assume fragment_credit defines these three ids; the listeners are wired
    	// before super.onViewCreated runs.
    	ImageButton settingBackButton = (ImageButton) view.findViewById(R.id.settingBackButton);
    	ImageButton settingCloseButton = (ImageButton) view.findViewById(R.id.settingCloseButton);
        ImageButton settingCreditTwitter = (ImageButton) view.findViewById(R.id.settingTwitterButton);
    	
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

        settingCreditTwitter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSettingActivityCallBack.onOfficialTwitterSelected();
            }
        });
    	
    	super.onViewCreated(view, savedInstanceState);
    }
    
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	 try {
 			// A host that does not implement the listener makes this cast throw
 			// ClassCastException, which is only logged, so attachment still completes.
 			mSettingActivityCallBack = (SettingFragment.SettingActivityListener) activity;
 		} catch (ClassCastException e) {
 			Log.e(CreditFragment.class.getSimpleName(), "Not implemented SettingActivity");
 		}
    }
}
