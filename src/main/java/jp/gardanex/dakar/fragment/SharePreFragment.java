/*
 * Shows a share preview popup over a web view screen, with a screenshot thumbnail and buttons for
 * Facebook, Twitter, save and cancel. The host activity must implement SharePreEventListener.
 * Share and cancel taps go to it, with button ids taken from resources, while save stays in the
 * fragment and writes a PNG to external storage. setViewId must be called before the screenshot
 * methods, since viewId picks which web view is captured and which rules apply to the daily fever
 * marker. checkDailyFeverView reads the stored user status from the KVS database to decide whether
 * that marker is hidden.
 */
package jp.gardanex.dakar.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.dao.KvsDao;
import jp.gardanex.dakar.dto.Kvs;
import jp.gardanex.dakar.dto.user.UserStatus;
import jp.gardanex.dakar.enums.ShareTargetType;
import jp.gardanex.dakar.enums.ViewTransactionType;
import jp.gardanex.dakar.manager.KvsManager;
import jp.gardanex.dakar.manager.SoundPoolManager;

public class SharePreFragment extends Fragment {

    /**
     * Host activity cast in onAttach. It stays null if the host does not implement the interface,
     * and every share or cancel tap goes through it.
     */
    SharePreEventListener mSharePreCallBack;
    /**
     * Set by getScreenShot to "/image" plus the current time in milliseconds plus ".png", for
     * example "/image12345.png". It is joined to the moyashi directory both to write the file and
     * to read it back.
     */
    private String shareFileName;
    private ImageView screenShotView;
	private FrameLayout sharePop;
    /**
     * Key from ViewTransactionType that selects the captured web view and the fever marker rules;
     * set through setViewId.
     */
    private int viewId;
    /**
     * Last share target passed to checkDailyFeverView; reset to NORMAL after a share or cancel.
     */
    private int shareTargetType;
	private SoundPoolManager soundPoolManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_pre, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createPreSharePopView(view);
		// Assigned after the listeners are wired, which works because the listeners only read it
		// when a button is clicked.
		soundPoolManager = SoundPoolManager.getInstance(getActivity().getApplicationContext(), getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the listener only gets an error logged here, and the callback stays
            // null.
            mSharePreCallBack = (SharePreEventListener) activity;
        } catch (ClassCastException e) {
            Log.e(SharePreFragment.class.getSimpleName(),
                    "Not implemented SharePreMethods in MainActivity");
        }
    }

    public interface SharePreEventListener {
        void onPreCancelSelected();
        void toShare(int buttonId);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(getClass().getSimpleName(), "onPause");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(getClass().getSimpleName(), "onSaveInstanceState");

        // Stores the active Facebook session in the bundle so it can be restored when the activity
        // is recreated.
        Session session = Session.getActiveSession();
        Session.saveSession(session, outState);

    }

    /**
     * Finds the popup views, wires each button to play the button sound before its action, and
     * shows the popup background.
     */
    private void createPreSharePopView(View view) {
		sharePop = (FrameLayout) view.findViewById(R.id.sharePop);
        final ImageButton facebookButton = (ImageButton) view.findViewById(R.id.toShareFacebook);
        final ImageButton tweetButton = (ImageButton) view.findViewById(R.id.toShareTwitter);
        final ImageButton cancelButton = (ImageButton) view.findViewById(R.id.toCancel);
        final ImageButton saveButton = (ImageButton) view.findViewById(R.id.toSave);
        screenShotView = (ImageView)view.findViewById(R.id.screenShotView);

        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// 	SE
            	soundPoolManager.playSound("se_button", getActivity());
                onFacebook();
            }
        });

        tweetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	//	SE
            	soundPoolManager.playSound("se_button", getActivity());
                onTweet();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//	SE
            	soundPoolManager.playSound("se_button", getActivity());
                onCancel();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//	SE
            	soundPoolManager.playSound("se_button", getActivity());
                onSave();
            }
        });

		//	背景表示
		sharePop.setVisibility(View.VISIBLE);
    }

    /**
     * Records the share target and hides the dayFever image in the host activity according to the
     * current screen. On the main screen it is hidden when a new sprout was found, or when less
     * than a whole day has passed since the last fever. On the pictorial book screen it is always
     * hidden. The fever check reads the KVS store on every call, whatever the screen.
     */
    public void checkDailyFeverView(int targetType) {
        boolean isAbleDailyFever;
        this.shareTargetType = targetType;
        isAbleDailyFever = checkAbleDailyFever();

		//	解除
        switch (ViewTransactionType.valueOfKey(viewId)) {
            case MAIN:
                if (ShareTargetType.valueOfKey(targetType) == ShareTargetType.FOUND_NEW_SPROUT) {
                    ImageView dayFeverView = (ImageView)getActivity().findViewById(R.id.dayFever);
                    dayFeverView.setVisibility(View.INVISIBLE);
                } else if (isAbleDailyFever == false) {
                    ImageView dayFeverView = (ImageView)getActivity().findViewById(R.id.dayFever);
                    dayFeverView.setVisibility(View.INVISIBLE);
                }
                break;

            case PICTORIAL_BOOK:
                ImageView dayFeverView = (ImageView)getActivity().findViewById(R.id.dayFever);
                dayFeverView.setVisibility(View.INVISIBLE);
                break;

            default :
                break;
        }
    }

    /**
     * Returns true when the stored user status has no last fever time, or when at least one whole
     * day has passed since it. Integer division cuts the gap to whole days, so 23 hours gives 0
     * and false, while 25 hours gives 1 and true. The user status entry must already exist under
     * user_status_key.
     */
    private boolean checkAbleDailyFever() {
		Gson gson = new Gson();
		//	KVSの取得
		KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
		Kvs userStatusKvs = kvsDao.load(getActivity().getString(R.string.user_status_key));
		//	ユーザー状態のクラスを作成
		UserStatus userStatus = gson.fromJson(userStatusKvs.getValue(), UserStatus.class);
        long nowTime = new Date().getTime();
        final long ONE_DAY_FOR_MILLS = 24 * 60 * 60 * 1000;
        Long latestFeveredAt = userStatus.getUserStatus().getLatestFeveredAt();
        if (latestFeveredAt == null) {
            return true;
        }
        long lastFeverTime = latestFeveredAt.longValue();
        int diffDays = (int)((nowTime - lastFeverTime) / ONE_DAY_FOR_MILLS);
        return diffDays >= 1;
    }

    /**
     * Captures the web view for the current screen and shows it as the thumbnail without writing a
     * file.
     */
    public Bitmap createScreenShotBitmap() {
		View targetView = null;
        switch (ViewTransactionType.valueOfKey(viewId)) {
            case MAIN:
                targetView=  getActivity().findViewById(R.id.mainWebView);
                break;

            case PICTORIAL_BOOK:
                targetView = getActivity().findViewById(R.id.pictorialBookWebView);
                break;

            default :
                break;
        }

		// Turning the cache off and on and then destroying it makes getDrawingCache render the
		// view again, instead of returning an older image.
		targetView.setDrawingCacheEnabled(false);
		targetView.setDrawingCacheEnabled(true);
		targetView.destroyDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(targetView.getDrawingCache());
		//	スクリーンショットのサムネイルを表示
		screenShotView.setImageBitmap(bitmap);

        sharePop.setVisibility(View.VISIBLE);

        return bitmap;
    }

    /**
     * Captures the current web view, saves it as a PNG under a moyashi directory on external
     * storage, and shows a toast with the result. The thumbnail is then loaded back from the saved
     * file, so after a failed write it keeps its previous image. The captured bitmap is returned
     * either way.
     */
    public Bitmap getScreenShot() {
		View targetView = null;
		switch (ViewTransactionType.valueOfKey(viewId)) {
			case MAIN:
                targetView=  getActivity().findViewById(R.id.mainWebView);
				break;

			case PICTORIAL_BOOK:
                targetView = getActivity().findViewById(R.id.pictorialBookWebView);
				break;

            default :
                break;
		}

        // Same cache reset as in createScreenShotBitmap, so the saved image shows the view as it
        // is now.
        targetView.setDrawingCacheEnabled(false);
        targetView.setDrawingCacheEnabled(true);
        targetView.destroyDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(targetView.getDrawingCache());

        long nowTime = new Date().getTime();
        // The millisecond timestamp gives each save its own file name.
        shareFileName = "/image" + nowTime + ".png";
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/moyashi/");
             if (!file.exists()) {
                file.mkdir();
             }

            String attachName = file.getAbsolutePath()+shareFileName;
            FileOutputStream out = new FileOutputStream(attachName);
            // PNG is lossless, so the encoder ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            Log.d("ShareFragment", "close IO of share file");
            showToast("保存完了");
        }catch(Exception e) {
            showToast("スクリーンショットの保存失敗");

        }

        // Builds the same path as the write: the directory without a trailing slash, followed by
        // the name, which starts with a slash.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/moyashi" + shareFileName);
        if (file.exists()) {
            Log.d(SharePreFragment.class.getSimpleName(), "image absolutePath:" + file.getAbsolutePath());
            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            screenShotView.setImageBitmap(myBitmap);
        }
        sharePop.setVisibility(View.VISIBLE);

        return bitmap;
    }

    private void onFacebook() {
        // The button id comes from an integer resource, so the host must compare it against the
        // same resource values.
        mSharePreCallBack.toShare(getResources().getInteger(R.integer.button_facebook_id));
        initShareVariables();
    }

    private void onTweet() {
        mSharePreCallBack.toShare(getResources().getInteger(R.integer.button_twitter_id));
        initShareVariables();
    }

    private void onCancel() {
        mSharePreCallBack.onPreCancelSelected();
        initShareVariables();
    }

    /**
     * Unlike share and cancel, saving leaves shareTargetType as it is.
     */
    private void onSave() {
        getScreenShot();
    }

    private void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }


    public void setViewId(int viewId) {this.viewId = viewId;}

    private void initShareVariables(){
        shareTargetType = ShareTargetType.NORMAL.getKey();
    }
}
