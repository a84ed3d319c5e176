/*
 * Plays one song from a list handed over in the launching intent, and lets the user step backwards
 * and forwards through that list, preview two ring variants, share a preview address by SMS and
 * request downloads. Each song change copies the fields of the chosen map into instance fields,
 * fetches the album image on a worker thread for the image handler, and starts asynchronous
 * preparation, whose onPrepared callback starts playback and the 100 ms seek bar refresh. When a
 * lyric address is present, the lyrics are downloaded to one shared temporary file, read into the
 * lyric view and followed by a polling thread that feeds it the play position; otherwise the view
 * is given -1. The isRun flag ties these together: it is cleared when lyrics fail, when a preview
 * plays and when the activity ends, which stops the polling loop. Button clicks become message
 * codes handled on the main thread, where the download choices call the music library and hand a
 * returned address to the system download manager.
 */
package com.rensario.cmeplayer_c.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.FullSongManagerInterface;
import com.cmsc.cmmusic.common.VibrateRingManagerInterface;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.rensario.cmeplayer_c.R;
import com.rensario.cmeplayer_c.model.Global;
import com.rensario.cmeplayer_c.tool.ToolHelper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class MusicPlayActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener, 
                                                         View.OnClickListener, MediaPlayer.OnErrorListener {
	
	/**
	 * One lyric file at the root of external storage is reused for every song; downLrcRunnable
	 * deletes and recreates it before each download, so it only ever holds the latest song's
	 * lyrics.
	 */
	private static final String temp_lrc = Environment.getExternalStorageDirectory().getPath()+"/temp.lrc";
	private int INTERVAL = 35;
	private ImageView btn_play;
	private ImageView imgMusicPlayBackground;
	private MediaPlayer mediaPlayer;
	private TextView tv_totalView;
	private TextView tv_startTextView;
	private SeekBar seekBar;
	private DownloadManager mgr = null;
	/**
	 * Identifier sent to the music library when a ring or full song download address is requested.
	 */
	private String musicId = "";
	/**
	 * Played by the first listen choice and included in the shared SMS text.
	 */
	private String crbtListenDir = "";
	/**
	 * Played by the second listen choice.
	 */
	private String ringListenDir = "";
	private String songName = "";// 歌曲名字
	private boolean isDownLrcSuccessed = false;// 歌词是否下载成功
	private String songDir = "";// 播放地址
	private int cus_pos = 0;// 从其他界面传过来的下标，根据这个下标执行上一首和下一首操作
	private String strLrc = "";// 歌词下载地址
	private TextView title;
	private String singerPic = "";
	/**
	 * Each map holds the string keys read in onCreate, onPre and onNext, and cus_pos indexes into
	 * this list.
	 */
	private List<Map<String, String>> maps;// 歌曲列表
	private TextView singer;
	private LyricView lyricView;
	
	/**
	 * 显示歌手图片，没有图片时显示默认图片
	 */
	private Handler handle = new Handler() {
		// Runs on the main thread because the handler is created while the activity is
		// constructed. A null obj, which getURLimage returns on any failure, shows the default
		// drawable whatever the what code is; only what 0 carries a bitmap.
		@Override
		public void handleMessage(Message msg) {
			 
			if (msg.obj != null) {
				 
				switch (msg.what) {
				case 0:
					Bitmap bmp = (Bitmap) msg.obj;
					imgMusicPlayBackground.setImageBitmap(bmp);
					break;
			 
				}
			} else {
				imgMusicPlayBackground.setImageDrawable(getResources().getDrawable(R.drawable.img));
			}
		}
	};
	
	/**
	 * The intent must carry a non-empty data list and a pos inside it, since maps.get is called
	 * without checks. The image fetch, playback preparation and lyric download all start before
	 * the remaining views are bound, so their results arrive later through handlers and listeners.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_music_play);
		
		mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		
		try {
			
			 
			// The activity itself receives preparation, completion, buffering and error callbacks,
			// and because the player is created here on the main thread, those callbacks run on
			// the main thread too.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置播放的格式
		     
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		} catch (Exception e1) {
		  
		}
		imgMusicPlayBackground = findViewById(R.id.imgMusicPlayBackground);
		tv_startTextView = findViewById(R.id.start_time);
		tv_totalView = findViewById(R.id.end_time);
		seekBar = findViewById(R.id.seekbar_a);
		lyricView = findViewById(R.id.mylrc);
		maps = (List<Map<String, String>>) getIntent().getSerializableExtra(
				"data");
		cus_pos = getIntent().getIntExtra("pos", 0);
		// Example: pos 2 in a five-song list loads the third map, and onPre and onNext then move
		// the index between 0 and 4.
		Map<String, String> map = maps.get(cus_pos);
		songName = map.get("songName");// 歌名
		singerName = map.get("singerName");
		seekBar.setOnSeekBarChangeListener(this);
		songDir = map.get("songListenDir");// 播放地址
		ringListenDir = map.get("ringListenDir");
		musicId = map.get("musicId");
		crbtListenDir = map.get("crbtListenDir");
		strLrc = map.get("lrcDir");// 歌词下载地址
		singerPic = map.get("albumPicDir");// 歌手图片地址

		new Thread(new Runnable() {

			public void run() {

				// Runs off the main thread because getURLimage does blocking network I/O; the
				// bitmap, possibly null, reaches the image view through handle.
				Bitmap bmp = getURLimage(singerPic);
				Message msg = new Message();
				msg.what = 0;// 标志是哪个线程传数据
				msg.obj = bmp;// 保存获取的图片
				System.out.println("000");
				handle.sendMessage(msg);// 发送消息
			}
		}).start();// 启动线程

		// 播放歌曲
		new Thread(new Runnable() {

			public void run() {
				 
				// playNet only starts asynchronous preparation; playback begins later in
				// onPrepared.
				playNet(songDir);
			}
		}).start();
		 
		
		// 如果有歌词
		if ((strLrc != null) && !strLrc.equals("")) {
			// blLrc is a static field of LyricView, so it is shared by every instance; isRun keeps
			// its initial true here.
			LyricView.blLrc = true;
			// 下载歌词
			new Thread(downLrcRunnable).start();
		} else {
			// With no lyrics, polling is marked off so that mUpdateResults hands -1 to the lyric
			// view.
			isRun = false;
			mHandler.post(mUpdateResults);
		}
		title = findViewById(R.id.tvMusicPlayerSongName);
		title.setText(songName);
		singer = findViewById(R.id.tvMusicPlayerSingerName);
		singer.setText(singerName);
		btn_play = findViewById(R.id.btn_play);
		// suspended_ico4 is shown while paused and stop_ico4 while playing; onPrepared switches to
		// the latter once playback starts.
		btn_play.setBackgroundResource(R.drawable.suspended_ico4);

		btn_play.setOnClickListener(new View.OnClickListener() {
			// 暂停与播放
			public void onClick(View v) {
				// Does nothing once the back key has released and nulled the player.
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						// 播放->暂停
						btn_play.setBackgroundResource(R.drawable.suspended_ico4);
						mediaPlayer.pause();// 暂停
					} else {
						btn_play.setBackgroundResource(R.drawable.stop_ico4);
						mediaPlayer.start();
						// The progress chain stopped at the pause, so it is started again.
						mHandler.removeCallbacks(updateThread);
						mHandler.post(updateThread);
					}
				}
			}
		});
		// Stays up until onPrepared, or onError with a non-zero extra, dismisses it; onPre, onNext
		// and the listen choices show it again for each new source.
		pd = new ProgressDialog(this);
		pd.show();
		findViewById(R.id.rl_listen)
				.setOnClickListener(this);
		findViewById(R.id.rl_share).setOnClickListener(this);
		findViewById(R.id.rl_down).setOnClickListener(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 返回按键
	 * @param v
	 */
	public void onBack(View v) {
		// Finishing leads to onDestroy, where polling is stopped and the player released.
		finish();
	}

	/**
	 * Parses the temp file into the lyric view and starts a fresh polling thread. The field is set
	 * before start() so that the new loop's first identity check already matches its own thread.
	 */
	public void loadLrc() {
		lyricView.read(temp_lrc);
		// 得到歌词解析 线程
		lrcThread = new Thread(new LrcRunnable());
		lrcThread.start();
	}

	private ProgressDialog pd;
	/** The lyric polling thread of the playing song. An earlier song's loop ends when it is replaced. */
	private volatile Thread lrcThread;

	// 播放网络路径mediaPlayer
	private void playNet(String videoUrl) {
		 
		try {

			// reset returns the player to the idle state, which setDataSource requires after an
			// earlier song or preview was loaded. This method runs on worker threads started by
			// onCreate, onPre, onNext and the listen dialog.
			mediaPlayer.reset();

			mediaPlayer.setDataSource(videoUrl);
			// With looping off, playback stops at the end of the track and the empty onCompletion
			// is called.
			mediaPlayer.setLooping(false);
			// 准备播放
			mediaPlayer.prepareAsync();// 异步
		} catch (Exception e) {
			// Nothing will be prepared, so the failure is reported as a player error.
			mHandler.post(new Runnable() {
				// Posted to the main handler because this method runs on worker threads, while
				// onError dismisses the dialog and shows a toast; the non-zero IO extra makes
				// onError take its reporting branch.
				public void run() {
					onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
				}
			});
		}
	}

	/**
	 * Buffering progress is ignored; the seek bar shows only the play position.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
	 * 歌曲播放完毕后
	 * @param mp
	 */
	public void onCompletion(MediaPlayer mp) {
		 
	}

	/**
	 * 加载歌曲成功后
	 */
	public void onPrepared(MediaPlayer mp) {
	    
		// Duration and seek bar maximum are both in milliseconds, so positions from
		// getCurrentPosition map straight onto the bar and onStopTrackingTouch can seek to them
		// directly. The first refresh runs on a new thread, and later refreshes are posted to
		// mHandler by updateThread itself.
		mp.start();// 启动
		pd.dismiss();
		pd.cancel();
		btn_play.setBackgroundResource(R.drawable.stop_ico4);
		tv_totalView.setText(ToolHelper.getDuration(mp.getDuration()));
		seekBar.setMax(mp.getDuration());// 计算总时间
		
		// 改变滑块，获取当前播放时间
		new Thread(updateThread).start();// 启动线程获取播放进度
	}

	/**
	 * 当播放过程中遇到错误时会触发此方法
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
	    
		// An extra of 0 is treated as silent, leaving the dialog up with no toast. Any other
		// extra, such as the IO code playNet posts, dismisses the dialog and reports the failure.
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		boolean isBackPlay = true;
		if (extra == 0) {
			isBackPlay = false;
		}
		if (isBackPlay) {
			pd.dismiss();
			pd.cancel();
			Toast.makeText(this, "加载歌曲失败", Toast.LENGTH_SHORT).show();
		}

		return true;
	}
 
	/**
	 * 进度改变
	 * @param seekBar
	 * @param progress
	 * @param fromUser
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Fires for user drags and also for the setProgress calls from updateThread and
		// LrcRunnable, so the elapsed label follows playback as well.
		tv_startTextView.setText(ToolHelper.getDuration(progress));
		seekBar.setProgress(progress);// 滑动进度
	}

	/**
	 * 开始跟踪
	 * @param seekBar
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * 停止跟踪
	 * @param seekBar
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeking waits until the finger lifts, so dragging only moves the thumb and the label;
		// the progress is a millisecond position because the maximum came from getDuration.
		mediaPlayer.seekTo(seekBar.getProgress());
	}

	@Override
	protected void onDestroy() {

		// Clearing isRun ends the lyric loop at its next pass; nulling the player makes later
		// polls, and the play button, see it as gone.
		isRun = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Args：1：什么机制的按键2：按键的事件对象  回退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back releases the player itself before finishing, so onDestroy later finds it null and
		// skips a second release; the key event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isRun = false;
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * 上一首
	 * @param v
	 */
	public void onPre(View v) {
		// At the first song nothing happens and no message appears, unlike onNext at the last
		// song. The index moves on the main thread, and the worker then reloads the fields, image,
		// playback and lyrics in the same order as onCreate.
		if (cus_pos != 0) {
			cus_pos--;
			pd.show();
			new Thread(new Runnable() {
				public void run() {
					// All song fields are replaced before the image fetch, so the share text,
					// listen dialog and downloads afterwards refer to the new song.
					musicId = maps.get(cus_pos).get("musicId");
					crbtListenDir = maps.get(cus_pos).get("crbtListenDir");

					songName = maps.get(cus_pos).get("songName");// 歌名
					singerName = maps.get(cus_pos).get("singerName");
					singerPic = maps.get(cus_pos).get("albumPicDir");// 歌手图片地址
					songDir = maps.get(cus_pos).get("songListenDir");
					ringListenDir = maps.get(cus_pos).get("ringListenDir");
					strLrc = maps.get(cus_pos).get("lrcDir");
					{
						 
						// Blocks this worker until the image arrives or fails, so preparation of
						// the new song starts only after that.
						Bitmap bmp = getURLimage(singerPic);
						Message msg = new Message();
						msg.what = 0;// 标志是哪个线程传数据
						msg.obj = bmp;// 保存获取的图片
						System.out.println("000");
						handle.sendMessage(msg);
					}

					playNet(maps.get(cus_pos).get("songListenDir"));
					// Text views are changed only on the main thread, so the labels are updated
					// through mHandler.
					mHandler.post(new Runnable() {

						public void run() {
							title.setText(songName);
							singer.setText(singerName);
						}
					});

					// 如果有歌词
					if ((strLrc != null) && !strLrc.equals("")) {
						// Set again because a lyric failure, a preview or a song without lyrics
						// may have cleared it; otherwise a new LrcRunnable would stop at once.
						isRun = true;
						LyricView.blLrc = true;
						new Thread(downLrcRunnable).start();
					} else {
						isRun = false;
						LyricView.blLrc = false;
						mHandler.post(mUpdateResults);
					}
				}
			}).start();// 启动线程

		}
	}
 
	/**
	 * Runs on its own worker thread. Deleting and recreating the file makes every download start
	 * from an empty file, and ToolHelper.downloadToFile reports success as a boolean kept in
	 * isDownLrcSuccessed.
	 */
	Runnable downLrcRunnable = new Runnable() {

		public void run() {
			try {
				// 删除歌词
				File file = new File(temp_lrc);
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();// 创建一个新的文件

				isDownLrcSuccessed = ToolHelper.downloadToFile(strLrc, file);// 下载歌词到本地
				if (isDownLrcSuccessed) {// 如果成功
					mHandler.post(new Runnable() {
						public void run() {

							// Posted so that loadLrc starts its thread from the main thread.
							loadLrc();
						}
					});
				} else {
					// On failure polling is switched off, and -1 reaches the lyric view through
					// two posts: the outer post runs on the main thread and queues mUpdateResults
					// behind any pending messages.
					isRun = false;
					mHandler.post(new Runnable() {
						public void run() {
 
							mHandler.post(mUpdateResults);
						}
					});
				}
			} catch (Exception e) {

				// Any exception, such as a failed file creation, is handled the same way as a
				// failed download.
				isRun = false;
				mHandler.post(new Runnable() {
					public void run() {
					 
						mHandler.post(mUpdateResults);
					}
				});
			}
		}
	};
	/**
	 * Starts true so the first song's lyric loop can run; it is cleared on failure, preview, back
	 * and destroy, and set again by onPre and onNext when the new song has lyrics.
	 */
	private boolean isRun = true;
	/**
	 * Created during construction on the main thread, so every runnable posted to it runs there.
	 */
	Handler mHandler = new Handler();

	/**
	 * Hands the playing position to the lyric view. Once polling has stopped it clears the line.
	 */
	Runnable mUpdateResults = new Runnable() {

		public void run() {
			// Example: 42 s into a song with lyric polling on, setTime receives 42000; after a
			// preview or the back key it receives -1.
			lyricView.setTime(isRun && mediaPlayer != null ? mediaPlayer.getCurrentPosition() : -1);
		}
	};

	/**
	 * 获取进度
	 */
	Runnable updateThread = new Runnable() {
		// Reschedules itself every 100 ms only while the player is playing, so a pause ends the
		// chain and the play button must restart it.
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
				mHandler.postDelayed(updateThread, 100);
			}
		}
	};
	/**
	 * Polls the playback position every 100 ms while isRun is set and this is the playing song's
	 * loop. An interrupt, or a player released meanwhile, clears the flag and ends the loop.
	 */
	class LrcRunnable implements Runnable {

		public void run() {
			// Both conditions are checked only at the top of each pass, so an exit can lag by up
			// to one 100 ms sleep.
			while (isRun && Thread.currentThread() == lrcThread) {
				try {
					Thread.sleep(100);
					// Checked again after the sleep, since the flag or the player may have changed
					// meanwhile; the seek bar is set from this thread and the lyric update is
					// posted to the main thread.
					if (isRun && mediaPlayer != null) {
						seekBar.setProgress(mediaPlayer
								.getCurrentPosition());

						mHandler.post(mUpdateResults);
					}

				} catch (Exception e) {
					isRun = false;
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 下一首
	 * @param v
	 */
	public void onNext(View v) {
	 	// At the last index only a toast appears; otherwise this mirrors onPre with the index
	 	// moved forward. A one-song list always takes the toast branch.
	 	if (cus_pos == maps.size() - 1) {
			Toast.makeText(this, "没有下一首", Toast.LENGTH_SHORT).show();
		} else {

			cus_pos++;
			pd.show();

			new Thread(new Runnable() {
				public void run() {
					musicId = maps.get(cus_pos).get("musicId");
					crbtListenDir = maps.get(cus_pos).get("crbtListenDir");

					songName = maps.get(cus_pos).get("songName");// 歌名
					singerName = maps.get(cus_pos).get("singerName");
					singerPic = maps.get(cus_pos).get("albumPicDir");// 歌手图片地址
					songDir = maps.get(cus_pos).get("songListenDir");
					ringListenDir = maps.get(cus_pos).get("ringListenDir");
					strLrc = maps.get(cus_pos).get("lrcDir");
					{
						 
						Bitmap bmp = getURLimage(singerPic);
						Message msg = new Message();
						msg.what = 0;// 标志是哪个线程传数据
						msg.obj = bmp;// 保存获取的图片
						System.out.println("000");
						handle.sendMessage(msg);
					}

					// Reads the address from the map again; it is the same value just stored in
					// songDir.
					playNet(maps.get(cus_pos).get("songListenDir"));
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							title.setText(songName);
							singer.setText(singerName);
						}
					});

					// 如果有歌词
					if ((strLrc != null) && !strLrc.equals("")) {
						isRun = true;
						LyricView.blLrc = true;
						new Thread(downLrcRunnable).start();
					} else {
						isRun = false;
						LyricView.blLrc = false;
						mHandler.post(mUpdateResults);
					}

				}
			}).start();// 启动线程

		}
	}

	private String singerName = "";

	@Override
	public void onClick(View v) {

		// Clicks are passed on as message codes: listen opens the preview dialog, share sends an
		// SMS and down opens the download dialogs.
		switch (v.getId()) {
		// 试听
		case R.id.rl_listen:

			operateHandler.sendEmptyMessage(Global.BTN_LISTEN_MSG);
			break;
		case R.id.rl_share:

			operateHandler.sendEmptyMessage(Global.BTN_SHARE_MSG);
			break;
		case R.id.rl_down:
			operateHandler.sendEmptyMessage(Global.BTN_DOWN_MSG);
			break;

		default:
			break;
		}

	}

	/**
	 * Created on the main thread, so the dialogs and the SMS activity below are opened there, even
	 * though clicks only queue a message code.
	 */
	Handler operateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.BTN_LISTEN_MSG:
				// Item 0 plays crbtListenDir and item 1 plays ringListenDir, each on a worker
				// thread through playNet, with the progress dialog shown until preparation ends.
				String items[] = new String[] { "彩铃试听", "振铃试听" };
				new AlertDialog.Builder(MusicPlayActivity.this)
						.setTitle("铃声[" + songName + "]")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(items, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								switch (which) {
								case 0:

									pd.show();
									new Thread(new Runnable() {

										@Override
										public void run() {

											// Clearing isRun stops lyric polling while the preview
											// plays.
											isRun = false;
											playNet(crbtListenDir);
										}
									}).start();// 启动线程

									break;
								case 1:

									pd.show();

									new Thread(new Runnable() {

										@Override
										public void run() {

											isRun = false;
											playNet(ringListenDir);
										}
									}).start();// 启动线程
									break;

								default:
									break;
								}
							}
						}).setNegativeButton("取消", null).create().show();
				break;
			case Global.BTN_SHARE_MSG:

				// An smsto URI without a number opens an SMS composer with no recipient, and
				// sms_body fills in the text with the song name and crbtListenDir.
				Uri smsToUri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						smsToUri);
				intent.putExtra("sms_body", "彩铃(" + songName + "),"
						+ "试听地址:" + crbtListenDir + ",快去听听哦。");
				startActivity(intent);

				break;
			case Global.BTN_DOWN_MSG:
				// Each choice opens a second dialog with a single online item; picking it asks the
				// music library for a download address for musicId and handles the answer in a
				// callback.
				String downitems[] = new String[] { "振铃下载", "全曲下载" };
				new AlertDialog.Builder(MusicPlayActivity.this)
						.setTitle("下载歌曲")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(downitems,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:

											String items[] = new String[] {

											"在线振铃下载"
											};
											new AlertDialog.Builder(
													MusicPlayActivity.this)
													.setTitle(
															"振铃[" + songName
																	+ "]下载")
													.setIcon(
															android.R.drawable.ic_dialog_info)
													.setItems(
															items,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	switch (which) {
																	case 0:

																		// 振铃
																		VibrateRingManagerInterface
																				.queryVibrateRingDownloadUrl(
																						MusicPlayActivity.this,
																						musicId,
																						new CMMusicCallback<OrderResult>() {

																							@Override
																							public void operationResult(
																									final OrderResult ob) {

																								// A null result is ignored, and only the result code
																								// 000000 counts as success.
																								if (ob != null) {
																									String resCode = ob
																											.getResCode();// 获取状态码
																									if (resCode != null
																											&& resCode
																													.equals("000000")) {
																										final String urs = ob
																												.getDownUrl();
																										// The download itself is skipped for an empty
																										// address, but the success dialog below is still
																										// shown; startDownload is posted so that the enqueue
																										// runs on the main thread.
																										if (!urs.equals("")) {
																											mHandler.post(new Runnable() {
																												public void run() {
																												 
																													startDownload(
																															urs,
																															songName
																																	+ "(振铃)",
																															songName);
																												}
																											});
																										}
																										// The text names the saved ring file: for a song
																										// called Rain it points to Download/Rain(振铃).mp3.
																										new AlertDialog.Builder(
																												MusicPlayActivity.this)
																												.setTitle(
																														"温馨提示")
																												.setMessage(
																														"订购成功，歌曲已开始下载。"
																																+ Environment.DIRECTORY_DOWNLOADS
																																+ "/"
																																+ songName
																																+ "(振铃).mp3欣赏歌曲。")
																												.setPositiveButton(
																														"确认",
																														null)
																												.show();
																									} else {
																										// An error dialog appears only when the result
																										// message is not the empty string.
																										if (!""
																												.equals(ob
																														.getResMsg()))
																											// 显示错误信息
																											new AlertDialog.Builder(
																													MusicPlayActivity.this)
																													.setTitle(
																															"温馨提示")
																													.setMessage(
																															ob.getResMsg())
																													.setPositiveButton(
																															"确认",
																															null)
																													.show();
																									}
																								}
																							}

																						});
																		break;
																	}
																}
															})
													.setNegativeButton("取消",
															null).create().show();
											break;

										case 1:

											String items2[] = new String[] {

											"在线全曲下载"
											};
											new AlertDialog.Builder(
													MusicPlayActivity.this)
													.setTitle(
															"全曲[" + songName
																	+ "]下载")
													.setIcon(
															android.R.drawable.ic_dialog_info)
													.setItems(
															items2,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	switch (which) {
																	case 0:
																		// 全曲下载
																		FullSongManagerInterface
																				.getFullSongDownloadUrl(
																						MusicPlayActivity.this,
																						musicId,
																						new CMMusicCallback<OrderResult>() {


                                                                                            @Override
                                                                                            public void operationResult(
                                                                                                    final OrderResult ob) {

                                                                                                if (ob != null) {
                                                                                                    String resCode = ob
                                                                                                            .getResCode();// 获取状态码
                                                                                                    if (resCode != null
                                                                                                            && resCode
                                                                                                            .equals("000000")) {
                                                                                                        // Here the success dialog is built before the
                                                                                                        // address check, and the error branch below shows
                                                                                                        // the message without testing it for emptiness.
                                                                                                        new AlertDialog.Builder(
                                                                                                          MusicPlayActivity.this)
                                                                                                                .setTitle(
                                                                                                                        "温馨提示")
                                                                                                                .setMessage(
                                                                                                                        "订购成功，歌曲已开始下载。"
                                                                                                                                + Environment.DIRECTORY_DOWNLOADS
                                                                                                                                + "/"
                                                                                                                                + songName
                                                                                                                                + ".mp3欣赏歌曲。")
                                                                                                                .setPositiveButton(
                                                                                                                        "确认",
                                                                                                                        null)
                                                                                                                .show();

                                                                                                        final String urs = ob
                                                                                                                .getDownUrl();
                                                                                                        if (!urs.equals("")) {
                                                                                                            mHandler.post(new Runnable() {
                                                                                                                public void run() {

                                                                                                                    // Full songs are saved under the plain song name, so
                                                                                                                    // for Rain the file becomes Download/Rain.mp3.
                                                                                                                    startDownload(
                                                                                                                            urs,
                                                                                                                            songName,
                                                                                                                            songName);
                                                                                                                }
                                                                                                            });
                                                                                                        }
                                                                                                    } else {
                                                                                                        // 显示错误信息
                                                                                                        new AlertDialog.Builder(
                                                                                                                MusicPlayActivity.this)
                                                                                                                .setTitle(
                                                                                                                        "温馨提示")
                                                                                                                .setMessage(
                                                                                                                        ob.getResMsg())
                                                                                                                .setPositiveButton(
                                                                                                                        "确认",
                                                                                                                        null)
                                                                                                                .show();
                                                                                                    }
                                                                                                }

                                                                                            }


                                                                                        });
																		break;

																	default:
																		break;
																	}
																}
															})
													.setNegativeButton("取消",
															null).create().show();

											break;

										default:
											break;
										}

									}
								}).setNegativeButton("取消", null).create().show();

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 启动下载
	 * @param url
	 * @param name
	 * @param descri
	 */
	public void startDownload(String url, String name, String descri) {
		// The public Downloads directory is created first; name plus .mp3 becomes both the
		// notification title and the saved file name.
		Uri uri = Uri.parse(url);
		
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
		
		DownloadManager.Request dwreq = new DownloadManager.Request(uri);

		dwreq.setTitle(name + ".mp3");// 设置标题

		dwreq.setDescription("路径:/sdcard/" + "Download" + "/" + name + ".mp3");

		dwreq.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				name + ".mp3");

		// Shows a notification while the download runs; the system download service carries on
		// after the activity ends, and the id returned by enqueue is not kept.
		dwreq.setShowRunningNotification(true);// 通知
		// Start download
		mgr.enqueue(dwreq);// 加入队列
	}

	/**
	 * 下载图片
	 * @param url
	 * @return
	 */
	public Bitmap getURLimage(String url) {

		// A blocking HTTP fetch, called here only from worker threads. Any failure, such as a null
		// or malformed address, the connect timeout or an undecodable body, returns null, which
		// the image handler turns into the default picture.
		Bitmap bmp = null;
		try {
			URL myurl = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
			// Only connecting is limited, to 6000 ms; no read timeout is set.
			conn.setConnectTimeout(6 * 1000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();
			// 得到数据流
			InputStream is = conn.getInputStream();
			// 解析得到图片
			bmp = BitmapFactory.decodeStream(is);

			// 关闭数据流
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}

}
