/*
 * Parses a server response envelope into a BaseBean holding the integer "code", the "error" text
 * and the "data" payload as a string. Any parse failure, including a missing key, returns null
 * rather than a partly filled bean, so callers must check for null.
 */
package com.raldator.android.askway.utils;

import com.raldator.android.askway.model.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * 获取服务器JSON状态数据
	 * 
	 * @param strResult
	 *            ：JSON返回数据格式
	 * @return 包含状态和具体的服务器返回数据，解析失败时为 null
	 */
	public static BaseBean getStateData(String strResult) {
		JSONObject jsonObj;
		BaseBean baseBean=new BaseBean();
		try {
			jsonObj = new JSONObject(strResult);
			baseBean.setCode(jsonObj.getInt("code"));
			baseBean.setError(jsonObj.getString("error"));
			baseBean.setData( jsonObj.getString("data"));

		} catch (JSONException e) {
			e.printStackTrace();
			baseBean=null;
		}
		return baseBean;
	}
}
