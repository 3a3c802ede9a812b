/*
 * Shows toggleable category labels above a paged article list and opens a tapped article in
 * WebBrowerActivity. Server replies only fill the local store through DataEngine; showMore then
 * reads the next PAGE stored rows from mOffset and keeps those of the checked categories, so
 * stored articles still show when a request fails. Toggling a category calls reload, and onScroll
 * asks for the next page, bounded by the last shown article's id, once the end of the list is
 * visible. mLoading, mNoMore and mGeneration keep one request going at a time, stop paging at the
 * end and drop replies meant for an earlier selection.
 */
package com.solbevio.btcontrol.newversion.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solbevio.btcontrol.activity.WebBrowerActivity;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.code.business.ImageBusiness;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.mode.PushInfo;
import com.solbevio.mode.json.JsonCategoryInfo;
import com.solbevio.mode.json.JsonPushInfo;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * 支持：文章分类（可多选）与文章列表，文章存入本地后按页显示，点击在浏览器页中打开
 */
public class NewSupportFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Rows per server request and per read of the local store; a server page shorter than this
     * ends paging.
     */
    private static final int PAGE = 10;

    private LinearLayout mCategoriesLl;
    private ListView mListView;
    private DataEngine mDataEngine;
    private ImageBusiness mImageBusiness;
    /**
     * Category id to a map with "title", "color" and a Boolean "checked"; when null, no labels are
     * drawn and no category filter applies.
     */
    private Map<String, Map<String, Object>> mCategoryMap;
    private final ArrayList<PushInfo> mArticles = new ArrayList<>();
    private ArticleAdapter mAdapter;
    /**
     * Rows of the local store already read; the list shows those of the checked categories.
     */
    private int mOffset;
    /**
     * True from request until showMore, so scrolling cannot start a second request in the
     * meantime.
     */
    private boolean mLoading;
    /**
     * Set by a short server page or a failed request, and cleared again whenever showMore reads a
     * full stored page.
     */
    private boolean mNoMore;
    /**
     * Raised by each reload, so replies to an older selection are dropped.
     */
    private int mGeneration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_support, container, false);
        view.findViewById(R.id.title_ll).setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 6);
        mCategoriesLl = view.findViewById(R.id.support_categories);
        mListView = view.findViewById(R.id.support_list);
        mAdapter = new ArticleAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mDataEngine = DataEngine.getInstance(instance);
        mImageBusiness = new ImageBusiness(instance);
        // Labels are drawn at once from the categories already held, then redrawn when the fresh
        // list arrives.
        mCategoryMap = mDataEngine.onCategoryInfo();
        showCategories();
        HttpsBusiness categoryApi = new HttpsBusiness(instance);
        categoryApi.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object object, Type type) {
                if (mListView != null && object != null) {
                    Gson gson = new Gson();
                    // The reply object is serialised back to JSON and parsed as JsonCategoryInfo
                    // to get its typed form.
                    mDataEngine.setJsonCategoryInfo(gson.fromJson(gson.toJson(object), JsonCategoryInfo.class));
                    mCategoryMap = mDataEngine.onCategoryInfo();
                    showCategories();
                }
            }

            @Override
            public void onFailure(String msg, int code) {
            }
        });
        categoryApi.getBdcategories();
        // The first page is requested with whatever categories are held at this moment.
        reload();
        return view;
    }

    private void showCategories() {
        mCategoriesLl.removeAllViews();
        if (mCategoryMap == null) {
            return;
        }
        // Every id from getCategories needs an entry in mCategoryMap with a title, a colour string
        // that Color.parseColor accepts, and a Boolean checked; otherwise this loop throws.
        for (final String id : mDataEngine.getCategories()) {
            final Map<String, Object> item = mCategoryMap.get(id);
            final TextView tv = new TextView(instance);
            tv.setText((String) item.get("title"));
            tv.setTextColor(Color.WHITE);
            tv.setPadding(24, 12, 24, 12);
            tv.setBackgroundColor(Color.parseColor((String) item.get("color")));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(8, 0, 8, 0);
            tv.setAlpha((Boolean) item.get("checked") ? 1f : 0.5f);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = !(Boolean) item.get("checked");
                    // The flag is written into the entry of mCategoryMap, which checkedCategories
                    // reads during the reload.
                    item.put("checked", checked);
                    tv.setAlpha(checked ? 1f : 0.5f);
                    reload();
                }
            });
            mCategoriesLl.addView(tv, lp);
        }
    }

    /**
     * Checked category ids; none checked means all categories.
     */
    private ArrayList<String> checkedCategories() {
        ArrayList<String> checked = new ArrayList<>();
        if (mCategoryMap != null) {
            for (String id : mDataEngine.getCategories()) {
                if ((Boolean) mCategoryMap.get(id).get("checked")) {
                    checked.add(id);
                }
            }
        }
        return checked;
    }

    private void reload() {
        mArticles.clear();
        mAdapter.notifyDataSetChanged();
        // The offset goes back to the start of the local store because the list is rebuilt from
        // it.
        mOffset = 0;
        mNoMore = false;
        mGeneration++;
        request(0);
    }

    /**
     * Asks for a page of articles with ids below end (0: the newest).
     */
    private void request(long end) {
        mLoading = true;
        // Captured so the callback can tell whether a reload happened while this request was in
        // flight.
        final int generation = mGeneration;
        HttpsBusiness api = new HttpsBusiness(instance);
        api.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object object, Type type) {
                if (mListView == null || generation != mGeneration) {
                    return;
                }
                if (object != null) {
                    Gson gson = new Gson();
                    ArrayList<PushInfo> list = gson.fromJson(gson.toJson(object), JsonPushInfo.class).getList();
                    for (PushInfo info : list) {
                        // Each article goes into the local store; the list itself is filled only
                        // from that store in showMore.
                        mDataEngine.storePushInfo(info);
                    }
                    // A page with fewer than PAGE items, e.g. 7 of 10, means the server has
                    // nothing older.
                    mNoMore = list.size() < PAGE;
                }
                // Runs even when the reply object is null, so stored rows are still shown.
                showMore();
            }

            @Override
            public void onFailure(String msg, int code) {
                // Offline the stored articles are shown.
                if (mListView != null && generation == mGeneration) {
                    mNoMore = true;
                    showMore();
                }
            }
        });
        // The same checked ids that filter the shown rows are sent to the server, together with
        // the main role's sex and the page size.
        api.getBroadcastlist(end, checkedCategories(), 0, mDataEngine.getMainRole().getSex(), PAGE);
    }

    /**
     * Reads the next page of stored articles and shows those of the checked categories.
     */
    private void showMore() {
        ArrayList<PushInfo> page = mDataEngine.getPushInfo(mOffset, PAGE);
        // The offset moves by rows read, not rows shown, so filtered-out rows are not read again.
        mOffset += page.size();
        // A full page of stored rows means older ones may follow.
        if (page.size() == PAGE) {
            // This can undo mNoMore after a short or failed request, letting the user keep
            // scrolling through older stored rows.
            mNoMore = false;
        }
        ArrayList<String> checked = checkedCategories();
        for (PushInfo info : page) {
            // Category ids are compared as strings, so category 3 matches the checked id "3".
            if (checked.isEmpty() || checked.contains("" + info.getCategory())) {
                mArticles.add(info);
            }
        }
        mAdapter.notifyDataSetChanged();
        // Cleared only here, so a reply dropped as stale leaves the flag to the newer request's
        // reply.
        mLoading = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mListView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PushInfo info = mArticles.get(position);
        Intent intent = new Intent(instance, WebBrowerActivity.class);
        // The extra is a two-element array: the url first, then the title.
        intent.putExtra(WebBrowerActivity.WEB_INTENT_FLAG, new String[]{info.getUrl(), info.getTitle()});
        startActivity(intent);
        instance.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // At the bottom the next older page is asked for.
        if (!mLoading && !mNoMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // totalItemCount equals mArticles.size() because the adapter adds no rows, so this is
            // the last shown article; if its id is 500, the request asks for ids below 500.
            request(mArticles.get(totalItemCount - 1).getId());
        }
    }

    private class ArticleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mArticles.size();
        }

        @Override
        public Object getItem(int position) {
            return mArticles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its views and only has its title and image replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(instance).inflate(R.layout.item_support_article, parent, false);
            }
            PushInfo info = mArticles.get(position);
            ((TextView) convertView.findViewById(R.id.support_item_title)).setText(info.getTitle());
            mImageBusiness.setPush((ImageView) convertView.findViewById(R.id.support_item_img), info.getImage(), R.mipmap.icon);
            return convertView;
        }
    }
}
