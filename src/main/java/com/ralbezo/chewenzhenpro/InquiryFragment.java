package com.ralbezo.chewenzhenpro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbezo.inquiry.AllQuestionsFragment;
import com.ralbezo.inquiry.CompareQuestionsFragment;
import com.ralbezo.inquiry.RewardQuestionsFragment;
import com.ralbezo.utils.view.MyViewPager;

import java.util.ArrayList;

public class InquiryFragment extends MyFragment {

	private View rootView;
	private ImageView imageViewAll;
	private ImageView imageViewReward;
	private ImageView imageViewCompare;
	private MyViewPager myViewPager;
	
	private ArrayList<Fragment> fragmentLists;
	
	private MyOnPageChangeListener myOnPageChangeListener;
	
	private int currIndex = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_inquiry, container, false);
		findView();
		initView();
		return rootView;
	}
	
	private void findView(){
		imageViewAll = (ImageView)rootView.findViewById(R.id.imageViewAll);
		imageViewReward = (ImageView)rootView.findViewById(R.id.imageViewReward);
		imageViewCompare = (ImageView)rootView.findViewById(R.id.imageViewCompare);
		myViewPager = (MyViewPager)rootView.findViewById(R.id.myViewPager);
	}
	
	private void initView(){
		imageViewAll.setOnClickListener(new MyOnClickListener(0));
		imageViewReward.setOnClickListener(new MyOnClickListener(1));
		imageViewCompare.setOnClickListener(new MyOnClickListener(2));
		
		fragmentLists = new ArrayList<Fragment>();
		Fragment allQuestionsFragment = new AllQuestionsFragment();
		Fragment rewardQuestionsFragment = new RewardQuestionsFragment();
		Fragment compareQuestionsFragment = new CompareQuestionsFragment();
		fragmentLists.add(allQuestionsFragment);
		fragmentLists.add(rewardQuestionsFragment);
		fragmentLists.add(compareQuestionsFragment);
		myViewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(),fragmentLists));
		myViewPager.setCurrentItem(currIndex);
		setImage(currIndex);
		myOnPageChangeListener = new MyOnPageChangeListener();
		myViewPager.setOnPageChangeListener(myOnPageChangeListener);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			super.onClick(v);
			break;
		}
	}
	
	private void setImage(int index){
		switch (index) {
		case 0:
			imageViewAll.setImageResource(R.drawable.quanbu);
			imageViewReward.setImageResource(R.drawable.xuanshang_one);
			imageViewCompare.setImageResource(R.drawable.bijia_one);
			break;
		case 1:
			imageViewAll.setImageResource(R.drawable.quanbu_one);
			imageViewReward.setImageResource(R.drawable.xuanshnag);
			imageViewCompare.setImageResource(R.drawable.bijia_one);
			break;
		case 2:
			imageViewAll.setImageResource(R.drawable.quanbu_one);
			imageViewReward.setImageResource(R.drawable.xuanshang_one);
			imageViewCompare.setImageResource(R.drawable.bijia);
			break;
		default:
			break;
		}
	}
	
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter{
		
		private  ArrayList<Fragment> fragmentLists;

		public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragmentLists) {
			super(fm);
			this.fragmentLists = fragmentLists;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentLists.get(position);
		}

		@Override
		public int getCount() {
			return fragmentLists.size();
		}
		
	}
	
	public class MyOnClickListener implements View.OnClickListener{
		
		private int index = 0;
		
		public MyOnClickListener(int index){
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			myViewPager.setCurrentItem(index);
			setImage(index);
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		@Override
		public void onPageSelected(int arg0) {
			currIndex = arg0;
			setImage(currIndex);
		}
	}
	
}
