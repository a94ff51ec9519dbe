/*
 * Shows two ranking boards, technicians and after-sales, switched by two tabs, with the current
 * user's name, grade, rank and avatar above a list of ranked entries. Each tab click starts a
 * worker thread that posts the stored user id to a ranking endpoint and parses the reply with Gson
 * into expertRankingModel and a row list. The thread then hands the list to MyHandler on the main
 * thread. The handler fills the header and swaps the list that MyListAdapter reads, but only if
 * the tab that asked for it is still selected, as recorded in type. Tapping a row opens a detail
 * screen chosen by type, and the upgrade screen can close this one through its result.
 */
package com.ralbezo.me;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbezo.chewenzhenpro.MyFragmentActivity;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.model.ExpertRankingModel;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.view.RoundImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 专家排行榜界面
 */
public class ExpertRankingActivity extends MyFragmentActivity {

    /**
     * Underline under the technician tab: yellow when that tab is selected, gray otherwise.
     */
    private View viewLineLeft;

    /**
     * Underline under the after-sales tab, colored opposite to viewLineLeft.
     */
    private View viewLineRight;

    private TextView textViewTechnician;

    private TextView textViewAfterSales;

    private TextView textViewName;

    private TextView textViewGrade;

    private TextView textViewRanking;

    private RoundImageView imageViewHeadPortrait;

    private ImageView imageViewBack;

    private PullToRefreshListView pullToRefreshListView;

    private MyListAdapter myListAdapter;

    /**
     * Header data for the current user from the latest successful reply. A worker thread replaces
     * it wholesale before sending its message, and MyHandler reads it on the main thread.
     */
    private ExpertRankingModel expertRankingModel = new ExpertRankingModel();

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and may touch views.
     */
    private MyHandler myHandler = new MyHandler();

    /**
     * Rows shown by MyListAdapter. It is reassigned only in MyHandler on the main thread and
     * starts empty, so the list shows nothing until a reply arrives.
     */
    private ArrayList<ExpertRankingModel.Technician> technicians = new ArrayList<>();

    /**
     * Selected tab: 0 for technicians, 1 for after-sales. It decides which reply MyHandler accepts
     * and which detail screen a row opens.
     */
    private int type = 0;

    private ImageView imageViewExpertRankingUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_ranking);
        // Views must be looked up before initView attaches listeners and the adapter to them.
        findView();
        initView();
    }

    private void findView() {
        viewLineLeft = findViewById(R.id.viewLineMyLeft);
        viewLineRight = findViewById(R.id.viewLineMyRight);
        textViewTechnician = (TextView) findViewById(R.id.textViewTechnician);
        textViewAfterSales = (TextView) findViewById(R.id.textViewAfterSales);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewGrade = (TextView) findViewById(R.id.textViewGrade);
        textViewRanking = (TextView) findViewById(R.id.textViewRanking);
        imageViewHeadPortrait = (RoundImageView) findViewById(R.id.imageViewHeadPortrait);
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewExpertRankingUp = (ImageView) findViewById(R.id.imageViewExpertRankingUp);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
    }

    private void initView() {
        textViewTechnician.setOnClickListener(this);
        textViewAfterSales.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        imageViewExpertRankingUp.setOnClickListener(this);
        //初始化排行列表
        myListAdapter = new MyListAdapter(this);
        pullToRefreshListView.setAdapter(myListAdapter);
        // With the mode DISABLED, pull gestures are off, so the labels and refresh listener below
        // only take effect if a mode is enabled later.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        //设置下拉刷新的文本
        ILoadingLayout startLabels = pullToRefreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");
        //设置上拉刷新的文本
        ILoadingLayout endLabels = pullToRefreshListView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // FinishRefresh does no background work; its onPostExecute only redraws and ends
                // the refresh animation, so a pull never refetches data.
                new FinishRefresh().execute();
                // This runs before the task completes; onPostExecute notifies again afterwards.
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
                // type is read at click time, so the detail screen follows the tab selected now,
                // even if the rows on screen are still from the other board.
                if (type == 0) {
                    Intent intent = new Intent(ExpertRankingActivity.this, TechnicianDetailActivity.class);
                    // The code treats position as counting one leading row before the first entry,
                    // so subtracting one gives the index into technicians. For example, the first
                    // ranked row arrives as 1 and maps to index 0.
                    intent.putExtra("tech_id", technicians.get(position - 1).getId());
                    startActivity(intent);
                } else if (type == 1) {
                    Intent intent = new Intent(ExpertRankingActivity.this, PostSalesDetailActivity.class);
                    intent.putExtra("tech_id", technicians.get(position - 1).getId());
                    startActivity(intent);
                }
            }
        });
        // Loads the technician board first, matching the initial type of 0.
        new ExpertThread().start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.textViewTechnician:
                viewLineLeft.setBackgroundColor(getResources().getColor(R.color.yellow));
                viewLineRight.setBackgroundColor(getResources().getColor(R.color.gray));
                // type is set before the thread starts, so its reply passes the check in
                // MyHandler.
                type = 0;
                new ExpertThread().start();
                break;
            case R.id.textViewAfterSales:
                viewLineLeft.setBackgroundColor(getResources().getColor(R.color.gray));
                viewLineRight.setBackgroundColor(getResources().getColor(R.color.yellow));
                // type is set just after the thread starts. The reply is handled on the main
                // thread, which cannot run until this click handler returns, so the check in
                // MyHandler already sees 1.
                new AfterSalesThread().start();
                type = 1;
                break;
            case R.id.imageViewExpertRankingUp:
                Intent intent = new Intent(this, ExpertRankingUpActivity.class);
                // Request code 1 is the one matched in onActivityResult.
                startActivityForResult(intent, 1);
                break;
        }
        super.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // A RESULT_OK from the upgrade screen closes this screen as well and passes
                    // RESULT_OK on to whichever screen opened this one.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 子线程,技工排行榜,  type=1
     */
    private class ExpertThread extends Thread {
        @Override
        public void run() {
            // Runs off the main thread because the POST below blocks until the server answers.
            try {
                String urlPath = "https://api.repairapp.example/dwzapi/technicianRankList";
                JSONObject jsonObject = new JSONObject();
                // The user id comes from the "user" preferences and defaults to an empty string
                // when none is stored.
                jsonObject.put("user_id", SharedPreferenceUtil.getParam(ExpertRankingActivity.this, "id", "", "user"));
                jsonObject.put("type", "1");
                String json = HttpRequest.sendPostRequest(urlPath, jsonObject, "UTF-8");
                JSONObject jsonObject2 = new JSONObject(json);
                // getString throws if code or datas is missing. That lands in the catch below with
                // no message sent, leaving the screen unchanged.
                String code = jsonObject2.getString("code");
                String datas = jsonObject2.getString("datas");
                // Only a code of 100000 updates anything; any other value is silently ignored.
                if ("100000".equals(code)) {
                    Gson gson = new Gson();
                    // The header fields are parsed from datas as a whole, while the rows are
                    // parsed separately from its technicianList member.
                    expertRankingModel = gson.fromJson(datas, new TypeToken<ExpertRankingModel>() {
                    }.getType());
                    JSONObject jsonObject1 = new JSONObject(datas);
                    Message message = new Message();
                    message.obj = gson.fromJson(jsonObject1.getString("technicianList"), new TypeToken<ArrayList<ExpertRankingModel.Technician>
                            >() {
                    }.getType());
                    // what = 1 tells MyHandler this is the technician board.
                    message.what = 1;
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // Any network, JSON or parse failure is only logged, and no message is sent.
                e.printStackTrace();
            }
            // The thread was created without a Runnable, so super.run() does nothing here.
            super.run();
        }
    }

    /**
     * 售后排行榜   type=1
     */
    private class AfterSalesThread extends Thread {
        @Override
        public void run() {
            try {
                // Same flow as ExpertThread against the after-sales endpoint; the reply is parsed
                // into the same model and the same technicianList shape.
                String urlPath = "https://api.repairapp.example/dwzapi/get_salesConsultantList_msg";
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", SharedPreferenceUtil.getParam(ExpertRankingActivity.this, "id", "", "user"));
                jsonObject.put("type", "1");
                String json = HttpRequest.sendPostRequest(urlPath, jsonObject, "UTF-8");
                JSONObject jsonObject2 = new JSONObject(json);
                String code = jsonObject2.getString("code");
                String datas = jsonObject2.getString("datas");
                if ("100000".equals(code)) {
                    Gson gson = new Gson();
                    expertRankingModel = gson.fromJson(datas, new TypeToken<ExpertRankingModel>() {
                    }.getType());
                    JSONObject jsonObject1 = new JSONObject(datas);
                    Message message = new Message();
                    message.obj = gson.fromJson(jsonObject1.getString("technicianList"), new TypeToken<ArrayList<ExpertRankingModel
                            .Technician>>() {
                    }.getType());
                    // what = 2 tells MyHandler this is the after-sales board.
                    message.what = 2;
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //技工排行榜
                case 1:
                    //已切换到售后排行榜时不用迟到的技工结果
                    if (type != 0) {
                        break;
                    }
                    // The worker wrote expertRankingModel before sending this message, so the
                    // header is filled from the model as it stands when the message is handled.
                    textViewName.setText(expertRankingModel.getName());
                    textViewGrade.setText(expertRankingModel.getGrade());
                    textViewRanking.setText(expertRankingModel.getPm());
                    // The icon value is a path appended to the server's base address.
                    ImageLoader.getInstance().displayImage("https://api.repairapp.example/" + expertRankingModel.getIcon(), imageViewHeadPortrait);
                    // The list reference is replaced rather than edited, and the notify that
                    // follows makes the adapter reread it.
                    technicians = (ArrayList<ExpertRankingModel.Technician>) msg.obj;
                    myListAdapter.notifyDataSetChanged();
                    break;
                //售后排行榜
                case 2:
                    // Drops a late after-sales reply if the user has since switched back to the
                    // technician tab.
                    if (type != 1) {
                        break;
                    }
                    textViewName.setText(expertRankingModel.getName());
                    textViewGrade.setText(expertRankingModel.getGrade());
                    textViewRanking.setText(expertRankingModel.getPm());
                    ImageLoader.getInstance().displayImage("https://api.repairapp.example/" + expertRankingModel.getIcon(), imageViewHeadPortrait);
                    technicians = (ArrayList<ExpertRankingModel.Technician>) msg.obj;
                    myListAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Does nothing in the background. It exists only to end the pull-to-refresh state on the main
     * thread after the gesture callback has returned.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            myListAdapter.notifyDataSetChanged();
            pullToRefreshListView.onRefreshComplete();
        }

    }

    /**
     * Reads the technicians field directly, so the count and rows always follow whatever list
     * MyHandler last assigned. Each reassignment needs a notifyDataSetChanged.
     */
    private class MyListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Zero until the first successful reply, so the list starts with no rows.
            return technicians.size();
        }

        @Override
        public Object getItem(int position) {
            return technicians.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder in its tag; a new row gets a fresh
            // holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflating with a null parent means the item's root layout parameters are not
                // applied against the list.
                convertView = mInflater.inflate(R.layout.item_list_view_expert_ranking, null);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Child views are looked up on every call, whether or not the row was recycled.
            viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            viewHolder.textViewLevel = (TextView) convertView.findViewById(R.id.textViewLevel);
            viewHolder.textViewCarName = (TextView) convertView.findViewById(R.id.textViewCarName);
            viewHolder.textViewExperience = (TextView) convertView.findViewById(R.id.textViewExperience);
            viewHolder.textViewDiagnoseQuestionNumber = (TextView) convertView.findViewById(R.id.textViewDiagnoseQuestionNumber);
            viewHolder.textViewDiagnoseAdoptNumber = (TextView) convertView.findViewById(R.id.textViewDiagnoseAdoptNumber);
            viewHolder.textViewDiagnoseSpeedTime = (TextView) convertView.findViewById(R.id.textViewDiagnoseSpeedTime);
            viewHolder.imageViewHead = (RoundImageView) convertView.findViewById(R.id.imageViewHead);
            viewHolder.textViewRankingNumber = (TextView) convertView.findViewById(R.id.textViewRankingNumber);
            viewHolder.imageViewRankingNumber = (ImageView) convertView.findViewById(R.id.imageViewRankingNumber);

            viewHolder.textViewName.setText(technicians.get(position).getName());
            viewHolder.textViewLevel.setText(technicians.get(position).getGrade());
            viewHolder.textViewCarName.setText(technicians.get(position).getBrand_name());
            // For example, a worktime of 5 shows as 维修经验5年.
            viewHolder.textViewExperience.setText("维修经验" + technicians.get(position).getWorktime() + "年");
            viewHolder.textViewDiagnoseQuestionNumber.setText(technicians.get(position).getAnswer_num() + "个");
            // For example, an adopted rate of 80 shows as 80%, and a speed of 3 shows as 3分钟.
            viewHolder.textViewDiagnoseAdoptNumber.setText(technicians.get(position).getAdopted_rate() + "%");
            viewHolder.textViewDiagnoseSpeedTime.setText(technicians.get(position).getDiagnosis_speed() + "分钟");
            viewHolder.textViewRankingNumber.setText(technicians.get(position).getOrder());

            // Each row's avatar path is appended to the same base address used for the header
            // icon.
            ImageLoader.getInstance().displayImage("https://api.repairapp.example/" + technicians.get(position).getIcon(), viewHolder
                    .imageViewHead);

            return convertView;
        }

        /**
         * Holds one row's child views and is stored as that row view's tag.
         */
        class ViewHolder {
            TextView textViewName;
            TextView textViewLevel;
            TextView textViewCarName;
            TextView textViewExperience;
            TextView textViewDiagnoseQuestionNumber;
            TextView textViewDiagnoseAdoptNumber;
            TextView textViewDiagnoseSpeedTime;
            RoundImageView imageViewHead;
            TextView textViewRankingNumber;
            ImageView imageViewRankingNumber;
        }
    }

}
