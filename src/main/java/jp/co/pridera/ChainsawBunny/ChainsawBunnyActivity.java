/*
 * Hosts the native game and connects it to Android services. Native code sends commands as
 * Messages to the handler from createMainHandler, which GameSurfaceView receives. That handler
 * drives the dialogs, ads, social features, analytics and billing. Answers go back to the native
 * side through GameSurfaceView.queueCommands. Billing results come through a second handler that
 * BillingManager is built with. onTouchEvent keeps the active pointers in TouchTracker and passes
 * them to ChainsawBunnyJni.onTouch in bulk before the gesture detector sees the event. Lifecycle
 * callbacks pause and resume the view, sound, ads and analytics, and onDestroy releases the sound,
 * ad and native resources.
 */
package jp.co.pridera.ChainsawBunny;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.localytics.android.LocalyticsSession;

import java.io.IOException;

import jp.co.pridera.ChainsawBunny.Billing.BillingManager;

public class ChainsawBunnyActivity extends Activity
{
    /**
     * Key for the LocalyticsSession opened in onCreate.
     */
    private static final String appKey = "YOUR_ANALYTICS_APP_KEY";

    // this is the maximum number of touch points we will pass to JNI per call
    private static final int maxTouchPoints = 32;

    private static final float moveThreshold = 0.05f;

    /**
     * When true, onCreate keeps user data under "/chainsawbunny" on external storage instead of
     * the package data directory, and passes the same flag to ChainsawBunnyJni.create.
     */
    private static boolean useExternalStorage = false;

    private GameSurfaceView gameView;

    /**
     * Every touch event goes to gestureDetector, but only after the pointer state has been sent to
     * the native side.
     */
    private GestureDetector gestureDetector;
    /**
     * Holds per-pointer state keyed by pointer id. onTouchEvent adds and removes entries as
     * fingers go down and up.
     */
    private TouchTracker touchTracker;

    // used to pass coordinates to JNI in bulk
    // each block of 3 is x, y, pressure
    private float[] touchCoords;

    // pointer ids of each active touch event we will send to JNI
    // note that this may be a subset of the total number of touch events
    private int[] touchIds;

    /**
     * Used only when constructing the banner AdView in onCreate.
     */
    private final String adPublisherId = "YOUR_ADMOB_PUBLISHER_ID";

    /**
     * These fields are package-private and assigned in onCreate. releaseResources sets
     * soundManager back to null.
     */
    SoundManager soundManager;
    ProgressDialog loadingDialog;
    AdView adView;
    AdRequest adRequest;
    BillingManager billingManager;
    OpenFeintManager socialHelper;
    LocalyticsSession analytics;

	/**
	 * Indexed by arg2 of NATIVE_CMD_LOCALYTICS_EVENT, so the position of each name is its event
	 * code. There are 31 entries, so indices run from 0 to 30. For example, arg2 = 3 tags
	 * "MENU_SHOP". Inserting or reordering names changes what every later code means.
	 */
	static final String[] actionNames = {"MENU_NEW_GAME",
        "MENU_CONTINUE",
        "MENU_ENDLESS",
        "MENU_SHOP",
        "MENU_OPTION",
        "MENU_END",
        "MENU_OPENFEINT",
        "SHOP_TITLE",
        "SHOP_BILLING",
        "SHOP_GAME",
        "BUY_STRONG_LEGS",
        "BUY_SPRING_SHOT",
        "BUY_SLIPPY_OIL",
        "BUY_MORE_MONEY",
        "BUY_CHAINSAW_FUEL",
        "SHOP_BUY_STRENGTH",
        "SHOP_BUY_BIRD",
        "SHOP_BUY_UFO",
        "SHOP_BUY_MISSILE",
        "SHOP_BUY_BALLON",
        "SHOP_BUY_CARROT",
        "SHOP_BUY_MORE_ITEMS",
        "GAME_OVER_1_GROUND",
        "GAME_OVER_1_RIVER",
        "GAME_OVER_2_GROUND",
        "GAME_OVER_2_RIVER",
        "GAME_OVER_3_GROUND",
        "GAME_OVER_3_RIVER",
        "GAME_CLEAR",
        "ENDLESS_GROUND",
        "ENDLESS_RIVER"};

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // the back key is swallowed
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only ACTION_DOWN of the back key is consumed. Its ACTION_UP and all other keys still
            // reach the default dispatch.
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Built during field initialization, before onCreate, so it already exists when the
     * GestureDetector is constructed there.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new TouchGestureListener(this);

    /**
     * Handles results reported by the billing manager.
     */
    private Handler createBillingHandler(final Context context) {
        // The Handler is created on the thread running onCreate, so handleMessage runs on that
        // thread's looper. arg1 selects the kind of report and arg2 carries the result code.
        return new Handler() {
            @Override
            public final void handleMessage(final Message message) {
                switch (message.arg1) {

                // On case 0, only a result of 8 marks the item as bought. Any other value clears
                // the flag and also the stored use-billing flag.
                case 0:
                    GameData.SettingsStorage settingsStorage = GameData.getInstance().getSettingsStorage();
                    // For example, arg2 = 8 sets bought to true. arg2 = 2 sets bought to false and
                    // also turns off the use-billing flag in achievement storage.
                    if (8 == message.arg2) {
                    	settingsStorage.setBought(true);
                    } else {
                    	settingsStorage.setBought(false);

                    	GameData.AchievementStorage achievementStorage = GameData.getInstance().getAchievementStorage();
                        achievementStorage.setUseBilling(false);
                    }
                    break;

                case 1:
                	// Success tells the native side BILLING_OK and records the purchase. Unlike
                	// case 0, a failure here only sends BILLING_NG and shows a toast; it leaves
                	// the stored flags unchanged.
                	if (8 == message.arg2) {
                		GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_BILLING_OK);
                		// settingsStorage is declared in case 0 but is in scope for the whole
                		// switch block. Java still requires it to be assigned on this path before
                		// use, hence this reassignment.
                		settingsStorage = GameData.getInstance().getSettingsStorage();
                		settingsStorage.setBought(true);
                		Toast.makeText(context, context.getResources().getString(R.string.billing_OK), Toast.LENGTH_SHORT).show();
                	} else {
                		// billing failed
                		GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_BILLING_NG);
                		Toast.makeText(context, context.getResources().getString(R.string.billing_failed), Toast.LENGTH_SHORT).show();
                	}
                	break;

                case 2:
                	// The native side is told that billing is supported before the request is
                	// retried.
                	GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_SUPPORT_BILLING);
                	
                	// try the billing request again
                	billingManager.retry();
                	break;
                	
                // Code 4 is accepted and ignored. Other codes hit the assert, which only fires
                // when assertions are enabled; otherwise they are silently dropped.
                case 4:
                	break;

                default:
                    assert false;
                }
            }
        };
    }
    
    /**
     * Each call builds a fresh AdRequest and keeps it in adRequest. Called on NATIVE_CMD_ADMOB_ON
     * and from onResume while the banner is visible.
     */
    final void loadAd()
    {
    	adRequest = new AdRequest();
        adView.loadAd(adRequest);
    }
    
    /**
     * handles commands sent from the native code
     * the command is the first int parameter
     */
    private Handler createMainHandler(final Context context) {
        // Passed to GameSurfaceView in onCreate. arg1 is the command id and arg2 its parameter.
        return new Handler() {

            @Override
            public final void handleMessage(final Message message) {
                switch (message.arg1) {
                case ChainsawBunnyJni.NATIVE_CMD_OPEN_FEINT_SIGNAL_A:
                	// The first time through (startUp == 0), the native side is told a dialog is
                	// open, then the start-up flag is set so the connect dialog appears only once.
                	// The login check below runs on every signal, whatever the start-up state.
                	if (0 == GameData.getInstance().getSettingsStorage().getStartUp()) {
                		GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_START_DIALOG);

                		GameData.getInstance().getSettingsStorage().setStartUp();
                		socialHelper.showConnectDialog(context, true, getResources().getString(R.string.openfeint_connect_title), getResources().getString(R.string.openfeint_connect_text));
                	}
                	if(GameData.getInstance().getOpenFeintStorage().isLoggedIn()) {
                		OpenFeintManager.login();
                	}
                    break;

                case ChainsawBunnyJni.NATIVE_CMD_OPEN_FEINT_SIGNAL_B:
                	// Logged-in users go straight to the dashboard. Otherwise the connect dialog
                	// is shown and the native side is told a dialog is open.
                	if(GameData.getInstance().getOpenFeintStorage().isLoggedIn()) {
                		OpenFeintManager.openDashboard();
                	} else {
                		socialHelper.showConnectDialog(context, false, getResources().getString(R.string.openfeint_connect_title), getResources().getString(R.string.openfeint_connect_text));
                		GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_START_DIALOG);
                	}
                	break;

                case ChainsawBunnyJni.NATIVE_CMD_LOADINGDIALOG_START:
                	showLoadingDialog();
                	break;
                	
                case ChainsawBunnyJni.NATIVE_CMD_LOADINGDIALOG_END:
                	hideLoadingDialog();
                	break;
                	
                case ChainsawBunnyJni.NATIVE_CMD_OPEN_FEINT_SIGNAL_C:
                	// The achievement id is arg2 written in decimal; for example, arg2 = 42
                	// becomes "42".
                	socialHelper.unlockAchievement(Integer.toString(message.arg2));
                	break;

                case ChainsawBunnyJni.NATIVE_CMD_SE_SET:
                	// volume dialog
                	GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_START_DIALOG);
                	showVolumeDialog();
                	break;
                case ChainsawBunnyJni.NATIVE_CMD_INIT_DATA:
                	// A player with at least one play must confirm starting a new game. A
                	// first-time player gets a toast and goes straight to the opening.
                	if (0 < GameData.getInstance().getSettingsStorage().getPlayed()) {
                		GameData.showConfirmDialog(context, getResources().getString(R.string.newgame_title), getResources().getString(R.string.newgame_atention));

                    	GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_START_DIALOG);
                	} else {
                		Toast.makeText(context, getResources().getString(R.string.opening_slide), Toast.LENGTH_SHORT).show();

                		GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_GO_OPENING);
                	}
                	break;
                case 880867:
                case 887727:
                case 888827:
                	// For these three codes the command id itself, written as a decimal string, is
                	// the second argument of submitScore, and arg2 is the score. For example, arg1
                	// = 880867 submits arg2 under "880867".
                	socialHelper.submitScore(message.arg2, Integer.toString(message.arg1));
                	break;
                case ChainsawBunnyJni.NATIVE_CMD_TO_END:
                	// finish() leads to onDestroy, which releases the sound, ad, native and
                	// billing resources.
                	finish();
                	break;

                case ChainsawBunnyJni.NATIVE_CMD_ADMOB_ON:
                	{
                		// A new request is loaded before the banner becomes visible. Visibility
                		// also decides whether onResume reloads it.
                		loadAd();
                		adView.setVisibility(View.VISIBLE);

                	}
                	break;

                case ChainsawBunnyJni.NATIVE_CMD_ADMOB_OFF:
                	// With the banner GONE, onResume no longer reloads ads until
                	// NATIVE_CMD_ADMOB_ON arrives again.
                	adView.setVisibility(View.GONE);
                	adView.stopLoading();
                	adRequest = null;
                	break;

                case ChainsawBunnyJni.NATIVE_CMD_UNLOCKENDLESS_MSG:
                	Toast.makeText(context, getResources().getString(R.string.endlessmsg), Toast.LENGTH_SHORT).show();
                	break;

                case ChainsawBunnyJni.NATIVE_CMD_GAMEOVER_MSG:
                	{
                		String msg = "";
                		// arg2 picks the toast text. An unmatched value leaves msg at its initial
                		// value, and the toast is still shown when assertions are disabled.
                		switch (message.arg2) {
                		case ChainsawBunnyJni.GAMEOVER_MSG_GOSHOP:
                			msg = getResources().getString(R.string.goshopmsg);
                			break;
                		case ChainsawBunnyJni.GAMEOVER_MSG_UPGRADE:
                			msg = getResources().getString(R.string.upgrademsg);
                			break;
                        case ChainsawBunnyJni.GAMEOVER_MSG_BILLING:
                            msg = getResources().getString(R.string.billing_info);
                            break;
                		default:
                			assert false;
                		}
                		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                	}
                	break;

                case ChainsawBunnyJni.NATIVE_CMD_LOCALYTICS_EVENT:
                	// Rejects codes outside 0..30 so an out-of-range arg2 cannot index past
                	// actionNames.
                	if ((message.arg2 < 0) || (ChainsawBunnyActivity.actionNames.length <= message.arg2)) {
                		assert false;
                	} else {
                		analytics.tagEvent(ChainsawBunnyActivity.actionNames[message.arg2]);
                	}
                	break;
                	
                case ChainsawBunnyJni.NATIVE_CMD_TO_BILLING:
                	// billingManager was constructed with the handler from createBillingHandler,
                	// which receives its reports.
                	billingManager.purchase();
                	break;

                default:
                    // should never happen
                    assert false;
                }
            }
        };
    }

    // releases sound, ad and native resources
    private void releaseResources() {
        // Nulling soundManager makes a second call skip the sound release.
        if (null != soundManager) {
            soundManager.release();
            soundManager = null;
        }

        // The ad is stopped and its request dropped before the AdView is destroyed. The native
        // side is torn down last.
        adView.stopLoading();
        adRequest = null;
        adView.destroy();
        ChainsawBunnyJni.destroy();
    }
    
    private void showVolumeDialog()
    {
        // The volumes read here are final copies, so the cancel listener can restore them later.
        final GameData data = GameData.getInstance();
        final int seVolume = data.getSettingsStorage().getSeVolume();
        final int bgmVolume = data.getSettingsStorage().getBgmVolume();

        LayoutInflater layoutInflater = getLayoutInflater();

        View layout = layoutInflater.inflate(R.layout.volume, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        // seekBar1 controls BGM and seekBar2 controls sound effects. Each starts at its stored
        // value.
        SeekBar seekBarBg = (SeekBar)layout.findViewById(R.id.seekBar1);
        seekBarBg.setProgress(bgmVolume);
        seekBarBg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
                // Changes apply only when the finger is lifted. Each change is saved to settings
                // and applied to the SoundManager immediately, so OK just keeps them.
                int progress = seekBar.getProgress(); 
                data.getSettingsStorage().setBgmVolume(progress);
                soundManager.setBgmVolume(progress);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

        SeekBar seekBarSe = (SeekBar)layout.findViewById(R.id.seekBar2);
        seekBarSe.setProgress(seVolume);
        seekBarSe.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress(); 
                data.getSettingsStorage().setSeVolume(progress);
                soundManager.setSeVolume(progress);
                // Plays a sample effect at the new level so the player hears the change when
                // releasing the bar.
                soundManager.playSe(0, 0, 0, 1.0f, 1.0f, 1);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
        
        dialog.setTitle(R.string.volume_dialog_title);
        dialog.setView(layout);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Values were already saved on release, so OK only tells the native side the
            	// dialog has closed.
            	GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_END_DIALOG);
            }
        });
        
        // 終了後の処理
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling restores the BGM and SE volumes that were read when the dialog opened.
                soundManager.setBgmVolume(bgmVolume);
                data.getSettingsStorage().setBgmVolume(bgmVolume);
                soundManager.setSeVolume(seVolume);
                data.getSettingsStorage().setSeVolume(seVolume);
                
                GameSurfaceView.queueCommands(ChainsawBunnyJni.JAVA_CMD_END_DIALOG);
            }
        });
        
        dialog.create();
        dialog.show();
    }
    
    private void showLoadingDialog() {
    	// Each start command creates a new ProgressDialog and replaces the previous reference.
    	loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Now Loading...");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.show();
    }
    
    private void hideLoadingDialog() {
        // Must follow showLoadingDialog; otherwise loadingDialog is null here.
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    /**
     * @return true if this app is a debug build(android:debuggable is set), false otherwise.
     */
    private boolean isDebuggable() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getApplication().getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, info stays null and the method returns false.
        return info != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // GameData and the sound and social singletons are set up before anything else, because
        // both handlers and the native side use them afterwards.
        super.onCreate(savedInstanceState);

        this.socialHelper = OpenFeintManager.getInstance();
        this.socialHelper.init(getApplicationContext());
        GameData.initialize(getApplicationContext());
        this.soundManager = SoundManager.getInstance();
        this.soundManager.init(getApplicationContext());

        Window window = getWindow();
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // memory info handed to the native code
        String meminfo = null;
        try {
			// If a RuntimeException is thrown, meminfo stays null and create receives null.
			CommandRunner runner = new CommandRunner();
			// If the command fails, runCommand returns what it read so far, often an empty string,
			// and that is what the native code receives.
			meminfo = runner.runCommand(new String[]{"/system/bin/cat", "/proc/meminfo"}, "/system/bin/");
		} catch (RuntimeException e) {
		} 

        String pkgName = getPackageName();
        // Default location is the app's private data directory, built from the package name.
        String userDir = "/data/data/" + pkgName;

        if (useExternalStorage) {
            userDir = Environment.getExternalStorageDirectory().toString() + "/chainsawbunny";
        }
        // The asset manager is handed over before create, which receives the data directory, the
        // storage flag and the memory text.
        ChainsawBunnyJni.setAssetManager(getResources().getAssets());
        ChainsawBunnyJni.create(userDir, useExternalStorage, meminfo);
        
        touchTracker = new TouchTracker();
        // Three floats per pointer (x, y, pressure), so 32 pointers need 96 floats.
        touchCoords = new float[3 * maxTouchPoints];
        touchIds = new int[maxTouchPoints];
        gestureDetector = new GestureDetector(this, gestureListener);

        // create the view
        gameView = new GameSurfaceView(this, createMainHandler(this), isDebuggable());

        setContentView(gameView);

        // 上部に広告を張るためdensityを計算
        final float density = getWindowManager().getDefaultDisplay().getHeight() / 480f;
        final float adHeight = 76 * density;
        adView = new AdView(ChainsawBunnyActivity.this, AdSize.BANNER, adPublisherId);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.main, null);
        LinearLayout main = (LinearLayout)view.findViewById(R.id.mainLayout);
        main.setPadding(0, (int)adHeight, 0, 0);

        main.addView(adView);
        // The banner stays hidden until the native side sends NATIVE_CMD_ADMOB_ON.
        adView.setVisibility(View.GONE);

        // addContentView layers the ad layout over the full-screen game view instead of replacing
        // it.
        addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        billingManager = new BillingManager(this, createBillingHandler(this));

        // analytics 初期化
        analytics = new LocalyticsSession(this.getApplicationContext(), appKey);
        // The session is opened and an upload requested at start-up. onPause closes and uploads,
        // and onResume reopens.
        analytics.open();
        analytics.upload();        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resources are released before billing. releaseResources tolerates a second call only for
        // the sound part.
        releaseResources();
        billingManager.release();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The session is closed before its data is uploaded. onResume opens it again.
        analytics.close();
		analytics.upload();

        gameView.onPause();
        soundManager.pauseBgm();
        soundManager.stopAllSe();
        adView.stopLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();

        analytics.open();

        gameView.onResume();
        soundManager.resumeBgm();

        // Reloads only while the banner is visible, so a banner turned off by the native side
        // stays off after resuming.
        if (adView.getVisibility() == View.VISIBLE)
        	loadAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Billing is started in onStart and stopped in onStop, bracketing the visible lifetime.
        billingManager.start();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        BillingManager.stop();
        adView.stopLoading();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // event.getAction packs both the action and a pointer index
        TouchTracker tracker = touchTracker;
        final int actionRaw = event.getAction();
        // The low byte of the action is the action type and the next byte is the pointer index.
        // For example, 0x0106 gives type 6 (ACTION_POINTER_UP) and index 1.
        int actionType = actionRaw & 0xFF;
        switch (actionType) {
            case MotionEvent.ACTION_POINTER_UP:
                // shift down to get index
                final int index = (actionRaw & 0xFF00) >> 8;
                final int id = event.getPointerId(index);
                // Positions are refreshed first and the lifted pointer is removed afterwards, so
                // the native side receives only the fingers still down, at their latest positions.
                tracker.recordPointers(event);
                tracker.pointers.remove(id);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
                tracker.recordPointers(event);
                break;
            case MotionEvent.ACTION_UP:
                // On the final ACTION_UP, the only pointer left is at index 0, so its id is
                // removed without refreshing positions.
                tracker.pointers.remove(event.getPointerId(0));
                break;
            default:
                break;
        }
        int touchPoints = tracker.pointers.size();
        if (maxTouchPoints < touchPoints) {
            touchPoints = maxTouchPoints;
        }

        int coordIndex = 0;
        int i = 0;
        // Slot i gets the pointer id, and slots 3*i to 3*i+2 get its x, y and pressure, in the
        // map's iteration order.
        for (int key : tracker.pointers.keySet()) {
            touchIds[i] = key;
            TouchTracker.PointerState p = tracker.pointers.get(key);
            touchCoords[coordIndex + 0] = p.positionX;
            touchCoords[coordIndex + 1] = p.positionY;
            touchCoords[coordIndex + 2] = p.pressure;
            coordIndex += 3;
            ++i;
        }

        // Only the first touchPoints entries of each array describe the current event. Later slots
        // still hold values from earlier calls.
        ChainsawBunnyJni.onTouch(actionType, touchPoints, touchCoords, touchIds);

        // The gesture detector sees the event after the native side. If it consumes the event, the
        // default handling is skipped.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
