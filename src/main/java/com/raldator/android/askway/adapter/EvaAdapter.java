/*
 * Binds a list of user comments to rows showing the avatar, name, text, formatted time and a star
 * grade. The list can be replaced or extended from outside, and `getAlbumGoods` can also replace
 * it from the server. `deleteEva` asks for confirmation, posts the deletion, and on success
 * reloads the list by album id, which rebinds the view. Separately, `mHandler` records a finished
 * download in the `spdownload` preferences using the `lastAlbumId` and `lastGoodsId` fields.
 */
package com.raldator.android.askway.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.raldator.android.askway.R;
import com.raldator.android.askway.model.EvaModel;
import com.raldator.android.askway.view.ImageViewPlus;
import com.raldator.android.askway.view.ratingstar.RatingStarView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户评论
 */
public class EvaAdapter extends RecyclerView.Adapter<EvaAdapter.GoodsViewHolder> {

    private List<EvaModel.DataBean.SdGoodCommentsBean> goodList;

    private OnRVItemClickListener onRVItemClickListener;

    private Context context;

    /**
     * Read only by `mHandler`, which passes the pair to `downloadSuccess` whenever it receives any
     * message.
     */
    private String lastGoodsId;
    private String lastAlbumId;

    public EvaAdapter(Context context, List<EvaModel.DataBean.SdGoodCommentsBean> goodList) {
        this.context = context;
        this.goodList = goodList;
    }

    public List<EvaModel.DataBean.SdGoodCommentsBean> getGoodList() {
        return goodList;
    }

    public void setGoodList(List<EvaModel.DataBean.SdGoodCommentsBean> goodList) {
        this.goodList = goodList;

        notifyDataSetChanged();
    }

    /**
     * Appends to the current list in place, so that list must be non-null and must support
     * `addAll`.
     */
    public void addGoodList(List<EvaModel.DataBean.SdGoodCommentsBean> goodList) {
        this.goodList.addAll(goodList);

        notifyDataSetChanged();
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_eva, parent, false);
        GoodsViewHolder goodsViewHolder = new GoodsViewHolder(view);

        return goodsViewHolder;
    }

    public void setOnItemClickListener(OnRVItemClickListener listener) {
        this.onRVItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, final int position) {

        // When the avatar is null or empty, no load is started, so the row's image view keeps
        // whatever it already shows.
        if (!TextUtils.isEmpty(goodList.get(position).getAvatar())) {
            Picasso.with(context).load(goodList.get(position).getAvatar())
                    .placeholder(R.mipmap.img_80)
                    .error(R.mipmap.img_80)
                    .into(holder.imgDetailsCover);
        }


        holder.txtDetailsName.setText(goodList.get(position).getUserName() + "");
        holder.txt_details_content.setText(goodList.get(position).getContent());

        // The comment time is a string of seconds, converted to milliseconds. For example,
        // "1500000000" becomes 1500000000000 before `getStrTime` formats it. A non-numeric value
        // throws `NumberFormatException`.
        holder.detailsPayCount.setText(getStrTime("" + Long.parseLong(goodList.get(position).getCommentTime()) * 1000));

        // The stored grade is halved for display. For example, "9" gives 4.5, shown as "4.5分" and
        // as 4.5 stars. A value like "8" shows as "4.0分" because of the "#0.0" pattern.
        Float grade = Float.valueOf(goodList.get(position).getGrade());
        DecimalFormat df = new DecimalFormat("#0.0");
        holder.txt_details_grade.setText(df.format(grade / 2) + "分"); //打分
        holder.ratingBar.setRating(grade / 2);

        holder.llAlbumGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRVItemClickListener != null) {
                    onRVItemClickListener.onItemClick(v, position);
                }
            }
        });


        // The same timestamp is shown a second time, date only, in the time field.
        long time = Long.parseLong(goodList.get(position).getCommentTime()) * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年 MM月 dd日");
        holder.txt_details_time.setText(sdf.format(new Date(time)));

        SharedPreferences sharedata = context.getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        int uid = sharedata.getInt("uid", 0);
    }

    //保存下载完成的记录，分别存已完成的内容及每个专辑下已完成的数量
    private void downloadSuccess(String albumId, String goodsId) {
        // Two keys are kept: "goods"+id marks one item done, and "album"+id counts the items done
        // in that album, starting from 0 when absent.
        SharedPreferences settings = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE);
        //首先获取之前下载完成的内容数量，无则为0
        int lastCount = settings.getInt("album" + albumId, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("goods" + goodsId, "1");
        editor.putInt("album" + albumId, ++lastCount);
        // `commit` writes synchronously, so the count is stored before the method returns.
        editor.commit();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of throwing.
        return goodList == null || goodList.size() == 0 ? 0 : goodList.size();
    }

    public class GoodsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llAlbumGoods;
        private ImageViewPlus imgDetailsCover;
        private TextView txtDetailsName;
        private TextView detailsPayCount;
        private TextView detailsCommentCount;
        private TextView detailsTimeLenght;
        private ImageView downloadIcon;
        private TextView txt_details_content;
        private TextView txt_details_time;
        private TextView txt_details_grade;
        private RatingStarView ratingBar;


        public GoodsViewHolder(View itemView) {
            super(itemView);
            llAlbumGoods = (LinearLayout) itemView.findViewById(R.id.ll_album_goods);
            imgDetailsCover = (ImageViewPlus) itemView.findViewById(R.id.img_details_cover);
            txtDetailsName = (TextView) itemView.findViewById(R.id.txt_details_name);
            detailsPayCount = (TextView) itemView.findViewById(R.id.details_pay_count);
            detailsCommentCount = (TextView) itemView.findViewById(R.id.details_comment_count);
            detailsTimeLenght = (TextView) itemView.findViewById(R.id.details_time_lenght);
            downloadIcon = (ImageView) itemView.findViewById(R.id.downloadIcon);
            txt_details_content = (TextView) itemView.findViewById(R.id.txt_details_content);
            txt_details_time = (TextView) itemView.findViewById(R.id.txt_details_time);
            txt_details_grade = (TextView) itemView.findViewById(R.id.txt_details_grade);
            ratingBar = (RatingStarView) itemView.findViewById(R.id.ratingBar);
        }
    }



    //将毫秒数转换为yyyy年MM月dd日 HH:mm格式的字符串
    public static String getStrTime(String timeStamp) {
        // `Long.valueOf` throws on a non-numeric string, and the output uses the device's default
        // time zone.
        String re_StrTime = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        long lcc_time = Long.valueOf(timeStamp);
        re_StrTime = sdf.format(new Date(lcc_time));

        return re_StrTime;

    }

    public void deleteEva(final String id) {

        // "取消" only closes the dialog; the deletion request is sent only from "确定".
        new AlertDialog.Builder(context).setTitle("提示").setMessage("是否确认删除")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AjaxParams params = new AjaxParams();
                        params.put("id", "" + id);
                        FinalHttp fh = new FinalHttp();
                        fh.post("http://203.0.113.10:8081/project/api/delEva", params, new AjaxCallBack<Object>() {
                            @Override
                            public void onSuccess(Object t) {
                                super.onSuccess(t);
                                Log.e("info:", (String) t);
                                // The reload uses the album id of the first row, so the list must
                                // be non-empty when the request succeeds.
                                getAlbumGoods(goodList.get(0).getAlbum_id() + "");

                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                            }
                        });
                    }
                }).create().show();
    }

    private void getAlbumGoods(String id) {
        Log.e("info1:", id);
        AjaxParams params = new AjaxParams();
        params.put("id", id);

        FinalHttp fh = new FinalHttp();
        fh.post("http://203.0.113.10:8081/project/api/getAlbumEvaDetails", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                Log.e("info:", (String) t);
                try {
                    // Parsing the body as a `JSONObject` first means malformed JSON leads to the
                    // toast path rather than reaching Gson.
                    JSONObject jsonObject = new JSONObject(t.toString());
                    String code = jsonObject.getString("code");

                    Gson gson = new Gson();
                    EvaModel evaModel = gson.fromJson((String) t, EvaModel.class);
                    // Replaces the list reference itself, so a list held by the caller is no
                    // longer the one displayed.
                    goodList = evaModel.getData().getSdGoodComments();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "数据获取失败！", Toast.LENGTH_SHORT).show();
                }
                // Runs on both the parsed and the failed path, so the view is rebound either way.
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
            downloadSuccess(lastAlbumId, lastGoodsId);
        }
    };

}
