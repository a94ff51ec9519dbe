/*
 * Shows a pull-to-refresh list of questions fetched from the server with category "compare", and
 * decides what a tap does from a certificate state kept in shared preferences. Data reaches the UI
 * thread in two ways. GetAllQuestionsThread and GetAllQuestionsRefreshThread post Messages to
 * MyHandler, which parses the JSON array with Gson and replaces questionModels. FinishRefresh
 * instead appends the next page itself in onProgressUpdate. The shared page counter picks which
 * page each request asks for: a pull-down resets it to 1 and a pull-up advances it. initView must
 * run after findView, and it creates myHandler before the first load starts so that the thread has
 * a handler to post to.
 */
package com.ralbezo.inquiry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbezo.chewenzhenpro.MyFragment;
import com.ralbezo.chewenzhenpro.R;
import com.ralbezo.me.CertificateInformationActivity;
import com.ralbezo.model.QuestionModel;
import com.ralbezo.util.TimeUtil;
import com.ralbezo.utils.constant.SharedPreferenceUtil;
import com.ralbezo.utils.network.HttpRequest;
import com.ralbezo.utils.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

  /**
   * Registers itself as the click listener of the certificate banner and passes every click on to
   * the parent's onClick after handling it.
   */
  public class CompareQuestionsFragment extends MyFragment {
    private View rootView;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Backing list of the adapter. MyHandler replaces it wholesale on messages 1 and 2, and
     * FinishRefresh appends to it. The adapter reads this field on every call rather than keeping
     * its own reference, so a reassignment shows up after notifyDataSetChanged.
     */
    private List<QuestionModel> questionModels = new ArrayList<QuestionModel>();
    /**
     * Holds the most recently parsed next page. It is written in FinishRefresh.doInBackground and
     * appended to questionModels in onProgressUpdate.
     */
    private List<QuestionModel> addQuestionModels = new ArrayList<QuestionModel>();
    private MyListAdapter myListAdapter;
    private MyHandler myHandler;
    private RelativeLayout relativeLayoutCertificate;
    /**
     * One-based page number sent with every request. A pull-down sets it to 1, and a pull-up
     * pre-increments it and rolls it back when the load fails; for example, a failed request for
     * page 3 returns it to 2.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.fragment_all_questions, container, false);
      // Must come before initView, which dereferences both views looked up here.
      findView();
      initView();
      return rootView;
    }

    @Override
    public void onResume() {
      super.onResume();
    }

    private void findView() {
      pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
      relativeLayoutCertificate = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutCertificate);
    }

    private void initView() {
      relativeLayoutCertificate.setOnClickListener(this);
      // Read from the "user" preferences with "" as the default, so a missing value is not "0" and
      // the banner is hidden.
      String state = (String)SharedPreferenceUtil.getParam(getActivity(), "certificate", "", "user");
      if ("0".equals(state)) {
        relativeLayoutCertificate.setVisibility(View.VISIBLE);
      } else
        relativeLayoutCertificate.setVisibility(View.GONE);
      // Resets the counter every time the view is created, because the fragment instance and its
      // page field can outlive a destroyed view.
      page = 1;
      myListAdapter = new MyListAdapter(getActivity());
      pullToRefreshListView.setAdapter(myListAdapter);
      // BOTH enables both gestures: pulling down reloads page 1, and pulling up fetches the next
      // page. The two proxies below label the header (true, false) and the footer (false, true)
      // separately.
      pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
      ILoadingLayout startLabels = pullToRefreshListView.getLoadingLayoutProxy(true, false);
      startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
      startLabels.setRefreshingLabel("正在载入...");// 刷新时
      startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示
      // 设置上拉刷新文本
      ILoadingLayout endLabels = pullToRefreshListView.getLoadingLayoutProxy(false, true);
      endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
      endLabels.setRefreshingLabel("正在载入...");// 刷新时
      endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

      pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
          // Reset before the thread starts so that the thread requests page 1. Its result arrives
          // as message 2, which replaces the list and stops the header indicator.
          page = 1;
          new GetAllQuestionsRefreshThread().start();
          myListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
          // FinishRefresh advances page itself and stops the footer indicator in onPostExecute
          // whether or not the load succeeded.
          new FinishRefresh().execute();
          myListAdapter.notifyDataSetChanged();
        }
      });

      pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Re-read at tap time rather than reusing the value from initView, so a state saved
          // while the list is open applies on the next tap.
          String state = (String)SharedPreferenceUtil.getParam(getActivity(), "certificate", "", "user");
          // "0" opens the certification popup, "1" opens the question according to its type, "-1"
          // and "-2" show a toast, and any other value, including the empty default, ignores the
          // tap.
          if ("0".equals(state)) {
            showPopupWindow();
          } else if ("1".equals(state)) {
            // position - 1 turns the list position into an index into questionModels, because the
            // pull-to-refresh list counts its header row as position 0. Tapping the first question
            // gives position 1 and index 0.
            if ("0".equals(questionModels.get(position - 1).getQttype())) {
              Intent intent = new Intent(getActivity(), AnswerActivity.class);
              intent.putExtra("question_id", questionModels.get(position - 1).getQuestion_id());
              startActivity(intent);
            } else if ("1".equals(questionModels.get(position - 1).getQttype())) {
              Intent intent = new Intent(getActivity(), AnswerActivity.class);
              intent.putExtra("question_id", questionModels.get(position - 1).getQuestion_id());
              startActivity(intent);
            } else if ("2".equals(questionModels.get(position - 1).getQttype())) {
              Intent intent = new Intent(getActivity(), VouchingReplyActivity.class);
              intent.putExtra("question_id", questionModels.get(position - 1).getQuestion_id());
              startActivity(intent);
            }
          } else if ("-1".equals(state)) {
            Toast.makeText(getActivity(), "您的认证信息正在认证中", Toast.LENGTH_SHORT).show();
          } else if ("-2".equals(state)) {
            Toast.makeText(getActivity(), "您上次提交的认证信息认证失败,请到我的资料重新认证", Toast.LENGTH_SHORT).show();
          }
        }
      });

      // Created here on the UI thread, so the handler is bound to the main looper and
      // handleMessage may touch views. It must exist before the first thread starts, because that
      // thread posts to it.
      myHandler = new MyHandler();
      // Initial load. Success arrives as message 1, and there is no refresh indicator to stop yet.
      new GetAllQuestionsThread().start();
    }

    @Override
    public void onClick(View v) {
      // The banner uses the overload that anchors the popup to the clicked view and starts
      // certification with request code 1, which onActivityResult checks to hide the banner
      // afterwards.
      switch (v.getId()) {
        case R.id.relativeLayoutCertificate:
          showPopupWindow(v);
          break;
      }
      super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only a RESULT_OK reply to request code 1 hides the banner. Other results and other request
      // codes leave it unchanged.
      switch (resultCode) {
        case Activity.RESULT_OK:
          switch (requestCode) {
            case 1:
              relativeLayoutCertificate.setVisibility(View.GONE);
              break;
          }
      }
      super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Counts, items and rows all come straight from the outer questionModels field, and the item
     * id is simply the position.
     */
    private class MyListAdapter extends BaseAdapter {
      private LayoutInflater mInflater;

      public MyListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
      }

      @Override
      public int getCount() {
        return questionModels.size();
      }

      @Override
      public Object getItem(int position) {
        return questionModels.get(position);
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call without reusing convertView, so each row starts from
        // the layout's default visibilities and images.
        View view = mInflater.inflate(R.layout.item_list_view_all_question, null);
        RoundImageView imageViewHead = (RoundImageView) view.findViewById(R.id.imageViewHead);
        ImageView imageViewQuestionType = (ImageView) view.findViewById(R.id.imageViewQuestionType);
        TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
        ImageView imageViewSex = (ImageView) view.findViewById(R.id.imageViewSex);
        TextView textViewCarName = (TextView) view.findViewById(R.id.textViewCarName);
        TextView textViewAddress = (TextView) view.findViewById(R.id.textViewAddress);
        TextView textViewContent = (TextView) view.findViewById(R.id.textViewContent);
        TextView textViewTime = (TextView) view.findViewById(R.id.textViewTime);
        ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.imageView2);
        ImageView imageView3 = (ImageView) view.findViewById(R.id.imageView3);
        ImageView imageView4 = (ImageView) view.findViewById(R.id.imageView4);
        ImageView imageViewWaitAnswer = (ImageView) view.findViewById(R.id.imageViewWaitAnswer);

        // Status "1" and "0" each pick a badge; any other status keeps the layout's default image.
        if ("1".equals(questionModels.get(position).getStatus())) {
          imageViewWaitAnswer.setImageResource(R.drawable.my_message_adopted);
        } else if ("0".equals(questionModels.get(position).getStatus())) {
          imageViewWaitAnswer.setImageResource(R.drawable.question_wait_answer);
        }

        textViewName.setText(questionModels.get(position).getName());
        // Icon and attachment paths are relative, and each one is prefixed with the same server
        // base before loading.
        ImageLoader.getInstance().displayImage("https://app.sample.example/" + questionModels.get(position).getUserIcon(), imageViewHead);

        // Any value other than the one compared here, including null, falls to the else branch and
        // gets the other icon.
        if ("女".equals(questionModels.get(position).getSex())) {
          imageViewSex.setBackgroundResource(R.drawable.woman);
        } else
          imageViewSex.setBackgroundResource(R.drawable.man);

        // Type "0" hides the type badge, "1" and "2" show their own badges, and any other type
        // keeps the layout default.
        if ("0".equals(questionModels.get(position).getQttype())) {
          imageViewQuestionType.setVisibility(View.GONE);
        } else if ("1".equals(questionModels.get(position).getQttype())) {
          imageViewQuestionType.setImageResource(R.drawable.question_reward);
        } else if ("2".equals(questionModels.get(position).getQttype())) {
          imageViewQuestionType.setImageResource(R.drawable.question_compare);
        }

        textViewAddress.setText(questionModels.get(position).getRegion_name());
        textViewCarName.setText(questionModels.get(position).getBrand_name());
        textViewContent.setText(questionModels.get(position).getContent());
        // timecreated is parsed as an int and handed to TimeUtil. A failed parse or any other
        // exception is only printed, which leaves the time text at its layout default.
        try {
          if (questionModels.get(position).getTimecreated() != null)
            textViewTime.setText(TimeUtil.getTimeDiffer(Integer.parseInt(questionModels.get(position).getTimecreated())));
        } catch (NumberFormatException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Hides the thumbnails beyond the attachment count; with 2 files, imageView3 and
        // imageView4 become GONE. Four or more files leave all four visible.
        if (questionModels.get(position).getQtfiles().size() <= 0) {
          imageView1.setVisibility(View.GONE);
          imageView2.setVisibility(View.GONE);
          imageView3.setVisibility(View.GONE);
          imageView4.setVisibility(View.GONE);
        } else if (questionModels.get(position).getQtfiles().size() == 1) {
          imageView2.setVisibility(View.GONE);
          imageView3.setVisibility(View.GONE);
          imageView4.setVisibility(View.GONE);
        } else if (questionModels.get(position).getQtfiles().size() == 2) {
          imageView3.setVisibility(View.GONE);
          imageView4.setVisibility(View.GONE);
        } else if (questionModels.get(position).getQtfiles().size() == 3) {
          imageView4.setVisibility(View.GONE);
        }

        // Loads each non-null path into the slot that matches its index. Indices 4 and above have
        // no slot, so at most four images are shown.
        for (int i = 0; i < questionModels.get(position).getQtfiles().size(); i++) {
          if (questionModels.get(position).getQtfiles().get(i) != null) {
            if (i == 0) {
              ImageLoader.getInstance().displayImage("https://app.sample.example/" + questionModels.get(position).getQtfiles().get(i), imageView1);
            } else if (i == 1) {
              ImageLoader.getInstance().displayImage("https://app.sample.example/" + questionModels.get(position).getQtfiles().get(i), imageView2);
            }
            if (i == 2) {
              ImageLoader.getInstance().displayImage("https://app.sample.example/" + questionModels.get(position).getQtfiles().get(i), imageView3);
            }
            if (i == 3) {
              ImageLoader.getInstance().displayImage("https://app.sample.example/" + questionModels.get(position).getQtfiles().get(i), imageView4);
            }
          }
        }
        // Each thumbnail opens ImageScaleActivity with the unprefixed relative path. The path is
        // looked up in questionModels when the click happens, not when the row is built.
        imageView1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ImageScaleActivity.class);
            intent.putExtra("imagePath", questionModels.get(position).getQtfiles().get(0));
            startActivity(intent);
          }
        });

        imageView2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ImageScaleActivity.class);
            intent.putExtra("imagePath", questionModels.get(position).getQtfiles().get(1));
            startActivity(intent);
          }
        });

        imageView3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ImageScaleActivity.class);
            intent.putExtra("imagePath", questionModels.get(position).getQtfiles().get(2));
            startActivity(intent);
          }
        });

        imageView4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ImageScaleActivity.class);
            intent.putExtra("imagePath", questionModels.get(position).getQtfiles().get(3));
            startActivity(intent);
          }
        });
        return view;
      }
    }

    /**
     * Initial loader. It posts message 1 only when the code is "100000"; any other code or an
     * exception is just printed, with no toast.
     */
    private class GetAllQuestionsThread extends Thread {
      @Override
      public void run() {
        try {
          String url = "https://app.sample.example/dwzapi/index";
          JSONObject jsonObject = new JSONObject();

          // All three loaders send the same body (user_id from preferences, empty brand_id, type
          // "1", category "compare"); only the page value differs.
          jsonObject.put("user_id", SharedPreferenceUtil.getParam(getActivity(), "id", "", "user"));
          jsonObject.put("brand_id", "");
          jsonObject.put("type", "1");
          jsonObject.put("category", "compare");
          jsonObject.put("page", page);
          // The blocking network call runs on this background thread, and its result reaches the
          // views only through myHandler.
          String result = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
          JSONObject resultObject = new JSONObject(result);
          String code = resultObject.getString("code");
          // Success is signalled by code "100000". The "datas" field is forwarded as a raw JSON
          // string and parsed on the UI thread.
          if ("100000".equals(code)) {
            Bundle bundle = new Bundle();
            bundle.putString("datas", resultObject.getString("datas"));
            Message message = new Message();
            message.what = 1;
            message.setData(bundle);
            myHandler.sendMessage(message);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        super.run();
      }
    }

    /**
     * Message 1 replaces the list, message 2 replaces it and stops the header indicator, and
     * message 3 shows a network-error toast and stops whichever indicator is running.
     */
    private class MyHandler extends Handler {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 1:
            String datas = msg.getData().getString("datas");
            Gson gson = new Gson();
            // The TypeToken carries the generic element type that erasure would otherwise lose.
            // Assigning a new list drops any pages appended earlier by FinishRefresh.
            questionModels = gson.fromJson(datas, new TypeToken<ArrayList<QuestionModel>>() {
            }.getType());
            myListAdapter.notifyDataSetChanged();
            break;
          case 2:
            String datas2 = msg.getData().getString("datas");
            Gson gson2 = new Gson();
            questionModels = gson2.fromJson(datas2, new TypeToken<ArrayList<QuestionModel>>() {
            }.getType());
            myListAdapter.notifyDataSetChanged();
            pullToRefreshListView.onRefreshComplete();
            break;
          case 3:
            Toast.makeText(rootView.getContext(), "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
            pullToRefreshListView.onRefreshComplete();
            break;
          default:
            break;
        }
        super.handleMessage(msg);
      }
    }

    /**
     * Loads the page after the current one and appends it to the list instead of replacing it.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
      @Override
      protected Void doInBackground(Void... params) {
        try {
          String url = "https://app.sample.example/dwzapi/index";
          JSONObject jsonObject = new JSONObject();

          jsonObject.put("user_id", SharedPreferenceUtil.getParam(getActivity(), "id", "", "user"));
          jsonObject.put("brand_id", "");
          jsonObject.put("type", "1");
          jsonObject.put("category", "compare");
          // Pre-increments, so after the first load page goes from 1 to 2 and the request asks for
          // page 2.
          jsonObject.put("page", ++page);
          String result = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
          JSONObject resultObject = new JSONObject(result);
          String code = resultObject.getString("code");
          // Read before the code check, so a response without "datas" throws and goes through the
          // same rollback as a rejected code.
          String datas = resultObject.getString("datas");
          if ("100000".equals(code)) {
            Gson gson = new Gson();
            addQuestionModels = gson.fromJson(datas, new TypeToken<ArrayList<QuestionModel>>() {
            }.getType());
            // Hands the parsed page over to onProgressUpdate, which runs on the UI thread.
            publishProgress();
          } else {
            // Undoes the increment so that the next pull-up asks for the same page again, and
            // reports the failure through message 3.
            page--;
            Message message = new Message();
            message.what = 3;
            myHandler.sendMessage(message);
          }
          // Delays onPostExecute by a second after any response that does not throw, which keeps
          // the footer indicator visible a little longer.
          Thread.sleep(1000);
        } catch (Exception e) {
          page--;
          Message message = new Message();
          message.what = 3;
          myHandler.sendMessage(message);
          e.printStackTrace();
        }
        return null;
      }

      @Override
      protected void onProgressUpdate(Void... values) {
        // the page is added on the UI thread, together with the adapter's notification
        questionModels.addAll(addQuestionModels);
        myListAdapter.notifyDataSetChanged();
      }

      @Override
      protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground on every path, so the footer indicator always
        // stops even after a failure.
        myListAdapter.notifyDataSetChanged();
        pullToRefreshListView.onRefreshComplete();
      }
    }

    /**
     * Pull-down loader. It works like the initial loader but reports success as message 2 and
     * failures as message 3.
     */
    private class GetAllQuestionsRefreshThread extends Thread {
      @Override
      public void run() {
        try {
          String url = "https://app.sample.example/dwzapi/index";
          JSONObject jsonObject = new JSONObject();

          jsonObject.put("user_id", SharedPreferenceUtil.getParam(getActivity(), "id", "", "user"));
          jsonObject.put("brand_id", "");
          jsonObject.put("type", "1");
          jsonObject.put("category", "compare");
          jsonObject.put("page", page);
          String result = HttpRequest.sendPostRequest(url, jsonObject, "UTF-8");
          JSONObject resultObject = new JSONObject(result);
          String code = resultObject.getString("code");
          if ("100000".equals(code)) {
            Bundle bundle = new Bundle();
            bundle.putString("datas", resultObject.getString("datas"));
            Message message = new Message();
            message.what = 2;
            message.setData(bundle);
            // Sleeps before posting, on success only, so the header indicator stays up for at
            // least a second after the response.
            Thread.sleep(1000);
            myHandler.sendMessage(message);
          } else {
            Message message = new Message();
            message.what = 3;
            myHandler.sendMessage(message);
          }
        } catch (Exception e) {
          Message message = new Message();
          message.what = 3;
          myHandler.sendMessage(message);
          e.printStackTrace();
        }
        super.run();
      }
    }

    /**
     * Tap-time popup anchored to the activity's list view. It starts certification without asking
     * for a result, so returning from that screen does not hide the banner.
     */
    private void showPopupWindow() {
      // 利用layoutInflater获得View
      View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_certificate, null);

      // Fills the whole screen and takes focus. It closes only through one of its two buttons
      // below.
      final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

      // 这里是位置显示方式,在屏幕的哪个位置
      popupWindow
              .showAtLocation((View) getActivity().findViewById(R.id.pullToRefreshListView), Gravity.CENTER, 0, 0);
      // The buttons are looked up in the inflated popup content, not in rootView.
      TextView textViewCancel = (TextView) view.findViewById(R.id.textViewCancel);
      TextView textViewToCertificate = (TextView) view.findViewById(R.id.textViewToCertificate);
      textViewCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          popupWindow.dismiss();
        }
      });
      textViewToCertificate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(new Intent(getActivity(), CertificateInformationActivity.class));
          popupWindow.dismiss();
        }
      });
    }

    /**
     * Banner popup anchored to the view that was passed in, with the same layout and buttons as
     * the no-argument version.
     */
    private void showPopupWindow(View view) {
      // 利用layoutInflater获得View
      View inflaterView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_certificate, null);
      final PopupWindow popupWindow = new PopupWindow(inflaterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
      // 这里是位置显示方式,在屏幕的哪个位置
      popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
      TextView textViewCancel = (TextView) inflaterView.findViewById(R.id.textViewCancel);
      TextView textViewToCertificate = (TextView) inflaterView.findViewById(R.id.textViewToCertificate);
      textViewCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          popupWindow.dismiss();
        }
      });
      textViewToCertificate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Request code 1 is the value onActivityResult matches to hide the banner after a
          // successful certification.
          startActivityForResult(new Intent(getActivity(), CertificateInformationActivity.class), 1);
          popupWindow.dismiss();
        }
      });
    }
  }
