/*
 * Shows a share popup that posts a screenshot bitmap with editable text to Twitter or Facebook.
 * The host activity attaches the fragment, sets the view id and calls receiveShareCall once the
 * view exists; that call stores the bitmap and target type, fills the text and wires the post
 * button to the Twitter or Facebook path. Both paths write the bitmap to a PNG on external storage
 * and upload it asynchronously, then close the popup and run web-view follow-up on success, or
 * restore the buttons on failure. The fields bitmap, embString and shareTargetType carry state
 * between these calls, and shareTargetType is reset to NORMAL after a cancel, a success or a
 * failed post.
 */
package jp.gardanex.dakar.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.activity.TwitterOAuthActivity;
import jp.gardanex.dakar.dao.KvsDao;
import jp.gardanex.dakar.dto.master.SettingMaster;
import jp.gardanex.dakar.dto.user.TwitterStatus;
import jp.gardanex.dakar.enums.ShareTargetType;
import jp.gardanex.dakar.enums.ViewTransactionType;
import jp.gardanex.dakar.manager.KvsManager;
import jp.gardanex.dakar.manager.SoundPoolManager;
import jp.gardanex.dakar.util.BitmapUtils;
import jp.gardanex.dakar.util.FeverUtils;
import jp.gardanex.dakar.util.TwitterUtils;
import jp.gardanex.dakar.view.BaseWebView;

import org.apache.commons.lang3.StringUtils;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * シェア画面のフラグメント.
 *
 */
public class ShareFragment extends Fragment {

    /**
     * パーミッション.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

    /**
     * 効果音プールマネージャ.
     */
    private SoundPoolManager soundPoolManager;

    /**
     * シェアをポップアップするFrameLayout.
     */
    private FrameLayout sharePop;

    /**
     * シェアのテキストを表示するEditText.
     */
    private EditText shareText;

    /**
     * シェアのスクリーンショットを表示するImageView.
     */
    private ImageView screenShotView;

    /**
     * シェア時の記入文字カウント表示するTextView.
     */
    private TextView shareTextCount;

    /**
     * 処理状態表示用のプログレスバー.
     */
    private ProgressBar processIndicator;

    /**
     * Twitter用のインスタンス.
     */
    private Twitter mTwitter;

    /**
     * シェアを投稿するボタン.
     */
    private ImageButton postShareButton;

    /**
     * シェアをキャンセルするボタン.
     */
    private ImageButton cancelButton;

    /**
     * シェアの時の拡張文字.
     */
    private String embString;

    /**
     * View ID.
     */
    private int viewId;

    /**
     * シェアするビットマップ.
     */
    private Bitmap bitmap;

    /**
     * フェイスブック関連.
     */
    private Bundle mSavedInstanceState;
    /**
     * Receives Facebook session state changes; it is passed when restoring a saved session and
     * when requesting publish permission, and forwards to onSessionStateChange.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    /**
     * シェアファイルの名前.
     */
    private String shareFileName = "/share.png";

    /**
     * シェア画面を閉じるイベントリスナ.
     *
     */
    public interface ShareEventListener {

        /**
         * キャンセルボタンコール.
         */
        void onCancelSelected();

        /**
         * シェア後、デイリーフィーバー処理を行う.
         *
         */
        void afterDailyShareFever();
    }

    /**
     * Host activity cast in onAttach; cancelButton and the daily share fever branch of
     * postResultExecute call into it.
     */
    ShareEventListener mShareCallBack;

    /**
     * 置き換え対象シェアの種類.
     */
    private int shareTargetType;

    /**
     * Keeps the saved state so that postFacebookButton can later restore a Facebook session from
     * it; the layout is inflated without attaching because the framework attaches the returned
     * view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mSavedInstanceState = savedInstanceState;
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here before anything else can use them, so receiveShareCall must not be
        // called before this method has run.
        createSharePopView(view);
        soundPoolManager
                = SoundPoolManager.getInstance(getActivity().getApplicationContext(), getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails when the activity does not implement ShareEventListener; the exception is
        // only logged and mShareCallBack keeps its previous value.
        try {
            mShareCallBack = (ShareEventListener) activity;
        } catch (ClassCastException e) {
            Log.e(ShareFragment.class.getSimpleName(), "Not implemented OnCancelSelectedListener in MainActivity");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(getClass().getSimpleName(), "onPause");
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        Log.d(getClass().getSimpleName(), "onSaveInstanceState");
        // Stores the active Facebook session in the bundle so a recreated fragment can restore it
        // from mSavedInstanceState in postFacebookButton.
        Session session = Session.getActiveSession();
        Session.saveSession(session, outState);
    }

    /**
     * Cancel and authorization failures are only logged; posting resumes only on
     * OPENED_TOKEN_UPDATED, the state the session reports when its token changes, such as after
     * the publish permission request made in executePublish is granted.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (exception instanceof FacebookOperationCanceledException
                || exception instanceof FacebookAuthorizationException) {
            Log.w(getActivity().getClass().getSimpleName(), "error occured:" + exception.getMessage());
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            postFacebook();
        }
    }

    /**
     * Binds the popup views, fills the default text, and installs the cancel, keyboard and
     * character-count listeners; it runs once per view from onViewCreated.
     */
    private void createSharePopView(View view) {
        sharePop = (FrameLayout) view.findViewById(R.id.sharePop);
        shareText = (EditText) view.findViewById(R.id.shareText);
        shareTextCount = (TextView) view.findViewById(R.id.shareTextCount);
        screenShotView = (ImageView) view.findViewById(R.id.screenShotView);
        processIndicator = (ProgressBar) view.findViewById(R.id.product_image_loading);
        postShareButton = (ImageButton) view.findViewById(R.id.postShare);
        cancelButton = (ImageButton) view.findViewById(R.id.toCancel);

        // シェア時になにも入力しない場合のデフォルトメッセージ初期化
        Gson gson = new Gson();
        KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();

        // Reads the setting master JSON from the key-value store under the configured key; when
        // Gson yields null the default text stays empty.
        SettingMaster settingMaster =
                gson.fromJson(kvsDao.load(getActivity().getResources().getString(R.string.setting_master_key)).getValue(), SettingMaster.class);
        String shareDefaultText = "";
        if (settingMaster != null){
            shareDefaultText = settingMaster.getSettingMaster().getShareDefaultText();
        }

        // The default text is set before the TextWatcher below is added, so this call does not
        // update the counter or the post button.
        shareText.setText(shareDefaultText);
        shareTextCount.setVisibility(View.INVISIBLE);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                cancelButton();
            }
        });
        shareText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Hides the soft keyboard whenever the text field loses focus.
                if(!hasFocus){
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        // リターンボタンをタッチした場合
        shareText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only a key event carrying Enter closes the keyboard and consumes the action;
                // editor actions that arrive with a null event return false so the default
                // handling still applies.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    result = true;
                }
                return result;
            }
        });
        processIndicator.setVisibility(View.GONE);
        // The Twitter client is built once per view and later used from the background task in
        // tweet.
        mTwitter = TwitterUtils.getTwitterInstance(getActivity());

        // embString is appended to both the tweet and the Facebook message, and its length counts
        // against the limit in onTextChanged.
        embString = "";
        shareText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int textColor;
                // Remaining characters are 140 minus the text length minus the embString length;
                // with an empty embString, 130 typed characters leave 10 shown in gray, while 145
                // leave -5 shown in red with posting disabled.
                final int textLength = (140 - s.length()) - embString.length();
                if (textLength < 0) {
                    textColor = Color.RED;
                    postShareButton.setEnabled(false);
                } else {
                    textColor = Color.GRAY;
                    postShareButton.setEnabled(true);
                }
                shareTextCount.setTextColor(textColor);
                shareTextCount.setText(String.valueOf(textLength));
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sharePop.setVisibility(View.VISIBLE);
    }

    /**
     * シェアを開始する.
     *
     * @param shareId シェアの種類のID
     * @param bitmap ビットマップ
     * @param shareText シェアのテキスト
     * @param targetType 置換えするシェアの種類
     */
    public void receiveShareCall(int shareId, Bitmap bitmap, String shareText, int targetType) {
        // Stores the target type and bitmap before wiring the button, because saveBitmap, tweet
        // and postResultExecute read these fields later.
        soundPoolManager.playSound("se_button", getActivity());
        this.shareTargetType = targetType;
        this.bitmap = bitmap;
        // A non-empty caller text replaces the field; on the Facebook path it is cleared again
        // just below, so Facebook always starts with an empty field.
        if(StringUtils.isNotEmpty(shareText)){
            this.shareText.setText(shareText);
        }
        screenShotView.setImageBitmap(bitmap);
        // Any id other than the Facebook button id takes the Twitter path.
        if (shareId == getResources().getInteger(R.integer.button_facebook_id)) {
            postShareButton.setBackgroundResource(R.drawable.share_popup_facebook);
            this.shareText.setText("");
            postShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    postFacebookButton();
                }
            });
        } else {
            postShareButton.setBackgroundResource(R.drawable.share_popup_twitter);
            final Gson gson = new Gson();
            final KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();

            final SettingMaster settingMaster =
                    gson.fromJson(kvsDao.load(getActivity().getResources().getString(R.string.setting_master_key)).getValue(), SettingMaster.class);
            // On the Twitter path the default text from settings is used only when the caller
            // passed no text.
            if (settingMaster != null && StringUtils.isEmpty(shareText)) {
                this.shareText.setText(settingMaster.getSettingMaster().getShareDefaultText());
            }
            // The click listener is replaced on every call, so the most recent receiveShareCall
            // decides which service the button posts to.
            postShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    postTwitterButton();
                }
            });
        }
        sharePop.setVisibility(View.VISIBLE);
    }

    /**
     * Tells the host first and then resets the target type; this method does not hide the popup
     * itself.
     */
    private void cancelButton(){
        mShareCallBack.onCancelSelected();
        initShareVariables();
    }

    /**
     * 投稿ボタンを押したときの処理.
     */
    private void postTwitterButton() {
        // Buttons are hidden before saving so they cannot be tapped again while this save and
        // upload run; the result handlers make them visible again.
        postShareButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        final File file = saveBitmap();
        tweet(file);
    }

    /**
     * シェアする画像を保存.
     *
     * @return 画像File
     */
    private File saveBitmap() {
        try {
            // Creates the fixed folder directly under external storage; mkdir creates only this
            // last level.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/moyashi/");
            if (!file.exists()) {
                file.mkdir();
            }
            // Joins the folder path with shareFileName, so the PNG is overwritten on every share.
            String attachName = file.getAbsolutePath() + shareFileName;
            FileOutputStream out = new FileOutputStream(attachName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            Log.d("ShareFragment", "close IO of share file");
        } catch (final Exception e) {
            // Any failure only shows a toast; the File below is built from the same path
            // regardless, so callers may receive a file that does not exist, which tweet checks
            // with exists() and postFacebook sees as FileNotFoundException.
            showToast("保存失敗");
        }
        return new File(Environment.getExternalStorageDirectory().getPath() + "/moyashi" + shareFileName);
    }

    private void tweet(final File file) {
        // Without an access token, the bitmap as a string and the current text are saved as JSON
        // under the Twitter status key, nulls included, and control moves to TwitterOAuthActivity
        // while this activity finishes, so the share does not continue here.
        if (!TwitterUtils.hasAccessToken(getActivity())) {
            String bitmapData = BitmapUtils.bitmapToString(bitmap);
            Gson putGson = new GsonBuilder().serializeNulls().create();
            TwitterStatus putTwitterStatus = new TwitterStatus();
            putTwitterStatus.getTwitterStatus().setBitmapData(bitmapData);
            putTwitterStatus.getTwitterStatus().setText(shareText.getText().toString());
            KvsManager.getInstance().put(getActivity().getResources().getString(R.string.twitter_status_key), putGson.toJson(putTwitterStatus));
            Intent intent = new Intent(getActivity(), TwitterOAuthActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else {
            processIndicator.setVisibility(View.VISIBLE);
            // The status update runs off the main thread; the UI is touched only in onPostExecute,
            // which runs on the main thread.
            AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    boolean result = false;
                    try {
                        // params[0] is the text read on the main thread when execute was called,
                        // with embString appended.
                        final StatusUpdate status = new StatusUpdate(params[0] + embString);
                        // When the saved PNG is missing, media is set to null instead of the file.
                        if (file.exists()) {
                            status.media(file);
                        } else {
                            status.media(null);
                        }
                        mTwitter.updateStatus(status);
                        result = true;
                    } catch (final TwitterException e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(final Boolean result) {
                    // On success the popup closes and postResultExecute restores the buttons; on
                    // failure the popup stays open with its buttons shown again so the user can
                    // retry or cancel.
                    if (result) {
                        showToast("ツイート完了");
                        sharePop.setVisibility(View.GONE);
                        processIndicator.setVisibility(View.GONE);
                        postResultExecute();

                    } else {
                        showToast("ツイート失敗");
                        processIndicator.setVisibility(View.GONE);
                        postShareButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        initShareVariables();
                    }
                }
            };
            // Reads the text here on the main thread and passes it to the background task.
            task.execute(shareText.getText().toString());
        }
    }

    private void postFacebookButton() {
        // Resolves a session in order: the active one, then one restored from saved state, then a
        // new one; openForRead runs only for CREATED_TOKEN_LOADED, where a cached token exists.
        Session session = Session.getActiveSession();

        if (session == null) {
            if (mSavedInstanceState != null) {
                session = Session.restoreSession(getActivity(), null, statusCallback, mSavedInstanceState);
            }
            if (session == null) {
                session = new Session(getActivity());
            }
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(getActivity()));
            }
        }

        // A session that is still not open goes to login; an open one hides the buttons, shows
        // progress and publishes.
        if (!session.isOpened()) {
            doFacebookLogin();
        } else {
            processIndicator.setVisibility(View.VISIBLE);
            postShareButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            executePublish();
        }
    }

    /**
     * A closed session is replaced with a new one, since a closed session cannot be opened again,
     * and the read open is then requested on it.
     */
    private void doFacebookLogin(){
        Session session = Session.getActiveSession();
        Log.d(getClass().getSimpleName(), "doFacebookLogin: session state is " + session.getState()
                + ", isOpend:" + session.isOpened() + ", isClosed:" + session.isClosed());
        if (!session.isOpened()) {
            // まだアプリからのアクセスを行っていない場合は、
            // ActivityやFragmentに基づいてセッションのオープン処理を行う
            if (session.isClosed()) {
                // セッションが無効の場合は作成し直す
                session = new Session(getActivity());
                Session.setActiveSession(session);
            }
            session.openForRead(new Session.OpenRequest(getActivity()));
        } else {
            // すでにセッションが有効の場合
            Session.openActiveSession(getActivity(), true, statusCallback);
        }
    }

    /**
     * True only when an active session exists and its granted permissions include publish_actions.
     */
    private boolean hasPublishPermission() {
        final Session session = Session.getActiveSession();
        return (session != null) && (session.getPermissions().contains("publish_actions"));
    }

    /**
     * With publish permission it posts at once; otherwise it requests PERMISSIONS and
     * statusCallback resumes posting through onSessionStateChange when the token is updated.
     */
    private void executePublish() {
        final Session session = Session.getActiveSession();
        if (session != null) {
            if (hasPublishPermission()) {
                postFacebook();
            } else {
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(getActivity(), PERMISSIONS).setCallback(statusCallback));
            }
        }
    }

    private void postFacebook() {
        Log.d(getClass().getSimpleName(), "postFacebook");
        // The message is built from the current text plus embString before the bitmap is written.
        String message = shareText.getText().toString() + embString;
        File file = saveBitmap();
        Request request = null;
        try {
            // newUploadPhotoRequest throws FileNotFoundException when the PNG could not be
            // written; that case is turned into a FacebookRequestError with INVALID_ERROR_CODE so
            // showPublishResult restores the buttons as for any other failure.
            request = Request.newUploadPhotoRequest(Session.getActiveSession(), file, new Request.Callback() {
                @Override
                public void onCompleted(final Response response) {
                    showPublishResult(response.getError());
                }
            });
        } catch (final FileNotFoundException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
            showPublishResult(new FacebookRequestError(FacebookRequestError.INVALID_ERROR_CODE, null, e.getMessage()));
            return;
        }
        // The text is sent as the message parameter of the photo upload, and the request runs
        // asynchronously with its result delivered to showPublishResult.
        request.getParameters().putString("message", message);
        request.executeAsync();
    }

    private void showPublishResult(final FacebookRequestError error) {
        Log.d(getClass().getSimpleName(), "showPublishResult");
        // A null error means success; the split mirrors onPostExecute in tweet, closing the popup
        // on success and keeping it open with buttons restored on failure.
        if (error == null) {
            showToast("Facebook投稿完了");
            sharePop.setVisibility(View.GONE);
            processIndicator.setVisibility(View.GONE);
            postResultExecute();

        } else {
            showToast("Facebook投稿失敗");
            processIndicator.setVisibility(View.GONE);
            postShareButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            initShareVariables();
        }
    }

    /**
     * Runs after a successful post on either service; it restores the buttons, then acts only when
     * viewId maps to MAIN.
     */
    private void postResultExecute() {
        postShareButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        final ViewTransactionType transType = ViewTransactionType.valueOfKey(viewId);
        switch (transType) {
            case MAIN:
                final BaseWebView mWebView = (BaseWebView) getActivity().findViewById(R.id.mainWebView);
                // Restarts the main page model in the web view before any fever call is made.
                mWebView.loadUrl("javascript:window.MainModel.start();");

                // Embeds the target type key in the JavaScript call; for example a key of 2 gives
                // window.MainModel.startDailyShareFever(2).
                String feverBridgeUri = String.format("javascript:window.MainModel.startDailyShareFever(%s);", this.shareTargetType);

                // FOUND_NEW_SPROUT always triggers the fever call; any other type triggers it only
                // when FeverUtils.checkDailyShareFever returns true, and only then is the host
                // told through afterDailyShareFever.
                if (ShareTargetType.valueOfKey(shareTargetType) == ShareTargetType.FOUND_NEW_SPROUT) {
                    mWebView.loadUrl(feverBridgeUri);
                } else {
                    // デイリーシェア
                    if (FeverUtils.checkDailyShareFever(getActivity())) {
                        mWebView.loadUrl(feverBridgeUri);
                        mShareCallBack.afterDailyShareFever();
                    }
                }

                break;
            default:
                break;
        }
        // シェアに対するパラメータを元に戻す
        initShareVariables();
    }

    private void showToast(final String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * postResultExecute reads this value when a post succeeds, so it should be set before posting;
     * until then it is 0.
     */
    public void setViewId(final int viewId) {
        this.viewId = viewId;
    }

    /**
     * Resets the target type to NORMAL's key, which postResultExecute uses unless a later
     * receiveShareCall sets another.
     */
    private void initShareVariables(){
        this.shareTargetType = ShareTargetType.NORMAL.getKey();
    }

    /**
     * Forwards every session state change to onSessionStateChange, which as an inner class it can
     * reach on the enclosing fragment.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    }
}
