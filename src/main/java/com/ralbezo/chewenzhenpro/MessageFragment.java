/*
 * Hosts two tabs, my messages and system messages, and shows one of them as a child fragment
 * inside R.id.frameLayout. Tapping a tab header calls showFragment, which recolours the two
 * underline views and swaps the child fragment. Both child fragments are created once in initView
 * and reused on every switch. Clicks on any other view go on to the MyFragment handler.
 */
package com.ralbezo.chewenzhenpro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralbezo.message.MyMessageFragment;
import com.ralbezo.message.SystemMessageFragment;

public class MessageFragment extends MyFragment {

	/**
	 * Kept so that findView can look up child views after inflation.
	 */
	private View rootView;
	private RelativeLayout relativeLayoutMyMessage;
	private RelativeLayout relativeLayoutSystem;
	private View viewLineMyLeft, viewLineMyRight;

	private Fragment myMessageFragment;
	private Fragment systemMessageFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager adds the returned view to
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_message, container, false);
		// findView must run before initView, which registers listeners on the views it finds.
		findView();
		initView();
		return rootView;
	}

	private void findView(){
		relativeLayoutMyMessage = (RelativeLayout)rootView.findViewById(R.id.relativeLayoutMyMessage);
		relativeLayoutSystem = (RelativeLayout)rootView.findViewById(R.id.relativeLayoutSystem);
		viewLineMyLeft = rootView.findViewById(R.id.viewLineMyLeft);
		viewLineMyRight = rootView.findViewById(R.id.viewLineMyRight);
	}

	private void initView(){
		relativeLayoutMyMessage.setOnClickListener(this);
		relativeLayoutSystem.setOnClickListener(this);
		myMessageFragment = new MyMessageFragment();
		systemMessageFragment = new SystemMessageFragment();
		// The first tab, my messages, is selected when the view is created.
		showFragment(0);
	}

	/**
	 * @param index 0:我的消息，1：系统消息
	 */
	private void showFragment(int index){
		// Index 0 turns the left underline yellow. Any other value, not just 1, selects the system
		// tab.
		if(index == 0){
			viewLineMyLeft.setBackgroundColor(getResources().getColor(R.color.yellow));
			viewLineMyRight.setBackgroundColor(getResources().getColor(R.color.gray));
		}else{
			viewLineMyLeft.setBackgroundColor(getResources().getColor(R.color.gray));
			viewLineMyRight.setBackgroundColor(getResources().getColor(R.color.yellow));
		}
		// The child fragment manager is used because these fragments are nested inside this one.
		// replace removes whichever child is currently shown.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.frameLayout, index == 0 ? myMessageFragment : systemMessageFragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayoutMyMessage:
			showFragment(0);
			break;
		case R.id.relativeLayoutSystem:
			showFragment(1);
			break;
		default:
			// Ids other than the two tab headers fall through to the MyFragment handler.
			super.onClick(v);
			break;
		}
	}
}
