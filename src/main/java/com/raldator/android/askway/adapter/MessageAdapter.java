/*
 * Shows messages in a ListView, one row per MessageBean, with the message content and title. Rows
 * are recycled through a ViewHolder kept in each row view's tag, and setdata swaps the list and
 * redraws. getTime, which no other method here calls, turns a date string written with Chinese
 * year, month, day, hour, minute and second markers into a string of epoch seconds.
 */
package com.raldator.android.askway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.model.MessageBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends BaseAdapter {
	private Context context;
	private List<MessageBean> addresslist;

	public MessageAdapter(List<MessageBean> addresslist, Context context) {

		this.addresslist = addresslist;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Requires a non-null list; unlike the RecyclerView adapters, there is no null check here.
		return addresslist.size();
	}

	@Override
	public MessageBean getItem(int position) {
		return addresslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its views looked up only once; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);

			holder.item_address_address = (TextView) convertView.findViewById(R.id.item_address_address);
			holder.item_address_mobile = (TextView) convertView.findViewById(R.id.item_address_mobile);
			holder.item_address_name = (TextView) convertView.findViewById(R.id.item_address_name);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//添加数据
		holder.item_address_address.setText(""+addresslist.get(position).content);
		holder.item_address_name.setText(addresslist.get(position).title);
		return convertView;
	}

	public static class ViewHolder {
		TextView item_address_address, item_address_name, item_address_mobile;
	}

	/*
	 * 设置数据
	 */
	public void setdata(List<MessageBean> addresslist) {
		this.addresslist = addresslist;
		notifyDataSetChanged();
	}
	/**
	 * 将字符串转为时间戳
	 */
	public String getTime(String time) {  
        // The pattern needs every marker in the input; a string that does not match makes parse
        // throw, and null is returned.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.CHINA);  
        Date date;  
       String times = null;  
        try {  
            date = sdr.parse(time);  
            long l = date.getTime();  
            String stf = String.valueOf(l);  
             // The first 10 digits of the millisecond timestamp are whole seconds when the
             // millisecond value has 13 digits.
             times = stf.substring(0, 10);
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
  
       return times;  
    }  
	 
}
