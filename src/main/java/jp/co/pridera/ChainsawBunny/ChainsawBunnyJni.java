package jp.co.pridera.ChainsawBunny;

import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * ネイティブライブラリとのJNIインターフェース
 */
public class ChainsawBunnyJni {
	
	/** ゲームオーバーのダイアログタイプ enum cmd_gameover_type_enum */
	static final int GAMEOVER_MSG_GOSHOP = 1,
					 GAMEOVER_MSG_UPGRADE = 2,
					 GAMEOVER_MSG_BILLING = 3;
	/** 言語の定義 */
	static final int LANGUAGE_ENGLISH = 0,
					 LANGUAGE_JAPANESE = 1;
	/** java cmd */
	static final int JAVA_CMD_NULL = 0,
					 JAVA_CMD_EXIT_GAME = 1,
					 JAVA_CMD_START_DIALOG = 2,		//引数 ダイアログタイプ
					 JAVA_CMD_END_DIALOG = 3,		//引数 選択したボタン
					 JAVA_CMD_SEND_DATA = 4,		// 引数 セーブしたいID, データ
					 JAVA_CMD_GO_OPENING = 5,
					 JAVA_CMD_VOLUME = 6,
					 JAVA_CMD_SET_LANGUAGE = 7,
					 JAVA_CMD_SUPPORT_BILLING = 8,
					 JAVA_CMD_BILLINGUSE = 9,
					 JAVA_CMD_NOBILLINGORUSE = 10,
					 JAVA_CMD_BILLING_OK = 11,
					 JAVA_CMD_BILLING_NG = 12;
	/** Native cmd */
	static final int NATIVE_CMD_NULL = 0,
	 				 NATIVE_CMD_OPEN_FEINT_SIGNAL_A = 1,
					 NATIVE_CMD_OPEN_FEINT_SIGNAL_B = 2,
					 NATIVE_CMD_OPEN_FEINT_SIGNAL_C = 3,
					 NATIVE_CMD_OPEN_FEINT_SIGNAL_D = 4,
					 NATIVE_CMD_SET_DATA = 33,
					 NATIVE_CMD_GET_DATA = 32,
					 NATIVE_CMD_IS_GAMEPLAY = 35,
					 NATIVE_CMD_INIT_DATA = 34,
					 NATIVE_CMD_SE_PLAY = 0x10,
					 NATIVE_CMD_SE_STOP = 0x11,
					 NATIVE_CMD_SE_STOP_ALL = 0x12,
					 NATIVE_CMD_SE_SET_VOLUME = 0x13,
					 NATIVE_CMD_SE_GET_VOLUME = 0x14,
					 NATIVE_CMD_SE_SET = 0x15,
					 NATIVE_CMD_BGM_PLAY = 0x16,
					 NATIVE_CMD_BGM_STOP = 0x17,
					 NATIVE_CMD_TO_END = 0x30,
					 NATIVE_CMD_LOADINGDIALOG_START = 0x31,
					 NATIVE_CMD_LOADINGDIALOG_END = 0x32,
					 NATIVE_CMD_ADMOB_ON = 0x33,
					 NATIVE_CMD_ADMOB_OFF = 0x34,
					 NATIVE_CMD_UNLOCKENDLESS_MSG = 0x35,
					 NATIVE_CMD_GAMEOVER_MSG = 0x36,
					 NATIVE_CMD_GET_PURCHASED = 0x37,
					 NATIVE_CMD_TO_BILLING = 0x38,
					 NATIVE_CMD_GET_PURCHASED_ANDUSE = 0x39,
					 NATIVE_CMD_USE_BILLING = 0x3A,
					 NATIVE_CMD_LOCALYTICS_EVENT = 0x40;
	/** game localytics */
	static final int LOCALYTICS_MENU_NEW_GAME = 0,
					 LOCALYTICS_MENU_CONTINUE = 1,
					 LOCALYTICS_MENU_ENDLESS = 2,
					 LOCALYTICS_MENU_SHOP = 3,
					 LOCALYTICS_MENU_OPTION = 4,
					 LOCALYTICS_MENU_END = 5,
					 LOCALYTICS_MENU_OPENFEINT = 6,
					 LOCALYTICS_SHOP_TITLE = 7,
					 LOCALYTICS_SHOP_BILLING = 8,
					 LOCALYTICS_SHOP_GAME = 9,
					 LOCALYTICS_SHOP_BUY_STRONG_LEGS = 10,
					 LOCALYTICS_SHOP_BUY_SPRING_SHOT = 11,
					 LOCALYTICS_SHOP_BUY_SLIPPY_OIL = 12,
					 LOCALYTICS_SHOP_BUY_MORE_MONEY = 13,
					 LOCALYTICS_SHOP_BUY_CHAINSAW_FUEL = 14,
					 LOCALYTICS_SHOP_BUY_STRENGTH = 15,
					 LOCALYTICS_SHOP_BUY_BIRD = 16,
					 LOCALYTICS_SHOP_BUY_UFO = 17,
					 LOCALYTICS_SHOP_BUY_MISSILE = 18,
					 LOCALYTICS_SHOP_BUY_BALLON = 19,
					 LOCALYTICS_SHOP_BUY_CARROT = 20,
					 LOCALYTICS_SHOP_BUY_MORE_ITEMS = 21,
					 LOCALYTICS_SHOP_BUY_ITEM_TOP = LOCALYTICS_SHOP_BUY_STRONG_LEGS,
					 LOCALYTICS_GAME_OVER_1_GROUND = 22,
					 LOCALYTICS_GAME_OVER_1_RIVER = 23,
					 LOCALYTICS_GAME_OVER_2_GROUND = 24,
					 LOCALYTICS_GAME_OVER_2_RIVER = 25,
					 LOCALYTICS_GAME_OVER_3_GROUND = 26,
					 LOCALYTICS_GAME_OVER_3_RIVER = 27,
					 LOCALYTICS_GAME_CLEAR = 28,
					 LOCALYTICS_ENDLESS_GROUND = 29,
					 LOCALYTICS_ENDLESS_RIVER = 30;


	static {
		// ネイティブライブラリをロードします。
		System.loadLibrary("chainsawbunny");
	}
	
	public static native void create(String dataPath, boolean useExternalStorage, String meminfo);
	/**
	 * Called once per frame on the GL thread. nativeCmd is the flattened queue of command words
	 * plus their arguments, and it is an empty array when nothing is queued. The returned array
	 * uses the same flat layout, or is null. OPEN_FEINT_SIGNAL_A to D share the values 1 to 4 with
	 * JAVA_CMD_EXIT_GAME to SEND_DATA; in the returned array, words 1 to 4 are the OPEN_FEINT_SIGNAL
	 * ones.
	 */
	public static native int[] onDrawFrame(GL10 gl, float timeDelta, int nativeCmd[]);
	public static native void dispose(GL10 gl);
	public static native void onTouch(int action, int count, float coords[], int ids[]);
	public static native void onSurfaceChanged(GL10 gl, int width, int height);
	public static native void onSurfaceCreated(GL10 gl, EGLConfig config);
	public static native void onDoubleTap(float x, float y);
	public static native void onLongPress(float x, float y);
	public static native void destroy();
	
	/**
	 * Must be set through setAssetManager before loadFromAssets runs, because open() is called on
	 * it without a null check.
	 */
	private static AssetManager sAssetManager = null;
	
	public static void setAssetManager(AssetManager assetManager) {
		sAssetManager = assetManager;
	}

	/***
	 * アセットからファイルを読み込みまするー。
	 * @param fileName アセット内のファイル名
	 * @return 読み込んだデータ
	 */
	public static byte[] loadFromAssets(final String fileName) {
		DataInputStream is = null;
		byte[] data = null;

		// The array is sized from available() and filled whole by readFully, as one read may return
		// fewer bytes. Returns null when open throws. An IOException after allocation still returns
		// the allocated array.
		try {
			InputStream inputStream = sAssetManager.open(fileName);
			data = new byte[inputStream.available()];
			is = new DataInputStream(inputStream);
			is.readFully(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the DataInputStream also closes the asset stream it wraps, so only this
			// close is needed.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
