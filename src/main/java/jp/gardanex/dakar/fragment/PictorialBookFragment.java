/*
 * Hosts a web view page and, beside it, a single promoted icon chosen from an ad feed. When the
 * view is created, it reads the stored settings JSON to get the user id and requests ads for a
 * fixed area code. The response callback picks one entry at random and keeps its link, image path
 * and short name in fields. It then starts an async download of the image, bound to the host
 * PictorialBookActivity. setMagIconImageMap shows a bitmap with that saved short name, and tapping
 * the icon opens the saved link. A host that is not a PictorialBookActivity makes the cast in the
 * callback fail, and the failure is only logged.
 */
package jp.gardanex.dakar.fragment;

import melvoza.shabi.sdk.ShabiCallback;
import melvoza.shabi.sdk.ShabiManager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ad_stir.icon.IconView;
import com.ad_stir.webview.AdstirMraidView;
import com.google.gson.Gson;

import java.util.Random;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.activity.PictorialBookActivity;
import jp.gardanex.dakar.client.BaseWebViewClient;
import jp.gardanex.dakar.client.PictorialBookWebViewClient;
import jp.gardanex.dakar.dao.KvsDao;
import jp.gardanex.dakar.dto.user.SettingStatus;
import jp.gardanex.dakar.manager.KvsManager;
import jp.gardanex.dakar.manager.PictorialAsyncDownloadManager;
import jp.gardanex.dakar.view.BaseWebView;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 図鑑FragmentClass.
 *
 */
public class PictorialBookFragment extends BaseWebFragment {

	/**
	 * The icon and its label are filled by setMagIconImageMap, and the icon also carries the click
	 * listener that opens magLinkUrl.
	 */
	private ImageView	magIconView;
	private TextView	magTextView;
	private AdstirMraidView	bannerView;	// バナー広告
	private IconView	iconView;	// アイコン広告
    /**
     * User id read from the stored settings in onViewCreated and sent with the ad request.
     */
    private String auid = "";
	/**
	 * Passed to getAd as it is; nothing here assigns it.
	 */
	private String puid = null;
	private String areaCode = "moyashibito-zukan-icon";
	/**
	 * These three are written by the ad response callback from the one randomly chosen entry. They
	 * stay empty until it runs, which keeps the click listener inert.
	 */
	private String magLinkUrl = "";
	private String magImagePath = "";
	private  String magIconText= "";

	/**
	 * Stores the URL in the argument bundle under KEY_LOAD_URL, which Android keeps across
	 * fragment recreation, rather than in a constructor parameter.
	 */
	public static PictorialBookFragment newInstance(final String url) {
        final PictorialBookFragment fragment = new PictorialBookFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_LOAD_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_pictorial_book, container, false);
		// Fills the inherited mWebView field from this layout.
		mWebView = (BaseWebView) view.findViewById(R.id.pictorialBookWebView);
		return view;
	}

	@Override
	protected BaseWebViewClient createWebViewClient() {
		// Gives this page its own client type, as a new instance on each call.
		return new PictorialBookWebViewClient();
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		magIconView = (ImageView)view.findViewById(R.id.magIconView);
		magTextView = (TextView)view.findViewById(R.id.magIconTextView);
		bannerView = (AdstirMraidView)view.findViewById(R.id.bannerView);
		iconView = (IconView)view.findViewById(R.id.iconView);
        //MAGアイコン表記
        Gson gson = new Gson();
        // The settings record must already exist under this key. This read and the JSON parse sit
        // outside the try below, so a failure here is not caught there.
        KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
        String settingStatusKey = this.getResources().getString(R.string.setting_status_key);
        String settingStatusObj = kvsDao.load(settingStatusKey).getValue();
        SettingStatus settingStatus = gson.fromJson(settingStatusObj, SettingStatus.class);
        auid = settingStatus.getSettingStatus().getUuId();
        try {
            // This try covers only the getAd call and the listener registration; errors inside the
            // callbacks are handled in the callbacks themselves.
            ShabiManager.getInstance().getAd(auid, puid, areaCode, new ShabiCallback.JSONCallback() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("", "[SBLOG] getAd() response: " + response);
                                try {
                                    JSONArray jsonArray = (JSONArray)response.get("ads");
                                    // Random没更新情報取得
                                    Random rnd = new Random();
                                    // nextInt(n) gives 0 to n-1, so exactly one index matches in
                                    // the loop. For example, with 3 ads and ran = 2, the loop
                                    // skips 0 and 1 and handles entry 2. An empty array makes
                                    // nextInt throw IllegalArgumentException, which the generic
                                    // catch below logs.
                                    int ran = rnd.nextInt(jsonArray.length());
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if(ran != i){
                                            continue;
                                        }
                                        JSONObject jsonOneRecord = jsonArray.getJSONObject(i);
                                        // A missing key raises JSONException and a non-string
                                        // value raises ClassCastException; either way, the fields
                                        // assigned before it keep their new values.
                                        magLinkUrl = (String) jsonOneRecord.get("linkUrl");
                                        magImagePath = (String) jsonOneRecord.get("image");
                                        magIconText = (String) jsonOneRecord.get("appShortName");
                                        // Skips the download when either the link or the image
                                        // path is null or empty. A link that is present is still
                                        // kept for the click listener.
                                        if(!StringUtils.isNotEmpty(magLinkUrl) || !StringUtils.isNotEmpty((magImagePath))){
                                            break;
                                        }
                                        // The download manager receives the activity, not this
                                        // fragment.
                                        PictorialAsyncDownloadManager asyncTask = new PictorialAsyncDownloadManager((PictorialBookActivity)getActivity());
                                        asyncTask.execute( magImagePath );
                                        break;
                                    }
                                } catch (JSONException e) {
                                    Log.e("PictorialBookFragment", e.toString());
                                }catch(Exception e){
                                    Log.e("PictorialBookFragment", e.toString());
                                }
                            }
                        }, new ShabiCallback.ErrorCallback() {
                            @Override
                            public void onErrorResponse(String errorString) {
                                Log.d("PictorialBookFragment", "error: " + errorString);
                            }
                        }
            );
            magIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing before the callback has stored a link, or when the chosen
                    // entry had none.
                    if (StringUtils.isEmpty(magLinkUrl)) {
                        return;
                    }
                    Uri uri = Uri.parse(magLinkUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                }
            });
        }catch(Exception e){
            Log.e("PictorialBookFragment :","Catch MAG exception");
        }

        //ボタンのエフェクト処理
		final Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.button_set);

		magIconView.startAnimation(animation);
		magTextView.startAnimation(animation);
		bannerView.startAnimation(animation);
		iconView.startAnimation(animation);

		// Base class setup runs last, after the ad request has been issued and the animations
		// started.
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * MAG平面画像
	 * @param magImageMap
	 */
	public void setMagIconImageMap(Bitmap magImageMap){
		// The label text comes from the same random pick that supplied the image path.
		magIconView.setImageBitmap(magImageMap);
		magTextView.setText(magIconText);
	}
}
