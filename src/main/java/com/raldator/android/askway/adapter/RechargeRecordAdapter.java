/*
 * Shows SdUserLog entries as recharge rows in the item_record_consump layout, with the log
 * content, the amount with a leading plus sign, and the time. setUserLogList swaps in a new list
 * and addUserLogList appends a batch to the current one. Both skip null input and redraw every row
 * through notifyDataSetChanged.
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

public class RechargeRecordAdapter extends RecyclerView.Adapter<RechargeRecordAdapter.RechargeRecordViewViewHolder>{
    private Context context;//上下文

    private List<SdUserLog> userLogList;//流水记录

    public RechargeRecordAdapter(Context context, List<SdUserLog> userLogList){
        this.context = context;
        this.userLogList = userLogList;
    }

    /**
     * 设置流水记录
     * @param userLogList
     */
    public void setUserLogList(List<SdUserLog> userLogList) {
        // A null argument leaves the current list and display untouched.
        if (userLogList!=null){
            this.userLogList = userLogList;
            this.notifyDataSetChanged();
        }

    }

    /**
     * 添加流水记录
     * @param userLogList
     */
    public void addUserLogList(List<SdUserLog> userLogList) {
        if (userLogList!=null){
            // Appends into whatever list is held now, which may be the caller's own list object.
            // That list must be mutable, or addAll throws.
            this.userLogList.addAll(userLogList);
            this.notifyDataSetChanged();
        }

    }

    @Override
    public RechargeRecordViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_record_consump, parent, false);
        return new RechargeRecordViewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RechargeRecordViewViewHolder holder, int position) {
        // The pattern 0.00 always prints two decimals, so 3.5 shows as "+3.50".
        DecimalFormat decimalFormatprice = new DecimalFormat("0.00");

        holder.txtConsumeContent.setText(userLogList.get(position).getLogContent());
        holder.txtConsumeMoney.setText("+"+decimalFormatprice.format(userLogList.get(position).getLockMoney()));
        holder.txtConsumeTime.setText(userLogList.get(position).getLogTimeFormat());
    }

    @Override
    public int getItemCount() {
        // Calls size() directly, so the list given to the constructor must not be null.
        return userLogList.size() == 0 ? 0 : userLogList.size();
    }


    public class RechargeRecordViewViewHolder extends RecyclerView.ViewHolder {
        private TextView txtConsumeContent;
        private TextView txtConsumeTime;
        private TextView txtConsumeMoney;

        public RechargeRecordViewViewHolder(View itemView) {
            super(itemView);
            txtConsumeContent = (TextView) itemView.findViewById(R.id.txt_consume_content);
            txtConsumeTime = (TextView) itemView.findViewById(R.id.txt_consume_time);
            txtConsumeMoney = (TextView) itemView.findViewById(R.id.txt_consume_money);
        }
    }
}
