/*
 * Lists a store's comments in pages of 10 with pull-to-refresh and load-on-scroll, and lets the
 * store reply to one comment. onRefresh fetches page 0, replaces commentVector and computes
 * totalPage from the reply's "count". loadPage appends the next page when the scroll listener sees
 * the end of the list coming near. Both loaders share isLoading, which each request sets in
 * onStart and clears in onFinish. A row's reply button stores that comment's id in commentId, and
 * reply() then POSTs the input text for it and refreshes the list on success.
 */
package com.prinelia.agency.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prinelia.agency.R;
import com.prinelia.agency.model.CommentStoreEntity;
import com.prinelia.agency.utils.BaseActivity;
import com.prinelia.agency.utils.EKZClient;
import com.prinelia.agency.utils.EKZMethod;
import com.prinelia.agency.utils.OnResolveListener;
import com.prinelia.agency.utils.ResolveHelper;

import io.simi.graphics.ImageLoader;
import io.simi.http.HttpParams;
import io.simi.listener.OnHttpResponseListener;
import io.simi.norm.HTTP;
import io.simi.widget.ImageRoundView;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh and click listener; the inner adapter reads commentVector and the input
 * views of this activity directly.
 */
public class StoreCommentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private SwipeRefreshLayout jobCommentSwipeRefreshLayout;

    private RecyclerView jobCommentRecyclerView;

    private LinearLayout jobCommentInputLayout;
    private EditText jobCommentEditText;
    private View jobCommentInputLine;

    private LinearLayout jobCommentShowLayout;
    ImageView jobCommentHideButton;
    Button jobCommentSendButton;

    private JobCommentAdapter adapter;
    private ImageLoader mLoader;

    /**
     * Index of the next page to request. It is 1 after a refresh, because a refresh loads page 0,
     * and loadPage raises it after each page.
     */
    private int page = 0;
    /**
     * Number of pages of 10 derived from the server's count; 0 until the first refresh succeeds.
     */
    private int totalPage = 0;
    /**
     * True from a request's onStart to its onFinish. It keeps a refresh and a scroll load from
     * running at the same time.
     */
    private boolean isLoading = false;


    /**
     * Backs the adapter. It is filled or cleared in response callbacks, each time followed by
     * notifyDataSetChanged.
     */
    private Vector<CommentStoreEntity> commentVector = new Vector<>();

    /**
     * Id of the comment a reply goes to. It stays 0 until a row's reply button is tapped, and
     * reply() does nothing while it is 0.
     */
    private long commentId;

    /**
     * Holds only the last entity parsed in a loop; the list itself lives in commentVector.
     */
    private CommentStoreEntity commentStoreEntity;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            LinearLayoutManager layoutManager = (LinearLayoutManager) jobCommentRecyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int totalItemCount = layoutManager.getItemCount();
            // Fires when scrolling down with the last visible row within four of the end. For
            // example, with 10 rows, showing index 6 gives 6 >= 10 - 4, which triggers a load.
            if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                if (!isLoading) {
                    loadPage();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_job);

        // init
        jobCommentSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.jobCommentSwipeRefreshLayout);
        jobCommentRecyclerView = (RecyclerView) findViewById(R.id.jobCommentRecyclerView);
        jobCommentInputLayout = (LinearLayout) findViewById(R.id.jobCommentInputLayout);
        jobCommentEditText = (EditText) findViewById(R.id.jobCommentEditText);
        jobCommentInputLine = findViewById(R.id.jobCommentInputLine);
        jobCommentShowLayout = (LinearLayout) findViewById(R.id.jobCommentShowLayout);
        jobCommentHideButton = (ImageView) findViewById(R.id.jobCommentHideButton);
        jobCommentSendButton = (Button) findViewById(R.id.jobCommentSendButton);

        // att
        jobCommentShowLayout.setOnClickListener(this);
        jobCommentHideButton.setOnClickListener(this);
        jobCommentSendButton.setOnClickListener(this);

        // set title
        setTitle("评论详情");

        // init data
        mLoader = ImageLoader.getInstance(this);
        adapter = new JobCommentAdapter();
        jobCommentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The scroll listener drives paging; the swipe layout drives a reload from page 0.
        jobCommentRecyclerView.setOnScrollListener(scrollListener);
        jobCommentRecyclerView.setAdapter(adapter);
        jobCommentSwipeRefreshLayout.setOnRefreshListener(this);
        jobCommentSwipeRefreshLayout.setColorSchemeResources(R.color.BLUE, R.color.GREEN, R.color.RED, R.color.PURPLE);

        // The first load goes through the same path as a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jobCommentShowLayout:
                // Tapping the bar swaps it for the input area and its divider line.
                jobCommentShowLayout.setVisibility(View.GONE);
                jobCommentInputLine.setVisibility(View.VISIBLE);
                jobCommentInputLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.jobCommentHideButton:
                jobCommentInputLine.setVisibility(View.GONE);
                jobCommentInputLayout.setVisibility(View.GONE);
                break;

            case R.id.jobCommentSendButton:
                reply();
                break;
        }
    }

    private void reply() {
        // With no comment chosen, a send tap is silently ignored.
        if (commentId != 0) {
            // The emptiness check uses the trimmed text that is sent, so whitespace-only input
            // is refused here.
            if (jobCommentEditText.getText().toString().trim().equals("")) {
                ResolveHelper.onFailed("需要输入回复的内容哦。");
            } else {
                HttpParams params = new HttpParams();
                // The reply text goes under the "rcUser" key, and the target comment's id is
                // passed to the COMMENT endpoint as a separate string argument.
                params.put("rcUser", jobCommentEditText.getText().toString().trim());

                EKZClient.newTask(HTTP.POST, EKZClient.URL.COMMENT, String.valueOf(commentId),
                        params, new OnHttpResponseListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onSuccess(String string) {
                                ResolveHelper.onResolve(string, new OnResolveListener() {
                                    @Override
                                    public void success(String object) {
                                        ResolveHelper.onSuccess("评论成功哦");
                                        jobCommentEditText.setText("");
                                        // commentId is not reset, so another send goes to the same
                                        // comment until a different row is chosen.
                                        jobCommentInputLayout.setVisibility(View.GONE);
                                        // Reloading from page 0 brings back the list with the new
                                        // reply shown in its row.
                                        onRefresh();
                                    }

                                    @Override
                                    public void failed(String string) {
                                        ResolveHelper.onFailed("很可惜评论失败了，请重新尝试");
                                    }

                                    @Override
                                    public void error(String string) {
                                        ResolveHelper.onFailed("很可惜评论失败了，请重新尝试");
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Exception e) {
                                ResolveHelper.onFailed("很可惜评论失败了，请重新尝试");
                            }
                        }
                );
            }
        }
    }


    private void loadPage() {
        // Requests the page at index page when pages remain by totalPage, or when isLoading is
        // set. Before the first successful refresh totalPage is 0, so scrolling alone loads
        // nothing.
        if (page < totalPage || isLoading) {
            HttpParams params = new HttpParams();
            params.put("page", page);
            params.put("size", 10);

            EKZClient.newTask(HTTP.GET, EKZClient.URL.COMMENT_STORE, params, new OnHttpResponseListener() {
                        @Override
                        public void onStart() {
                            isLoading = true;
                        }

                        @Override
                        public void onFinish() {
                            isLoading = false;
                        }

                        @Override
                        public void onSuccess(String string) {
                            ResolveHelper.onResolve(string, new OnResolveListener() {
                                @Override
                                public void success(String object) {
                                    // The page index moves on before parsing, so a page that fails
                                    // to parse is skipped, not retried.
                                    page++;
                                    try {
                                        JSONArray array = new JSONObject(object).getJSONArray("list");
                                        // Rows are appended after the existing ones, with no check
                                        // for duplicates.
                                        for (int i = 0, length = array.length(); i < length; ++i) {
                                            commentStoreEntity = new CommentStoreEntity(array.getJSONObject(i));
                                            commentVector.add(commentStoreEntity);
                                        }
                                        adapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        Log.v("==[KuaiZhi]==", e.toString());
                                    }
                                }

                                @Override
                                public void failed(String string) {
                                }

                                @Override
                                public void error(String string) {
                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception e) {
                        }
                    }

            );
        }
    }

    @Override
    public void onRefresh() {
        // A refresh requested while any list load is running is ignored, and its spinner stopped.
        if (!isLoading) {
            HttpParams params = new HttpParams();
            params.put("page", 0);
            params.put("size", 10);

            EKZClient.newTask(HTTP.GET, EKZClient.URL.COMMENT_STORE, params, new OnHttpResponseListener() {
                        @Override
                        public void onStart() {
                            isLoading = true;
                        }

                        @Override
                        public void onFinish() {
                            // The spinner stops in onFinish, whether the refresh succeeded or not.
                            jobCommentSwipeRefreshLayout.setRefreshing(false);
                            isLoading = false;
                        }

                        @Override
                        public void onSuccess(String string) {
                            ResolveHelper.onResolve(string, new OnResolveListener() {
                                @Override
                                public void success(String object) {
                                    // Set only here, so a failed refresh keeps paging where it was.
                                    page = 1;
                                    try {
                                        JSONObject json = new JSONObject(object);
                                        totalPage = json.getInt("count");
                                        // Rounds up to whole pages of 10: a count of 25 gives 25 /
                                        // 10 = 2 plus 1 for the remainder 5, so 3 pages; a count
                                        // of 30 gives 3; a count of 0 gives 0.
                                        totalPage = (totalPage % 10 == 0) ? (totalPage / 10) : ((totalPage / 10) + 1);
                                        JSONArray array = json.getJSONArray("list");
                                        int length = array.length();
                                        // Cleared only after "count" and "list" are read, so a
                                        // reply missing either one keeps the old rows on screen.
                                        commentVector.clear();
                                        for (int i = 0; i < length; ++i) {
                                            commentStoreEntity = new CommentStoreEntity(array.getJSONObject(i));
                                            commentVector.add(commentStoreEntity);
                                        }
                                        adapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        Log.v("==[KuaiZhi]==", e.toString());
                                    }
                                }

                                @Override
                                public void failed(String string) {
                                }

                                @Override
                                public void error(String string) {
                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception e) {
                        }
                    }
            );
        } else {
            jobCommentSwipeRefreshLayout.setRefreshing(false);
        }
    }


    class JobCommentAdapter extends RecyclerView.Adapter<JobCommentHolder> {

        @Override
        public JobCommentHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new JobCommentHolder(LayoutInflater.from(StoreCommentActivity.this).inflate(R.layout.item_comment_job, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return commentVector.size();
        }

        @Override
        public void onBindViewHolder(final JobCommentHolder holder, int i) {
            // Reads straight from the shared vector, so the position must be valid for its current
            // size.
            final CommentStoreEntity comment = commentVector.get(i);

            holder.time.setText(EKZMethod.formatTime(comment.getTime()));
            holder.content.setText(comment.getContent());

            // An empty reply string means the store has not answered yet. Answered rows show the
            // reply and hide the reply button, so only unanswered comments can be replied to.
            if (!comment.getReplyContent().equals("")) {
                holder.reply.setVisibility(View.VISIBLE);
                holder.reply.setText(Html.fromHtml("<b>[门店回复:]</b> " + comment.getReplyContent()));
                holder.replyButton.setVisibility(View.GONE);
            } else {
                holder.reply.setVisibility(View.GONE);
                // recycled holders may have hidden the reply button
                holder.replyButton.setVisibility(View.VISIBLE);
            }

            holder.score.setRating(comment.getScore());

            // The avatar loads asynchronously, and the callback sets the bitmap on this holder.
            mLoader.loadBitmapByHttp(holder.imageView, comment.getHeadUrl(), new ImageLoader.OnImageLoadListener
                    () {
                @Override
                public void onImageLoadCompleted(View view, Bitmap bitmap, String url) {
                    holder.imageView.setImageBitmap(bitmap);
                }
            });

            // Opens the input area and makes this row's comment the reply target.
            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the input area and makes this row's comment the reply target,
                    // replacing any earlier one.
                    jobCommentInputLayout.setVisibility(View.VISIBLE);
                    commentId = comment.getId();
                }
            });
        }


    }

    /**
     * Caches the row's child views once per inflated item, so binding does not look them up again.
     */
    class JobCommentHolder extends RecyclerView.ViewHolder {

        protected ImageRoundView imageView;
        protected LinearLayout layout;
        protected View line;
        protected TextView name;
        protected TextView time;
        protected TextView content;
        protected TextView replyButton;
        protected RatingBar score;
        protected TextView reply;


        public JobCommentHolder(View itemView) {
            super(itemView);
            imageView = (ImageRoundView) itemView.findViewById(R.id.item_comment_job_icon);
            layout = (LinearLayout) itemView.findViewById(R.id.item_comment_job_icon_layout);
            line = itemView.findViewById(R.id.item_comment_job_line);
            name = (TextView) itemView.findViewById(R.id.item_comment_job_from);
            time = (TextView) itemView.findViewById(R.id.item_comment_job_time);
            content = (TextView) itemView.findViewById(R.id.item_comment_job_content);
            // The reply button is looked up under the item_comment_job_delete id.
            replyButton = (TextView) itemView.findViewById(R.id.item_comment_job_delete);
            score = (RatingBar) itemView.findViewById(R.id.item_comment_job_score);
            reply = (TextView) itemView.findViewById(R.id.item_comment_job_reply);
        }


    }
}
