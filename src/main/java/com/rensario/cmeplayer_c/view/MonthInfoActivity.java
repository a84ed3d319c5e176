/*
 * Shows one monthly song package: its title and description, a song list read from a bundled text
 * file, and dialogs to order the package or download a song. The field index picks the entry in
 * the parallel arrays and the raw file; initUI sets it to 0 and nothing here changes it. loadData
 * parses the file on a worker thread into maps, then posts to mHandler so SongAdapter copies the
 * rows on the UI thread. A row's download button asks CPManagerInterface for a ring or full-song
 * URL and passes it to startDownload, which queues it on DownloadManager. Each async step shows or
 * hides the progress dialog by posting to the UI thread.
 */
package com.rensario.cmeplayer_c.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.CPManagerInterface;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.rensario.cmeplayer_c.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthInfoActivity extends Activity{
	/**
	 * UIDS, titles, prices, salePrices and dess are parallel and read by index, and each holds one
	 * entry, so index can only be 0 here.
	 */
	final String[] UIDS = {"YOUR_CP_SERVICE_ID"};
	final String[] titles = {"漫友歌曲包"};
	final String[] prices = {"价格：10元/月"};
	final String[] salePrices = {"1000"};
	int[] dess = {R.string.b3};
	/**
	 * Filled by the loader thread; the adapter reads it only after the post, through its own copy.
	 */
	List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
	SongAdapter adapter = new SongAdapter();
	/**
	 * Created while the activity is constructed, so it is bound to the main looper and its posts
	 * run on the UI thread.
	 */
	Handler mHandler = new Handler();
	Resources res = null;
	/**
	 * Null means no dialog is showing; it is only read or set inside runnables posted to mHandler.
	 */
	ProgressDialog mProgress = null;
	DownloadManager mgr = null;
	LayoutInflater lay;
	TextView tv_title = null;
	TextView tv_price = null;
	TextView tv_des = null;
	int index = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_info);
		// initUI sets res and index, which the loader thread reads, so it has to run before
		// loadData starts that thread.
		initUI();
		loadData();
	}
	
	/**
	 * Two steps: the first dialog shows the package name and price, and its positive button opens
	 * a list dialog whose first item places the order.
	 */
	public void onOrder(View v){
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle("温馨提示")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage("欢迎订购"+titles[index]+"\n"+prices[index])
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog dia = new AlertDialog.Builder(MonthInfoActivity.this)
						.setTitle("包月订购")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(new String[]{"在线订购","取消"}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// i is the chosen item's position; 1 is "取消", which only closes
								// the dialog.
								if(i==0){
									CPManagerInterface.openCPMonth(MonthInfoActivity.this, UIDS[index], salePrices[index], new CMMusicCallback<OrderResult>() {

										@Override
										public void operationResult(OrderResult result) {
											// A null result shows no toast; otherwise the
											// service's message is shown whatever the outcome.
											if(result!=null){
												Toast.makeText(MonthInfoActivity.this, result.getResMsg(), Toast.LENGTH_SHORT).show();
											}
											
										}
									});
								}
							}
						})
						.create();
					dia.show();
				}
			})
			.setNegativeButton("取消", null)
			.create();
		dialog.show();
	}
	
	/**
	 * Only shows the unsubscribe instructions; no service call is made.
	 */
	public void onExit(View v){
		Toast.makeText(this, "请发送0000到10086退订", Toast.LENGTH_SHORT).show();
	}
	
	public void onBack(View v){
		finish();
	}

	protected void initUI(){
		index = 0;
		res = getResources();
		// Kept for startDownload, which queues every song download on it.
		mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		lay = LayoutInflater.from(this);
		ListView mListView = findViewById(R.id.mlist);
		mListView.setAdapter(adapter);
		tv_des = findViewById(R.id.tv_des);
		tv_title = findViewById(R.id.tv_title);
		// dess holds string resource ids, so the text is looked up through res.
		tv_des.setText(res.getString(dess[index]));
		tv_title.setText(titles[index]);
	}
	
	protected void loadData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The list is cleared on the worker thread before parsing.
				maps.clear();
				try {
					InputStream myFile = null;
					// Values 0 to 3 pick a raw file; any other leaves myFile null, so the reader
					// below throws and the list stays empty.
					switch(index){
					case 0:
						myFile = res.openRawResource(R.raw.bao5yuan);
						break;
					case 1:
						myFile = res.openRawResource(R.raw.bao8yuan);
						break;
					case 2:
						myFile = res.openRawResource(R.raw.bao10yuan);
						break;
					case 3:
						myFile = res.openRawResource(R.raw.bao30yuan);
						break;
					}
					// The file is decoded as GB2312.
					BufferedReader br = new BufferedReader(new InputStreamReader(myFile, "gb2312"));
					while (true) {
						String tmp = br.readLine();
						if (tmp==null) {
							break;
						}
						// Each line is zid#qid#name#author; "a#b#c#d" gives zid "a", qid "b", name
						// "c", author "d". A line with fewer than four fields throws, which ends
						// the read, and rows added before it stay.
						String[] items = tmp.split("\\#");
						Map<String, String> map = new HashMap<String, String>();
						map.put("zid", items[0]);
						map.put("qid", items[1]);
						map.put("name", items[2]);
						map.put("author", items[3]);
						maps.add(map);
					}
					br.close();
					myFile.close();
				} catch (Exception e) {
					
				}
				
				// Posted even after an exception, so the list shows whatever was parsed before the
				// failure.
				mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							adapter.addData(maps);
						}
				});
			}
		}).start();
	}
	
	/**
	 * If a dialog is already showing, a second call keeps it with its first message.
	 */
	void showProgressBar(final String msg){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mProgress==null){
					mProgress = new ProgressDialog(MonthInfoActivity.this);
					mProgress.setMessage(msg);
					mProgress.setIndeterminate(false);
					mProgress.setCancelable(false);
					mProgress.show();
				}
			}
		});
	}
	
	/**
	 * After the first call sets mProgress to null, a repeated call does nothing.
	 */
	void hideProgressBar(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mProgress!=null){
					mProgress.dismiss();
					mProgress = null;
				}
			}
		});
	}
	/**
	 * For name "Song", the title is "Song.mp3" and the file goes to the public Downloads folder as
	 * Song.mp3; descri is not used, and the returned download id is not kept.
	 */
	public void startDownload(String url, String name, String descri){
		Uri uri = Uri.parse(url);
        // Creates the public Downloads folder if missing before the request points there.
        Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).mkdirs();
        DownloadManager.Request dwreq = new DownloadManager.Request(uri);
        dwreq.setTitle(name+".mp3");
        dwreq.setDescription("路径:/sdcard/Download/"+name+".mp3");
        dwreq.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, name+".mp3");
        mgr.enqueue(dwreq);
	}
	
	/**
	 * Keeps its own list, so the worker thread's changes to maps reach the screen only through
	 * addData on the UI thread.
	 */
	private class SongAdapter extends BaseAdapter {
		
		private List<Map<String, String>> localMaps = new ArrayList<Map<String, String>>();
		
		public SongAdapter(){}
		
		@Override
		public int getCount() {
			return localMaps.size();
		}

		@Override
		public Object getItem(int position) {
			return localMaps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Only a new row inflates its layout and finds its views; a reused row takes them from
			// the ViewHolder in its tag.
			if(view == null){
				viewHolder = new ViewHolder();
				view = lay.inflate(R.layout.activity_month_item_info, null);
				viewHolder.btn_download = view.findViewById(R.id.btn_download);
				viewHolder.tv_author = view.findViewById(R.id.author);
				viewHolder.tv_name = view.findViewById(R.id.name);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}
			final Map<String, String> map = localMaps.get(position);
			viewHolder.tv_author.setText(map.get("author"));
			viewHolder.tv_name.setText(map.get("name"));
			// Rebound on every call because a reused row may now show a different song; map is
			// captured for this position.
			viewHolder.btn_download.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog dialog = new AlertDialog.Builder(MonthInfoActivity.this)
						.setTitle("下载<"+map.get("name")+">")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(new String[]{"专属振铃下载","专属全曲下载","取消"}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which 0 asks for the ring URL by zid, 1 for the full-song URL by
								// qid, and 2 ("取消") only closes the dialog.
								if(which==0){
									showProgressBar("数据加载中...");
									new Thread(){
										public void run() {
											CPManagerInterface.queryCPVibrateRingDownloadUrl(MonthInfoActivity.this, UIDS[index], map.get("zid"), "1", new CMMusicCallback<OrderResult>() {

												@Override
												public void operationResult(OrderResult result) {
													// Hidden before the result is checked, so a null
													// result also closes the dialog.
													hideProgressBar();
													if(null!=result){
														// "000000" is the only code that starts a download;
														// for any non-null result the message is still
														// shown.
														if(result.getResCode().equals("000000")){
															String downloadUrl = result.getDownUrl();
															startDownload(downloadUrl,map.get("name"),map.get("author"));
														}
														// The toast is shown from the main thread, so this
														// thread ends.
														mHandler.post(new Runnable() {
															public void run() {
																Toast.makeText(MonthInfoActivity.this, result.getResMsg(), Toast.LENGTH_SHORT).show();
															}
														});
													}
												}
											});
										};
									}.start();
								}else if(which==1){
									showProgressBar("数据加载中...");
									new Thread(){
										public void run() {
											CPManagerInterface.queryCPFullSongDownloadUrl(MonthInfoActivity.this, UIDS[index], map.get("qid"), "1", new CMMusicCallback<OrderResult>() {

												@Override
												public void operationResult(OrderResult result) {
													// Same flow as the ring branch, except the full-song
													// URL is looked up by qid.
													hideProgressBar();
													if(null!=result){
														if(result.getResCode().equals("000000")){
															String downloadUrl = result.getDownUrl();
															startDownload(downloadUrl,map.get("name"),map.get("author"));
														}
														mHandler.post(new Runnable() {
															public void run() {
																Toast.makeText(MonthInfoActivity.this, result.getResMsg(), Toast.LENGTH_SHORT).show();
															}
														});
													}
												}
											});
										};
									}.start();
								}
							}
						})
						.create();
					dialog.show();
				}
			});
			return view;
		}
				
		/**
		 * Replaces the rows rather than appending, so calling it again does not duplicate songs.
		 */
		public void addData(List<Map<String, String>> maps){
			localMaps.clear();
			localMaps.addAll(maps);
			notifyDataSetChanged();
		}
		
		class ViewHolder{
			TextView tv_name, tv_author;
			Button btn_download;
		}
	};
}
