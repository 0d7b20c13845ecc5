/*
 * Hosts one Tab2Fragment in content_layout and hands it the launching intent's extras as its
 * arguments. initData must run before initUI, because initUI uses the tab2Fragment that initData
 * resolves. If the container already holds a fragment, that one is reused rather than replaced.
 */
package com.lanrenix.emergency.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.lanrenix.emergency.R;
import com.lanrenix.emergency.fragment.Tab2Fragment;
import com.lanrenix.emergency.ui.base.BaseActivity;

public class HomeChatListActivity extends BaseActivity {

	private String tag = "HomeChatListActivity";
	private FragmentManager fragmentManager = null;
	private Fragment tab2Fragment;
	
	private FrameLayout contentLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_chat_list);
		
		initData();
		initUI();
	}
	
	
	
	protected  void initData() {
		  Bundle bundle = this.getIntent().getExtras();
		 // After a re-creation the fragment manager has put the list back already
		 tab2Fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
		 // Arguments are set only on a newly made fragment, so a reused one keeps the arguments it
		 // was first given.
		 if(tab2Fragment == null){
			 tab2Fragment = new Tab2Fragment();
			 tab2Fragment.setArguments(bundle);
		 }
	  }

	private void initUI(){
		 this.contentLayout = (FrameLayout) this.findViewById(R.id.content_layout);
		 fragmentManager = getSupportFragmentManager();
		 FragmentTransaction ft = fragmentManager.beginTransaction();
		 // Adding only when the fragment is not yet attached keeps the same fragment from being
		 // added to the container twice.
		 if(!tab2Fragment.isAdded()){
			ft.add(R.id.content_layout, tab2Fragment).commit();
		 }else{
			ft.show(tab2Fragment).commit();
		 }
	}

}
