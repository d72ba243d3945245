/*
 * Records voice clips and switches audio playback between earpiece and speaker, as one shared
 * instance. record starts an AudioRecorder, shows a volume dialog that cannot be cancelled, and
 * starts a background thread that ticks every 200 ms. The thread posts numbered messages to
 * imgHandle, which updates the dialog and calls the RecordEventListener on the Handler's thread.
 * stopRecord, cancelRecord or reaching MAX_TIME ends the take, and message 3 reports the end. The
 * static RECODE_STATE is the shared switch: record proceeds only when it is not RECORD_ING, and
 * the polling loop runs only while it is.
 */
package com.talvino.inner.util.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.lib.ActivityManager;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.cache.sharePref.FTSharedPrefManager;
import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefSetting;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.media.impl.RecordEventListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AudioUtils {
	
	/**
	 * Seconds elapsed in the current take. The polling thread advances it by 0.2, and the handler
	 * and getRecordTime read it.
	 */
	private static float mRecodeTime;
	/**
	 * Last amplitude read from the recorder, zeroed when a take stops; setDialogImage maps it to a
	 * volume icon.
	 */
	private static double mVoiceValue;
	private Dialog mRecoDialog;
	private AudioRecorder mr;
	private ImageView mDialogImg;
	private TextView mDialogTv;
	private AudioManager mAudioMgr;
	/**
	 * Seconds after which the polling thread forces a stop through message 0; a value of 0
	 * disables the limit.
	 */
	private static int MAX_TIME = 60;
	private static int MIN_TIME = 1;
	/**
	 * While false, the polling thread stops posting volume redraws, so the cancel icon set by
	 * setVoiceDialog stays visible.
	 */
	protected boolean mCancleFlag = true;
	/**
	 * Returned by getSuccess. It is cleared only when a take is shorter than MIN_TIME, and
	 * deleteRecordFile deletes nothing while it is false.
	 */
	private boolean mFlag = true;
	private RecordEventListener mListener;

	private static AudioUtils instance;
	private Thread mRecordThread;
    /**
     * The three recording states; RECODE_STATE holds the current one and is static, so the polling
     * thread sees it too.
     */
    private static int RECORD_NO = 0;
    private static int RECORD_ING = 1;
    private static int RECODE_ED = 2;
    private static int RECODE_STATE = 0;
    private FTSharedPrefSetting ftSharedPrefSetting;

    /**
     * Uses the application context, so the instance does not keep an Activity; the preference
     * setting stores the handset or speaker choice.
     */
    private AudioUtils() {
        mContext = TMApplication.getContext();
    	mAudioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		ftSharedPrefSetting = ((FTSharedPrefManager) BridgeFactory
				.getBridge("com.talvino.inner.SHARED_PREFERENCE", mContext))
				.getKDPreferenceSetting();
    }
    
	/**
	 * Not synchronized. The first call also creates imgHandle, which binds to the calling thread's
	 * Looper, so it must be made on a thread with a Looper, such as the main thread.
	 */
	public static AudioUtils getInstance() {
		if (null == instance) {
			instance = new AudioUtils();
		}
		return instance;
	}

	private Context mContext;

	public void setEventListener(RecordEventListener listener) {
		mListener = listener;
	}

	public AudioManager getAudioMgr() {
		return mAudioMgr;
	}

    /**
     *
     * @return 是否允许录音
     */
	public boolean record(Context context) {
		// Returns false when a take is already running or any step throws. The file name comes
		// from TimeHelper. Any clip MyMediaPlayer is playing (position != -1) is stopped first.
		// The dialog uses the caller's context because a Dialog needs an Activity window, while
		// the recorder uses the application context.
		try {
			if (RECODE_STATE != RECORD_ING) {
				String path = TimeHelper.getAudioName();
				mr = new AudioRecorder(path, mContext);
				RECODE_STATE = RECORD_ING;
				// A dialog left over from an earlier take is dismissed before a new one replaces
				// the field.
				if (mRecoDialog != null) {
					mRecoDialog.dismiss();
					mRecoDialog = null;
				}
                if (MyMediaPlayer.getInstance().position != -1){
                    MyMediaPlayer.getInstance().stopPlay();
                }
                mr.start();
				// Resets the success flag that a too-short earlier take may have cleared.
				mFlag = true;
				showVoiceDialog(context);
				mythread();
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Ends a running take and does nothing in any other state. A take under MIN_TIME, e.g.
	 * released at 0.6 s, shows the too-short icon, clears mFlag and returns to RECORD_NO, and
	 * AmThread closes the dialog 500 ms later. Longer takes close the dialog at once. Either way
	 * the recorder stops and message 3 brings onRecordEnd 500 ms later.
	 */
	public void stopRecord() {
		try {
			if (RECODE_STATE == RECORD_ING) {
				// Changing the state first makes the polling loop end at its next check.
				RECODE_STATE = RECODE_ED;
				if (mRecodeTime < MIN_TIME) {
					mDialogImg
							.setImageResource(R.drawable.audio_too_short_icon);
					mDialogTv.setText(R.string.record_too_short);
					mFlag = false;
					RECODE_STATE = RECORD_NO;
					if (mRecoDialog.isShowing()) {
						imgHandle.postDelayed(AmThread, 500);
					}
				} else {
					if (mRecoDialog.isShowing()) {
						mRecoDialog.dismiss();
					}
				}
				mr.stop();
				mVoiceValue = 0.0;
				// 3: recording finished
				imgHandle.sendEmptyMessageDelayed(3, 500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like stopRecord but without the length check; afterwards the file is deleted, provided mFlag
	 * is still true.
	 */
	public void cancelRecord() {
		if (RECODE_STATE == RECORD_ING) {
			RECODE_STATE = RECODE_ED;

			try {
				if (mRecoDialog.isShowing()) {
					mRecoDialog.dismiss();
				}
				mr.stop();
				mVoiceValue = 0.0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			imgHandle.sendEmptyMessageDelayed(3, 500);
			deleteRecordFile();
		}
	}
	/**
	 * 删除录音文件
	 */
	public void deleteRecordFile() {
		if (getSuccess()) {
			String path = getFilePath();
			File f = new File(path);
			if (f.exists()) {
				// 删除语音文件
				f.delete();
			}
		}
	}
	/**
	 * Posted by stopRecord so the too-short notice stays on screen for a moment before the dialog
	 * closes.
	 */
	private Runnable AmThread = new Runnable() {
		public void run() {
			if (mRecoDialog.isShowing()) {
				mRecoDialog.dismiss();
			}

		};
	};

	/**
	 * Touches outside the dialog and the back key do not close it, so it closes only when this
	 * class dismisses it.
	 */
	void showVoiceDialog(Context context) {
		/* 显示Dialog */
		mRecoDialog = new Dialog(context, R.style.DialogStyle);
		mRecoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRecoDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mRecoDialog.setContentView(R.layout.show_record_audio_dialog);
		mDialogImg = (ImageView) mRecoDialog.findViewById(R.id.record_volume_iv);
		mDialogTv = (TextView) mRecoDialog.findViewById(R.id.record_notice_tv);

		mRecoDialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
		mRecoDialog.setCancelable(false);
		mRecoDialog.show();
	}

	void mythread() {
		mRecordThread = new Thread(ImgThread);
		mRecordThread.start();
	}

	/**
	 * Loops while RECODE_STATE is RECORD_ING. Each pass sleeps 200 ms, adds 0.2 s, samples the
	 * amplitude, posts 1 to redraw the volume icon, then posts 2 for the elapsed-time callback.
	 * About five ticks make a second, so some 300 ticks reach the 60 s limit. From then on each
	 * pass posts 0 instead of sleeping, until the handler changes the state.
	 */
	private Runnable ImgThread = new Runnable() {
		public void run() {
			mRecodeTime = 0.0f;
			while (RECODE_STATE == RECORD_ING) {
				if (mRecodeTime >= MAX_TIME && MAX_TIME != 0) {
					imgHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						mRecodeTime = (float) (mRecodeTime + 0.2);
						// Checked again after the sleep because the take may have ended meanwhile
						// and the recorder been stopped.
						if (RECODE_STATE == RECORD_ING) {
							mVoiceValue = mr.getAmplitude();
							if (mCancleFlag)
								imgHandle.sendEmptyMessage(1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				imgHandle.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * Message 0 is the max-length stop, 1 a volume redraw, 2 an elapsed-time tick and 3 the end of
	 * a take.
	 */
	Handler imgHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (RECODE_STATE == RECORD_ING) {
					RECODE_STATE = RECODE_ED;
					if (mRecoDialog.isShowing()) {
						mRecoDialog.dismiss();
					}
					try {
						mr.stop();
						mVoiceValue = 0.0;
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A take under one second drops back to RECORD_NO with no listener call.
					// Otherwise the state is RECODE_ED, so the listener gets the file path and
					// whole seconds, and onRecordEnd follows 200 ms later.
					if (mRecodeTime < 1.0) {
						RECODE_STATE = RECORD_NO;
					} else if (RECODE_STATE == RECORD_ING) {
						mVoiceValue = mr.getAmplitude();
						if (mCancleFlag)
							imgHandle.sendEmptyMessage(1);
						RECODE_STATE = RECODE_ED;
					} else if (RECODE_STATE == RECODE_ED) {
						if (mListener != null) {
							mListener.onReachMaxLength(mr.getFilePath(),
									getRecordTime());
							imgHandle.sendEmptyMessageDelayed(3, 200);
						}

					}
				}
				break;
			case 1:
				setDialogImage();
				break;
			case 2:
				if (mListener != null) {
					mListener.onRecording(getRecordTime());
				}
				break;
			case 3:
				if (mListener != null) {
					mListener.onRecordEnd();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each pair of amplitude bands shares one of eight icons. For example, 3000 falls in 1600–3200
	 * and shows level 3, and anything at or above 26000 shows level 8.
	 */
	void setDialogImage() {
		if (mVoiceValue < 200.0) {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_1);
		} else if (mVoiceValue >= 200.0 && mVoiceValue < 400) {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_1);
		} else if (mVoiceValue >= 400.0 && mVoiceValue < 800) {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_2);
		} else if (mVoiceValue >= 800.0 && mVoiceValue < 1600) {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_2);
		} else if (mVoiceValue >= 1600.0 && mVoiceValue < 3200) {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_3);
		} else if (mVoiceValue >= 3200.0 && mVoiceValue < 5000) {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_3);
		} else if (mVoiceValue >= 5000.0 && mVoiceValue < 7000) {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_4);
		} else if (mVoiceValue >= 7000.0 && mVoiceValue < 10000.0) {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_4);
		} else if (mVoiceValue >= 10000.0 && mVoiceValue < 13000) {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_5);
		} else if (mVoiceValue >= 13000.0 && mVoiceValue < 16000) {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_5);
		} else if (mVoiceValue >= 16000.0 && mVoiceValue < 19000) {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_6);
		} else if (mVoiceValue >= 19000.0 && mVoiceValue < 22000) {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_6);
		} else if (mVoiceValue >= 22000.0 && mVoiceValue < 24000) {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_7);
		} else if (mVoiceValue >= 24000.0 && mVoiceValue < 26000) {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_7);
		} else if (mVoiceValue >= 26000.0 && mVoiceValue < 28000) {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_8);
		} else {
			mDialogImg.setImageResource(R.drawable.icon_record_colume_8);
		}
	}

	/**
	 * Returns "" rather than null when no take exists or the recorder has no path.
	 */
	public String getFilePath() {
		if (mr != null) {
			if (GeneralUtils.isNotNullOrEmpty(mr.getFilePath())) {
				return mr.getFilePath();
			}
		}
		return "";
	}

	public boolean getSuccess() {
		return mFlag;
	}

	public int getRcecestate() {
		return RECODE_STATE;
	}

	public void setRecestate(int state) {
		RECODE_STATE = state;
	}

	/**
	 * Truncates, so 3.8 s reports 3.
	 */
	public long getRecordTime() {
		return (long) mRecodeTime;
	}

	/**
	 * false pauses volume redraws and shows the cancel icon with its prompt and text background.
	 * true restores the other prompt and clears the background, and the next volume redraw
	 * replaces the icon.
	 */
	public void setVoiceDialog(boolean flag) {
		mCancleFlag = flag;
		if (!flag) {
			if (mDialogImg != null && mDialogTv != null) {
				mDialogImg.setImageResource(R.drawable.icon_cancel_record);
				mDialogTv.setText(R.string.record_release_cancel_send);
				mDialogTv.setBackgroundResource(R.drawable.record_cancel_tv_bg);
			}
		} else if (mDialogTv != null) {
			mDialogTv.setText(R.string.record_move_up_cancel_send);
			mDialogTv.setBackgroundResource(0);
		}

	}

	/**
	 * A zero duration shows as 1, so 0 gives 1" and 7 gives 7".
	 */
	public static String getRecordTimeShowText(int duration) {
		return (duration == 0 ? 1 : duration) + "\"";
	}

	/**
	 * Returns whole seconds, capped at 60 and truncated: 4500 ms gives 4, and 75000 ms gives 60.
	 * MediaPlayer.create returns null for a file it cannot open; that and any other failure yield
	 * 0.
	 */
	public static int getVoiceDuration(File audioFile) {
		int length = 0;
		try {
			MediaPlayer mediaPlayer = MediaPlayer.create(
					TMApplication.getContext(), Uri.fromFile(audioFile.getAbsoluteFile()));
			length = mediaPlayer.getDuration();
			if (length >= 60 * 1000) {
				length = 60 * 1000;
			}
			mediaPlayer.reset();
			mediaPlayer.release();

		} catch (Exception e) {
			return 0;
		}
		return length / 1000;
	}

	/**
	 * Saves the handset choice and returns the stream type callers should play on.
	 */
	public int setPlayInCall() {
		ftSharedPrefSetting.setHandsetMode(true);
		switchPlayMode(true);
		return AudioManager.STREAM_VOICE_CALL;
	}
	
	//播放模式切换
		public void switchPlayMode(boolean isInHandMode) {
			// Handset mode turns the speaker off, points the last Activity's volume keys at the
			// call stream and switches to a call mode. API 21 and above use MODE_IN_COMMUNICATION
			// plus a forced route through setModeInCallWithReflact. Speaker mode turns the speaker
			// on and restores MODE_NORMAL.
			if (isInHandMode) {
				mAudioMgr.setSpeakerphoneOn(false);
				Activity activity = ActivityManager.getInstance().getLastActivity();
				if (activity != null) {
					activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				}
				if (Build.VERSION.SDK_INT >= 21) {
					mAudioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
					setModeInCallWithReflact();
				} else {
					mAudioMgr.setMode(AudioManager.MODE_IN_CALL);
				}
			} else {
				mAudioMgr.setSpeakerphoneOn(true);
				mAudioMgr.setMode(AudioManager.MODE_NORMAL);
			}
		}
		
		/**
		 * Calls the non-public AudioSystem.setForceUse through reflection with its
		 * FOR_COMMUNICATION and FORCE_HEADPHONES constants. Any failure is printed and ignored,
		 * leaving only the mode change in effect.
		 */
		private void setModeInCallWithReflact() {
			try {
				Class clz = Class.forName("android.media.AudioSystem");
				Method setForceUse = clz.getDeclaredMethod("setForceUse", int.class, int.class);
				setForceUse.setAccessible(true);

				Field field = clz.getField("FOR_COMMUNICATION");
				int FOR_COMMUNICATION = field.getInt(clz);

				Field field2 = clz.getField("FORCE_HEADPHONES");
				int FORCE_HEADPHONES = field2.getInt(clz);
				setForceUse.invoke(null, new Integer(FOR_COMMUNICATION),
						new Integer(FORCE_HEADPHONES));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	public int setPlayInSpeaker() {
		ftSharedPrefSetting.setHandsetMode(false);
		switchPlayMode(false);
		return AudioManager.STREAM_MUSIC;
	}
	
	public boolean isPlayAudioInCall(){
		return ftSharedPrefSetting.getHandsetMode();
	}
	
	/**
	 * Reapplies the stored handset or speaker choice; MyMediaPlayer calls it before every
	 * playback.
	 */
	public void setDefaultAudioPlay() {
		switchPlayMode(isPlayAudioInCall());
	}
}
