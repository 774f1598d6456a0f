/*
 * Lists an album's goods, showing at most 60. When there are more, it offers a "more" screen.
 * Tapping an item starts AudioServer with the full goods list and the tapped position, then opens
 * AlbumGoodsActivity with ids, position and boundary flags. The shared state is albumDetails,
 * goodList and albumDetailsAdapter. getData must have run with non-null details before onItemClick
 * or downloadall is used, because both dereference these fields. isnew sets a flag that is
 * forwarded to the service, and onStart asks for storage permission.
 */
package com.raldator.android.askway.fragment.albumdetailsfragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.raldator.android.askway.MyApplication;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.AlbumDetailsActivity;
import com.raldator.android.askway.activity.AlbumGoodsActivity;
import com.raldator.android.askway.activity.GoodsMoreActivity;
import com.raldator.android.askway.adapter.GoodsAdapter;
import com.raldator.android.askway.adapter.OnRVItemClickListener;
import com.raldator.android.askway.base.BaseFragment;
import com.raldator.android.askway.model.SdGood;
import com.raldator.android.askway.model.SdGoodAlbumDetails;
import com.raldator.android.askway.server.AudioServer;
import com.raldator.android.askway.utils.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程
 */

public class ProgramFragment extends BaseFragment implements OnRVItemClickListener{
    private SdGoodAlbumDetails albumDetails;
    private RecyclerView albumProgramRecycler;
    private TextView albumProgramMore;
    private GoodsAdapter albumDetailsAdapter;
    private List<SdGood> goodList;
    /**
     * Once set by isnew it stays true for this instance, and every later tap passes the "changurl"
     * extra to the service.
     */
    public boolean changeurl=false;
    public static final  ProgramFragment newInstance(SdGoodAlbumDetails albumDetails){
        ProgramFragment fragment = new ProgramFragment();
        fragment.setAlbumDetails(albumDetails);
        return fragment;
    }

    public void setAlbumDetails(SdGoodAlbumDetails albumDetails) {
        this.albumDetails = albumDetails;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewpager_album_program,container,false);
        initView(view);

        getData();
        return view;
    }

    private void initView(View view) {
        albumProgramRecycler = (RecyclerView) view.findViewById(R.id.album_program_recycler);
        albumProgramRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        albumProgramRecycler.setHasFixedSize(true);
        albumProgramRecycler.setNestedScrollingEnabled(false);
        albumProgramRecycler.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        albumProgramMore = (TextView) view.findViewById(R.id.album_program_more);
        albumProgramMore.setOnClickListener(onClickListener);
    }
    public void isnew(){

        changeurl=true;
    }
    public void getData() {
        if (null == albumDetails){
            return;
        }
        // With 60 or fewer goods, the album's own list object is displayed. Changes made through
        // goodList therefore also reach the album's list.
        if(albumDetails.getSdGoodAlbum().getGoodsCount()<=60) {
            goodList = albumDetails.getSdGoodAlbum().getGoods();
        }
        else{
            // The first 60 references are copied, so the goods list must hold at least 60 entries
            // whenever the count exceeds 60.
            goodList=new ArrayList<SdGood>();
            for(int i=0;i<60;i++) {
                goodList.add((albumDetails.getSdGoodAlbum().getGoods().get(i)));
            }
        }
        // For example, a count of 75 shows 60 rows plus the visible "more" link, while a count of
        // 60 shows all 60 rows and hides the link.
        if (albumDetails.getSdGoodAlbum().getGoodsCount() > 60){
            albumProgramMore.setVisibility(View.VISIBLE);
        } else {
            albumProgramMore.setVisibility(View.GONE);
        }

        // Kept in a field because downloadall calls download on this adapter.
        albumDetailsAdapter = new GoodsAdapter(getContext(),goodList);
        albumDetailsAdapter.setOnItemClickListener(this);
        albumProgramRecycler.setAdapter(albumDetailsAdapter);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.album_program_more:
                    Bundle bundle = new Bundle();
                    // GoodsMoreActivity receives the album name, id and subscription flag needed
                    // to list the remaining goods.
                    bundle.putString("albumName",albumDetails.getSdGoodAlbum().getName());
                    bundle.putInt("albumId",albumDetails.getSdGoodAlbum().getId());
                    bundle.putBoolean("isSub",albumDetails.getSdGoodAlbum().isSub());
                    startActivity(GoodsMoreActivity.class,bundle);
                    break;
            }
        }
    };

    @Override
    public void onItemClick(View view, int position) {
        FragmentActivity fragmentActivity=this.getActivity();
        //这个必须要有不然类型转化失败
        if(fragmentActivity instanceof AlbumDetailsActivity){
            final AlbumDetailsActivity albumDetailsActivity=(AlbumDetailsActivity) fragmentActivity;
            albumDetailsActivity.addcount();
        }
        // This clears the brief HTML on every displayed good. Those are the same objects as in the
        // album list, so the serialized list sent to the service carries empty HTML for them.
        for(int i=0;i<goodList.size();i++) {
            goodList.get(i).setAlbumBriefHtml("");
        }
            Intent intent = new Intent();
        intent.putExtra("albumId",albumDetails.getSdGoodAlbum().getId());
        intent.putExtra("goodId",goodList.get(position).getId());//点击的课程id
        intent.putExtra("position",position);//课程位置
        intent.putExtra("index",position+"");
        // The item's time length is scaled by 1000, so 90 becomes 90000.
        intent.putExtra("seekMax",goodList.get(position).getTimeLenght()*1000);
       // The first row marks that there is no previous item.
       if (position==0){

            intent.putExtra("prevOver",true);
        }
        // nextOver is set only for the last displayed row, and only when the page total is below
        // 10. With a total of 8 and 8 rows, position 7 sets it, while with a total of 10 or more
        // it is never set here.
        if (albumDetails.getPage().getTotalSize()<10&&position==goodList.size()-1){
           intent.putExtra("nextOver",true);
        }
        Intent serviceIntent=new Intent(getContext(), AudioServer.class);

        serviceIntent.setAction("ACTION_PLAY");
        Bundle bundle=new Bundle();
        // The service gets the full album list, not the truncated goodList. The position still
        // matches because goodList is a prefix of that list.
        bundle.putSerializable("goodList", (Serializable) albumDetails.getSdGoodAlbum().getGoods());
        bundle.putInt("position",position);
        if (changeurl) {
            bundle.putBoolean("changurl",true);
        }
        serviceIntent.putExtras(bundle);
        // On Android O and later the service is started as a foreground service, which must then
        // call startForeground within the platform's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().startForegroundService(serviceIntent);
        } else {
            getActivity().startService(serviceIntent);
        }
        Log.e("debuginfo","infoinfo"+albumDetails.getSdGoodAlbum().getGoods()+"goodsId:"+
                goodList.get(position).getId()+" "+"position:"+position+" "+"seekMax:"+
                goodList.get(position).getTimeLenght()*1000+" "+
                "nextOver:"+albumDetails.getPage().getTotalSize());
        SdGood tempGoods=albumDetails.getSdGoodAlbum().getGoods().get(position);
        tempGoods.setAlbumBriefHtml("");
        Gson gson=new Gson();
        Log.e("debuginfogood",gson.toJson(goodList));
        startAnimationActivity(AlbumGoodsActivity.class,intent,R.anim.push_bottom_in,R.anim.fake_anim);
    }
    @Override
    public void onStart() {
        super.onStart();
        // The permission is checked on every start. If write access is missing, both read and
        // write are requested with request code 200, and the result goes to the host activity.
        int permission = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有写的权限，去申请写的权限，会弹出对话框
            String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_STORAGE, 200);
        }

    }

    /**
     * Requires getData to have run with non-null details, since both albumDetails and
     * albumDetailsAdapter are dereferenced. A null or empty goods list returns without downloading
     * or showing the toast.
     */
    public void downloadall(){
        if(albumDetails.getSdGoodAlbum().getGoods()==null)
            return;
        if(albumDetails.getSdGoodAlbum().getGoods().size()==0)
            return;
        for(SdGood sdGood:albumDetails.getSdGoodAlbum().getGoods()){
            String album_url = sdGood.getUrlPath();
            // Each file is named from the good's id, so a good with id 42 is saved as "42.mp3".
            String nid = sdGood.getId() + ".mp3";
            albumDetailsAdapter.download(album_url, nid, albumDetails.getSdGoodAlbum().getId() + "",sdGood.getId()+"");
            SharedPreferences sp = MyApplication.getContext().getSharedPreferences("spdownload",Context.MODE_PRIVATE);
            // Writes 0 under "album" plus the album id in the "spdownload" preferences. The same
            // key is written synchronously on every pass through the loop.
            sp.edit().putInt("album" + albumDetails.getSdGoodAlbum().getId(), 0).commit();
        }
        // The toast appears after every download has been handed to the adapter, not when any
        // download finishes.
        Toast.makeText(getActivity(), "开始下载", Toast.LENGTH_SHORT).show();

    }

}
