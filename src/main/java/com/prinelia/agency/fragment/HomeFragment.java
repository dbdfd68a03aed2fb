/*
 * Displays a home screen with a four-item menu grid and a line graph of counts. Each menu tap
 * opens its own activity. loadCount fetches the counts, stores them in countEntity, shows today's
 * totals and draws all three series. Tapping HomeGraphChoose opens a chip dropdown; picking a chip
 * redraws graphEvalute with one series or with all of them. Every drawing method reads
 * countEntity, so paint returns early until a count response has arrived.
 */
package com.prinelia.agency.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinelia.agency.R;
import com.prinelia.agency.activity.ApplyEntryActivity;
import com.prinelia.agency.activity.ApplyHistoryActivity;
import com.prinelia.agency.activity.ApplyListActivity;
import com.prinelia.agency.activity.StoreCommentActivity;
import com.prinelia.agency.adapter.HomeMenuAdapter;
import com.prinelia.agency.model.CountEntity;
import com.prinelia.agency.ui.ChooseChips;
import com.prinelia.agency.utils.EKZClient;
import com.prinelia.agency.utils.OnResolveListener;
import com.prinelia.agency.utils.ResolveHelper;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.umeng.analytics.MobclickAgent;

import io.simi.listener.OnHttpResponseListener;
import io.simi.norm.HTTP;
import io.simi.widget.RecyclerView;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {


    /**
     * Every series in this class is drawn on graphEvalute; graphInseres and graphInvite are only
     * hidden, and only by paintAll.
     */
    private GraphView graphEvalute, graphInseres, graphInvite;
    private TextView HomeEvalutation, HomeInterest, HomeInvite, HomeGraphChoose;
    private RecyclerView HomeMenuRecyclerView;
    private HomeMenuAdapter adapter;
    private int screenWidth, screenHeight, screenDpi;
    private DisplayMetrics metrics;
    /**
     * These are the drawing sizes for screens above 240 dpi; onCreateView lowers them on
     * denser-than-nothing low-density screens before any graph is drawn.
     */
    private int THICKNESS = 4;
    private int LABEL_TEXT_SIZE = 25;
    private int LABEL_VERTICAL_WIDTH = 35;
    private int POINT_RADIUS = 6;
    /**
     * Set in the request's onStart and cleared in onFinish, so loadCount sends nothing while an
     * earlier request is still running.
     */
    private boolean isLoading = false;
    /**
     * Stays null until a count response parses, and paint checks it before any paint method
     * dereferences it.
     */
    private CountEntity countEntity = null;

    //menu列表
    private Vector<HomeMenuAdapter.HomeMenuModel> menuModels = new Vector<>();

    /**
     * The order of these items fixes their grid positions, which the switch in onCreateView maps
     * to activities; reordering one list without the other opens the wrong screen.
     */
    public HomeFragment() {
        menuModels.add(new HomeMenuAdapter.HomeMenuModel(R.drawable.home_main_list, "求职列表"));
        menuModels.add(new HomeMenuAdapter.HomeMenuModel(R.drawable.home_main_entry, "已安排职位"));
        menuModels.add(new HomeMenuAdapter.HomeMenuModel(R.drawable.home_main_history, "历史求职"));
        menuModels.add(new HomeMenuAdapter.HomeMenuModel(R.drawable.home_main_comment, "店铺评价"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_home, container, false);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDpi = metrics.densityDpi;
        // On densities of 240 dpi or less every size shrinks, using integer division:
        // LABEL_TEXT_SIZE 25/3*2 gives 16, LABEL_VERTICAL_WIDTH 35/2 gives 17 and POINT_RADIUS 6/2
        // gives 3.
        if (screenDpi <= 240) {
            THICKNESS = 3;
            LABEL_TEXT_SIZE = LABEL_TEXT_SIZE / 3 * 2;
            LABEL_VERTICAL_WIDTH = LABEL_VERTICAL_WIDTH / 2;
            POINT_RADIUS = POINT_RADIUS / 2;
        }
        graphEvalute = (GraphView) mRootView.findViewById(R.id.graphEvalute);
        graphInseres = (GraphView) mRootView.findViewById(R.id.graphInseres);
        graphInvite = (GraphView) mRootView.findViewById(R.id.graphInvite);
        HomeEvalutation = (TextView) mRootView.findViewById(R.id.HomeEvalutation);
        HomeInterest = (TextView) mRootView.findViewById(R.id.HomeInterest);
        HomeInvite = (TextView) mRootView.findViewById(R.id.HomeInvite);
        HomeGraphChoose = (TextView) mRootView.findViewById(R.id.HomeGraphChoose);
        HomeMenuRecyclerView = (RecyclerView) mRootView.findViewById(R.id.HomeMenuRecyclerView);
        // Four columns match the four menu items, so they fill a single row.
        HomeMenuRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        HomeGraphChoose.setOnClickListener(this);
        adapter = new HomeMenuAdapter(getActivity(), menuModels);
        HomeMenuRecyclerView.setAdapter(adapter);
        HomeMenuRecyclerView.setOnItemClickListener(new RecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions 0 to 3 follow the order in which the constructor added menuModels; any
                // other position does nothing.
                switch (position) {
                    case 0:
                        startActivity(new Intent(getActivity(), ApplyListActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), ApplyEntryActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), ApplyHistoryActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), StoreCommentActivity.class));
                        break;
                }
            }
        });
        return mRootView;
    }

    /**
     * These values are chip positions: they must match the order of chipsEntities below, since
     * paint receives the tapped chip's position.
     */
    private static final int CHOOSE_ALL = 0;//全部
    private static final int CHOOSE_INV = 1;
    private static final int CHOOSE_EVA = 2;
    private static final int CHOOSE_INS = 3;

    private Vector<ChooseChips.ChipsEntity> chipsEntities = new Vector<>();
    private ChooseChips chips;

    {
        chipsEntities.add(new ChooseChips.ChipsEntity(R.color.YELLOW, "全部"));
        chipsEntities.add(new ChooseChips.ChipsEntity(R.color.Invite, "求职"));
        chipsEntities.add(new ChooseChips.ChipsEntity(R.color.Evalute, "关注"));
        chipsEntities.add(new ChooseChips.ChipsEntity(R.color.Interes, "评论"));
    }

    @Override
    public void onClick(View v) {
        // A new dropdown is built on each tap and kept in chips so paint can dismiss it after a
        // choice.
        chips = new ChooseChips(getActivity(), chipsEntities);
        // The negative width and height offsets move the dropdown from its default spot below
        // HomeGraphChoose back over the label itself.
        chips.showChipsDropDown(HomeGraphChoose, -HomeGraphChoose.getWidth(), -HomeGraphChoose.getHeight());
        chips.setOnItemListener(new RecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                HomeGraphChoose.setText(chipsEntities.get(position).getText());
                paint(position);
            }
        });
    }

    private void paint(int position) {
        // The dropdown is dismissed before the null check, so it closes even when there is no data
        // to draw yet.
        chips.onDismiss();
        // Nothing to draw until the first successful count response.
        if (countEntity == null) {
            return;
        }
        switch (position) {
            case CHOOSE_ALL:
                paintAll();
                break;
            case CHOOSE_EVA:
                paintEva();
                break;
            case CHOOSE_INS:
                paintIns();
                break;
            case CHOOSE_INV:
                paintInv();
                break;
        }
    }

    /**
     * 只统计评估
     */
    private void paintEva() {
        // Only the evaluation series is drawn; the graph's visibility and the other two graphs are
        // left as they are.
        graphEvalute.removeAllSeries();
        int max = 0;
        int index = 0;
        // paint only gets here once loadCount has set countEntity. Point x values are list
        // indices, so each label sits under the point at the same index.
        DataPoint[] dataPoints = new DataPoint[countEntity.getEvaluteHorizontalLabelSort().size()];
        String[] labels = new String[countEntity.getEvaluteHorizontalLabelSort().size()];
        for (Object key : countEntity.getEvaluteHorizontalLabelSort()) {
            dataPoints[index] = new DataPoint(index, countEntity.getEvaluteMaps().get(key.toString()));
            labels[index] = key.toString();
            index++;
            if (countEntity.getEvaluteMaps().get(key.toString()) > max) {
                max = countEntity.getEvaluteMaps().get(key.toString());
            }
        }
        // Rounds the axis top to the next multiple of 4 strictly above the largest value: 9 gives
        // (2+1)*4 = 12, 8 gives 12, and 0 gives 4, so the line never touches the top edge.
        max = (max / 4 + 1) * 4;
        LineGraphSeries<DataPoint> Evalute = new LineGraphSeries<>(dataPoints);
        Evalute.setThickness(THICKNESS);
        Evalute.setColor(Color.parseColor("#63B8FF"));
        Evalute.setDrawDataPointLast(true);
        Evalute.setDataPointsRadius(POINT_RADIUS);
        // The last index of the key list is passed, the same x value the final point received in
        // the loop.
        Evalute.setDrawDataPointLastValue(countEntity.getEvaluteHorizontalLabelSort().size() - 1);
        graphEvalute.addSeries(Evalute);

        //自定义Y轴刻度
        paintLab(graphEvalute, max, labels);
    }

    /**
     * Same steps as paintEva, reading the interest keys and map and drawing in a different color.
     */
    private void paintIns() {
        graphEvalute.removeAllSeries();
        int max = 0;
        int index = 0;
        DataPoint[] InseresDatas = new DataPoint[countEntity.getInterestHorizontalLabelSort().size()];
        String[] labels = new String[countEntity.getInterestHorizontalLabelSort().size()];
        for (Object key : countEntity.getInterestHorizontalLabelSort()) {
            InseresDatas[index] = new DataPoint(index, countEntity.getInterestMaps().get(key.toString()));
            labels[index] = key.toString();
            index++;
            if (countEntity.getInterestMaps().get(key.toString()) > max) {
                max = countEntity.getInterestMaps().get(key.toString());
            }
        }
        max = (max / 4 + 1) * 4;
        LineGraphSeries<DataPoint> Interes = new LineGraphSeries<>(InseresDatas);
        Interes.setThickness(THICKNESS);
        Interes.setColor(Color.parseColor("#990099"));
        Interes.setDrawDataPointLast(true);
        Interes.setDataPointsRadius(POINT_RADIUS);
        Interes.setDrawDataPointLastValue(countEntity.getInterestHorizontalLabelSort().size() - 1);
        graphEvalute.addSeries(Interes);

        //自定义Y轴刻度
        paintLab(graphEvalute, max, labels);
    }

    /**
     * Same steps as paintEva, reading the invite keys and map and drawing in a different color.
     */
    private void paintInv() {
        graphEvalute.removeAllSeries();
        int max = 0;
        int index = 0;
        DataPoint[] InviteDatas = new DataPoint[countEntity.getInviteHorizontalLabelSort().size()];
        String[] labels = new String[countEntity.getInviteHorizontalLabelSort().size()];
        for (Object key : countEntity.getInviteHorizontalLabelSort()) {
            InviteDatas[index] = new DataPoint(index, countEntity.getInviteMaps().get(key.toString()));
            labels[index] = key.toString();
            index++;
            if (countEntity.getInviteMaps().get(key.toString()) > max) {
                max = countEntity.getInviteMaps().get(key.toString());
            }
        }
        max = (max / 4 + 1) * 4;
        LineGraphSeries<DataPoint> Invite = new LineGraphSeries<>(InviteDatas);
        Invite.setThickness(THICKNESS);
        Invite.setColor(Color.parseColor("#FF6600"));
        Invite.setDrawDataPointLast(true);
        Invite.setDataPointsRadius(POINT_RADIUS);
        Invite.setDrawDataPointLastValue(countEntity.getInviteHorizontalLabelSort().size() - 1);
        graphEvalute.addSeries(Invite);

        //自定义Y轴刻度
        paintLab(graphEvalute, max, labels);
    }

    //自定义Y轴刻度
    private void paintLab(GraphView graphEvalute, int max, String[] labels) {
        // Manual bounds pin the Y axis to 0 up to the rounded max instead of letting the graph fit
        // its data.
        graphEvalute.getViewport().setYAxisBoundsManual(true);
        graphEvalute.getViewport().setMinY(0);
        graphEvalute.getViewport().setMaxY(max);
        graphEvalute.getGridLabelRenderer().setHighlightZeroLines(false);
        graphEvalute.getGridLabelRenderer().setHorizontalLabelsColor(Color.parseColor("#6B6B6B"));
        graphEvalute.getGridLabelRenderer().setVerticalLabelsColor(Color.parseColor("#6B6B6B"));
        graphEvalute.getGridLabelRenderer().setVerticalLabelsAlign(Paint.Align.RIGHT);
        graphEvalute.getGridLabelRenderer().setLabelVerticalWidth(LABEL_VERTICAL_WIDTH);
        graphEvalute.getGridLabelRenderer().setTextSize(LABEL_TEXT_SIZE);
        graphEvalute.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        // Keep reloadStyles after the style setters above, since it is the call that follows all
        // of them.
        graphEvalute.getGridLabelRenderer().reloadStyles();
        // Each label replaces the numeric x value at the matching index.
        StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graphEvalute);
        staticLabelsFormatter.setHorizontalLabels(labels);
        graphEvalute.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
    }

    //全部绘图，带切换
    private void paintAll() {
        // Only graphEvalute stays visible, and all three series are drawn onto it.
        graphInvite.setVisibility(View.GONE);
        graphInseres.setVisibility(View.GONE);
        graphEvalute.setVisibility(View.VISIBLE);
        graphEvalute.removeAllSeries();
        // One max is shared by all three loops, so the Y axis fits the highest value of any
        // series.
        int max = 0;
        int index = 0;
        DataPoint[] EvaluteDatas = new DataPoint[countEntity.getEvaluteHorizontalLabelSort().size()];
        DataPoint[] InseresDatas = new DataPoint[countEntity.getInterestHorizontalLabelSort().size()];
        DataPoint[] InviteDatas = new DataPoint[countEntity.getInviteHorizontalLabelSort().size()];
        String[] labels = new String[countEntity.getEvaluteHorizontalLabelSort().size()];
        for (Object key : countEntity.getEvaluteHorizontalLabelSort()) {
            EvaluteDatas[index] = new DataPoint(index, countEntity.getEvaluteMaps().get(key.toString()));
            labels[index] = key.toString();
            index++;
            if (countEntity.getEvaluteMaps().get(key.toString()) > max) {
                max = countEntity.getEvaluteMaps().get(key.toString());
            }
        }
        LineGraphSeries<DataPoint> Evalute = new LineGraphSeries<>(EvaluteDatas);
        Evalute.setThickness(THICKNESS);
        Evalute.setColor(Color.parseColor("#63B8FF"));
        Evalute.setDrawDataPointLast(true);
        Evalute.setDataPointsRadius(POINT_RADIUS);
        Evalute.setDrawDataPointLastValue(countEntity.getEvaluteHorizontalLabelSort().size() - 1);
        graphEvalute.addSeries(Evalute);

        // index is reused for each series, so it must be reset to 0 before filling the next array.
        index = 0;
        labels = new String[countEntity.getInterestHorizontalLabelSort().size()];
        for (Object key : countEntity.getInterestHorizontalLabelSort()) {
            InseresDatas[index] = new DataPoint(index, countEntity.getInterestMaps().get(key.toString()));
            labels[index] = key.toString();
            index++;
            if (countEntity.getInterestMaps().get(key.toString()) > max) {
                max = countEntity.getInterestMaps().get(key.toString());
            }
        }
        LineGraphSeries<DataPoint> Interes = new LineGraphSeries<>(InseresDatas);
        Interes.setThickness(THICKNESS);
        Interes.setColor(Color.parseColor("#990099"));
        Interes.setDrawDataPointLast(true);
        Interes.setDataPointsRadius(POINT_RADIUS);
        Interes.setDrawDataPointLastValue(countEntity.getInterestHorizontalLabelSort().size() - 1);
        graphEvalute.addSeries(Interes);

        index = 0;
        // The labels are replaced here as well, so those passed to the formatter below come from the
        // invite keys. The evaluation and interest keys only size their own arrays.
        labels = new String[countEntity.getInviteHorizontalLabelSort().size()];
        for (Object key : countEntity.getInviteHorizontalLabelSort()) {
            InviteDatas[index] = new DataPoint(index, countEntity.getInviteMaps().get(key.toString()));
            labels[index] = key.toString();
            index++;
            if (countEntity.getInviteMaps().get(key.toString()) > max) {
                max = countEntity.getInviteMaps().get(key.toString());
            }
        }
        // Rounding happens once, after all three series: maxima of 5, 11 and 7 give 11, which
        // becomes 12.
        max = (max / 4 + 1) * 4;
        LineGraphSeries<DataPoint> Invite = new LineGraphSeries<>(InviteDatas);
        Invite.setThickness(THICKNESS);
        Invite.setColor(Color.parseColor("#FF6600"));
        Invite.setDrawDataPointLast(true);
        Invite.setDataPointsRadius(POINT_RADIUS);
        Invite.setDrawDataPointLastValue(countEntity.getInviteHorizontalLabelSort().size() - 1);
        graphEvalute.addSeries(Invite);

        //自定义Y轴刻度
        graphEvalute.getViewport().setYAxisBoundsManual(true);
        // The same axis and label setup as paintLab, applied inline to the combined graph.
        graphEvalute.getViewport().setMinY(0);
        graphEvalute.getViewport().setMaxY(max);
        graphEvalute.getGridLabelRenderer().setHighlightZeroLines(false);
        graphEvalute.getGridLabelRenderer().setHorizontalLabelsColor(Color.parseColor("#6B6B6B"));
        graphEvalute.getGridLabelRenderer().setVerticalLabelsColor(Color.parseColor("#6B6B6B"));
        graphEvalute.getGridLabelRenderer().setVerticalLabelsAlign(Paint.Align.RIGHT);
        graphEvalute.getGridLabelRenderer().setLabelVerticalWidth(LABEL_VERTICAL_WIDTH);
        graphEvalute.getGridLabelRenderer().setTextSize(LABEL_TEXT_SIZE);
        graphEvalute.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        graphEvalute.getGridLabelRenderer().reloadStyles();
        StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graphEvalute);
        staticLabelsFormatter.setHorizontalLabels(labels);
        graphEvalute.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
    }

    public void loadCount() {
        // A call made while a request is still running is ignored rather than queued.
        if (!isLoading) {
            EKZClient.newTask(HTTP.GET, EKZClient.URL.COUNT, null, new OnHttpResponseListener() {
                @Override
                public void onSuccess(String s) {
                    ResolveHelper.onResolve(s, new OnResolveListener() {
                        @Override
                        public void success(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // If the response has no entity object, or any getJSONObject call
                                // fails, the catch below skips the text and graph updates;
                                // countEntity changes only when construction succeeds.
                                countEntity = new CountEntity(jsonObject.getJSONObject("entity"));
                                HomeEvalutation.setText(countEntity.getTodayEvalution() + "");
                                HomeInterest.setText(countEntity.getTodayInteres() + "");
                                HomeInvite.setText(countEntity.getTodayInvite() + "");
                                // A successful load always draws all three series.
                                paintAll();
                            } catch (JSONException e) {
                                // A parse error is only logged, and the screen keeps whatever it
                                // showed before.
                                Log.v("======", e.toString());
                            }
                        }

                        // A failed response, an error response and a transport failure change
                        // nothing, so the previous numbers and graph stay on screen.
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

                }

                @Override
                public void onStart() {
                    // Marks the request as running; onFinish clears the flag so a later loadCount
                    // can send again.
                    isLoading = true;
                }

                @Override
                public void onFinish() {
                    isLoading = false;
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Ends the analytics page started in onResume; both calls use the same page name, so start
        // and end must stay paired.
        super.onPause();
        //友盟
        MobclickAgent.onPageEnd("MainScreen"); //手动统计页面("MainScreen"为页面名称，可自定义)
    }

    @Override
    public void onResume() {
        // Starts the analytics page that onPause ends.
        super.onResume();
        //友盟
        MobclickAgent.onPageStart("MainScreen");
    }
}
