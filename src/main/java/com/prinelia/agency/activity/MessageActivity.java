/*
 * Shows the user's notification messages in a paged list, ten per request, fetched from the
 * message-list endpoint. On creation, a refresh replaces the shared messageEntities vector with
 * the first page and derives totalPage from the item count the server returns. After that,
 * whenever the list reports that it lacks data, loadMoreDatas appends the next page, as long as
 * page is still below totalPage. Both loaders share the isLoading flag, so neither starts a
 * request while one is running. The inner adapter reads messageEntities directly, so every change
 * to the vector is followed by notifyDataSetChanged.
 */
package com.prinelia.agency.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinelia.agency.R;
import com.prinelia.agency.model.MessageEntity;
import com.prinelia.agency.utils.BaseActivity;
import com.prinelia.agency.utils.EKZClient;
import com.prinelia.agency.utils.EKZMethod;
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

public class MessageActivity extends BaseActivity {

    /**
     * Built once in onCreate; it reads from messageEntities on every bind.
     */
    private MessageAdapter messageAdapter;
    /**
     * Shared list behind the adapter: refreshDates clears and refills it, loadMoreDatas appends to
     * it, and adapter positions index straight into it.
     */
    private Vector<MessageEntity> messageEntities = new Vector<>();
    /**
     * Index of the next page to request. A refresh sets it to 1 and each successful load-more
     * response increments it.
     */
    private int page = 0;
    /**
     * Number of ten-item pages the server reports. It starts at 1, is recomputed on each
     * successful refresh, and then limits loadMoreDatas through page < totalPage.
     */
    private int totalPage = 1;
    /**
     * Set in the request's onStart and cleared in onFinish; both loaders skip sending while it is
     * true.
     */
    private boolean isLoading = false;

    RecyclerView messageRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setTitle("通知中心");

        /**
         * init
         */
        messageRecyclerView = (RecyclerView) findViewById(R.id.messageRecyclerView);
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageAdapter = new MessageAdapter(this);
        messageRecyclerView.setAdapter(messageAdapter);

        /**
         * 加载更多
         */
        messageRecyclerView.setOnLackDataListener(new RecyclerView.OnLackDataListener() {
            @Override
            public void onLackData() {
                // Fetches the next page only if one remains and no request is loading; otherwise
                // the call has no effect.
                loadMoreDatas();
            }

            @Override
            public boolean isLoading() {
                return false;
            }

            @Override
            public int minNumber() {
                /** 最少4个 **/
                return 4;
            }
        });

        messageRecyclerView.setOnItemClickListener(new RecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                messageEntities.get(position).getType();
            }
        });

        // Initial fill; the list stays empty until this response arrives.
        refreshDates();
    }

    /**
     * 刷新（第0页）
     */
    private void refreshDates() {
        // Ignores the refresh while a page request is in flight, so a refresh never interleaves
        // with load-more appends.
        if (!isLoading) {
            HttpParams params = new HttpParams();
            params.put("page", 0);
            params.put("size", 10);

            EKZClient.newTask(HTTP.GET, EKZClient.URL.MESSAGE_LIST, params, new OnHttpResponseListener() {
                @Override
                public void onStart() {
                    isLoading = true;
                }

                @Override
                public void onFinish() {
                    isLoading = false;
                }

                @Override
                public void onSuccess(String response) {
                    ResolveHelper.onResolve(response, new OnResolveListener() {
                        @Override
                        public void success(String d) {
                            // Set before parsing, so it is set to 1 even when the JSON below fails
                            // to parse.
                            page = 1;
                            try {
                                // parse json
                                JSONArray datas = new JSONObject(d).getJSONArray("list");
                                totalPage = new JSONObject(d).getInt("count");
                                // Turns the item count into pages of ten by ceiling division: a
                                // count of 25 gives 25 / 10 + 1 = 3, a count of 20 gives exactly
                                // 2, and a count of 0 gives 0, which stops load-more entirely.
                                totalPage = totalPage % 10 == 0 ? totalPage / 10 : totalPage / 10 + 1;
                                // messages
                                int length = datas.length();
                                // Runs only after the array and count have parsed, so a response
                                // missing "list" or "count" leaves the old rows in place.
                                messageEntities.clear();
                                for (int i = 0; i < length; i++) {
                                    // Each array element becomes one MessageEntity; if an element
                                    // throws JSONException, the loop stops and the rest of the
                                    // page is skipped.
                                    MessageEntity messageEntity = new MessageEntity(datas.getJSONObject(i));
                                    messageEntities.add(messageEntity);
                                }
                                // refresh
                                messageAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                ResolveHelper.e(e.toString());
                            }
                        }

                        @Override
                        public void failed(String message) {

                        }

                        @Override
                        public void error(String message) {

                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    ResolveHelper.e(e.toString());
                }
            });
        }
    }

    /**
     * 加载更多
     */
    private void loadMoreDatas() {
        // Example: after a refresh that set totalPage to 3, requests go out for page 1 and then
        // page 2, and once page reaches 3 no more are sent.
        if (page < totalPage) {
            if (!isLoading) {

                HttpParams params = new HttpParams();
                // Sends the current index; it only advances when a response resolves as success.
                params.put("page", page);
                params.put("size", 10);

                EKZClient.newTask(HTTP.GET, EKZClient.URL.MESSAGE_LIST, params, new OnHttpResponseListener() {
                    @Override
                    public void onStart() {
                        isLoading = true;
                    }

                    @Override
                    public void onFinish() {
                        isLoading = false;
                    }

                    @Override
                    public void onSuccess(String response) {
                        ResolveHelper.onResolve(response, new OnResolveListener() {
                            @Override
                            public void success(String d) {
                                // Advances before parsing, so a page whose JSON fails to parse is
                                // not requested again.
                                page++;
                                try {
                                    // parse json
                                    JSONArray datas = new JSONObject(d).getJSONArray("list");
                                    // messages
                                    int length = datas.length();
                                    for (int i = 0; i < length; i++) {
                                        MessageEntity messageEntity = new MessageEntity(datas.getJSONObject(i));
                                        // New rows go after the existing ones; unlike a refresh,
                                        // the list is not cleared first.
                                        messageEntities.add(messageEntity);
                                    }
                                    // refresh
                                    messageAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    ResolveHelper.e(e.toString());
                                }
                            }

                            @Override
                            public void failed(String message) {

                            }

                            @Override
                            public void error(String message) {

                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ResolveHelper.e(e.toString());
                    }
                });
            }
        }
    }


    /**
     * Renders one row per entry of the outer activity's messageEntities, so its item count and
     * contents always follow that vector.
     */
    class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {
        private Context context;

        public MessageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup viewGroup) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_message, viewGroup, false);
            return new MessageHolder(view);
        }

        @Override
        public int getItemCount() {
            return messageEntities.size();
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, final int i) {
            // Declared final so the click listener below captures the message bound at this
            // position.
            final MessageEntity message = messageEntities.get(i);

            /** 详细 **/
            // time
            holder.time.setText(EKZMethod.formatTime(message.getDatetime()));
            // content
            holder.content.setText(message.getContent());
            // action
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // location 'null' || 'null'
                    if (TextUtils.isEmpty(message.getLatitude()) || TextUtils.isEmpty(message.getLongitude())) {
                        // Only an empty latitude or longitude triggers a reaction on this click,
                        // and that reaction is an error message.
                        ResolveHelper.onError("该中介的坐标在火星，无法定位！");
                    }
                }
            });

            /** 非类型2时隐藏'去查看' **/
            if (message.getType() == 2) {
                // Only type 2 messages show the open label and the action button; INVISIBLE rather
                // than GONE keeps their space, so the row layout does not shift between types.
                holder.open.setVisibility(View.VISIBLE);
                holder.action.setVisibility(View.VISIBLE);
            } else {
                holder.open.setVisibility(View.INVISIBLE);
                holder.action.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Holds the views of one item_message row, looked up once when the holder is created so
     * binding does not search the view tree again.
     */
    class MessageHolder extends RecyclerView.ViewHolder {
        public TextView time, content, open, action;
        public View line;

        public MessageHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.item_message_time);
            content = (TextView) itemView.findViewById(R.id.item_message_content);
            action = (TextView) itemView.findViewById(R.id.item_message_action);
            open = (TextView) itemView.findViewById(R.id.item_message_txt);
            line = itemView.findViewById(R.id.item_message_line);
        }
    }

}
