/*
 * Runs the game's main web view and the native controls over it: buttons that pause the page's
 * game loop through JavaScript and open other screens, ad views, and dialogs driven by JSON
 * records kept in a key-value store. onCreateView inflates the layout and preloads two full-screen
 * ad spots. onViewCreated wires the buttons and hides some by stored tutorial and fever state. It
 * then either forces a store update or runs the version check and the announcement check.
 * Returning from a screen opened with startActivityForResult restarts the game loop and checks
 * announcements again. Each status change loads JSON by a string-resource key, edits it with Gson,
 * and writes it back with nulls kept.
 */
package jp.gardanex.dakar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ad_stir.icon.IconView;
import com.ad_stir.webview.AdstirMraidView;
import com.amoad.amoadsdk.AMoAdSdk;
import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.gardanex.dakar.R;
import jp.gardanex.dakar.activity.EnhanceActivity;
import jp.gardanex.dakar.activity.PictorialBookActivity;
import jp.gardanex.dakar.activity.SettingActivity;
import jp.gardanex.dakar.client.BaseWebViewClient;
import jp.gardanex.dakar.client.MainWebViewClient;
import jp.gardanex.dakar.dao.KvsDao;
import jp.gardanex.dakar.dto.master.AnnounceMaster;
import jp.gardanex.dakar.dto.master.SettingMaster;
import jp.gardanex.dakar.dto.user.AnnounceStatus;
import jp.gardanex.dakar.dto.user.AnnounceStatusDetail;
import jp.gardanex.dakar.dto.user.SettingStatus;
import jp.gardanex.dakar.dto.user.Tutorial;
import jp.gardanex.dakar.dto.user.UserStatus;
import jp.gardanex.dakar.enums.MainUiType;
import jp.gardanex.dakar.enums.ShareTargetType;
import jp.gardanex.dakar.manager.KvsManager;
import jp.gardanex.dakar.manager.SoundPoolManager;
import jp.gardanex.dakar.util.FeverUtils;
import jp.gardanex.dakar.util.VersionUtils;
import jp.gardanex.dakar.view.BaseWebView;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * メインのFragment
 */
public class MainFragment extends BaseWebFragment {

	/**
	 * Bound to the Looper of the thread that builds the fragment; used only to delay the
	 * interstitial ad, and cleared in onDestroy.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Kept as one shared instance so that onDestroy can remove every pending post of exactly this
	 * runnable with removeCallbacks.
	 */
	private final Runnable imobileInterstitialExec = new Runnable() {
		@Override
		public void run() {
			openInterstitialAdRunnable();
		}
	};

	/**
	 * Puts the URL in the arguments Bundle under KEY_LOAD_URL; the framework restores arguments
	 * when it re-creates the fragment, which constructor parameters would not survive.
	 */
	public static MainFragment newInstance(String loadUrl) {
		MainFragment fragment = new MainFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_LOAD_URL, loadUrl);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 以下Viewやり取り用フィールド
	 */
	private ImageButton recommendButton;
	private ImageButton pictorialBookButton;
	private ImageButton settingButton;
	private ImageButton reviewButton;
	private ImageButton shareButton;
	private ImageButton enhanceButton;
	/**
	 * Set in onCreateView, which runs before onViewCreated, so it is ready when the click
	 * listeners below play sounds.
	 */
	private SoundPoolManager soundPoolManager;
	private AdstirMraidView bannerView;
	private IconView iconView;
	private IconView iconRightView;

	// リクエストコード
	private static final int REQUEST_CODE_PICTORIAL_BOOK = 1001;
	/**
	 * onActivityResult does not branch on these codes: every return gets the same loop restart and
	 * announcement check.
	 */
	private static final int REQUEST_CODE_ENHANCE = 1002;
	private static final int REQUEST_CODE_SETTING = 1003;
	private static final int REQUEST_CODE_HELP = 1004;

	// ランク上げお知らせアイコン
	private ImageView enhanceNotiView;

	// フィーバー表示用テキスト
	private ImageView feverTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mWebView = (BaseWebView) view.findViewById(R.id.mainWebView);

		// 広告用のスポットを指定する
		ImobileSdkAd.registerSpotFullScreen(getActivity(), "YOUR_IMOBILE_PUBLISHER_ID", "YOUR_IMOBILE_MEDIA_ID", "YOUR_IMOBILE_SPOT_ID_A");
		// Both spots are registered before either start call; spot B is the one shown later by
		// openInterstitialAdRunnable.
		ImobileSdkAd.registerSpotFullScreen(getActivity(), "YOUR_IMOBILE_PUBLISHER_ID", "YOUR_IMOBILE_MEDIA_ID", "YOUR_IMOBILE_SPOT_ID_B");
		ImobileSdkAd.start("YOUR_IMOBILE_SPOT_ID_A"); // スポット毎にstartを呼び出す.（preloadを行う）
		ImobileSdkAd.start("YOUR_IMOBILE_SPOT_ID_B");

        // Uses the application context plus the activity; the same instance serves every button
        // sound in this fragment.
        soundPoolManager = SoundPoolManager.getInstance(getActivity().getApplicationContext(), getActivity());
        return view;
	}

    @Override
    protected BaseWebViewClient createWebViewClient() {
        // Hook the base class calls to get the client for mWebView; this fragment supplies
        // MainWebViewClient.
        return new MainWebViewClient();
    }

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Viewの設置
        recommendButton = (ImageButton) view.findViewById(R.id.recommendButton);
        pictorialBookButton = (ImageButton) view.findViewById(R.id.pictorialBookButton);
        settingButton = (ImageButton) view.findViewById(R.id.settingButton);
        shareButton = (ImageButton) view.findViewById(R.id.shareButton);
        enhanceButton = (ImageButton) view.findViewById(R.id.enhanceButton);
        reviewButton = (ImageButton) view.findViewById(R.id.reviewButton);
        feverTextView = (ImageView) view.findViewById(R.id.feverText);
        enhanceNotiView = (ImageView) view.findViewById(R.id.enhanceNoti);
        bannerView = (AdstirMraidView) view.findViewById(R.id.bannerView);
        iconView = (IconView) view.findViewById(R.id.iconView);
        iconRightView = (IconView) view.findViewById(R.id.iconRightView);

        // ランク以前強化ボタン・お知らせ非表示
        final Gson gson = new Gson();
        final KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
        // Until the rank tutorial is done, the enhance button and its notice icon start hidden.
        // INVISIBLE keeps their layout space, and openEnhanceButton or mainUiSelector can show
        // them later.
        Tutorial tutorial = gson.fromJson(kvsDao.load(getActivity().getResources().getString(R.string.tutorial_status_key)).getValue(), Tutorial.class);
        if (!tutorial.getTutorial().isRankTutorial()) {
        	enhanceButton.setVisibility(View.INVISIBLE);
        	enhanceNotiView.setVisibility(View.INVISIBLE);
        }

        // 今日 本命シェアしたか否か
        if(!FeverUtils.checkDailyShareFever(getActivity())) {
        	feverTextView.setVisibility(View.INVISIBLE);
        }

        // おすすめアプリボタンのリスナ
        recommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Unlike the other buttons, this one plays no sound and does not pause the page
            	// loop; it opens the AMoAd wall activity with the app key as an extra.
            	Intent intent = new Intent(getActivity(), AMoAdSdkWallActivity.class);
                intent.putExtra("appKey", "YOUR_AMOAD_APP_KEY");
                startActivity(intent);
            }
        });
        // 強化ボタンのリスナ
        enhanceButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
                // The pause script is sent before startActivityForResult so the page loop is
                // stopped while the enhance screen is on top; onActivityResult sends the matching
                // start call.
                soundPoolManager.playSound("se_button", getActivity());
    			// 先にゲームループを一時停止する.
        		mWebView.loadUrl("javascript:window.MainModel.pause();");
        		// 強化画面へ飛ばす
        		startActivityForResult(new Intent(getActivity(), EnhanceActivity.class), REQUEST_CODE_ENHANCE);
    		}
        });
        // 図鑑ボタンリスナ
        pictorialBookButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
                // Same pause-then-open order as the enhance button, so onActivityResult resumes
                // the loop when the book screen returns.
                soundPoolManager.playSound("se_button", getActivity());
    			// 先にゲームループを一時停止する.
        		mWebView.loadUrl("javascript:window.MainModel.pause();");
        		// 図鑑画面へ
        		startActivityForResult(new Intent(getActivity(), PictorialBookActivity.class), REQUEST_CODE_PICTORIAL_BOOK);
    		}
        });
        // 設定ボタンのリスナ
        settingButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(final View v) {
                // Same pause-then-open order; the settings screen's result also leads to the loop
                // restart and announcement check.
                soundPoolManager.playSound("se_button", getActivity());
                // 先にゲームループを一時停止する.
        		mWebView.loadUrl("javascript:window.MainModel.pause();");
        		// 設定画面へ
        		startActivityForResult(new Intent(getActivity(), SettingActivity.class), REQUEST_CODE_SETTING);
    		}
        });
        // シェアボタン(カメラ)のリスナ
        shareButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
                // Camera sound, then pause, then the host activity is told to share with the
                // NORMAL target key and null text. mShareCallBack is set in onAttach only when the
                // host implements OnShareSelectedListener.
                soundPoolManager.playSound("se_camera", getActivity());
                // 先にゲームループを一時停止する.
        		mWebView.loadUrl("javascript:window.MainModel.pause();");
        		// Activityにシェアを通知.
                mShareCallBack.onShareSelected(ShareTargetType.NORMAL.getKey(),null);
    		}
        });
        // アプリ評価ボタン
        reviewButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
                // No pause here; the page keeps running while the rating dialog from
                // showReviewDialog is open.
                soundPoolManager.playSound("se_button", getActivity());
    			// アラートダイアログ
    			showReviewDialog();
    		}
        });

        // 各種アニメーションのセット
        Animation mainCmpIn = AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), R.anim.button_set);
        // One Animation object drives all eleven views, so they play the same entrance together.
        recommendButton.startAnimation(mainCmpIn);
        enhanceButton.startAnimation(mainCmpIn);
        pictorialBookButton.startAnimation(mainCmpIn);
        settingButton.startAnimation(mainCmpIn);
        shareButton.startAnimation(mainCmpIn);
        reviewButton.startAnimation(mainCmpIn);
        feverTextView.startAnimation(mainCmpIn);
        enhanceNotiView.startAnimation(mainCmpIn);
        bannerView.startAnimation(mainCmpIn);
        iconView.startAnimation(mainCmpIn);
        iconRightView.startAnimation(mainCmpIn);

        // アモアド広告連携
        AMoAdSdk.sendUUID(getActivity());

        // 強制バージョンアップがtrueの場合はここでSettingMasterからバージョンを取ってきて条件分岐
        final SettingMaster settingMaster = gson.fromJson(kvsDao
				.load(getResources().getString(R.string.setting_master_key)).getValue(), SettingMaster.class);
        // Defaults to no forced update when the stored setting master parses to null.
        boolean isForceUpdate = false;
        if (settingMaster != null) {
        	isForceUpdate = BooleanUtils.toBoolean(settingMaster.getSettingMaster().getAndroidForceUpdate());
        }

        if (isForceUpdate) {
        	// このバージョン以外は強制アップデート
        	String currentAppVersion = VersionUtils.getVersionName(getActivity().getApplicationContext());
        	// StringUtils.equals is null-safe: an installed version "1.2.0" against a required
        	// "1.3.0" opens the dialog, while matching strings skip it. Here the forced-update
        	// path ends without the version or announcement checks.
        	if (!StringUtils.equals(currentAppVersion, settingMaster.getSettingMaster().getAndroidForceUpdateAppVersion())) {
            	// ダイアログをだす、ストアへ飛ばす、いったんアプリ閉じる
            	AlertDialog.Builder updateDialog = new AlertDialog.Builder(getActivity());
            	updateDialog.setTitle("アプリアップデートのお願い");
            	updateDialog.setMessage("データは引き継がれますので新しいバージョンでのプレイをお願いします");
            	// Both the OK button and cancelling the dialog open the store URL and finish the
            	// activity, so the dialog cannot be dismissed back into play.
            	updateDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which) {
            			// ストアURLの方にインテント飛ばす
                		Uri uri = Uri.parse(settingMaster.getSettingMaster().getAndroidStoreUrl());
                		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    	startActivity(intent);
                    	getActivity().finish();
            		}
            	});
            	// Needed because the dialog is cancelable by default; the back key would otherwise
            	// close it without reaching the store.
            	updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            		@Override
            		public void onCancel(DialogInterface dialog) {
            			// ストアURLの方にインテント飛ばす
                		Uri uri = Uri.parse(settingMaster.getSettingMaster().getAndroidStoreUrl());
                		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    	startActivity(intent);
                    	getActivity().finish();
            		}
            	});
            	updateDialog.create().show();
        	}
        } else {
        	// 過去にバージョンレビューをして報酬を受け取ったかどうかチェック
        	checkReviewVersion(getActivity());
        	try {
                // Any exception from the announcement check, such as a non-numeric range string,
                // is caught and logged. String.valueOf logs "null" when the message is null.
                checkAnnounce();
        	}
        	catch (Exception e) {
        		Log.e(MainFragment.class.getSimpleName(), String.valueOf(e.getMessage()));
        	}
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

        // Resumes the page loop for every request code and result code, including a cancelled
        // result.
        mWebView.loadUrl("javascript:window.MainModel.start();");

    	try {
            // An announcement can appear on each return to this screen, limited by its stored
            // display count and interval.
            checkAnnounce();
    	}
    	catch (Exception e) {
    		Log.e(MainFragment.class.getSimpleName(), String.valueOf(e.getMessage()));
    	}

    	switch (requestCode) {
	    	default:
	    		break;
    	}
    }


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        try {
        	// If the host activity does not implement the listener, only a log is written and
        	// mShareCallBack stays null.
        	mShareCallBack = (OnShareSelectedListener) activity;
        } catch (ClassCastException e) {
            Log.e(MainFragment.class.getSimpleName(), "Not implemented OnShareSelectedListener in MainActivity");
        }
	}

    /**
	 * 強化ボタンを表示するメソッド
	 */
	public void openEnhanceButton() {
		// Shows the button unconditionally, regardless of the tutorial state checked in
		// onViewCreated.
		enhanceButton.setVisibility(View.VISIBLE);
		Log.e(MainFragment.class.getSimpleName(), "Open EnhanceButton");
	}

	/**
	 * 2秒後にインタースティシャル広告を表示する
	 */
	public void openInterstitialAd() {
    	// Each call posts one more run 2000 ms later, so two quick calls show the ad twice.
    	// onDestroy drops any run still pending.
    	mHandler.postDelayed(imobileInterstitialExec, 2000);
	}

	private void openInterstitialAdRunnable() {
		// showAdをコールすることでインタースティシャル広告がつく
		ImobileSdkAd.showAd(getActivity(), "YOUR_IMOBILE_SPOT_ID_B");
		Log.d("MainActivity : ", "openImobileInterstitialAd called");
	}

    /**
     * バージョンチェック用メソッド
     * アプリのバージョンが保存済みのバージョンから変わっていたら保存し直し、レビューボタンを表示する
     * @return バージョンが更新された場合true
     */
	private boolean checkReviewVersion(Activity activity) {
		// Returns false without writing when the user has opted out forever or the stored version
		// equals the installed one. Otherwise it stores the new version, saves, shows reviewButton
		// and returns true. Example: stored "1.0", installed "1.1", no opt-out gives a save of
		// "1.1" and true; the next launch sees "1.1" and returns false.
		String currentVersion = VersionUtils.getVersionName(activity.getApplicationContext());
		final Gson gson = new Gson();
		KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
        final SettingStatus settingStatus = gson.fromJson(kvsDao.load(activity.getResources()
        		.getString(R.string.setting_status_key)).getValue(), SettingStatus.class);
        String userVersion = settingStatus.getSettingStatus().getVersion();

        // Checked first, so after "never show again" no version change brings the button back.
        if (settingStatus.getSettingStatus().isReviewedNotForever()) {
        	return false;
        }
        // 同じバージョンなら何もしない
        if (StringUtils.equals(currentVersion, userVersion)) {
        	return false;
        }
        // serializeNulls writes null fields as explicit nulls, so the saved JSON keeps every key
        // of the status object.
        Gson putGson = new GsonBuilder().serializeNulls().create();
        settingStatus.getSettingStatus().setVersion(currentVersion);

        // 本命を実っていたらバージョンレビューさせてみる
        if (settingStatus.getSettingStatus().isHarvestedCurrentVersionStarSprout()) {
        	settingStatus.getSettingStatus().setReviewedCurrentVersion(false);
        	settingStatus.getSettingStatus().setHarvestedCurrentVersionStarSprout(false);
        	settingStatus.getSettingStatus().setRejectedReviewCurrentGrade(false);
        }
        KvsManager.getInstance().put(activity.getResources().getString(R.string.setting_status_key), putGson.toJson(settingStatus));
        Log.d("MainFragment, updateVersion", kvsDao.load(activity.getResources().getString(R.string.setting_status_key)).getValue());
        // Shown on every version change that passes the checks, whether or not the harvest flag
        // was set.
        reviewButton.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * メインなUI（ボタン、お知らせアイコン）の状態を変化させるメソッド
	 * @param mainUiType メインUIの中で選択したやつのキー
	 * @param toggle 0がオフでそれ以外がオン
	 */
	public void mainUiSelector(int mainUiType, int toggle) {
		// toggle 0 sets the target INVISIBLE, keeping its layout space; any other value, such as 1
		// or -1, sets it VISIBLE.
		switch (MainUiType.valueOfKey(mainUiType)) {
		case RECOMMEND_BUTTON:
			if (toggle == 0) {
				recommendButton.setVisibility(View.INVISIBLE);
			} else {
				recommendButton.setVisibility(View.VISIBLE);
			}
			break;
		case ENHANCE_BUTTON:
			if (toggle == 0) {
				enhanceButton.setVisibility(View.INVISIBLE);
			} else {
				enhanceButton.setVisibility(View.VISIBLE);
			}
			break;
		case PICTORIAL_BOOK_BUTTON:
			if (toggle == 0) {
				pictorialBookButton.setVisibility(View.INVISIBLE);
			} else {
				pictorialBookButton.setVisibility(View.VISIBLE);
			}
			break;
		case SETTING_BUTTON:
			if (toggle == 0) {
				settingButton.setVisibility(View.INVISIBLE);
			} else {
				settingButton.setVisibility(View.VISIBLE);
			}
			break;
		case SHARE_BUTTON:
			if (toggle == 0) {
				shareButton.setVisibility(View.INVISIBLE);
			} else {
				shareButton.setVisibility(View.VISIBLE);
			}
			break;
		case FEVER_TEXT:
			if (toggle == 0) {
				feverTextView.setVisibility(View.INVISIBLE);
			} else {
				feverTextView.setVisibility(View.VISIBLE);
			}
			break;
		case REVIEW_BUTTON:
			if (toggle == 0) {
				reviewButton.setVisibility(View.INVISIBLE);
			} else {
				reviewButton.setVisibility(View.VISIBLE);
			}
			break;
		case ENHANCE_NOTI:
			if (toggle == 0) {
				enhanceNotiView.setVisibility(View.INVISIBLE);
			} else {
				enhanceNotiView.setVisibility(View.VISIBLE);
			}
			break;
		case BANNER:	// バナー・アイコンはどっちも同じでoffの場合は非表示
			if (toggle == 0) {
				bannerView.setVisibility(View.INVISIBLE);
			} else {
				bannerView.setVisibility(View.VISIBLE);
			}
			break;
		// One key controls both icon ad views, so they always change visibility together.
		case ICON_AD:
			// onの場合のみ広告表示する
			if (toggle == 0) {
				iconView.setVisibility(View.INVISIBLE);
				iconRightView.setVisibility(View.INVISIBLE);
			} else {
				iconView.setVisibility(View.VISIBLE);
				iconRightView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * アプリ評価の時に表示するダイアログを出す用
	 */
	public void showReviewDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		final Gson gson = new Gson();
		final KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
		// Read once when the dialog is built, and used only to decide whether the "never show"
		// button is offered. Each button handler reloads the status when clicked.
		final SettingStatus settingStatusPreUpdate = gson.fromJson(
				kvsDao.load(getResources().getString(R.string.setting_status_key)).getValue(), SettingStatus.class);

        alertDialog.setTitle("もやしびとの評価");
        alertDialog.setMessage("レビューで☆☆☆☆☆もやしが出現!");
        // 後でボタン
        alertDialog.setNegativeButton("あとで", new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		Log.d("AlertUtils", "onClick cancel");
        		Gson gson = new Gson();
        		KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
        		final SettingStatus settingStatus = gson.fromJson(kvsDao.load(getResources()
						.getString(R.string.setting_status_key)).getValue(), SettingStatus.class);
        		// Choosing later only marks the current grade as rejected and hides the button;
        		// the version and reviewed flags are left as they are.
        		settingStatus.getSettingStatus().setRejectedReviewCurrentGrade(true);
        		Gson putGson = new GsonBuilder().serializeNulls().create();
        		KvsManager.getInstance().put(getResources().getString(R.string.setting_status_key), putGson.toJson(settingStatus));
                Log.d("AlertUtils", kvsDao.load(getResources()
        				.getString(R.string.setting_status_key)).getValue());
                reviewButton.setVisibility(View.INVISIBLE);
        	}
		});
        // 評価するボタン
        alertDialog.setPositiveButton("評価する", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// The button is hidden through mainUiSelector and again through reviewButton
                	// below; both set it INVISIBLE.
                	mainUiSelector(MainUiType.REVIEW_BUTTON.getKey(), 0);
                	final Gson gson = new Gson();
            		final KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
            		final SettingStatus settingStatus = gson.fromJson(kvsDao.load(getResources()
							.getString(R.string.setting_status_key)).getValue(), SettingStatus.class);
            		SettingMaster settingMaster = gson.fromJson(kvsDao.load(getResources()
							.getString(R.string.setting_master_key)).getValue(), SettingMaster.class);
            		// The three flags are saved before the store page opens, so they persist even
            		// if startActivity throws because no app handles the URL.
            		settingStatus.getSettingStatus().setReview(true);
            		settingStatus.getSettingStatus().setReviewedCurrentVersion(true);
            		settingStatus.getSettingStatus().setReviewedOnetime(true);	// 一度でもレビューしたか
            		Gson putGson = new GsonBuilder().serializeNulls().create();
            		KvsManager.getInstance().put(getResources().getString(R.string.setting_status_key), putGson.toJson(settingStatus));
                    Log.d("AlertUtils", kvsDao.load(getResources()
            				.getString(R.string.setting_status_key)).getValue());
                    reviewButton.setVisibility(View.INVISIBLE);
                	Log.d("AlertUtils", "onClick review");
    				// インテントで，レビューページに遷移
                	Uri uri = Uri.parse(settingMaster.getSettingMaster().getAndroidAppReviewUrl());
                	Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                	startActivity(intent);
                }
         });
        // もう表示しないボタン
        if (settingStatusPreUpdate.getSettingStatus().isReviewedOnetime()) {
        	alertDialog.setNeutralButton("もう表示しない", new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
            		mainUiSelector(MainUiType.REVIEW_BUTTON.getKey(), 0);
            		final Gson gson = new Gson();
            		final KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
            		final SettingStatus settingStatus = gson.fromJson(kvsDao.load(getResources()
							.getString(R.string.setting_status_key)).getValue(), SettingStatus.class);
            		// Once this is set, checkReviewVersion returns false on every later call, so
            		// version changes no longer show the button.
            		settingStatus.getSettingStatus().setReviewedNotForever(true);
                    reviewButton.setVisibility(View.INVISIBLE);
    				Gson putGson = new GsonBuilder().serializeNulls().create();
            		KvsManager.getInstance().put(getResources().getString(R.string.setting_status_key), putGson.toJson(settingStatus));
                    Log.d("MainFragment clicked not review forever :", kvsDao.load(getResources().getString(R.string.setting_status_key)).getValue());
            	}
            });
        }
        alertDialog.create().show();
    }

	@Override
	public void onDestroy() {
		// 広告用の終了コード
		mHandler.removeCallbacks(imobileInterstitialExec);
		// Clears the pending interstitial first, then calls the ad SDK's teardown, then the
		// framework's onDestroy.
		ImobileSdkAd.activityDestory();
		super.onDestroy();
	}

	// シェアの選択を通知するonShareSelectedメソッドを持ったインターフェース
	OnShareSelectedListener mShareCallBack;

	/**
	 * Implemented by the host activity and captured in onAttach. shareTargetKey is a
	 * ShareTargetType key, and text may be null as in the camera button.
	 */
	public interface OnShareSelectedListener {
		public void onShareSelected(int shareTargetKey, String text);
	}

	/**
	 * Walks the announcement master in order and shows at most one dialog per call, then returns.
	 * An entry is skipped when deleted, outside its date window, outside its version-code or grade
	 * range, at its display limit, or inside its repeat interval. Only a shown entry updates its
	 * count and time and saves the whole announcement status.
	 */
	private void checkAnnounce() {
		final Gson gson = new Gson();
		KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
		AnnounceMaster announceMaster = gson.fromJson(kvsDao.load(getResources()
				.getString(R.string.announce_master_key)).getValue(), AnnounceMaster.class);
        UserStatus userStatus = gson.fromJson(kvsDao.load(getActivity().getResources()
        		.getString(R.string.user_status_key)).getValue(), UserStatus.class);
        AnnounceStatus announceStatus = gson.fromJson(kvsDao.load(getActivity().getResources()
        		.getString(R.string.announce_status_key)).getValue(), AnnounceStatus.class);
        if (announceMaster != null) {
        for (final AnnounceMaster.AnnounceMasterDetail detail : announceMaster.getAnnounceMaster()) {
            // delFlg 1 marks an entry to skip; any other value lets it be checked.
            if (detail.getDelFlg() == 1) {
                continue;
            }
        	String dateFrom = detail.getDateFrom();
            String dateTo = detail.getDateTo();
            long dateFromTime = 0;
            long dateToTime = 0;
            final String DATE_PATTERN = "yyyyMMdd HH:mm:ss";
            // Parses in the device's default time zone, so both window bounds are local times in
            // that pattern.
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
    		try {
    			dateFromTime = format.parse(dateFrom).getTime();
    			dateToTime = format.parse(dateTo).getTime();
    		}
            catch (ParseException e) {
            	// On a parse failure the failed bound stays 0. nowTime is then later than
            	// dateToTime, so the entry is skipped below.
            	Log.e(MainFragment.class.getSimpleName(), "AnnounceParseError, cannot parse");	// ログ出るだけ
            }
            long nowTime = new Date().getTime();
            // Both ends of the window are inclusive; a time equal to dateFromTime or dateToTime
            // still passes.
            if (nowTime < dateFromTime || nowTime > dateToTime) {
            	continue;
            }
            // マスタの範囲とユーザの現在値比較
            int versionCodeFrom = 0;
            int versionCodeTo = Integer.MAX_VALUE;
            // Empty bounds mean open ranges: from "10" with an empty to lets any version code of
            // 10 or more through. Non-numeric text throws NumberFormatException to the caller's
            // catch.
            if (StringUtils.isNotEmpty(detail.getAndroidVersionCodeFrom())) {
            	versionCodeFrom = Integer.parseInt(detail.getAndroidVersionCodeFrom());
            }
            if (StringUtils.isNotEmpty(detail.getAndroidVersionCodeTo())) {
            	versionCodeTo = Integer.parseInt(detail.getAndroidVersionCodeTo());
            }
            int currentVersion = VersionUtils.getVersionCode(getActivity().getApplicationContext());
            if (currentVersion < versionCodeFrom || currentVersion > versionCodeTo) {
            	continue;
            }
            int gradeFrom = 0;
            int gradeTo = Integer.MAX_VALUE;
            if (StringUtils.isNotEmpty(detail.getGradeFrom())) {
            	gradeFrom = Integer.parseInt(detail.getGradeFrom());
            }
            if (StringUtils.isNotEmpty(detail.getGradeTo())) {
            	gradeTo = Integer.parseInt(detail.getGradeTo());
            }
            // Grade bounds work like the version bounds: empty text gives 0 or Integer.MAX_VALUE,
            // and both ends are inclusive.
            int currentGrade = userStatus.getUserStatus().getLaboratoryGrade();
            // ランク0の場合はお知らせを出さない
            if (currentGrade == 0) {
            	// Returns from the whole method, not just this entry, so a grade-0 user sees no
            	// announcement and nothing is saved.
            	return;
            }
            if (currentGrade < gradeFrom || currentGrade > gradeTo) {
            	continue;
            }
            // ここから、ダイアログ表示チェックをする
            AnnounceStatusDetail targetStatus = null;
            // The loop does not stop at a match, so if several status entries share the id, the
            // last one is used.
            for (AnnounceStatusDetail announceDetail : announceStatus.getAnnounceStatus()) {
            	if (detail.getAnnounceId() == announceDetail.getAnnounceId()) {
            		targetStatus = announceDetail;
            	}
            }
            // The new entry is added only in memory; it reaches the store only if this
            // announcement is actually shown and saved below.
            if (targetStatus == null) {	// 今まで登録のないお知らせは登録する
            	targetStatus = new AnnounceStatusDetail();
            	targetStatus.setAnnounceId(detail.getAnnounceId());
            	announceStatus.getAnnounceStatus().add(targetStatus);
            }
            // 表示回数の上限チェック(-1は無制限)
            if (detail.getDisplayLimit() != -1 && targetStatus.getDisplayCount() >= detail.getDisplayLimit()) {
            	continue;
            }
            // Both times are getTime milliseconds, so displayInterval is in milliseconds: 86400000
            // shows the entry at most once a day.
            if ((nowTime - targetStatus.getLastDisplayAt()) < detail.getDisplayInterval()) {
            	continue;
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(detail.getTitle());
            alertDialog.setMessage(detail.getText());
            // 閉じるボタン（デフォルト）
            alertDialog.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
            		// 特に何もしない
            	}
    		});
            // 追加ボタン（パラメータで変化）
            if (StringUtils.isNotEmpty(detail.getOptionalBtnText())) {
            	// The extra button appears only when its text is non-empty; it opens the entry's
            	// URL in whatever app handles it.
            	alertDialog.setPositiveButton(detail.getOptionalBtnText(), new DialogInterface.OnClickListener() {
    	        	@Override
    	        	public void onClick(DialogInterface dialog, int which) {
    	        		Uri uri = Uri.parse(detail.getOptionalBtnUrl());
    	                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
    	                startActivity(intent);
    	        	}
        		});
            }
            AlertDialog singleAlert = alertDialog.create();
            singleAlert.show();

            // The count and time are updated after show() and saved with nulls kept. Returning
            // here means later entries wait for the next call.
            targetStatus.setDisplayCount(targetStatus.getDisplayCount() + 1);
    		targetStatus.setLastDisplayAt(nowTime);
    		Gson putGson = new GsonBuilder().serializeNulls().create();
            KvsManager.getInstance().put(getResources().getString(R.string.announce_status_key), putGson.toJson(announceStatus));
            Log.d("AnnounceStatus :", kvsDao.load(getResources().getString(R.string.announce_status_key)).getValue());
    		return;
        }
        }
	}

}
