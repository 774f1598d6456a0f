/*
 * Shows the goods of an album as RecyclerView rows and lets the user download the audio of
 * eligible goods. A row offers a download icon only when the goods are bought, marked as a trial,
 * or belong to a free album, and only while the "spdownload" preferences hold no flag for that
 * goods id. Tapping the icon runs download on a new thread. download records a DownLoadBean row
 * keyed by the target file path and starts a FileDownloader task whose listener updates that row's
 * progress and status. On completion, downloadSuccess sets the goods flag, increments a per-album
 * counter and posts to mHandler to show a toast.
 */
package com.raldator.android.askway.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.squareup.picasso.Picasso;
import com.raldator.android.askway.MyApplication;
import com.raldator.android.askway.R;
import com.raldator.android.askway.model.DownLoadBean;
import com.raldator.android.askway.model.DownLoadBeanDao;
import com.raldator.android.askway.model.SdGood;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.view.ImageViewPlus;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder> {
    private Context context;
    private List<SdGood> goodList;
    private OnRVItemClickListener onRVItemClickListener;
    private String lastAlbumId;
    private String lastGoodsId;

    public GoodsAdapter(Context context, List<SdGood> goodList) {
        this.context = context;
        this.goodList = goodList;
    }

    /**
     * Returns the live backing list, so changes made by the caller show up in the adapter after
     * the next notify.
     */
    public List<SdGood> getGoodList() {
        return goodList;
    }

    public void setGoodList(List<SdGood> goodList) {
        this.goodList = goodList;
        notifyDataSetChanged();
    }

    /**
     * Requires a non-null current list, because it appends in place and then redraws all rows.
     */
    public void addGoodList(List<SdGood> goodList) {
        this.goodList.addAll(goodList);
        notifyDataSetChanged();
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_details, parent, false);
        GoodsViewHolder goodsViewHolder = new GoodsViewHolder(view);
        return goodsViewHolder;
    }

    /**
     * The listener is optional, and row taps do nothing while it is null.
     */
    public void setOnItemClickListener(OnRVItemClickListener listener) {
        this.onRVItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final GoodsViewHolder holder, final int position) {
        // The resize suffix is given 100 by 100 directly, with no dp conversion.
        Picasso.with(context).load(goodList.get(position).getAlbumCover() + CommonUtils.qiniuResize(100, 100))
                .placeholder(R.mipmap.img_80).into(holder.imgDetailsCover);
        holder.txtDetailsName.setText(goodList.get(position).getName());
        holder.detailsPayCount.setText(CommonUtils.formatPayCount(goodList.get(position).getPayCount()));
        holder.detailsCommentCount.setText(CommonUtils.formatPayCount(goodList.get(position).getCommentCount()));
        holder.detailsTimeLenght.setText(CommonUtils.timeMinute(goodList.get(position).getTimeLenght()));
        holder.llAlbumGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRVItemClickListener != null) {
                    onRVItemClickListener.onItemClick(v, position);
                }
            }
        });
        // Downloads are offered only for bought goods, trial episodes or free albums
        if (!goodList.get(position).isBuy() && !goodList.get(position).getName().contains("试听") && goodList.get(position).getAlbumPrice() != 0) {
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            SharedPreferences sp = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE);
            // A non-empty value under "goods"+id (e.g. "goods42") is written by downloadSuccess
            // once a file finishes. The empty default therefore means the file has not been
            // downloaded yet.
            String isExist = sp.getString("goods" + goodList.get(position).getId(), "");
            if (isExist.equals("")) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "已加入下载队列", Toast.LENGTH_SHORT).show();
                        // download does database work and enqueues the task synchronously, so it
                        // runs off the click thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                String album_url = goodList.get(position).getUrlPath();
                                String nid = goodList.get(position).getId() + ".mp3";
                                lastAlbumId = goodList.get(position).getAlbumId() + "";
                                lastGoodsId = goodList.get(position).getId() + "";
                                download(album_url, nid, goodList.get(position).getAlbumId() + "", goodList.get(position).getId() + "");
                            }
                        });
                        thread.start();
                        // Hiding the icon right away stops repeat taps on this row. The flag is
                        // written only on completion, so a rebind before then shows the icon
                        // again.
                        v.setVisibility(View.GONE);
                    }
                });
            } else {
                holder.downloadIcon.setVisibility(View.GONE);
            }
        }
    }

    public void download(String downloadUrl, String name, String albumId, String goodsId) {
        // Files go to a fixed folder on external storage, named after the goods id plus ".mp3".
        String dirName = Environment.getExternalStorageDirectory() + "/MyDownLoad/";
        File file = new File(dirName);
        if (!file.exists()) {
            // mkdir creates only the last folder, so the storage root must already exist.
            file.mkdir();
        }
        final String fileName = dirName + name;
        // Deleting earlier rows with the same path leaves exactly one row per file. Each listener
        // callback reads the first match with list.get(0), and this keeps that match the row
        // inserted below. The task is also forced to re-download even if a file already exists at
        // that path.
        MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(fileName)).buildDelete().executeDeleteWithoutDetachingEntities();
        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.album = albumId;
        downLoadBean.goods = goodsId;
        downLoadBean.albumid = albumId;
        downLoadBean.path = fileName;
        downLoadBean.url = downloadUrl;
        downLoadBean.statues = 0;
        // The row id is the low 64 bits of a random UUID, not a sequence.
        downLoadBean.setId(UUID.randomUUID().getLeastSignificantBits());
        MyApplication.mDaoSession.getDownLoadBeanDao().insert(downLoadBean);
        // Status codes: 0 queued, 1 paused, 2 error, 3 downloading, 4 completed
        FileDownloader.getImpl().create(downloadUrl)
                .setPath(fileName)
                .setForceReDownload(true)
                .setListener(new FileDownloadListener() {
                    // Every state callback finds the row by task path and rewrites its progress,
                    // total and status in the database. Progress and total are stored as strings.
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The pending state is stored with the same status, 3, as active progress,
                        // so the stored data does not separate queued tasks from running ones.
                        List<DownLoadBean> list = MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list();
                        DownLoadBean bean = list.get(0);
                        bean.setProgress(soFarBytes + "");
                        bean.setTotal(totalBytes + "");
                        bean.setStatues(3);
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(bean);

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        List<DownLoadBean> list = MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list();
                        DownLoadBean bean = list.get(0);
                        bean.setProgress(soFarBytes + "");
                        bean.setTotal(totalBytes + "");
                        bean.setStatues(3);
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(bean);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        List<DownLoadBean> list = MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list();
                        DownLoadBean bean = list.get(0);
                        // On completion the total byte count is stored as the progress, so
                        // progress equals the total for a finished file.
                        bean.setProgress(task.getTotalBytes() + "");
                        bean.setStatues(4);
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(bean);
                        // Runs only on success, so paused or failed downloads never set the
                        // preference flag or bump the album counter.
                        downloadSuccess(albumId, goodsId);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        List<DownLoadBean> list = MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list();
                        DownLoadBean bean = list.get(0);
                        bean.setProgress(soFarBytes + "");
                        bean.setStatues(1);
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(bean);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        List<DownLoadBean> list = MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list();
                        DownLoadBean bean = list.get(0);
                        // On error the progress is set to the task's total byte count and the
                        // status to 2.
                        bean.setProgress(task.getTotalBytes() + "");
                        bean.setStatues(2);
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(bean);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        // warn only logs and leaves the stored row unchanged.
                        Log.e("测试", "warn");
                    }

                    @Override
                    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                        // The base retry handling runs first, and the stored row is not updated
                        // during retries.
                        super.retry(task, ex, retryingTimes, soFarBytes);
                        Log.e("测试", "warn");
                    }
                }).start();
    }

    /**
     * Example: with "album7" at 2 and goods 42 finishing, this writes "goods42" = "1" and "album7"
     * = 3. commit writes synchronously before the toast is posted.
     */
    private void downloadSuccess(String albumId, String goodsid) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences("spdownload", Context.MODE_PRIVATE);
        int lastCount = sp.getInt("album" + albumId, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("goods" + goodsid, "1");
        editor.putInt("album" + albumId, lastCount + 1);
        editor.commit();

        // The message content is ignored. It only makes mHandler show the completion toast on its
        // own thread.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * A Handler built with no Looper argument uses the Looper of the thread that constructs the
     * adapter, and handleMessage runs on that thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so no row is bound against a missing list.
        if (goodList != null && goodList.size() != 0) {
            return goodList.size();
        } else {
            return 0;
        }
    }

    /**
     * The row views are looked up once when a row is inflated and then reused on each bind.
     */
    public class GoodsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llAlbumGoods;
        private ImageViewPlus imgDetailsCover;
        private TextView txtDetailsName;
        private TextView detailsPayCount;
        private TextView detailsCommentCount;
        private TextView detailsTimeLenght;
        private ImageView downloadIcon;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            llAlbumGoods = (LinearLayout) itemView.findViewById(R.id.ll_album_goods);
            imgDetailsCover = (ImageViewPlus) itemView.findViewById(R.id.img_details_cover);
            txtDetailsName = (TextView) itemView.findViewById(R.id.txt_details_name);
            detailsPayCount = (TextView) itemView.findViewById(R.id.details_pay_count);
            detailsCommentCount = (TextView) itemView.findViewById(R.id.details_comment_count);
            detailsTimeLenght = (TextView) itemView.findViewById(R.id.details_time_lenght);
            downloadIcon = (ImageView) itemView.findViewById(R.id.downloadIcon);
        }
    }
}
