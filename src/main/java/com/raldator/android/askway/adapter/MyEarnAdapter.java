/*
 * Shows the user's earnings log in a RecyclerView, one row per SdUserLog with its content text,
 * formatted time and amount. Every amount gets a leading plus sign and two decimal places.
 */
package com.raldator.android.askway.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.model.SdUserLog;

import java.text.DecimalFormat;
import java.util.List;

public class MyEarnAdapter extends RecyclerView.Adapter<MyEarnAdapter.MyEarnViewHolder> {

    private List<SdUserLog> userLogList;
    private Context context;

    public MyEarnAdapter(Context context, List<SdUserLog> userLogList) {
        this.context = context;
        this.userLogList = userLogList;
    }

    /**
     * A null argument is ignored and the current rows stay. Otherwise the list is swapped and
     * every row rebinds.
     */
    public void setUserLogList(List<SdUserLog> userLogList) {
        if (userLogList != null) {
            this.userLogList = userLogList;
            this.notifyDataSetChanged();
        }
    }
    /**
     * Appends in place, so the list passed to the constructor or setter is itself modified. A null
     * argument is ignored.
     */
    public void addUserLogList(List<SdUserLog> userLogList) {
        if (userLogList != null) {
            this.userLogList.addAll(userLogList);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public MyEarnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_consump, parent, false);
        MyEarnViewHolder myEarnViewHolder = new MyEarnViewHolder(view);
        return myEarnViewHolder;
    }

    @Override
    public void onBindViewHolder(MyEarnViewHolder holder, final int position) {
        final DecimalFormat decimalFormatprice = new DecimalFormat("0.00");

        holder.txtConsumeContent.setText(userLogList.get(position).getLogContent());
        // The pattern "0.00" forces two decimals and a leading zero, so 5 shows as "+5.00" and 0.5
        // as "+0.50". Extra digits are rounded by DecimalFormat's default half-even mode.
        holder.txtConsumeMoney.setText("+"+decimalFormatprice.format(userLogList.get(position).getMoney()));
        holder.txtConsumeTime.setText(userLogList.get(position).getLogTimeFormat());

    }

    @Override
    public int getItemCount() {
        // Both branches yield the list size, so an empty log gives zero rows.
        return userLogList.size() == 0 ? 0 : userLogList.size();
    }

    /**
     * Caches the three text views of one item_record_consump layout, so binding does no repeated
     * lookups.
     */
    public class MyEarnViewHolder extends RecyclerView.ViewHolder {

        private TextView txtConsumeContent, txtConsumeTime, txtConsumeMoney;

        public MyEarnViewHolder(View itemView) {
            super(itemView);

            txtConsumeContent = (TextView) itemView.findViewById(R.id.txt_consume_content);
            txtConsumeTime = (TextView) itemView.findViewById(R.id.txt_consume_time);
            txtConsumeMoney = (TextView) itemView.findViewById(R.id.txt_consume_money);
        }
    }

}
