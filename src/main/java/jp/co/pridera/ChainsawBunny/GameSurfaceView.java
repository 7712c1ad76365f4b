/*
 * Runs the game on a GL surface. Other threads queue command words, and each frame the renderer
 * drains them in order into one flat array and passes it, with a capped time step, to the native
 * onDrawFrame. It then walks the returned array. Each returned command does one of four things: it
 * becomes a Message for the application Handler (arg1 the command, arg2 its argument), updates
 * GameData storage, drives SoundManager, or queues a reply that native code receives on the next
 * frame. Surface events reset the frame clock, and the end command disposes native GL resources
 * and stops every later frame.
 */
package jp.co.pridera.ChainsawBunny;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameSurfaceView extends GLSurfaceView {
	
	public GameSurfaceView(Context context, Handler applicationHandler, boolean debugLog) {
		super(context);
		
		// Asks for an RGB 5-6-5 color buffer with no alpha, a 16-bit depth buffer and no stencil
		// buffer.
		setEGLConfigChooser(5, 6, 5, 0, 16, 0);
		setRenderer(new GameRenderer(applicationHandler, debugLog));
	}
	
	/**
	 * Shared by every view. Each entry is one int[] given to queueCommands, and the whole list is
	 * drained and cleared at the start of each frame on the GL thread. Both hold the list's lock,
	 * since other threads queue while the GL thread draws.
	 */
	private static List<int[]> commandQueue = new ArrayList<int[]>();

	/**
	 * native cmdをキューイングします。cmdは次のフレーム描画時にネイティブ側へ渡されます。
	 * @param cmds キューに積むコマンド
	 */
	public static void queueCommands(int... cmds) {
		synchronized (commandQueue) {
			// The caller's array itself is stored, not a copy, so changing it before the next
			// frame changes what native code receives.
			commandQueue.add(cmds);
		}
	}

	
	private static final class GameRenderer implements GLSurfaceView.Renderer {

		/**
		 * Time of the previous frame in seconds. A value of 0 means there was no earlier frame
		 * since start or the last surface event, and then the next delta is 0.
		 */
		private double lastFrameTime = 0;
		private Handler handler = null;
		private int frameCount = 0;
		/* for debug fps */
		private double fpsStartTime = 0;
		private final boolean debugLog;
		/**
		 * Cap on the time step in seconds, so a 0.2 s stall reaches native code as a step of 0.05.
		 */
		private final float maxFrameDelta = 0.05f;
		/** アプリが終了したことを示します。 */
		private boolean ended = false;

		public GameRenderer(Handler h, boolean _debugLog) {
			handler = h;
			debugLog = _debugLog;
		}

		//描画するところ
		@Override
		public final void onDrawFrame(GL10 gl) {
			// Once the end command has disposed native GL resources, the native side is never
			// called again from here.
			if (this.ended) {
				return;
			}

			double thisFrameTime = (double) System.currentTimeMillis() / 1000;	//現在の時間取得
			double frameDelta = this.lastFrameTime;								//前フレームの時間
			this.lastFrameTime = thisFrameTime;									//今フレームの時間をセット

			//最初のフレームの場合
			if (this.frameCount == 0) {
				this.fpsStartTime = this.lastFrameTime;
			}

			//フレームデルタの計算
			if (frameDelta == 0) {
				// The first frame after start or a surface event passes a step of 0.
				frameDelta = 0f;
			} else {
				frameDelta = (float) (this.lastFrameTime - frameDelta);
				// For example, frames at 10.000 s and 10.016 s give a step of 0.016, while a gap
				// from 10.0 s to 10.5 s is clamped to 0.05.
				if (this.maxFrameDelta < frameDelta) {
					frameDelta = this.maxFrameDelta;
				}
			}
			
			//NativeCmd
			//コマンドキューからネイティブ側へ引き渡すcmdを作成
			int queuedCmds[] = null;
			int length = 0;

			// Sizing, copying and clearing happen under one lock, so a command queued meanwhile
			// either lands in this frame's array or waits whole for the next one.
			synchronized (commandQueue) {
				//コマンドキューの長さをintで取得
				for (int i = 0; i < commandQueue.size(); i++) {
					int cmds[] = commandQueue.get(i);
					length += cmds.length;
				}
				//それキューの長さでcmdsを配置
				queuedCmds = new int[length];
				//キューの要素よコピー
				for (int i = commandQueue.size(); i > 0; i--) {
					// Copies from the last entry back to the first, counting length down to each
					// entry's offset, so the original order is kept. For example, [4, a] then [6,
					// v] give a length of 4: [6, v] goes to offset 2, then [4, a] to offset 0,
					// giving [4, a, 6, v].
					int cmds[] = commandQueue.get(i - 1);
					length -= cmds.length;
					System.arraycopy(cmds, 0, queuedCmds, length, cmds.length);
				}
				//コマンドキューをクリア
				commandQueue.clear();
			}

			//JNIを経由してnativeへdt送る
			final int[] cmds = ChainsawBunnyJni.onDrawFrame(gl, (float) frameDelta, queuedCmds);

			//cmdsがnullでなければ実行
			if (cmds != null) {
				// Each case advances i past the argument words it reads. If a case reads the wrong
				// count, every later command in the array is misread.
				for (int i = 0; i < cmds.length; ++i) {
					final Message message = new Message();
					final int cmd = cmds[i];
						
					//cmdの中身によって実行する
					switch (cmd) {
					//NULL
					case ChainsawBunnyJni.NATIVE_CMD_NULL:
						break;

					//OPEN_FEINT_SIGNAL_A, B
					case ChainsawBunnyJni.NATIVE_CMD_OPEN_FEINT_SIGNAL_A:
					case ChainsawBunnyJni.NATIVE_CMD_OPEN_FEINT_SIGNAL_B:
						// arg1 carries the command itself, so the Handler tells A from B by its
						// value.
						message.arg1 = cmd;
						this.handler.sendMessage(message);
						break;

					//OPEN_FEINT_SIGNAL_C
					case ChainsawBunnyJni.NATIVE_CMD_OPEN_FEINT_SIGNAL_C:
						//要求したdialogの種類をcmdから取得
						message.arg1 = cmd;
						//cmdキューの添字を++
						++i;
						//messageのARG2企画を設定
						message.arg2 = cmds[i];
						this.handler.sendMessage(message);
						break;
					
					//OPEN_FEINT_SIGNAL_D
					case ChainsawBunnyJni.NATIVE_CMD_OPEN_FEINT_SIGNAL_D: {
						// Reads one code word. For a code known to LeaderboardIds, arg1 is that
						// code rather than the command, and arg2 is the word after it.
						final int value = cmds[++i];
						//決まったIDのみ送信します
						if (LeaderboardIds.isKnownCode(value)) {
							message.arg1 = value;
							message.arg2 = cmds[++i];
							this.handler.sendMessage(message);
						} else{
							//ありえない
							assert false;
						}
						break;
					}
					//localytics
					case ChainsawBunnyJni.NATIVE_CMD_LOCALYTICS_EVENT: {
						message.arg1 = cmd;
						message.arg2 = cmds[++i];
						this.handler.sendMessage(message);
						break;
					}
					case ChainsawBunnyJni.NATIVE_CMD_LOADINGDIALOG_START: {
						message.arg1 = cmd;
						this.handler.sendMessage(message);
						break;
					}
					case ChainsawBunnyJni.NATIVE_CMD_LOADINGDIALOG_END: {
						message.arg1 = cmd;
						this.handler.sendMessage(message);
						break;
					}
					case ChainsawBunnyJni.NATIVE_CMD_ADMOB_ON: {
						message.arg1 = cmd;
						this.handler.sendMessage(message);
						break;
					}
					case ChainsawBunnyJni.NATIVE_CMD_ADMOB_OFF: {
						message.arg1 = cmd;
						this.handler.sendMessage(message);
						break;
					}
					case ChainsawBunnyJni.NATIVE_CMD_UNLOCKENDLESS_MSG: {
						message.arg1 = cmd;
						this.handler.sendMessage(message);
						break;
					}
					
					//終了コマンドを受け取ったらGLリソースを解放して通知します。
					case ChainsawBunnyJni.NATIVE_CMD_TO_END: {
						if (this.debugLog) {
							Log.i("ChainsawBunny", "RECIEVE END CMD");
						}
						//native->jni->public static native void dispose(GL10 gl);
						ChainsawBunnyJni.dispose(gl);
						// Later frames return at the top, but the remaining words of this array
						// are still dispatched.
						this.ended = true;
						message.arg1 = cmd;
						this.handler.sendMessage(message);
						break;
					}
					case ChainsawBunnyJni.NATIVE_CMD_SET_DATA: {
						GameData.AchievementStorage storage = GameData.getInstance().getAchievementStorage();
						// The layout is six header words (money, achievements, kills, hi-speed,
						// eaten bunnies, tutorials) followed by achievementCount values.
						storage.setMoney(cmds[++i]);
						storage.setAchievements(cmds[++i]);
						storage.setEnemyKillCount(cmds[++i]);
						storage.setHiSpeedCount(cmds[++i]);
						storage.setEatedBunnyCount(cmds[++i]);
						storage.setTutorials(cmds[++i]);
						++i;
						for (int j = 0; j < storage.achievementCount; ++j) {
							storage.setAchievementValue(j, cmds[i++]);
						}
						// Steps back so the loop's ++i lands on the next command. For example,
						// with the command at 10 and achievementCount 3, the header is read from
						// 11 to 16, the values from 17 to 19, and i ends at 20, then 19, then 20
						// again.
						--i;
						break;
					}
					case ChainsawBunnyJni.NATIVE_CMD_INIT_DATA: {
						message.arg1 = ChainsawBunnyJni.NATIVE_CMD_INIT_DATA;
						this.handler.sendMessage(message);
						break;
					}
					case ChainsawBunnyJni.NATIVE_CMD_GET_DATA: {
						GameData.AchievementStorage storage = GameData.getInstance().getAchievementStorage();
						// 8 header words plus the achievement values, so achievementCount 10 gives
						// 18 ints. datas[1] is the settings' played flag, and values start at
						// slot 8.
						int datas[] = new int[6 + storage.achievementCount + 2];
						datas[0] = ChainsawBunnyJni.JAVA_CMD_SEND_DATA;
						datas[1] = GameData.getInstance().getSettingsStorage().getPlayed();
						datas[2] = storage.getMoney();					// Player Money
						datas[3] = storage.getAchievements();			// Achievements
						datas[4] = storage.getEnemyKillCount();			// EnemyKillCount
						datas[5] = storage.getHiSpeedCount();			// HiSpeedCount
						datas[6] = storage.getEatedBunnyCount();		// EatedBunnyCount
						datas[7] = storage.getTutorials();				// Tutorials
						System.arraycopy(storage.getAchievementValues(), 0, datas, 8, storage.achievementCount);
						// The queue was already drained for this frame, so native code gets this
						// reply on the next frame.
						queueCommands(datas);
						break;
					}
					case ChainsawBunnyJni.NATIVE_CMD_IS_GAMEPLAY: {
						GameData.getInstance().getSettingsStorage().markPlayed();
						break;
					}
					
					//SOUND
					case ChainsawBunnyJni.NATIVE_CMD_SE_PLAY: {
						int id, priority, loopCount, pitch;
						float volume, pan;
						
						id = cmds[++i];
						priority = cmds[++i];
						loopCount = cmds[++i];
						// Volume and pan arrive as whole percentages, so 50 becomes 0.5.
						volume = cmds[++i] / 100f;
						pan = cmds[++i] / 100f;
						pitch = cmds[++i];
						// playSe takes loopCount before priority, the reverse of the word order.
						SoundManager.getInstance().playSe(id, loopCount, priority, volume, pan, pitch);
						break;
					}
					case ChainsawBunnyJni.NATIVE_CMD_SE_STOP:
						SoundManager.getInstance().stopSe(cmds[++i]);
						break;
					case ChainsawBunnyJni.NATIVE_CMD_SE_STOP_ALL:
						SoundManager.getInstance().stopAllSe();
						break;
					case ChainsawBunnyJni.NATIVE_CMD_SE_SET_VOLUME:{
						int volume;
						// The word is stored as the settings' SE volume and also applied.
						volume =cmds[++i];
						GameData.getInstance().getSettingsStorage().setSeVolume(volume);
						SoundManager.getInstance().setSeVolume(volume);
						break;
					}
					case ChainsawBunnyJni.NATIVE_CMD_SE_GET_VOLUME: 
						// Replies with JAVA_CMD_VOLUME followed by the settings' SE volume.
						queueCommands(ChainsawBunnyJni.JAVA_CMD_VOLUME, 
									GameData.getInstance().getSettingsStorage().getSeVolume());
						break;
					case ChainsawBunnyJni.NATIVE_CMD_SE_SET:
						message.arg1 = ChainsawBunnyJni.NATIVE_CMD_SE_SET;
						this.handler.sendMessage(message);
						break;
					case ChainsawBunnyJni.NATIVE_CMD_BGM_PLAY:
						SoundManager.getInstance().playBgm();
						break;
					case ChainsawBunnyJni.NATIVE_CMD_BGM_STOP:
						SoundManager.getInstance().stopBgm();
						break;
					
					//game dialog
					case ChainsawBunnyJni.NATIVE_CMD_GAMEOVER_MSG: {
						message.arg1 = cmd;
						message.arg2 = cmds[++i];
						this.handler.sendMessage(message);
						break;
					}
					
					//get item purchased
					case ChainsawBunnyJni.NATIVE_CMD_TO_BILLING: {
						message.arg1 = ChainsawBunnyJni.NATIVE_CMD_TO_BILLING;
						this.handler.sendMessage(message);
						break;
					}
					case ChainsawBunnyJni.NATIVE_CMD_GET_PURCHASED: {
						// The answer depends only on the settings' bought flag.
						if (GameData.getInstance().getSettingsStorage().isBought() == false){
							// The answer is queued, so it reaches native code on the next frame,
							// like every reply here.
							queueCommands(ChainsawBunnyJni.JAVA_CMD_BILLING_NG);
						}
						else{
							queueCommands(ChainsawBunnyJni.JAVA_CMD_BILLING_OK);
						}
						break;
					}
					
					//get use item
					case ChainsawBunnyJni.NATIVE_CMD_USE_BILLING: {
						GameData.getInstance().getAchievementStorage().setUseBilling(true);
						break;
					}
					case ChainsawBunnyJni.NATIVE_CMD_GET_PURCHASED_ANDUSE: {
						// purchased
						final GameData gameData = GameData.getInstance();
						// BILLINGUSE needs both the settings' bought flag and the stored
						// use-billing flag.
						if (gameData.getSettingsStorage().isBought() && gameData.getAchievementStorage().isUseBilling()) {
							queueCommands(ChainsawBunnyJni.JAVA_CMD_BILLINGUSE);
						} else {
							queueCommands(ChainsawBunnyJni.JAVA_CMD_NOBILLINGORUSE);
						}
						break;
					}

					//UNKNOWN
					default:
						break;
					}
				}
			}
			++this.frameCount;
			// Every 300 frames, fps is 300 divided by the seconds since fpsStartTime, which is set
			// on the frame where the count is 0. For example, 300 frames in 5 s log 60.
			if (this.frameCount == 300) {
				this.frameCount = 0;
				if (this.debugLog) {
					Log.i("ChainsawBunny", "fps = " + (300.0 / (this.lastFrameTime - this.fpsStartTime)));
				}
			}
		}

		@Override
		public final void onSurfaceChanged(GL10 gl, int width, int height) {
			// Resetting to 0 makes the first frame after a resize pass a step of 0 rather than the
			// time spent in the surface change.
			this.lastFrameTime = 0;
			ChainsawBunnyJni.onSurfaceChanged(gl, width, height);
		}

		@Override
		public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
			this.lastFrameTime = 0;
			ChainsawBunnyJni.onSurfaceCreated(gl, config);
		}

	}
}
