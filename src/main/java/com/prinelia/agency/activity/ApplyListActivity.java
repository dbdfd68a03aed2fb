/*
 * Shows the full apply list from the APPLY endpoint, ten items per request, with no filtering on
 * status. onCreate sets up the view and an ApplyAdapter over applyEntities and loads once;
 * onResume resets page and totalPage and loads again, so each return to the screen starts from the
 * first page. loadApplyList sends size and page, and a resolved success increments page, derives
 * totalPage from count, appends every item and refreshes the adapter. Later pages are pulled in by
 * the view's lack-data callback, and isLoading, set in onStart and cleared in onFinish, spans each
 * request.
 */
package com.prinelia.agency.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import com.prinelia.agency.R;
import com.prinelia.agency.adapter.ApplyAdapter;
import com.prinelia.agency.model.ApplyEntity;
import com.prinelia.agency.utils.BaseActivity;
import com.prinelia.agency.utils.EKZClient;
import com.prinelia.agency.utils.OnResolveListener;
import com.prinelia.agency.utils.ResolveHelper;

import io.simi.http.HttpParams;
import io.simi.listener.OnHttpResponseListener;
import io.simi.norm.HTTP;
import io.simi.widget.RecyclerView;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyListActivity extends BaseActivity {
    private RecyclerView applyRecyclerView;
    private ApplyAdapter adapter;
    /**
     * page is the next index to fetch; totalPage is 1 until a response arrives, so a fresh start
     * always passes the guard.
     */
    private int page = 0, totalPage = 1;
    private boolean isLoading = false;
    /**
     * Rows given to the adapter; emptied when a page-0 request begins and extended on each
     * successful page.
     */
    private Vector<ApplyEntity> applyEntities = new Vector<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
        setTitle("求职列表");
        applyRecyclerView = (RecyclerView) findViewById(R.id.applyRecyclerView);
        applyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Further pages come only from onLackData; this callback's isLoading returns false, and
        // the field of that name in loadApplyList is what drops overlapping calls.
        applyRecyclerView.setOnLackDataListener(new RecyclerView.OnLackDataListener() {
            @Override
            public void onLackData() {
                loadApplyList();
            }

            @Override
            public int minNumber() {
                return 4;
            }

            @Override
            public boolean isLoading() {
                return false;
            }

        });
        adapter = new ApplyAdapter(this, applyEntities);
        applyRecyclerView.setAdapter(adapter);
        loadApplyList();
    }

    private void loadApplyList() {
        // Same guard as the other lists: isLoading runs from onStart to onFinish, so overlapping
        // calls return without sending a request, as do calls past the last page.
        if (isLoading || page >= totalPage)
            return;
        // Clearing happens when the page-0 request is sent, not when its answer arrives, so the
        // list is empty until the first page returns.
        if (page == 0) {
            applyEntities.clear();
        }
        HttpParams parms = new HttpParams();
        parms.put("size", 10);
        parms.put("page", page);
        EKZClient.newTask(HTTP.GET, EKZClient.URL.APPLY,
                parms, new OnHttpResponseListener() {
                    @Override
                    public void onStart() {
                        isLoading = true;
                    }

                    @Override
                    public void onSuccess(String result) {
                        ResolveHelper.onResolve(result, new OnResolveListener() {
                            @Override
                            public void success(String result) {
                                // Incremented before parsing, so a page whose JSON fails to parse
                                // is not requested again.
                                page++;
                                try {
                                    JSONArray array = new JSONObject(result).getJSONArray("list");
                                    // "count" is the total number of items; turn it into pages of 10
                                    totalPage = new JSONObject(result).getInt("count");
                                    // Whole pages, rounded up: count 12 gives 12 / 10 + 1 = 2,
                                    // count 20 gives 2, count 0 gives 0 and stops further calls.
                                    totalPage = totalPage % 10 == 0 ? totalPage / 10 : totalPage / 10 + 1;
                                    for (int i = 0, size = array.length(); i < size; i++) {
                                        // Every item is kept, so each full page adds exactly
                                        // array.length() rows.
                                        applyEntities.add(new ApplyEntity(array.getJSONObject(i)));
                                    }
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    Log.v("==ApplyListActivity==", e.toString());
                                }
                            }

                            // failed and error leave page untouched, so the same page is asked for
                            // again on the next call.
                            @Override
                            public void failed(String content) {

                            }

                            @Override
                            public void error(String errorMsg) {

                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Only a message is shown; page and totalPage keep their values.
                        ResolveHelper.onError("请检查网络是否通畅");
                    }

                    @Override
                    public void onFinish() {
                        isLoading = false;
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting both fields lets the guard pass and makes the next load clear and refetch from
        // the first page. onResume follows onCreate, so on first launch both call loadApplyList;
        // the second call is dropped only if the first has already set isLoading.
        page = 0;
        totalPage = 1;
        loadApplyList();
    }
}
