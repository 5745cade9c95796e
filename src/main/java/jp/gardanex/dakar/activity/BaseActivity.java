package jp.gardanex.dakar.activity;

import android.app.Activity;

/**
 * ゲームの各画面(スプラッシュ以外)の基底Activity
 */
public class BaseActivity extends Activity {
}
