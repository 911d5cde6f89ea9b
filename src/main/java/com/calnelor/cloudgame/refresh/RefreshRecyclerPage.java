/*
 * Drives a paged list screen in which a pull-to-refresh layout wraps a RecyclerView, with an
 * error/empty view and a loading bar alongside. createView inflates the layout and wires the
 * views. Pull-to-refresh, load-more, retry and checkAndLoad then all lead to loadData, which asks
 * the subclass for a list or search request. Refresh results go through showResult, which replaces
 * the rows or shows the error or empty state. Load-more results go through appendList, which
 * appends rows or shows a toast. Both set hasMore from whether a full page arrived, so createView
 * must run before any load.
 */
package com.calnelor.cloudgame.refresh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.kad.sdk.RequestError;
import app.kad.sdk.ResultCallback;

import com.calnelor.cloudgame.BaseFragment;
import com.calnelor.cloudgame.gameplay.R;
import com.calnelor.cloudgame.http.model.BaseListModel;
import com.calnelor.cloudgame.widget.NetworkErrorView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public abstract class RefreshRecyclerPage {
    public RecycleViewAdapter adapter;
    public final boolean enableLoadMore;
    public final boolean enableRefresh;
    public BaseFragment fragment;
    /**
     * Becomes false after an empty response or a short page; when load-more is enabled it decides
     * whether that gesture stays on.
     */
    public boolean hasMore;
    public LinearLayout loadLayout;
    public boolean loading;
    public NetworkErrorView errorView;
    public final int pageSize;
    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;
    /**
     * A copy of the loaded rows kept beside the adapter: a refresh replaces it and a load-more
     * appends to it.
     */
    public List items;
    /**
     * A non-empty value makes loadData build search requests instead of plain list requests.
     */
    public String keyword;

    /**
     * Passing true fetches the first page again from offset 0; passing false appends the next page
     * for the new keyword after the rows already shown.
     */
    public void search(String keyword, boolean refreshImediatly) {
        this.keyword = keyword;

        loadData(refreshImediatly);
    }

    public abstract void onViewInflated();

    public abstract void onRequestStart();

    public RefreshRecyclerPage(BaseFragment fragment, boolean enableRefresh, boolean enableLoadMore) {
        // Rows per request; a response shorter than this ends paging.
        this.pageSize = 50;
        this.hasMore = true;
        this.loading = false;
        this.items = new ArrayList();
        this.enableRefresh = enableRefresh;
        this.enableLoadMore = enableLoadMore;
        this.fragment = fragment;
    }

    public final void setLoadLayoutVisible(boolean visible) {
        if (visible) {
            this.loadLayout.setVisibility(View.VISIBLE);
        } else {
            this.loadLayout.setVisibility(View.GONE);
        }
    }

    public void addItem(Serializable item) {
        adapter.addItem(item);
    }

    public void removeItem(Serializable item) {
        adapter.removeItem(item);
    }

    /**
     * Returns the adapter's list, not the items field.
     */
    public List getItems() {
        return adapter.getItems();
    }

    public final void initViews(View view) {
        this.recyclerView = view.findViewById(R.id.recyclerView);
        this.refreshLayout = view.findViewById(R.id.id_refresh_layout);
        this.errorView = view.findViewById(R.id.empty_error);
        this.loadLayout = view.findViewById(R.id.load_layout);
        // Each gesture is switched on per the constructor flags, and the listener is only
        // registered when at least one of them is on.
        this.refreshLayout.setEnableRefresh(this.enableRefresh);
        this.refreshLayout.setEnableLoadmore(this.enableLoadMore);
        if (this.enableRefresh || this.enableLoadMore) {
            this.refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(TwinklingRefreshLayout twinklingRefreshLayout) {
                    RefreshRecyclerPage.this.loadData(true);
                }

                @Override
                public void onLoadMore(TwinklingRefreshLayout twinklingRefreshLayout) {
                    RefreshRecyclerPage.this.loadData(false);
                }
            });
        }
        this.recyclerView.setLayoutManager(createLayoutManager());
        // The adapter defers row types and holder creation to the subclass hooks.
        this.adapter = new RecycleViewAdapter<Serializable>() {
            @Override
            public int getItemType(Serializable item) {
                return RefreshRecyclerPage.this.getItemType(item);
            }

            @Override
            public BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
                return RefreshRecyclerPage.this.createViewHolder(parent, viewType);
            }
        };
        this.recyclerView.setAdapter(this.adapter);
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }


    public abstract int getItemType(Serializable item);

    /**
     * Reloads the first page when nothing is shown yet, such as on first display, or when a load
     * is marked in progress.
     */
    public void checkAndLoad() {
        if (this.loading || this.adapter.getItemCount() == 0) {
            refreshData();
        }
    }

    public abstract Call createListRequest(boolean isRefresh, int offset, int limit);

    public abstract Call createSearchRequest(boolean isRefresh, int offset, int limit, String keyword);

    public abstract void onModelLoaded(BaseListModel model);

    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.refresh_recyclerview, container, false);
        initViews(view);
        onViewInflated();
        return view;
    }

    public abstract RecyclerView.LayoutManager createLayoutManager();


    public abstract int getEmptyImageRes();

    public abstract String getEmptyText();

    public abstract View.OnClickListener getEmptyClickListener();


    /**
     * Applies a refresh result, where a null list means the request failed.
     */
    public void showResult(List result, RequestError error) {

        // Stops the pull-to-refresh animation unless a load is marked in progress.
        if (!loading) {
            refreshLayout.finishRefreshing();
        }

        if (result == null) {
            // With no rows on screen, a failure swaps the list for an error view whose retry
            // reloads. If rows are already shown, they stay and a toast appears instead.
            if (adapter.getItemCount() == 0) {
                errorView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // Stays empty when the fragment has no context, because getString on a detached
                // fragment throws.
                String errorMsg = "";
                if (fragment != null && fragment.getContext() != null) {
                    errorMsg = fragment.getString(R.string.network_error);
                    // The server's message, when present, replaces the generic network error text.
                    if (error != null)
                        errorMsg = error.getErrorMessage();
                }

                errorView.showNetworkError(errorMsg, (view) -> {
                    onRetryClick(view);
                });
            } else {
                if (fragment != null && fragment.getContext() != null) {
                    String errorMsg = fragment.getString(R.string.network_error);
                    if (error != null)
                        errorMsg = error.getErrorMessage();
                    Toast.makeText(fragment.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (result.isEmpty()) {
            adapter.setItems(result);
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            // An empty first page means there is nothing further to page through.
            hasMore = false;
            errorView.showEmpty(getEmptyImageRes(), getEmptyText(), getEmptyClickListener());
        } else {
            adapter.setItems(result);
            errorView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // For example, 50 rows keep load-more on, while 37 rows turn it off.
            hasMore = result.size() >= pageSize;
        }

        // Only toggled when load-more was enabled at construction, so hasMore never turns it on
        // for a page built without it.
        if (enableLoadMore) {
            refreshLayout.setEnableLoadmore(hasMore);
        }
    }

    public final void onRetryClick(View view) {
        refreshData();
    }

    public abstract void onPostLoad(BaseListModel listModel);

    /**
     * The offset for a next page is the current adapter count, so with 50 rows shown a load-more
     * asks for offset 50, limit 50.
     */
    public void loadData(boolean refresh) {
        Call request;
        if (refresh) {
            if (keyword == null || keyword.isEmpty()) {
                request = createListRequest(true, 0, pageSize);
            } else {
                request = createSearchRequest(true, 0, pageSize, keyword);
            }
        } else {
            // load the next page, starting after the items already shown
            if (keyword != null && !keyword.isEmpty()) {
                request = createSearchRequest(false, adapter.getItemCount(), pageSize, keyword);
            } else {
                request = createListRequest(false, adapter.getItemCount(), pageSize);
            }
        }

        // A null request means the subclass has nothing to fetch, so the loading bar is hidden and
        // nothing is sent.
        if (request == null) {
            setLoadLayoutVisible(false);
            return;
        }

        request.enqueue(new ResultCallback<BaseListModel>() {
            @Override
            public void onSuccess(BaseListModel listModel) {
                setLoadLayoutVisible(false);
                loading = false;
                // Runs after the response arrives, before any rows are applied.
                onRequestStart();

                if (refresh) {
                    // The subclass sees the whole model before rows are extracted, and onPostLoad
                    // sees it again after they are shown.
                    onModelLoaded(listModel);

                    List result = listModel.getListData(true);
                    showResult(result, null);
                    onPostLoad(listModel);
                    // A null list keeps the previous items copy.
                    if (result != null) {
                        items.clear();
                        items.addAll(result);
                    }
                } else {
                    List result = listModel.getListData(false);

                    appendList(result, null);
                    if (result != null) {
                        items.addAll(result);
                    }
                }
            }

            @Override
            public void onError(RequestError error) {
                // On failure the null list sends showResult or appendList into their error
                // branches.
                setLoadLayoutVisible(false);
                loading = false;
                if (refresh) {
                    showResult(null, error);
                } else {
                    appendList(null, error);

                }
            }
        });
    }

    /**
     * Shows the loading bar before fetching the first page; used by retry and checkAndLoad.
     */
    public final void refreshData() {
        setLoadLayoutVisible(true);
        loadData(true);
    }

    public final void appendList(List listData, RequestError error) {
        // Ends the load-more animation first, so it stops on success and on failure alike.
        refreshLayout.finishLoadmore();

        if (listData == null) {
            if (fragment != null && fragment.getContext() != null) {
                String errorMsg = fragment.getString(R.string.network_error);
                if (error != null) {
                    errorMsg = error.getErrorMessage();
                }

                Toast.makeText(fragment.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        } else if (listData.isEmpty()) {
            // An empty page ends paging and leaves the shown rows unchanged.
            hasMore = false;
        } else {
            adapter.appendItems(listData);
            // For example, appending a 20-row page after 50 rows gives 70 rows and turns load-more
            // off.
            hasMore = listData.size() >= pageSize;
        }

        if (enableLoadMore) {
            refreshLayout.setEnableLoadmore(hasMore);
        }
    }

    /**
     * Called by the adapter for each view type returned by getItemType.
     */
    public abstract BaseViewHolder createViewHolder(ViewGroup parent, int viewType);
}
