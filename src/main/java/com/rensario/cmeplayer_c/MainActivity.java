/*
 * Sets up the main screen as a three-page ViewPager and starts a music SDK's initialisation and
 * login at creation. onCreate builds the pages first, then runs SDK setup, then publishes the
 * activity in the static me field. The two tab labels and the pager stay in step both ways:
 * tapping a label moves the pager, and swiping recolours the labels. A background thread copies
 * the user's member level into the static userLevel, and onDestroy hands shutdown to the SDK.
 */
package com.rensario.cmeplayer_c;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.UserManagerInterface;
import com.cmsc.cmmusic.common.data.GetUserInfoRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.UserInfo;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.rensario.cmeplayer_c.model.AstroFragmentPagerAdapter;
import com.rensario.cmeplayer_c.view.MonthFragment;
import com.rensario.cmeplayer_c.view.MusicFragment;
import com.rensario.cmeplayer_c.view.MyFragment;
import com.rensario.cmeplayer_c.view.SearchActivity;
import com.rensario.cmeplayer_c.view.VipActivity;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class MainActivity extends FragmentActivity{

	/**
	 * Holds "0" until the background lookup in initSDK finds a user record; it is written from
	 * that worker thread.
	 */
	public static String userLevel="0";
	/**
	 * Assigned only after initUI and initSDK return, so it is still null while they run.
	 */
	public static Activity me=null;
	ImageView imgSetting=null;
	TextView btnMy=null;
	TextView btnMusic=null;
	ImageView imgSearch=null;
	ViewPager viewPager=null;
	ArrayList<Fragment> list=null;
	Handler mHandler=new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initUI();
		initSDK();
		
		me=this;
	}
	
	@Override
	protected void onDestroy() {
		// The SDK exit runs before the framework teardown, while the activity is still intact.
		InitCmmInterface.exitApp(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns false after showing the dialog; every other key goes to the default
		// handling.
		boolean result=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// The dialog cannot be dismissed by tapping outside it or pressing back, so only the
			// positive button finishes the activity, and the negative one just closes the dialog.
			new AlertDialog.Builder(this).setCancelable(false).setTitle("确定要退出吗?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
		}
		else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	protected void initUI(){
		imgSetting=findViewById(R.id.imgSetting);
		btnMy=findViewById(R.id.btnMy);
		btnMusic=findViewById(R.id.btnMusic);
		imgSearch=findViewById(R.id.imgSearch);
		viewPager=findViewById(R.id.viewpager);
		
		MyFragment f1=new MyFragment();
		MusicFragment f2=new MusicFragment();
			
		// The order sets the page indices: 0 is MyFragment, 1 is MusicFragment and 2 is
		// MonthFragment; onMy and onMusic rely on 0 and 1.
		list = new ArrayList<Fragment>();
		list.add(f1);
		list.add(f2);
		list.add(new MonthFragment());
		viewPager.setAdapter(new AstroFragmentPagerAdapter(getSupportFragmentManager(), list));
		viewPager.setCurrentItem(0);//通过代码的方式来设置当前需要显示的页
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Only pages 0 and 1 have labels, so selecting page 2 leaves both colours as they
				// were on the previous page.
				switch(position){
				case 0:
					btnMy.setTextColor(getResources().getColor(R.color.main_font));
					btnMusic.setTextColor(getResources().getColor(R.color.main_font_black));
					break;
				case 1:
					btnMy.setTextColor(getResources().getColor(R.color.main_font_black));
					btnMusic.setTextColor(getResources().getColor(R.color.main_font));
					break;
				}
			}
			
		});
	}
	
	protected void initSDK(){
		InitCmmInterface.initSDK(this);
		// getSubscriberId may return null, and that case falls through to the SMS login branch.
		final TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		// 获取IMSI 
		String imsi = telManager.getSubscriberId(); 
		boolean isCmccSim = false;
		// isCmccSim becomes true only for an IMSI that starts with one of the four listed
		// prefixes.
		if (imsi != null) { 
			// cmcc sim card 
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007") || imsi.startsWith("46020")) { 
				isCmccSim = true;
			}
		}
		if(isCmccSim){
			String initCheck=InitCmmInterface.initCheck(this);
			// Any check result other than "0" starts environment setup on a worker thread, while
			// "0" skips it.
			if(!initCheck.equals("0")){
				Thread t=new Thread(new Runnable() {						
					@Override
					public void run(){
						// initCmmEnv runs on its own thread with its own Looper. The Looper quits
						// once the messages queued during setup are handled, so the thread ends.
						Looper.prepare();
						InitCmmInterface.initCmmEnv(MainActivity.this);
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				});
				t.start();
			}
		}
		else{
			UserManagerInterface.smsAuthLogin(this, new CMMusicCallback<Result>() {
				@Override
				public void operationResult(Result result) 
				{
					// A null result ends silently, and a result code other than "000000" shows the
					// server message in a dialog.
					if ( null == result )
					{
						return;
					}
					if( !result.getResCode().equals("000000"))
					{
						new AlertDialog.Builder(MainActivity.this).setTitle("登陆").setMessage(result.getResMsg()).setPositiveButton("确认", null).show();
					}
				}
			});
		}
		
		// This runs for both SIM branches, alongside any setup thread started above, so nothing
		// orders it against login or setup.
		Thread t = new Thread(new Runnable()
        {      
         @Override
         public void run()
         {
              GetUserInfoRsp uInfo = UserManagerInterface.getUserInfo(MainActivity.this);
              UserInfo mUserInfo = null;
              if ( null != uInfo )
              {
                  mUserInfo = uInfo.getUserInfo();
                  if( null != mUserInfo)
                  {
                	  // If the response or its user info is null, userLevel keeps its earlier
                	  // value.
                	  userLevel=mUserInfo.getMemLevel();
                  }
              }   		                         
         }  
        }       
		);
		t.start();
	}
	
	/**
	 * These handlers are public and take a View, which is the signature a layout android:onClick
	 * attribute requires.
	 */
	public void onVip(View v){
		Intent intent=new Intent(this,VipActivity.class);
		startActivity(intent);
	}
	public void onMy(View v){
		// Applies the same colour pair as case 0 in onPageSelected, before the page change.
		btnMy.setTextColor(getResources().getColor(R.color.main_font));
		btnMusic.setTextColor(getResources().getColor(R.color.main_font_black));
		viewPager.setCurrentItem(0);
	}
	public void onMusic(View v){
		btnMy.setTextColor(getResources().getColor(R.color.main_font_black));
		btnMusic.setTextColor(getResources().getColor(R.color.main_font));
		viewPager.setCurrentItem(1);
	}
	public void onSearch(View v){
		Intent intent=new Intent(this,SearchActivity.class);
		startActivity(intent);
	}
}
