/*
 * Shows a grid of emergency buttons, turns each click into a recipient type string and a send
 * mode, and opens MainTabActivity on tab 2 with both values as extras. The two mode buttons only
 * restyle themselves and set the autoSendStat field, which the other buttons then read. Number
 * buttons send to the service number plus family and friend. Info buttons target a single
 * recipient and always pass false for the mode. A toast appears only when the mode that is passed
 * on is true.
 */
package com.lanrenix.emergency.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenix.emergency.R;
import com.lanrenix.emergency.ui.base.BaseActivity;

public class EmergencyActivity extends BaseActivity {

	private TextView tvAlram110;
	private TextView tvAlram119;
	private TextView tvAlram120;
	private TextView tvAlram122;
	private TextView tvAlramHome;
	private TextView tvAlramFriend;
	
	private TextView tvAlramInfo110;
	private TextView tvAlramInfo120;
	private TextView tvAlramInfo119;
	private TextView tvAlramInfo122;
	private TextView tvAlramInfoHome;
	private TextView tvAlramInfoFriend;
	
	private TextView tvOneKeyEmer;
	private TextView tvInfoEmer;
	
	/**
	 * The chosen send mode starts true, and only the tvOneKeyEmer and tvInfoEmer clicks change it.
	 */
	boolean autoSendStat = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency);
		initData();
		initView();
	}

	private void initData() {		
	}
	
	 private void initView() {
		 tvAlram110 = (TextView) this.findViewById(R.id.alram110);
		 tvAlram119 = (TextView) this.findViewById(R.id.alram119);
		 tvAlram120 = (TextView) this.findViewById(R.id.alram120);
		 tvAlram122 = (TextView) this.findViewById(R.id.alram122);
		 tvAlramHome = (TextView) this.findViewById(R.id.alramHome);
		 tvAlramFriend = (TextView) this.findViewById(R.id.alramFriend);
		 
		 tvAlramInfo110 = (TextView) this.findViewById(R.id.alramInfo110);
		 tvAlramInfo119 = (TextView) this.findViewById(R.id.alramInfo119);
		 tvAlramInfo120 = (TextView) this.findViewById(R.id.alramInfo120);
		 tvAlramInfo122 = (TextView) this.findViewById(R.id.alramInfo122);
		 tvAlramInfoHome = (TextView) this.findViewById(R.id.alramInfoHome);
		 tvAlramInfoFriend = (TextView) this.findViewById(R.id.alramInfoFriend);
		 
		 tvOneKeyEmer = (TextView) this.findViewById(R.id.tvOneKeyEmer);
		 tvInfoEmer = (TextView) this.findViewById(R.id.tvInfoEmer);
		 
		 // All fourteen views (six number, six info and two mode buttons) are routed to onClick
		 // below, which tells them apart by view id.
		 tvAlram110.setOnClickListener(this);
		 tvAlram119.setOnClickListener(this);
		 tvAlram120.setOnClickListener(this);
		 tvAlram122.setOnClickListener(this);
		 tvAlramHome.setOnClickListener(this);
		 tvAlramFriend.setOnClickListener(this);
		 
		 tvAlramInfo110.setOnClickListener(this);
		 tvAlramInfo119.setOnClickListener(this);
		 tvAlramInfo120.setOnClickListener(this);
		 tvAlramInfo122.setOnClickListener(this);
		 tvAlramInfoHome.setOnClickListener(this);
		 tvAlramInfoFriend.setOnClickListener(this);
		 
		 tvOneKeyEmer.setOnClickListener(this);
		 tvInfoEmer.setOnClickListener(this);
	 }

	 @Override
	 public void onClick(View v){
		 int color = getResources().getColor(R.color.c941E31);
		 int light_gray = getResources().getColor(R.color.light_gray);
		 String type = null;
		 String toastMsg = "";
		 // This local copy lets an info button force false for this one click while the chosen
		 // mode stays the same for later clicks.
		 boolean autoSendStat = this.autoSendStat;
		 switch (v.getId()) {
		// Number buttons build a comma-separated list of targets: the service number first, then
		// family and friend.
		case R.id.alram110:
			type = "110,family,friend";
			toastMsg = "正在发送110求救信息...";
			break;
		case R.id.alram120:
			type = "120,family,friend";
			toastMsg = "正在发送120求救信息...";
			break;
		case R.id.alram119:
			type = "119,family,friend";
			toastMsg = "正在发送119求救信息...";
			break;
		case R.id.alram122:
			type = "122,family,friend";
			toastMsg = "正在发送122求救信息...";
			break;
		case R.id.alramHome:
			type = "family";
			toastMsg = "正在向家庭发送求救信息...";
			break;
		case R.id.alramFriend:
			type = "friend";
			toastMsg = "正在向朋友发送求救信息...";
			break;
		// Info buttons name only one target, and the false they set overrides the mode for this
		// click only.
		case R.id.alramInfo110:
			type = "110";
			autoSendStat = false;
			break;
		case R.id.alramInfo120:
			type = "120";
			autoSendStat = false;
			break;
		case R.id.alramInfo119:
			type = "119";
			autoSendStat = false;
			break;
		case R.id.alramInfo122:
			type = "122";
			autoSendStat = false;
			break;
		case R.id.alramInfoHome:
			type = "family";
			autoSendStat = false;
			break;
		case R.id.alramInfoFriend:
			type = "friend";
			autoSendStat = false;
			break;
		// The mode buttons swap highlight colours between the pair and store the mode, then
		// return, so no toast is shown and no activity starts.
		case R.id.tvOneKeyEmer:
			this.tvOneKeyEmer.setBackgroundColor(color);
			this.tvInfoEmer.setBackgroundColor(light_gray);
			this.tvOneKeyEmer.setTextColor(Color.WHITE);
			this.tvInfoEmer.setTextColor(Color.BLACK);
			this.autoSendStat = true;
			return;
		case R.id.tvInfoEmer:
			this.tvInfoEmer.setBackgroundColor(color);
			this.tvOneKeyEmer.setBackgroundColor(light_gray);
			this.tvInfoEmer.setTextColor(Color.WHITE);
			this.tvOneKeyEmer.setTextColor(Color.BLACK);
			this.autoSendStat = false;
			return;
		// For an unlisted id, type stays null and the toast text stays empty, yet the code below
		// still runs.
		default:
			break;
		}
		
		// For example, tapping alram110 in info mode sends no toast, type "110,family,friend" and
		// autoSendStat false. In one-key mode the same tap shows the 110 message and passes true.
		if(autoSendStat){
			this.showToast(toastMsg, Toast.LENGTH_LONG);
		}
		Intent intent = new Intent(this,MainTabActivity.class);
		intent.putExtra("tabIndex", 2);
		intent.putExtra("emergency_type", type);
		intent.putExtra("autoSendStat", autoSendStat);
		startActivity(intent);
	}

	
}
