/*
 * Plays one voice clip at a time through one shared instance and keeps the clip's ImageView
 * animation in step with playback. position records which list item is playing, with -1 meaning
 * none. mIv keeps that item's view, so a later call can stop it and reset its icon from its
 * AudioBean tag. Calling again with the playing position toggles the clip off, and another
 * position stops the old clip first. On completion, play resets the sent icon and posts
 * WHAT_SEND_AUDIO_ANIM_FINISH, while play_ resets the received icon and posts
 * WHAT_RECEIVE_AUDIO_ANIM_FINISH.
 */
package com.talvino.inner.util.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageView;

import com.talvino.inner.R;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.testben.AudioBean;
import com.zennoza.tm.tminner.util.HandlerMsg;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * Custom audio player
 */
public class MyMediaPlayer {

	private static MyMediaPlayer instance;
	private MediaPlayer mMediaPlayer;
	/**
	 * Public so AudioUtils can tell whether a clip is playing; -1 means nothing is tracked.
	 */
	public int position = -1;
	private ImageView mIv;
	/**
	 * Last handler given to play or play_; stopPlay notifies it.
	 */
	private Handler mHanlder;
	private Context mContext;

	private MyMediaPlayer() {
		mContext = TMApplication.getContext();
	}
	
	public static MyMediaPlayer getInstance() {
		if (null == instance) {
			instance = new MyMediaPlayer();
		}
		return instance;
	}
	
	/**
	 * The view passed in must hold an AnimationDrawable, and the view kept in mIv must carry an
	 * AudioBean tag or none, since both are cast without checks. An empty path returns after only
	 * the route and handler are set.
	 */
	public synchronized void play(final String filePath, int position, final ImageView iv, final Handler handler){
		AudioUtils.getInstance().setDefaultAudioPlay();
		mHanlder = handler;
		if (StringUtils.isEmpty(filePath))
			return;
		// An argument of -1 always releases the current clip and starts the new one untracked, so
		// a repeat call replays the clip rather than stopping it.
		if(position == -1){
			if (mMediaPlayer != null && mIv != null && mIv.getDrawable() instanceof AnimationDrawable) {
				((AnimationDrawable) mIv.getDrawable()).stop();
			}
			release();
			this.position = position;
			mIv = iv;
		}else if(this.position != position){
			if(mMediaPlayer != null){
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
				((AnimationDrawable)mIv.getDrawable()).stop();
				AudioBean audioBean = (AudioBean)mIv.getTag();
				if (audioBean != null){
					if (audioBean.ismIsSend()){
						mIv.setImageResource(R.drawable.play_sended_audio);
						((AnimationDrawable)mIv.getDrawable()).stop();
					}else{
						mIv.setImageResource(R.drawable.play_received_audio);
						((AnimationDrawable)mIv.getDrawable()).stop();
					}
				}
			}
			this.position = position;
			mIv = iv;
		}else{
			// The same item again toggles it off. If no player exists, control falls through and
			// the clip starts with position left at -1.
			this.position = -1;
			if(mMediaPlayer != null){
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
				if(mIv != null){
					if (mIv.getDrawable() instanceof AnimationDrawable) {

						((AnimationDrawable) mIv.getDrawable()).stop();
					}
					AudioBean audioBean = (AudioBean)mIv.getTag();
					if (audioBean != null){
						if (audioBean.ismIsSend()){
							mIv.setImageResource(R.drawable.play_sended_audio);
							((AnimationDrawable)mIv.getDrawable()).stop();
						}else{
							mIv.setImageResource(R.drawable.play_received_audio);
							((AnimationDrawable)mIv.getDrawable()).stop();
						}
					}
				}
				return;
			}
		}
		// A missing file returns before a player is created, after position and mIv were already
		// updated above.
		if (!new File(filePath).exists())
			return;
		((AnimationDrawable) iv.getDrawable()).start();
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (mMediaPlayer != null) {
							mMediaPlayer.stop();
							mMediaPlayer.release();
							mMediaPlayer = null;

							if (iv.getDrawable() instanceof AnimationDrawable) {

								((AnimationDrawable) iv.getDrawable())
										.stop();

							}
							// Cleared through the shared instance because the current clip has
							// ended.
							instance.position = -1;
							iv.setImageResource(R.drawable.play_sended_audio);
							((AnimationDrawable)iv.getDrawable()).stop();
							if (handler != null)
								handler.sendEmptyMessage(HandlerMsg.WHAT_SEND_AUDIO_ANIM_FINISH);
						}
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
			discardFailedPlayer(iv);
		}
	}
	
	/**
	 * Same as play with three differences. The first branch tests the stored position instead of
	 * the argument, so with nothing tracked any item releases the old player and becomes current.
	 * An empty path is not checked first. Completion resets the received icon and posts the
	 * received message.
	 */
	public synchronized void play_(final String filePath, int position, final ImageView iv, final Handler handler){
		AudioUtils.getInstance().setDefaultAudioPlay();
		mHanlder = handler;
		if(this.position == -1){
			if (mMediaPlayer != null && mIv != null && mIv.getDrawable() instanceof AnimationDrawable) {
				((AnimationDrawable) mIv.getDrawable()).stop();
			}
			release();
			this.position = position;
			mIv = iv;
		}else if(this.position != position){
			if(mMediaPlayer != null){
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
				((AnimationDrawable)mIv.getDrawable()).stop();
				AudioBean audioBean = (AudioBean)mIv.getTag();
				if (audioBean != null){
					if (audioBean.ismIsSend()){
						mIv.setImageResource(R.drawable.play_sended_audio);
						((AnimationDrawable)mIv.getDrawable()).stop();
					}else{
						mIv.setImageResource(R.drawable.play_received_audio);
						((AnimationDrawable)mIv.getDrawable()).stop();
					}
				}
			}
			this.position = position;
			mIv = iv;
		}else{
			this.position = -1;
			if(mMediaPlayer != null){
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
				if(mIv != null){
					if (mIv.getDrawable() instanceof AnimationDrawable) {
						((AnimationDrawable) mIv.getDrawable()).stop();
					}
					AudioBean audioBean = (AudioBean)mIv.getTag();
					if (audioBean != null){
						if (audioBean.ismIsSend()){
							mIv.setImageResource(R.drawable.play_sended_audio);
							((AnimationDrawable)mIv.getDrawable()).stop();
						}else{
							mIv.setImageResource(R.drawable.play_received_audio);
							((AnimationDrawable)mIv.getDrawable()).stop();
						}
					}
				}
				return;
			}
		}
		if (!new File(filePath).exists())
			return;
		((AnimationDrawable) iv.getDrawable()).start();
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (mMediaPlayer != null) {
							mMediaPlayer.stop();
							mMediaPlayer.release();
							mMediaPlayer = null;

							if (iv.getDrawable() instanceof AnimationDrawable) {

								((AnimationDrawable) iv.getDrawable())
										.stop();

							}
							instance.position = -1;
							iv.setImageResource(R.drawable.play_received_audio);
							((AnimationDrawable)iv.getDrawable()).stop();
							if (handler != null)
								handler.sendEmptyMessage(HandlerMsg.WHAT_RECEIVE_AUDIO_ANIM_FINISH);
						}
					}
				});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			discardFailedPlayer(iv);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			discardFailedPlayer(iv);
		} catch (IOException e) {
			e.printStackTrace();
			discardFailedPlayer(iv);
		}
	}
	
	/**
	 * Skips stop because a failed setDataSource or prepare can leave the player unprepared, where
	 * stop is not a valid call; release works in any state.
	 */
	private void discardFailedPlayer(ImageView iv){
		if(mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		position = -1;
		if (iv.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) iv.getDrawable()).stop();
		}
	}
	
	/**
	 * Stops and frees the player without touching any view or handler.
	 */
	public void release(){
		position = -1;
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	/**
	 * Unlike release, it also posts both the sent and received finish messages to the last handler
	 * given to play or play_.
	 */
	public void stopPlay(){
		position = -1;
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mHanlder != null)
			mHanlder.sendEmptyMessage(HandlerMsg.WHAT_SEND_AUDIO_ANIM_FINISH);
		if (mHanlder != null)
			mHanlder.sendEmptyMessage(HandlerMsg.WHAT_RECEIVE_AUDIO_ANIM_FINISH);
	}
}
