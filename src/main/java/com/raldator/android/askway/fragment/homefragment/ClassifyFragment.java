/*
 * Shows a two-pane category browser: the left list holds top-level categories fetched once from
 * getHomeCate, and the right side shows either a paged, pull-to-refresh album list for a category
 * without subcategories or a tag group of its subcategories. Every network callback parses JSON
 * with Gson, writes into the shared fields classifyData, albumList, cateId or pages, then posts an
 * integer code to the handler, which updates the views. Codes 0/1 answer the initial load, 2/3 a
 * category click, 5/6 a refresh and 7/8 a load-more. Refresh and load-more do nothing until cateId
 * has been set by a successful initial load or a category click.
 */
package com.raldator.android.askway.fragment.homefragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.AlbumMoreActivity;
import com.raldator.android.askway.adapter.ClassifyContentAdapter;
import com.raldator.android.askway.adapter.ClassifyTypeAdapter;
import com.raldator.android.askway.adapter.OnRVItemClickListener;
import com.raldator.android.askway.base.BaseFragment;
import com.raldator.android.askway.model.BaseDataBean;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodAlbums;
import com.raldator.android.askway.model.SdGoodsCate;
import com.raldator.android.askway.utils.DividerItemDecoration;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.TagGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassifyFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    private RecyclerView classifyType;
    private RecyclerView classifyContent;

    /**
     * Whole getHomeCate response; sendItemClick indexes its category list with the same positions
     * the type adapter was built from.
     */
    private BaseObjectBean<BaseDataBean> classifyData;
    /**
     * Overwritten by every successful album response, so it holds only the most recent page, not
     * the accumulated list.
     */
    private List<SdGoodAlbum> albumList;//专辑列表
    /**
     * Null until the initial load succeeds or a category is clicked; sendRefresh and sendLoadmore
     * bail out while it is null.
     */
    private String cateId;

    private int pages;//请求的页数
    private HttpClientUtils httpClient;//网络请求类

    private RefreshLayout classifyContentRefresh;
    private ClassifyContentAdapter classifyContentAdapter;

    private TagGroup classifyContentTaggroup;
    private List<SdGoodsCate> catesList;

    private LinearLayout llProgressbar;
    /**
     * Looked up by the same view id as classifyContentRefresh, so hiding it hides the layout that
     * drives refresh and load-more.
     */
    private SmartRefreshLayout srRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_home_classify, container, false);

        // Must run before getData, which uses llProgressbar and httpClient set here.
        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {
        srRefresh = view.findViewById(R.id.classify_content_refresh);
        classifyType = view.findViewById(R.id.classify_type_recycler);
        classifyType.setLayoutManager(new LinearLayoutManager(getContext()));
        classifyType.setHasFixedSize(true);

        classifyContentRefresh = view.findViewById(R.id.classify_content_refresh);
        classifyContentRefresh.setOnRefreshLoadmoreListener(this);

        classifyContent = view.findViewById(R.id.classify_content_recycler);
        classifyContent.setLayoutManager(new LinearLayoutManager(getContext()));
        classifyContent.setHasFixedSize(true);
        classifyContent.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        classifyContentTaggroup = view.findViewById(R.id.classify_content_taggroup);

        llProgressbar = view.findViewById(R.id.ll_progressbar);

        httpClient = HttpClientUtils.getInstance();
        pages = 1;
    }

    private void getData() {

        llProgressbar.setVisibility(View.VISIBLE);

        // No query parameters; the callback only stores results and posts a code, leaving all view
        // work to the handler.
        httpClient.sendGET("http://203.0.113.10:8081/project/api/getHomeCate", null, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();

                classifyData = gson.fromJson(response, new TypeToken<BaseObjectBean<BaseDataBean>>() {
                }.getType());

                if (classifyData != null && classifyData.getCode() == 1) {
                    // Preselects the first category's albums, so this needs at least one category
                    // in the response.
                    albumList = classifyData.getData().getData().get(0).getAlbums().getSdGoodAlbum();

                    // Concatenation turns the numeric id into the String used as the cateId
                    // request parameter.
                    cateId = classifyData.getData().getData().get(0).getId() + "";
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });

    }

    //消息处理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hidden for every code, so success and failure both clear a spinner shown by getData
            // or sendItemClick.
            llProgressbar.setVisibility(View.GONE);

            if (msg.what == 0) {
                //构建主界面适配器
                ClassifyTypeAdapter classifyTypeAdapter = new ClassifyTypeAdapter(getContext(), classifyData);
                // Adapters are created only here, on code 0, so codes 3, 5 and 8 assume the
                // initial load has already succeeded.
                classifyType.setAdapter(classifyTypeAdapter);

                classifyTypeAdapter.setOnItemClickListener(new OnRVItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        sendItemClick(position);

                    }
                });

                classifyContentAdapter = new ClassifyContentAdapter(getContext(), albumList);
                classifyContent.setAdapter(classifyContentAdapter);

                // Load-more is switched on only once the first album list is on screen.
                classifyContentRefresh.setEnableLoadmore(true);
            } else if (msg.what == 1) {
                toastUtils("分类列表获取失败");
            }
            // The if/else-if pairs are independent, but each code matches exactly one branch.
            if (msg.what == 2) {
                toastUtils("数据获取失败");
            } else if (msg.what == 3) {
                // A newly clicked category starts over at page 1, so any earlier "no more data"
                // state is cleared.
                classifyContentRefresh.setLoadmoreFinished(false);
                classifyContentAdapter.setAlbumList(albumList);
            }
            if (msg.what == 5) {
                classifyContentAdapter.setAlbumList(albumList);
                classifyContentRefresh.finishRefresh();
                classifyContentRefresh.setLoadmoreFinished(false);
            } else if (msg.what == 6) {
                toastUtils("数据刷新失败");
                classifyContentRefresh.finishRefresh();
            }
            if (msg.what == 7) {
                classifyContentRefresh.finishLoadmore();
                // Undoes the increment made in sendLoadmore so the same page is asked for again:
                // page 2 fails, pages returns to 1, the next pull requests page 2 again.
                pages--;

                toastUtils("数据加载失败");
            } else if (msg.what == 8) {

                classifyContentRefresh.finishLoadmore();

                classifyContentAdapter.addsetAlbumList(albumList);

                // A page shorter than 10 items is taken as the last one: 7 albums stop further
                // loading, while exactly 10 leave it open.
                if (albumList.size() < 10) {
                    classifyContentRefresh.setLoadmoreFinished(true);
                } else {
                    classifyContentRefresh.setLoadmoreFinished(false);
                }
            }
        }
    };

    private void sendItemClick(int position) {//item点击事件

        // A category without subcategories gets an album list; one with subcategories gets a tag
        // group instead.
        if (classifyData.getData().getData().get(position).getCates() == null) {
            llProgressbar.setVisibility(View.VISIBLE);

            srRefresh.setVisibility(View.VISIBLE);
            // Restores the list views that an earlier click on a category with subcategories hid.
            classifyContent.setVisibility(View.VISIBLE);

            classifyContentTaggroup.setVisibility(View.GONE);

            // Reset before the request so later load-mores continue from page 2 of this category.
            pages = 1;
            Map<String, String> map = new HashMap<>();

            // Set before the request, so refresh and load-more target this category even if the
            // request below fails.
            cateId = classifyData.getData().getData().get(position).getId() + "";
            map.put("cateId", cateId);
            map.put("orderType", "4");
            map.put("page", String.valueOf(pages));
            map.put("group", "user");

            // Same endpoint and parameters as refresh and load-more; only the page and the result
            // codes (3 success, 2 failure) differ.
            httpClient.sendGET("http://203.0.113.10:8081/project/api/getCateAlbum", map, new HttpClientUtils.HttpCallbackListener() {
                @Override
                public void onFinish(String response) {
                    Gson gson = new Gson();

                    BaseObjectBean<SdGoodAlbums> baseObjectBean = gson.fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                    }.getType());

                    if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                        albumList = baseObjectBean.getData().getSdGoodAlbum();
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onServerError(int statusCode) {
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onError(Exception e) {
                    handler.sendEmptyMessage(2);
                }
            });

        } else {
            srRefresh.setVisibility(View.GONE);
            classifyContent.setVisibility(View.GONE);

            classifyContentTaggroup.setVisibility(View.VISIBLE);

            // Stored in a field because the tag listener reads it later; each click on such a
            // category replaces it.
            catesList = classifyData.getData().getData().get(position).getCates();

            List<String> strList = new ArrayList<>();

            for (int i = 0; i < catesList.size(); i++) {
                strList.add(catesList.get(i).getName());
            }

            // The tag index matches catesList because strList is built in the same order.
            classifyContentTaggroup.setTags(strList);
            classifyContentTaggroup.setOnTagItemClickListener(new TagGroup.OnTagItemClickListener() {
                @Override
                public void onTagItemClick(String tag, int position) {

                    Bundle bundle = new Bundle();
                    bundle.putString("albumName", catesList.get(position).getName());
                    bundle.putInt("albumId", catesList.get(position).getId());
                    // Opens AlbumMoreActivity through BaseFragment's startActivity helper with the
                    // subcategory's name and id.
                    startActivity(AlbumMoreActivity.class, bundle);
                }
            });
        }

    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        sendLoadmore();
    }

    private void sendLoadmore() {
        // Ends the footer animation at once so it does not keep spinning when no category is
        // selected yet.
        if (cateId == null) {
            classifyContentRefresh.finishLoadmore();
            return;
        }
        // Incremented before the request; code 7 rolls it back, code 8 keeps it.
        pages++;

        Map<String, String> map = new HashMap<>();

        map.put("cateId", cateId);
        map.put("orderType", "4");
        map.put("page", String.valueOf(pages));
        map.put("group", "user");

        httpClient.sendGET("http://203.0.113.10:8081/project/api/getCateAlbum", map, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();

                BaseObjectBean<SdGoodAlbums> baseObjectBean = gson.fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                }.getType());

                if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                    albumList = baseObjectBean.getData().getSdGoodAlbum();
                    // albumList now holds only this page; the handler passes it to addsetAlbumList
                    // and checks its size for the last-page rule.
                    handler.sendEmptyMessage(8);
                } else {
                    handler.sendEmptyMessage(7);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                handler.sendEmptyMessage(7);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(7);
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        sendRefresh();
    }

    private void sendRefresh() {
        // Same guard as load-more: with no category yet, the header is closed immediately.
        if (cateId == null) {
            classifyContentRefresh.finishRefresh();
            return;
        }

        // Back to page 1 so the next load-more asks for page 2 of fresh data.
        pages = 1;

        Map<String, String> map = new HashMap<>();
        map.put("cateId", cateId);
        map.put("orderType", "4");
        map.put("page", "1");
        map.put("group", "user");

        httpClient.sendGET("http://203.0.113.10:8081/project/api/getCateAlbum", map, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {

                Gson gson = new Gson();
                BaseObjectBean<SdGoodAlbums> baseObjectBean = gson.fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                }.getType());

                if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                    albumList = baseObjectBean.getData().getSdGoodAlbum();
                    // Code 5 replaces the adapter's list and reopens load-more; code 6 only closes
                    // the header.
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(6);
            }
        });
    }

}
