/*
 * Builds a screen of four tappable text entries, each describing a monthly package in formatted
 * HTML. Tapping an entry opens MonthInfoActivity with that entry's index, 0 to 3. Every entry
 * follows the same steps: find the view, set its text, then attach a listener that starts the
 * activity.
 */
package com.rensario.cmeplayer_c.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensario.cmeplayer_c.R;

public class MonthFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.activity_month, container, false);
		
		
		TextView tvMonth0 = v.findViewById(R.id.tvMonth0);
		
		// Html.fromHtml turns the big, b and br tags into styled text, giving a bold title and two
		// lines below it.
		tvMonth0.setText(Html.fromHtml("<big><b>戏曲达人5元包</b></big><br>用户付费5元后当月可无限次听赏<br>下载专属包月包内8首全曲"));
		
		tvMonth0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MonthInfoActivity.class);
				// The index is the only extra, so MonthInfoActivity can tell the packages apart
				// only by it. It must follow the order tvMonth0 to tvMonth3.
				intent.putExtra("index", 0);
				startActivity(intent);
			}
		});
		
		TextView tvMonth1 = v.findViewById(R.id.tvMonth1);
		
		tvMonth1.setText(Html.fromHtml("<big><b>原创抢先听8元包</b></big><br>用户付费8元后当月可无限次听赏<br>下载专属包月包内15首全曲"));
		
		tvMonth1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MonthInfoActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
			}
		});
		
		TextView tvMonth2 = v.findViewById(R.id.tvMonth2);
		
		tvMonth2.setText(Html.fromHtml("<big><b>网络流行10元包</b></big><br>用户付费10元后当月可无限次听赏<br>下载专属包月包内18首全曲"));
		
		tvMonth2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MonthInfoActivity.class);
				intent.putExtra("index", 2);
				startActivity(intent);
			}
		});
		
		TextView tvMonth3 = v.findViewById(R.id.tvMonth3);
		
		tvMonth3.setText(Html.fromHtml("<big><b>华语潮流前线30元包</b></big><br>用户付费30元后当月可无限次听赏<br>下载专属包月包内40首全曲"));
		
		tvMonth3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MonthInfoActivity.class);
				intent.putExtra("index", 3);
				startActivity(intent);
			}
		});
		
		// The inflated view, with all four listeners attached, becomes the fragment's root view.
		return v;
	}
	
	
}
