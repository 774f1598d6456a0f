/*
 * Lists an album's episodes with their download state and runs each download to completion. The
 * state is kept in two stores that have to agree. A DownLoadBean row per file holds a status
 * field: 0 when inserted, 3 while pending or in progress, then 4, 1 or 2 on completion, pause or
 * error. In the "spdownload" preferences, "goods"+id holds "" (not started), "999" (in progress)
 * or "1" (done), and "album"+id counts completed episodes. onBindViewHolder reads both stores to
 * pick labels and buttons; download() inserts the row and its listener updates it, while
 * downloadSuccess and downloadDelete adjust the preference entries.
 */
package com.raldator.android.askway.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.raldator.android.askway.MyApplication;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.AlbumDetailsActivity;
import com.raldator.android.askway.model.DownLoadBean;
import com.raldator.android.askway.model.SdGood;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

public class MyDownloadInfoAdapter extends RecyclerView.Adapter<MyDownloadInfoAdapter.MyBuyViewHolder> {

    /**
     * Episode list read by position from binding, from the click handlers and from the download
     * threads alike.
     */
    private List<SdGood> sdUserOrdersList;
    private Context context;

    public MyDownloadInfoAdapter(Context context, List<SdGood> sdUserOrdersList) {
        this.context = context;
        this.sdUserOrdersList = sdUserOrdersList;
    }

    /**
     * A null argument is ignored; otherwise the list is swapped and all rows rebind.
     */
    public void setSdUserOrdersList(List<SdGood> sdUserOrdersList) {
        if (sdUserOrdersList != null) {
            this.sdUserOrdersList = sdUserOrdersList;
            this.notifyDataSetChanged();
        }
    }
    /**
     * Appends in place to the current list; a null argument is ignored.
     */
    public void addSdUserOrdersList(List<SdGood> sdUserOrdersList) {
        if (sdUserOrdersList != null) {
            this.sdUserOrdersList.addAll(sdUserOrdersList);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public MyBuyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mydownloadinfo, parent, false);
        MyBuyViewHolder myBuyViewHolder = new MyBuyViewHolder(view);
        return myBuyViewHolder;
    }

    @Override
    public void onBindViewHolder(MyBuyViewHolder holder, final int position) {
        final DecimalFormat decimalFormatprice = new DecimalFormat("0.00");

        holder.txtMyBuyName.setText(sdUserOrdersList.get(position).getName());
        // Finds the DownLoadBean rows whose goods column equals this episode's id. Only the first
        // match decides the label. No row at all means the episode was never queued.
        List<DownLoadBean> list=MyApplication.mDaoSession .getDownLoadBeanDao().queryBuilder().where(com.raldator.android.askway.model.DownLoadBeanDao.Properties.Goods.eq(sdUserOrdersList.get(position).getId())).build().list();
        if(list==null||list.size()==0){
            holder.txtMyBuyTime.setText("未下载");
        }else {
            // Status 3 is written by the pending and progress callbacks, 4 by completed and 2 by
            // error. Status 0 (just inserted) and 1 (paused) fall through to the default
            // not-downloaded label.
            int statues=list.get(0).getStatues();
            switch (statues){
                case 3:
                    holder.txtMyBuyTime.setText("下载中");
                    // A row still at 3 while FileDownloader's service is not connected is treated
                    // as having no running task behind it, so the same download is started again
                    // from scratch.
                    if(!FileDownloader.getImpl().isServiceConnected()){
                        list.get(0).setStatues(0);//重新加入下载队列，再次绑定时不再重复下载
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(list.get(0));
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String album_url=sdUserOrdersList.get(position).getUrlPath();
                                String nid=sdUserOrdersList.get(position).getId()+".mp3";
                                // The worker thread records the episode in lastAlbumId and
                                // lastGoodsId, then calls download, which does its database insert
                                // and starts the task off the UI thread.
                                lastAlbumId=sdUserOrdersList.get(position).getAlbumId()+"";
                                lastGoodsId=sdUserOrdersList.get(position).getId()+"";
                                download(album_url,nid,sdUserOrdersList.get(position).getAlbumId()+"",sdUserOrdersList.get(position).getId()+"");
                            }
                        });
                        thread.start();//启动线程下载
                        // Writing "999" makes the eligibility block below show the loading layout
                        // for this row on this and later binds.
                        SharedPreferences sp = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("goods"+sdUserOrdersList.get(position).getId(), "999");
                        editor.commit();
                    }
                    break;
                case 4:
                    holder.txtMyBuyTime.setText("已下载");
                    break;
                case 2:
                    holder.txtMyBuyTime.setText("下载失败");
                    break;
                default:
                    holder.txtMyBuyTime.setText("未下载");
                    break;
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", sdUserOrdersList.get(position).getAlbumId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // Download controls depend on access: a purchased episode, one whose name contains the
        // literal 试听, or any episode of an album priced 0 can be downloaded. Every other episode
        // gets only the delete control.
        if(sdUserOrdersList.get(position).isBuy()||sdUserOrdersList.get(position).getName().contains("试听")||sdUserOrdersList.get(position).getAlbumPrice()==0){
            SharedPreferences sp = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE);
            // A missing key reads as "", the not-started state. Only "" shows the download icon;
            // "999" also shows the loading layout. Any non-empty value, including "999" and "1",
            // shows delete instead of the download icon.
            String isExist=sp.getString("goods"+sdUserOrdersList.get(position).getId(), "");
            if (isExist.equals("999")) {
                holder.loadingrel.setVisibility(View.VISIBLE);
            }else {
                holder.loadingrel.setVisibility(View.GONE);
            }
            if(isExist.equals("")){
                holder.downicon.setVisibility(View.VISIBLE);
                holder.delete.setVisibility(View.GONE);
                holder.downicon.setBackground(context.getResources().getDrawable(R.mipmap.downicon2));
                // Queues the download: it shows a toast and starts the worker thread. It then
                // writes "999" with a synchronous commit, so the rebind right after already sees
                // the in-progress state and swaps the icon for the loading layout.
                holder.downicon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context,"已加入下载队列",Toast.LENGTH_SHORT).show();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String album_url=sdUserOrdersList.get(position).getUrlPath();
                                String nid=sdUserOrdersList.get(position).getId()+".mp3";
                                lastAlbumId=sdUserOrdersList.get(position).getAlbumId()+"";
                                lastGoodsId=sdUserOrdersList.get(position).getId()+"";
                                download(album_url,nid,sdUserOrdersList.get(position).getAlbumId()+"",sdUserOrdersList.get(position).getId()+"");
                            }
                        });
                        thread.start();//启动线程下载
                        SharedPreferences sp = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("goods"+sdUserOrdersList.get(position).getId(), "999");
                        editor.commit();
                        notifyDataSetChanged();
                    }
                });
            }else {
                // Delete clears the goods key and lowers the album counter, then rebinds so the
                // row returns to the download-icon state. Only the preference entries change; the
                // DownLoadBean row and the file stay where they are.
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lastAlbumId=sdUserOrdersList.get(position).getAlbumId()+"";
                        lastGoodsId=sdUserOrdersList.get(position).getId()+"";
                        Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                        downloadDelete(lastAlbumId,lastGoodsId);
                        notifyDataSetChanged();
                    }
                });
                holder.downicon.setVisibility(View.GONE);
                holder.delete.setVisibility(View.VISIBLE);
            }
        }else {
            holder.downicon.setVisibility(View.GONE);
            holder.delete.setVisibility(View.VISIBLE);
            // Same preference update as the delete handler above, but no rebind follows it here,
            // so the row keeps its current look until something else refreshes the list.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastAlbumId=sdUserOrdersList.get(position).getAlbumId()+"";
                    lastGoodsId=sdUserOrdersList.get(position).getId()+"";
                    Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                    downloadDelete(lastAlbumId,lastGoodsId);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Both branches yield the list size, so an empty list gives zero rows.
        return sdUserOrdersList.size() == 0 ? 0 : sdUserOrdersList.size();
    }

    /**
     * Caches the views of one item_mydownloadinfo layout, including the loadingrel overlay and the
     * delete text used as a button.
     */
    public class MyBuyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout loadingrel;
        private ImageView imgMyBuy,downicon;
        private TextView txtMyBuyName, txtMyBuyTime, txtMyBuyPrice,delete;

        public MyBuyViewHolder(View itemView) {
            super(itemView);
            loadingrel = (RelativeLayout) itemView.findViewById(R.id.loadingrel);
            imgMyBuy = (ImageView) itemView.findViewById(R.id.img_my_buy);
            downicon = (ImageView) itemView.findViewById(R.id.downicon);
            txtMyBuyName = (TextView) itemView.findViewById(R.id.txt_my_buy_name);
            txtMyBuyTime = (TextView) itemView.findViewById(R.id.txt_my_buy_time);
            txtMyBuyPrice = (TextView) itemView.findViewById(R.id.txt_my_buy_price);
            delete=(TextView) itemView.findViewById(R.id.delete);
        }
    }


    /**
     * Queues one file download: it ensures the folder exists and replaces any DownLoadBean for the
     * same path with a fresh status-0 row. It then starts a FileDownloader task whose listener
     * keeps that row current. For goods id 57 the name is "57.mp3" and the path is the external
     * storage root followed by /MyDownLoad/57.mp3.
     */
    private void download(String downloadUrl, String name, String albumId, String goodsId) {
        final String dirName = Environment.getExternalStorageDirectory() + "/MyDownLoad/";
        File file = new File(dirName);
        // mkdir creates just the MyDownLoad folder, one level below the external storage root.
        if(!file.exists()) {
            file.mkdir();//新建文件夹
        }
        final String fileName =dirName+name;
        // Deleting earlier rows for this path first leaves exactly one row per path. Every
        // callback below relies on that when it takes list.get(0) from a lookup by task.getPath().
        MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(com.raldator.android.askway.model.DownLoadBeanDao.Properties.Path.eq(fileName)).buildDelete().executeDeleteWithoutDetachingEntities();
        DownLoadBean downLoadBean=new DownLoadBean();
        downLoadBean.album = albumId;
        downLoadBean.goods = goodsId;
        downLoadBean.albumid = albumId;
        downLoadBean.path = fileName;
        downLoadBean.url = downloadUrl;
        downLoadBean.statues = 0;
        // The primary key is the low 64 bits of a random UUID, so ids are random longs, not a
        // sequence.
        downLoadBean.setId(UUID.randomUUID().getLeastSignificantBits());
        MyApplication.mDaoSession.getDownLoadBeanDao().insert(downLoadBean);

        // setForceReDownload(true) makes FileDownloader fetch the file again even if a finished
        // copy already exists at the path.
        FileDownloader.getImpl().create(downloadUrl)
                .setPath(fileName)
                .setForceReDownload(true)
                .setListener(new FileDownloadListener() {

                    // Runs before bytes arrive. It stores the sizes and FileDownloader's id and
                    // sets status 3, so binding shows the downloading label.
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        List<DownLoadBean> list=MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(com.raldator.android.askway.model.DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list();
                        DownLoadBean downLoadBean=list.get(0);
                        downLoadBean.setProgress(soFarBytes+"");
                        downLoadBean.setTotal(totalBytes+"");
                        downLoadBean.setStatues(3);
                        downLoadBean.setDownloadid(task.getDownloadId()+"");
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(downLoadBean);
                    }

                    // Repeats the pending update each time bytes arrive, costing one query and one
                    // update per call.
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        List<DownLoadBean> list=MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(com.raldator.android.askway.model.DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list();
                        DownLoadBean downLoadBean=list.get(0);
                        downLoadBean.setProgress(soFarBytes+"");
                        downLoadBean.setTotal(totalBytes+"");
                        downLoadBean.setDownloadid(task.getDownloadId()+"");
                        downLoadBean.setStatues(3);
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(downLoadBean);
                    }
                    // Sets status 4 and progress to the total size, then hands off to
                    // downloadSuccess for the preference entries, the toast and the refresh.
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        List<DownLoadBean> list=MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(com.raldator.android.askway.model.DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list();
                        DownLoadBean downLoadBean=list.get(0);
                        downLoadBean.setProgress(task.getTotalBytes()+"");
                        downLoadBean.setStatues(4);
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(downLoadBean);
                        downloadSuccess(albumId,goodsId);
                    }
                    // Status 1 has no label of its own in binding and shows as not downloaded. The
                    // goods key is left at "999", so the loading layout stays.
                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        List<DownLoadBean> list=MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(com.raldator.android.askway.model.DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list();
                        DownLoadBean downLoadBean=list.get(0);
                        downLoadBean.setProgress(soFarBytes+"");
                        downLoadBean.setDownloadid(task.getDownloadId()+"");
                        downLoadBean.setStatues(1);
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(downLoadBean);
                    }
                    // Sets status 2 for the failure label and puts the total size into the
                    // progress field. Clearing the goods key restores the download icon so the
                    // user can retry.
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        List<DownLoadBean> list=MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder().where(com.raldator.android.askway.model.DownLoadBeanDao.Properties.Path.eq(task.getPath())).build().list();
                        DownLoadBean downLoadBean=list.get(0);
                        downLoadBean.setProgress(task.getTotalBytes()+"");
                        downLoadBean.setDownloadid(task.getDownloadId()+"");
                        downLoadBean.setStatues(2);
                        MyApplication.mDaoSession.getDownLoadBeanDao().update(downLoadBean);
                        SharedPreferences.Editor editor = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE).edit();
                        editor.putString("goods"+goodsId, "");//不再是下载中，可重新下载
                        editor.commit();
                        notifyDataSetChanged();
                    }
                    // A warn callback changes no stored state.
                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
    }
    /**
     * Episode last queued or deleted. It is written by the worker threads and the delete handlers,
     * and the delete handlers read it straight back for downloadDelete.
     */
    private String lastAlbumId,lastGoodsId;
    /**
     * The no-argument constructor binds this Handler to the looper of the thread that creates the
     * adapter. downloadSuccess posts to it, so the completion toast and row refresh run on that
     * looper.
     */
    public Handler mHandler =new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(context,"下载完成",Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
        }
    };
    /**
     * Marks the episode done with "1" and raises the album counter that MyDownloadAdapter
     * displays. For album 12 with 2 finished episodes, "album12" becomes 3.
     */
    private void downloadSuccess(String album,String goods){
        SharedPreferences sp = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE);
        int lastCount=sp.getInt("album"+album,0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("goods"+goods, "1");
        editor.putInt("album"+album, lastCount+1);
        editor.commit();
        mHandler.sendEmptyMessage(0);
    }
    /**
     * Reverses downloadSuccess: it sets the goods key back to "" so the download icon returns, and
     * lowers the album counter. For example, "album12" at 3 becomes 2.
     */
    private void downloadDelete(String album,String goods){
        SharedPreferences sp = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE);
        int lastCount=sp.getInt("album"+album,0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("goods"+goods, "");
        editor.putInt("album"+album, lastCount-1);
        editor.commit();
    }
}
