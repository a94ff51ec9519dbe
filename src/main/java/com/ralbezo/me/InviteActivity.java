/*
 * Shows the user's invite code and the friends they have invited. InviteFriendsThread posts the
 * stored user id and type "1" off the main thread. On code "100000" it parses datas into an
 * InviteModel and sends it as what 1. MyHandler replaces inviteModel, shows the code and refreshes
 * the list. The adapter reads the friends from whichever inviteModel is current on every call, and
 * reuses rows through a ViewHolder.
 */
package com.ralbezo.me;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.InviteModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.network.HttpUrl;
import com.ralbezo.utils.view.RoundImageView;

import org.json.JSONObject;

/**
 * 邀请好友界面
 */
public class InviteActivity extends MyActivity {

    private ImageView imageViewBack;

    private TextView textViewInviteCode;

    private ListView listView;

    private MyListAdapter myListAdapter;

    /**
     * Until the first load the adapter counts friends on this freshly built model.
     */
    private InviteModel inviteModel = new InviteModel();

    private MyHandler myHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        findView();
        initView();
    }

    private void findView() {
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        textViewInviteCode = (TextView) findViewById(R.id.textViewInviteCode);
        listView = (ListView) findViewById(R.id.listView);
    }

    private void initView() {
        imageViewBack.setOnClickListener(this);
        myListAdapter = new MyListAdapter(this);
        listView.setAdapter(myListAdapter);
        // Started once the adapter is attached, so the handler's refresh reaches the list.
        new InviteFriendsThread().start();
    }

    @Override
    public void onClick(View view) {
        // There is no default branch. Other views reach only the base handler.
        switch (view.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
        }
        super.onClick(view);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // This is the only place the model is replaced. It runs on the main thread,
                    // the same one that calls the adapter, so the list never sees a half-swapped
                    // model.
                    inviteModel = (InviteModel) msg.obj;
                    // The invite code comes only from the server, so it stays blank until the load
                    // succeeds.
                    textViewInviteCode.setText(inviteModel.getInvite_code());
                    myListAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 邀请码及已邀请的好友 type=1
     */
    private class InviteFriendsThread extends Thread {
        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", SharedPreferenceUtil.getParam(InviteActivity.this, "id", "", "user"));
                jsonObject.put("type", "1");
                String json = HttpRequest.sendPostRequest(HttpUrl.GET_INVITE_FRIENDS, jsonObject, "UTF-8");
                JSONObject jsonObject1 = new JSONObject(json);
                String code = jsonObject1.getString("code");
                String datas = jsonObject1.getString("datas");
                // Other codes produce no message, and the screen keeps the empty model and blank
                // code.
                if ("100000".equals(code)) {
                    Gson gson = new Gson();
                    Message message = new Message();
                    // A TypeToken of a non-generic class gives the same result as passing
                    // InviteModel.class.
                    message.obj = gson.fromJson(datas, new TypeToken<InviteModel>() {
                    }.getType());
                    message.what = 1;
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // Network and parse errors are only printed, and the screen is left unchanged.
                e.printStackTrace();
            }
            super.run();
        }
    }

    private class MyListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the current model's friend list each time, so a swapped model shows up on the
            // next layout.
            return inviteModel.getFriends().size();
        }

        @Override
        public Object getItem(int position) {
            return inviteModel.getFriends().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means a new row: it is inflated and its child views are cached in
            // a ViewHolder tag. Recycled rows reuse the cached lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_list_view_invite_friend, null);
                viewHolder.imageViewHead = (RoundImageView) convertView.findViewById(R.id.imageViewHead);
                viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
                viewHolder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every bound field is set again, so a recycled row never keeps values from its
            // previous friend.
            InviteModel.Friend friend = inviteModel.getFriends().get(position);
            viewHolder.textViewName.setText(friend.getName());
            // timecreated is shown as the raw string, unlike the answer list, which formats it
            // through TimeUtil.
            viewHolder.textViewTime.setText(friend.getTimecreated());
            // The avatar path is relative and is prefixed with HttpUrl.TEST_URL.
            ImageLoader.getInstance().displayImage(HttpUrl.TEST_URL + friend.getUserIcon(), viewHolder.imageViewHead);
            return convertView;
        }

        /**
         * Holds a row's child views so that recycled rows skip findViewById.
         */
        class ViewHolder {
            RoundImageView imageViewHead;
            TextView textViewName;
            TextView textViewTime;
        }
    }
}
