/*
 * Shows a paged list of apply entries from the APPLY_ENTRY endpoint, keeping only items whose
 * status is 20. onCreate wires the list view and adapter over applyEntryEntities and loads the
 * first page; afterwards the view's lack-data callback asks for each further page.
 * loadApplyEntryLst sends a GET with size 10 and the current page. A resolved success advances
 * page, recomputes totalPage from count, appends matching items and refreshes the adapter. page,
 * totalPage and isLoading are read by the guard and written by the response callbacks, so those
 * fields carry the paging state between calls.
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

public class ApplyEntryActivity extends BaseActivity {
    private RecyclerView applyRecyclerView;
    private ApplyEntryAdapter adapter;
    /**
     * page is the next page to request, starting at 0; totalPage starts at 1 so the first call
     * passes the guard before any count has arrived.
     */
    private int page = 0, totalPage = 1;
    private boolean isLoading = false;
    /**
     * Rows in display order, passed to the adapter in onCreate; appended after each successful
     * page and cleared only when page 0 is requested.
     */
    private Vector<ApplyEntryEntity> applyEntryEntities = new Vector<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_entry);
        setTitle("已安排职位");
        applyRecyclerView = (RecyclerView) findViewById(R.id.applyRecyclerView);
        applyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // onLackData is the only path to pages after the first; overlap is stopped by the
        // isLoading field inside loadApplyEntryLst, not by this callback's isLoading, which
        // returns false.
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
        // isLoading stays true from onStart until onFinish. Calls made while a request runs are
        // dropped, so the same page is not fetched twice; so are calls past the last page.
        if (isLoading || page >= totalPage)
            return;
        // Emptying the list when starting from page 0 keeps a reload from the first page from
        // stacking old rows above new ones.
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
                                // page advances before parsing, so a response that then throws
                                // JSONException still moves on to the next page.
                                page++;
                                try {
                                    JSONArray array = new JSONObject(result).getJSONArray("list");
                                    // "count" is the total number of items; turn it into pages of 10
                                    totalPage = new JSONObject(result).getInt("count");
                                    // Rounds up to whole pages: count 25 gives 25 / 10 + 1 = 3,
                                    // count 30 gives 3, and count 0 gives 0, after which page 1 >=
                                    // 0 stops all further calls.
                                    totalPage = totalPage % 10 == 0 ? totalPage / 10 : totalPage / 10 + 1;
                                    for (int i = 0, size = array.length(); i < size; i++) {
                                        // A page can add fewer than 10 rows, or none, because only
                                        // status 20 is kept, yet page still advances by one.
                                        if (array.getJSONObject(i).getInt("status") == 20) {
                                            applyEntryEntities.add(new ApplyEntryEntity(array.getJSONObject(i)));
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    Log.v("==ApplyEntryActivity==", e.toString());
                                }
                            }

                            // Neither failed nor error advances page, so a later call asks for the
                            // same page again.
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
                        // On a network failure only a message is shown; page is unchanged and the
                        // page is fetched again on the next trigger.
                        ResolveHelper.onError("请检查网络是否通畅");
                    }

                    @Override
                    public void onFinish() {
                        // Clearing the flag here, rather than in onSuccess, lets later calls
                        // through after success and failure alike.
                        isLoading = false;
                    }
                });
    }
}
