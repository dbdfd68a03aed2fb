/*
 * Shows the job-seeking history as a paged list drawn from the APPLY_ENTRY endpoint, keeping only
 * items whose status is 80 or 81. onCreate sets up the list view and an ApplyEntryAdapter over
 * applyEntryEntities, then requests the first page; the view's lack-data callback requests the
 * rest. Each request sends size 10 and the current page, and a resolved success bumps page,
 * derives totalPage from count, appends the matching items and notifies the adapter. The page,
 * totalPage and isLoading fields link the guard in loadApplyEntryLst to the asynchronous
 * callbacks.
 */
package com.prinelia.agency.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import com.prinelia.agency.R;
import com.prinelia.agency.adapter.ApplyEntryAdapter;
import com.prinelia.agency.model.ApplyEntryEntity;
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

public class ApplyHistoryActivity extends BaseActivity {
    private RecyclerView applyRecyclerView;
    private ApplyEntryAdapter adapter;
    /**
     * page holds the next page index from 0; totalPage begins at 1 so that the first request is
     * allowed before the server reports a count.
     */
    private int page = 0, totalPage = 1;
    private boolean isLoading = false;
    /**
     * Backing rows for the adapter; each successful page adds to the end, and the vector is
     * emptied only when a request for page 0 starts.
     */
    private Vector<ApplyEntryEntity> applyEntryEntities = new Vector<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_history);
        setTitle("求职历史");
        applyRecyclerView = (RecyclerView) findViewById(R.id.applyRecyclerView);
        applyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Pages after the first load only through onLackData; this listener's isLoading answers
        // false, and duplicate requests are kept out by the guard in loadApplyEntryLst.
        applyRecyclerView.setOnLackDataListener(new RecyclerView.OnLackDataListener() {
            @Override
            public void onLackData() {
                loadApplyEntryLst();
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
        adapter = new ApplyEntryAdapter(this, applyEntryEntities);
        applyRecyclerView.setAdapter(adapter);
        loadApplyEntryLst();
    }

    private void loadApplyEntryLst() {
        // Calls are dropped while a request is in flight, since isLoading spans onStart to
        // onFinish. Repeated triggers therefore can't request one page twice, nor pages past the
        // last one.
        if (isLoading || page >= totalPage)
            return;
        // Starting again from page 0 empties the rows first, so they are not shown twice.
        if (page == 0) {
            applyEntryEntities.clear();
        }
        HttpParams parms = new HttpParams();
        parms.put("size", 10);
        parms.put("page", page);
        EKZClient.newTask(HTTP.GET, EKZClient.URL.APPLY_ENTRY,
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
                                // The counter moves on before the JSON is read, so a malformed
                                // page still counts as fetched.
                                page++;
                                try {
                                    JSONArray array = new JSONObject(result).getJSONArray("list");
                                    // "count" is the total number of items; turn it into pages of 10
                                    totalPage = new JSONObject(result).getInt("count");
                                    // Ceiling division by 10: count 41 gives 41 / 10 + 1 = 5
                                    // pages, count 40 gives 4, and count 0 gives 0, so the guard
                                    // blocks every later call.
                                    totalPage = totalPage % 10 == 0 ? totalPage / 10 : totalPage / 10 + 1;
                                    for (int i = 0, size = array.length(); i < size; i++) {
                                        // Only status 80 or 81 is kept, so a fetched page may add
                                        // anywhere from 0 to 10 rows while page still rises by
                                        // one.
                                        if (array.getJSONObject(i).getInt("status") == 80||array.getJSONObject(i).getInt("status") == 81) {
                                            applyEntryEntities.add(new ApplyEntryEntity(array.getJSONObject(i)));
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    Log.v("==ApplyEntryActivity==", e.toString());
                                }
                            }

                            // failed and error leave page as it was, so the next trigger
                            // re-requests the same page.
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
                        // A network failure only shows a message; paging state stays put for the
                        // next attempt.
                        ResolveHelper.onError("请检查网络是否通畅");
                    }

                    @Override
                    public void onFinish() {
                        // Reset in onFinish so the guard opens again after either outcome.
                        isLoading = false;
                    }
                });
    }
}
