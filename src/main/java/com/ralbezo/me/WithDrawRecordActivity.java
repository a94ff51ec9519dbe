/*
 * Lists the signed-in user's withdrawal records, each row showing an amount with the 元 suffix and
 * its time text. The list is fetched once, when the screen is created: WithdrawRecordThread posts
 * the user id, parses the "datas" array into WithdrawRecordModel objects and hands the list to
 * MyHandler in message 1. The handler then swaps the activity's list reference and tells
 * MyListAdapter to redraw. The adapter always reads the current withdrawRecordModels field, so the
 * swap alone changes what it shows.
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
import com.ralbezo.chewenzhenpro.MyActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.WithdrawRecordModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.network.HttpUrl;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 提现记录界面
 */
public class WithDrawRecordActivity extends MyActivity {

    private ImageView imageViewBack;

    private ListView listView;

    private MyListAdapter myListAdapter;

    /**
     * Starts empty so the adapter reports zero rows before the reply arrives, instead of failing
     * on a null list.
     */
    private ArrayList<WithdrawRecordModel> withdrawRecordModels = new ArrayList<WithdrawRecordModel>();

    /**
     * Created during construction on the main thread, so it runs handleMessage on the main looper,
     * where the list and adapter may be changed.
     */
    private MyHandler myHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record);
        findView();
        initView();
    }

    private void findView() {
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        listView = (ListView) findViewById(R.id.listView);
    }

    private void initView() {
        imageViewBack.setOnClickListener(this);
        myListAdapter = new MyListAdapter(this);
        listView.setAdapter(myListAdapter);
        // The fetch starts only after the adapter is attached, so the notify in MyHandler always
        // has an adapter to refresh. Because it runs from onCreate, records are not reloaded on
        // resume.
        new WithdrawRecordThread().start();
    }

    @Override
    public void onClick(View view) {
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
                    // Replaces the reference instead of copying into the old list. The adapter
                    // reads the field on each call, so after notifyDataSetChanged getCount returns
                    // the new size, for example 3 for a three-record reply.
                    withdrawRecordModels = (ArrayList<WithdrawRecordModel>) msg.obj;
                    myListAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 提现记录 type=1
     */
    private class WithdrawRecordThread extends Thread {
        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject();
                // Sends the stored user id, or "" when none is stored, together with type "1".
                jsonObject.put("user_id", SharedPreferenceUtil.getParam(WithDrawRecordActivity.this, "id", "", "user"));
                jsonObject.put("type", "1");
                String json = HttpRequest.sendPostRequest(HttpUrl.WITHDRAW_RECORD, jsonObject, "UTF-8");
                JSONObject jsonObject1 = new JSONObject(json);
                String code = jsonObject1.getString("code");
                // A reply missing "code" or "datas" throws here, is caught below, and leaves the
                // list as it was.
                String datas = jsonObject1.getString("datas");
                if ("100000".equals(code)) {
                    Gson gson = new Gson();
                    Message message = new Message();
                    // The TypeToken keeps the generic element type, so Gson builds an ArrayList of
                    // WithdrawRecordModel rather than of untyped maps; the handler's cast depends
                    // on this.
                    message.obj = gson.fromJson(datas, new TypeToken<ArrayList<WithdrawRecordModel>>() {
                    }.getType());
                    message.what = 1;
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // Failures are only logged, so a failed load looks the same as an empty record
                // list.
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
            return withdrawRecordModels.size();
        }

        @Override
        public Object getItem(int position) {
            return withdrawRecordModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no server id here, so the position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and looks up the two TextViews only for a new row. A recycled row reuses
            // the ViewHolder stored in its tag, so findViewById is not repeated while scrolling.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_list_view_withdraw_record, null);
                viewHolder.textViewMoney = (TextView) convertView.findViewById(R.id.textViewMoney);
                viewHolder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The amount is shown as received with 元 appended; for example, money "100.00" becomes
            // "100.00元".
            viewHolder.textViewMoney.setText(withdrawRecordModels.get(position).getMoney() + "元");
            viewHolder.textViewTime.setText(withdrawRecordModels.get(position).getTimedate());
            return convertView;
        }

        class ViewHolder {
            TextView textViewMoney;
            TextView textViewTime;
        }
    }
}
