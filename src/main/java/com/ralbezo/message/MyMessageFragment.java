package com.ralbezo.message;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbezo.chewenzhenpro.MyFragment;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.inquiry.AnswerActivity;
import com.ralbezo.inquiry.VouchingReplyActivity;
import com.ralbezo.model.MessageNumberModel;
import com.ralbezo.model.MyMessageModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.view.RoundImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyMessageFragment extends MyFragment {
    private View rootView;
    private TextView textViewNotSolved, textViewSolved;
    private PullToRefreshListView pullToRefreshListView;
    private TextView textViewMessageNumber;     // 消息个数
    private FrameLayout frameLayoutMessageNumber;   // 含有消息个数以及背景
    private View viewLineLeft, viewLineRight;

    private MyListAdapter myListAdapter;
    private ArrayList<MyMessageModel> myMessageModels = new ArrayList<>();
    private ArrayList<MyMessageModel> addMyMessageModels = new ArrayList<>();

    private MyHandler myHandler = new MyHandler();
    private String status = "0"; // 0:未解决，1：已解决
    private MessageNumberModel messageNumberModel = new MessageNumberModel();

    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_message, container, false);
        findView();
        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        page = 1;
        MyMessageThread myMessageThread = new MyMessageThread();
        myMessageThread.start();
        GetMessageNumberThread getMessageNumberThread = new GetMessageNumberThread();
        getMessageNumberThread.start();
        super.onResume();
    }

    private void findView() {
        viewLineLeft = rootView.findViewById(R.id.viewLineLeft);
        viewLineRight = rootView.findViewById(R.id.viewLineRight);
        textViewNotSolved = (TextView) rootView.findViewById(R.id.textViewNotSolved);
        textViewSolved = (TextView) rootView.findViewById(R.id.textViewSolved);
        textViewMessageNumber = (TextView) rootView.findViewById(R.id.textViewMessageNumber);
        frameLayoutMessageNumber = (FrameLayout) rootView.findViewById(R.id.frameLayoutMessageNumber);

        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);

        frameLayoutMessageNumber.setVisibility(View.INVISIBLE);
        MyMessageThread myMessageThread = new MyMessageThread();
        myMessageThread.start();
    }

    private void initView() {
        page = 1;

        textViewNotSolved.setOnClickListener(this);
        textViewSolved.setOnClickListener(this);

        myListAdapter = new MyListAdapter(getActivity());
        pullToRefreshListView.setAdapter(myListAdapter);

        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = pullToRefreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = pullToRefreshListView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new UpFinishRefresh().execute();
                myListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new FinishRefresh().execute();
                myListAdapter.notifyDataSetChanged();
            }
        });

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("1".equals(myMessageModels.get(position - 1).getCategory_id())) {
                    Intent intent = new Intent(getActivity(), AnswerActivity.class);
                    intent.putExtra("question_id", myMessageModels.get(position - 1).getQuestion_id());
                    startActivity(intent);
                } else if ("2".equals(myMessageModels.get(position - 1).getCategory_id())) {
                    Intent intent = new Intent(getActivity(), VouchingReplyActivity.class);
                    intent.putExtra("question_id", myMessageModels.get(position - 1).getQuestion_id());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewNotSolved:
                status = "0";
                page = 1;
                viewLineLeft.setBackgroundColor(getResources().getColor(R.color.yellow));
                viewLineRight.setBackgroundColor(getResources().getColor(R.color.gray));
                new MyMessageThread().start();
                break;
            case R.id.textViewSolved:
                status = "1";
                page = 1;
                viewLineLeft.setBackgroundColor(getResources().getColor(R.color.gray));
                viewLineRight.setBackgroundColor(getResources().getColor(R.color.yellow));
                new MyMessageThread().start();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    private class MyListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myMessageModels.size();
        }

        @Override
        public Object getItem(int arg0) {
            return myMessageModels.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int arg0, View arg1, ViewGroup arg2) {
            arg1 = mInflater.inflate(R.layout.item_list_view_unread_message, null);
            ImageView imageViewHead = (RoundImageView) arg1.findViewById(R.id.imageViewHead);
            TextView textViewName = (TextView) arg1.findViewById(R.id.textViewName);
            ImageView imageViewSex = (ImageView) arg1.findViewById(R.id.imageViewSex);
            TextView textViewCarName = (TextView) arg1.findViewById(R.id.textViewCarName);
            TextView textViewAddress = (TextView) arg1.findViewById(R.id.textViewAddress);
            TextView textViewContent = (TextView) arg1.findViewById(R.id.textViewContent);
            TextView textViewTime = (TextView) arg1.findViewById(R.id.textViewTime);
            TextView textViewNew = (TextView) arg1.findViewById(R.id.textViewNew);
            TextView textViewInvite = (TextView) arg1.findViewById(R.id.textViewInvite);
            ImageView imageViewBubble = (ImageView) arg1.findViewById(R.id.imageViewBubble);
            ImageView imageViewAdopted = (ImageView) arg1.findViewById(R.id.imageViewAdopted);
            ImageView imageViewRewarded = (ImageView) arg1.findViewById(R.id.imageViewRewarded);
            ImageView imageViewInvite = (ImageView) arg1.findViewById(R.id.imageViewInvite);
            final RelativeLayout layout = (RelativeLayout) arg1.findViewById(R.id.relativeLayoutMyMessage);

            textViewName.setText(myMessageModels.get(arg0).getName());
            String iconUrl = "https://app.example/" + myMessageModels.get(arg0).getUserIcon();
            ImageLoader.getInstance().displayImage(iconUrl, imageViewHead);
            if ("0".equals(myMessageModels.get(arg0).getSex()))
                imageViewSex.setBackgroundResource(R.drawable.woman);
            else if ("1".equals(myMessageModels.get(arg0).getSex()))
                imageViewSex.setBackgroundResource(R.drawable.man);
            textViewAddress.setText(myMessageModels.get(arg0).getRegion_name());
            textViewCarName.setText(myMessageModels.get(arg0).getBrand_name());
            textViewContent.setText(myMessageModels.get(arg0).getContent());
            textViewTime.setText(myMessageModels.get(arg0).getTimedate());
            if ("0".equals(myMessageModels.get(arg0).getStatus())) {
                imageViewAdopted.setVisibility(View.GONE);
                imageViewRewarded.setVisibility(View.GONE);
                if ("3".equals(myMessageModels.get(arg0).getQttype())) {
                    textViewNew.setVisibility(View.GONE);
                    imageViewBubble.setVisibility(View.GONE);
                    textViewInvite.setVisibility(View.GONE);
                    imageViewInvite.setVisibility(View.GONE);
                } else if ("2".equals(myMessageModels.get(arg0).getQttype())) {
                    textViewInvite.setVisibility(View.GONE);
                    imageViewInvite.setVisibility(View.GONE);
                    textViewNew.setText("新追问(" + myMessageModels.get(arg0).getRemind_num() + ")");
                    imageViewBubble.setVisibility(View.VISIBLE);
                } else if ("1".equals(myMessageModels.get(arg0).getQttype())) {
                    textViewNew.setVisibility(View.GONE);
                    imageViewBubble.setVisibility(View.GONE);
                    textViewInvite.setVisibility(View.VISIBLE);
                    imageViewInvite.setVisibility(View.VISIBLE);
                }
            } else if ("1".equals(myMessageModels.get(arg0).getStatus())) {
                imageViewAdopted.setVisibility(View.VISIBLE);
                textViewNew.setVisibility(View.INVISIBLE);
                imageViewBubble.setVisibility(View.INVISIBLE);
                imageViewInvite.setVisibility(View.INVISIBLE);
                textViewInvite.setVisibility(View.INVISIBLE);
                if ("1".equals(myMessageModels.get(arg0).getAward())) {
                    imageViewRewarded.setVisibility(View.VISIBLE);
                } else if ("0".equals(myMessageModels.get(arg0).getAward())) {
                    imageViewRewarded.setVisibility(View.INVISIBLE);
                }
            }

            textViewNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ContinueAskActivity.class);
                    intent.putExtra("question_comment_id", myMessageModels.get(arg0).getComment_id());
                    intent.putExtra("question_id", myMessageModels.get(arg0).getQuestion_id());
                    intent.putExtra("userIcon", myMessageModels.get(arg0).getMyIcon());
                    intent.putExtra("userName", myMessageModels.get(arg0).getName());
                    startActivity(intent);
                }
            });

            return arg1;
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Gson gson = new Gson();
                    myMessageModels = gson.fromJson(msg.getData().getString("datas"), new TypeToken<ArrayList<MyMessageModel>>() {
                    }.getType());
                    // the list holds the first page again, even if a pull-up's page came in before it
                    page = 1;
                    myListAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    frameLayoutMessageNumber.setVisibility(View.VISIBLE);
                    textViewMessageNumber.setText(messageNumberModel.getMyMsgNum());
                    break;
                case 3:
                    frameLayoutMessageNumber.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    // 未解决和已解决切换
    private class MyMessageThread extends Thread {

        @Override
        public void run() {
            try {
                String doPostUrl = "https://app.example/dwzapi/my_news";
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("user_id", SharedPreferenceUtil.getParam(
                        getActivity(), "id", "", "user"));
                jsonBody.put("type", "1");
                jsonBody.put("status", status);
                jsonBody.put("page", page);
                String post = HttpRequest.sendPostRequest(doPostUrl, jsonBody,
                        "UTF-8");

                JSONObject jsonObject = new JSONObject(post);
                String code = jsonObject.getString("code");
                if ("100000".equals(code)) {
                    Bundle localData = new Bundle();
                    localData.putString("datas", jsonObject.getString("datas"));
                    Message message = new Message();
                    message.what = 1;
                    message.setData(localData);
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    private class GetMessageNumberThread extends Thread {

        @Override
        public void run() {
            try {
                String doPostUrl = "https://app.example/dwzapi/msg_number";
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("user_id", SharedPreferenceUtil.getParam(
                        getActivity(), "id", "", "user"));
                jsonBody.put("type", "1");
                String post = HttpRequest.sendPostRequest(doPostUrl, jsonBody,
                        "UTF-8");

                JSONObject jsonObject = new JSONObject(post);
                String code = jsonObject.getString("code");
                String datas = jsonObject.getString("datas");
                if ("100000".equals(code)) {
                    Gson gson = new Gson();
                    messageNumberModel = gson.fromJson(
                            datas, new TypeToken<MessageNumberModel>() {
                            }.getType());
                    if ("0".equals(messageNumberModel.getMyMsgNum())) {
                        Message message = new Message();
                        message.what = 3;
                        myHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 2;
                        myHandler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    // 上拉加载下一页
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
                String doPostUrl = "https://app.example/dwzapi/my_news";
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("user_id", SharedPreferenceUtil.getParam(
                        getActivity(), "id", "", "user"));
                jsonBody.put("type", "1");
                jsonBody.put("status", status);
                jsonBody.put("page", page + 1);
                String post = HttpRequest.sendPostRequest(doPostUrl, jsonBody, "UTF-8");

                JSONObject jsonObject = new JSONObject(post);
                String code = jsonObject.getString("code");
                String datas = jsonObject.getString("datas");
                if ("100000".equals(code)) {
                    Gson gson = new Gson();
                    addMyMessageModels = gson.fromJson(datas, new TypeToken<ArrayList<MyMessageModel>>() {
                    }.getType());
                    publishProgress();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // the page and its number are added on the UI thread, together with the adapter's notification
            myMessageModels.addAll(addMyMessageModels);
            page++;
            myListAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void result) {
            myListAdapter.notifyDataSetChanged();
            pullToRefreshListView.onRefreshComplete();
        }
    }

    // 下拉刷新
    private class UpFinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
                page = 1;
                MyMessageThread myMessageThread = new MyMessageThread();
                myMessageThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pullToRefreshListView.onRefreshComplete();
        }
    }
}
