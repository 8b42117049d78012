/*
 * Shows the delivery tracking for one order, whose code comes from the orderCode intent extra;
 * without that extra the screen finishes at once. init finds the views and calls setLogistics,
 * which asks HouseApi.getLogistics for the tracking data when a network is available.
 * logisticsHandler parses the reply, shows the carrier name and reverses the item list with
 * getDesList. It then shows the first entry's status as the order state and hands the list to
 * LogisticsAdapter, which draws the first row in red and the others in grey.
 */
package cn.com.daltator.bluehouse.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.Logistics;
import cn.com.daltator.bluehouse.api.model.LogisticsInfo;
import cn.com.daltator.bluehouse.api.model.ResultLogisticsInfo;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 订单物流信息
 * 物流信息界面
 */
public class LogisticsActivity extends Activity {

    private String TAG = "LogisticsActivity";
    private LogisticsActivity main;
    private TextView txtOrderCode;
    private TextView txtLogisticsName;
    private TextView txtOrderState;
    private ListView listViewLogistics;
    private LogisticsAdapter logisticsAdapter;
    private CommonProgressDialog progressDialog;

    private String orderCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_logistics);
        main = this;
        init();
    }

    /**
     * The adapter is created here but attached to the ListView only after data arrives, because
     * getCount reads a list that stays null until setList is called.
     */
    private void init(){
        txtOrderCode = (TextView) findViewById(R.id.txt_order_id);
        txtLogisticsName = (TextView) findViewById(R.id.txt_logistics_name);
        txtOrderState = (TextView) findViewById(R.id.txt_order_state);
        listViewLogistics = (ListView) findViewById(R.id.listview_logistics);
        progressDialog = new CommonProgressDialog(main);
        logisticsAdapter = new LogisticsAdapter(main);
        setBackAction();
        if (getIntent() != null) {
            orderCode =  getIntent().getStringExtra("orderCode");
        }
        // A missing extra logs an error and closes the screen before any request is made.
        if (orderCode == null) {
            Log.e(TAG, "get order id fail");
            finish();
        } else {
            txtOrderCode.setText(orderCode);
            setLogistics(orderCode);
        }
    }

    // 设置返回键点击事件
    private void setBackAction() {
        ImageView backAction = (ImageView) this.findViewById(R.id.back_action);

        backAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow reports RESULT_CANCELED with no data to the screen that started
                // this one.
                LogisticsActivity.this.setResult(RESULT_CANCELED, null);
                LogisticsActivity.this.finish();
            }
        });
    }

    /**
     * Builds a new list in reverse order, so [A, B, C] becomes [C, B, A]; a null input gives an
     * empty list, so callers never receive null.
     */
    private ArrayList<Logistics> getDesList(List<Logistics> lists){
        ArrayList<Logistics> list = new ArrayList<Logistics>();
        if (lists != null) {
            for (int i = lists.size() - 1; i >= 0; i--) {
                list.add(lists.get(i));
            }
            return list;
        }
        return list;
    }

    private void setLogistics(String orderCode) {
        if (!PublicUtil.hasInternet(main)) {
            PublicUtil.showMessageNoInternet(main);
        } else {
            // An empty order code sends no request and shows nothing; the progress dialog appears
            // only when a request actually goes out.
            if (!StringUtils.isEmpty(orderCode)) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
                HouseApi.getLogistics(orderCode, logisticsHandler);
            }
        }
    }

    /**
     *得到物流信息
     */
    AsyncHttpResponseHandler logisticsHandler = new TextHttpResponseHandler("UTF-8") {

        // A response code of 0 with a non-null logistics object fills the screen. After the
        // reversal, element 0 supplies the order-state text, and that step is skipped when the
        // list is empty. A non-zero code shows the server's error, and any parse or runtime
        // exception shows the server-busy toast.
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            LogUtils.d(TAG, "getLogistics result = " + responseString);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                ResultLogisticsInfo logisticsInfoResult = JSON.parseObject(responseString, ResultLogisticsInfo.class);
                if (logisticsInfoResult.getResponseCode() == 0) {
                    LogisticsInfo logisticsInfo = logisticsInfoResult.getLogisticsList();
                    if (logisticsInfo != null) {
                        txtLogisticsName.setText(logisticsInfo.getInventoryName());
                        List<Logistics> lists = getDesList(logisticsInfo.getItemList());
                        if (lists.size() > 0){
                            txtOrderState.setText(lists.get(0).getStatus());
                        }
                        // setList runs before setAdapter, so the adapter already has a list when
                        // the ListView first asks for its count.
                        logisticsAdapter.setList(lists);
                        listViewLogistics.setAdapter(logisticsAdapter);
                    }

                } else {
                    PublicUtil.showErrorMsg(main, logisticsInfoResult);
                }

            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
                PublicUtil.showToastServerBusy();
            }
        }

        // A network failure only closes the dialog and shows the timeout toast.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            LogUtils.e(TAG, throwable.getMessage());
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            PublicUtil.showToastServerOvertime();
        }
    };


    /**
     * 物流adapter
     */
    class LogisticsAdapter extends BaseAdapter {
        /**
         * Holds the reversed tracking list for display; setList must be called before the adapter
         * is attached, because getCount dereferences list.
         */
        private List<Logistics> list;
        private Context context;

        public LogisticsAdapter(Context context) {
            this.context = context;
        }

        public void setList(List<Logistics> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned as the item; getView reads the row data straight
            // from list instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused, so every text, colour and visibility below is set on each
            // call, not only when a row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).
                        inflate(R.layout.account_logistics_list_item, null);
            }
            ImageView imgPoint = (ImageView) convertView.findViewById(R.id.img_point);
            TextView txtContent = (TextView) convertView.findViewById(R.id.txt_logistics);
            TextView txtTime = (TextView) convertView.findViewById(R.id.txt_logistics_time);
            View lineDotted = convertView.findViewById(R.id.line_dotted);
            txtContent.setText(list.get(position).getDeliveryMessage());
            // The time line is hidden when the entry has no time text.
            if (!StringUtils.isEmpty(list.get(position).getTime())) {
                txtTime.setVisibility(View.VISIBLE);
                txtTime.setText(list.get(position).getTime());
            } else {
                txtTime.setVisibility(View.GONE);
            }
            // Position 0, the first entry after the reversal, gets the red dot and red text; every
            // other row uses grey.
            if (position == 0) {
                imgPoint.setImageResource(R.drawable.logistics_red);
                txtContent.setTextColor(getResources().getColor(R.color.text_red));
                txtTime.setTextColor(getResources().getColor(R.color.text_red));
            } else {
                imgPoint.setImageResource(R.drawable.logistics_grey);
                txtContent.setTextColor(getResources().getColor(R.color.text_set_hint));
                txtTime.setTextColor(getResources().getColor(R.color.text_set_hint));
            }
            // The dotted connector is hidden under the last row only.
            if (position == getCount() -1) {
                lineDotted.setVisibility(View.GONE);
            } else {
                lineDotted.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }

    /**
     * 获取umeng统计数据
     */
    @Override
    public void onResume() {
        // Analytics page tracking starts here and ends in onPause.
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed on pause so it does not stay up while the screen is in the
        // background.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        MobclickAgent.onPageEnd(TAG);
    }

}
