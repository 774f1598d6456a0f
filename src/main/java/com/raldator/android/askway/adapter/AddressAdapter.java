/*
 * Adapts a list of TgBean records for a list view, each row showing a spending amount, a formatted
 * creation time and the user name with a masked account number. getView reuses recycled rows
 * through ViewHolder tags and reads each field straight from the list, while getTime converts a
 * seconds timestamp to Chinese date text.
 */
package com.raldator.android.askway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.model.TgBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddressAdapter extends BaseAdapter{
	private List<TgBean> addresslist;
	private Context context;
	
	public AddressAdapter(List<TgBean> addresslist,Context context){
		this.addresslist = addresslist;
		this.context = context;
    }
	

	@Override
	public int getCount() {
		return addresslist.size();
	}

	@Override
	public Object getItem(int i) {
		return addresslist.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its TextViews; recycled rows get them back from the
		// tag set here.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_address, null);
			holder.item_address_address=(TextView) view.findViewById(R.id.item_address_address);
			holder.item_address_mobile=(TextView) view.findViewById(R.id.item_address_mobile);
			holder.item_address_name=(TextView) view.findViewById(R.id.item_address_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.item_address_address.setText("消费金额:"+addresslist.get(i).lock_money);
		holder.item_address_mobile.setText(getTime(addresslist.get(i).create_time));

		String acco = addresslist.get(i).mobile;

		// Only 11-character numbers are masked, keeping the first four and last three characters,
		// so 12345678901 shows as 1234****901; other lengths appear unmasked.
		if(acco.length()==11){
			acco = acco.substring(0,4) + "****" + acco.substring(8);
		}

		holder.item_address_name.setText(addresslist.get(i).user_name+ "   "+"账号:"+acco);
		return view;
	}
	
	 public String getTime(String user_time) {
	        String re_time = null;
	        //user_time为传入的String的时间
	        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.CHINA);
	        Date d;
	        try {
	            // create_time holds seconds while Date expects milliseconds, hence the factor
	            // 1000; a null or non-numeric value throws, is caught, and getTime returns null.
	            d = new Date(Long.parseLong(user_time) * 1000);//create_time为秒数
	            re_time = sdr.format(d);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return re_time;
	    }

	public static class ViewHolder {
		TextView item_address_address;
		TextView item_address_mobile;
		TextView item_address_name;
	}
}
