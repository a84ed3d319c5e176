/*
 * Shows the user's membership level and offers actions: opening a membership, viewing an external
 * web page, opening monthly subscription info and exiting the app. The level is the static
 * MainActivity.userLevel string, read in onCreate to pick a label and in onMember to decide
 * whether to start the opening flow. Exiting finishes both this activity and the main activity
 * through the static MainActivity.me.
 */
package com.rensario.cmeplayer_c.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.UserManagerInterface;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.rensario.cmeplayer_c.MainActivity;
import com.rensario.cmeplayer_c.R;

public class VipActivity extends Activity {
	TextView tvVipMember = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		tvVipMember = findViewById(R.id.tvVipMember);
		// Levels "1" to "3" pick a label; "0" or any other value leaves the layout's own text.
		if (MainActivity.userLevel.equals("1"))
			tvVipMember.setText("普通会员");
		else if (MainActivity.userLevel.equals("2"))
			tvVipMember.setText("高级会员");
		else if (MainActivity.userLevel.equals("3"))
			tvVipMember.setText("特级会员");
	}

	public void onBack(View v) {
		this.finish();
	}

	/**
	 * 开通会员
	 * 
	 * @param v
	 */
	public void onMember(View v) {
		// Only level "0" starts the opening flow; "1" to "3" show a toast naming the current
		// level, and any other value does nothing.
		if (MainActivity.userLevel.equals("0")) {
			// 普通用户可进行会员开通
			new Thread() {
				@Override
				public void run() {
					UserManagerInterface.openMember(VipActivity.this,
							new CMMusicCallback<OrderResult>() {
								@Override
								public void operationResult(OrderResult result) {
									if (result != null) {
										new AlertDialog.Builder(
												VipActivity.this)
												.setTitle("开通会员")
												.setMessage(result.getResMsg())
												.setPositiveButton("确认", null)
												.show();
									}
								}
							});
				}
			}.start();
		} else if (MainActivity.userLevel.equals("1")) // 会员用户,
			Toast.makeText(this, "已经开通普通会员", Toast.LENGTH_SHORT).show();
		else if (MainActivity.userLevel.equals("2")) // 会员用户,
			Toast.makeText(this, "已经开通高级会员", Toast.LENGTH_SHORT).show();
		else if (MainActivity.userLevel.equals("3")) // 会员用户,
			Toast.makeText(this, "已经开通特级会员", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 跳轉到咪咕音乐
	 * 
	 * @param v
	 */
	public void onMigu(View v) {
		// Opens a fixed web page in whichever app handles ACTION_VIEW for it.
		Uri uri = Uri
				.parse("http://wm.10086.cn/view/wap/musicindex.do?cType=sst_client&nodeId=7638&cid=014002C");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	/**
	 * 包月订阅
	 * 
	 * @param v
	 */
	public void onMonth(View v) {
		Intent viewIntent = new Intent(this, MonthInfoActivity.class);
		startActivity(viewIntent);
	}

	/**
	 * 退出程序
	 *
	 */
	public void onExit(View v) {
		// Not cancelable, so the user must pick a button; confirming finishes this activity and
		// then MainActivity.me.
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle("确定要退出吗?")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//结束当前activity
						VipActivity.this.finish();
						//结束上级activity
						MainActivity.me.finish();
					}
				}).show();
	}

}
