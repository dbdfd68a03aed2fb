/*
 * Binds application-entry rows for a RecyclerView: name, company, a month value and time, phone,
 * an optional bracketed remark, a status label chosen by numeric code, and a head photo loaded
 * over HTTP. Only the reply button has a handler. It posts the member id to refresh local user
 * info and then opens a private chat with that member. The adapter reads the vector passed to its
 * constructor directly, so the caller and this adapter share one set of items.
 */
package com.prinelia.agency.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinelia.agency.R;
import com.prinelia.agency.holder.ApplyEntryHolder;
import com.prinelia.agency.model.ApplyEntryEntity;
import com.prinelia.agency.utils.EKZClient;
import com.prinelia.agency.utils.LocalUserInfoManager;

import io.rong.imkit.RongIM;
import io.simi.graphics.ImageLoader;
import io.simi.http.HttpParams;
import io.simi.listener.OnHttpResponseListener;
import io.simi.norm.HTTP;
import io.simi.widget.RecyclerView;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyEntryAdapter extends RecyclerView.Adapter<ApplyEntryHolder> {

    /**
     * The empty vector is replaced in the constructor, so the caller's vector is the one read.
     */
    private Vector<ApplyEntryEntity> applyEntities = new Vector<>();
    private Context context;

    public ApplyEntryAdapter(Context context, Vector<ApplyEntryEntity> applyEntities) {
        this.context = context;
        this.applyEntities = applyEntities;
    }

    @Override
    public ApplyEntryHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_apply_entry, parent, false);
        return new ApplyEntryHolder(view);
    }

    @Override
    public void onBindViewHolder(final ApplyEntryHolder holder, int position) {
        final ApplyEntryEntity applyEntity = applyEntities.get(position);

        holder.applyNickName.setText(applyEntity.getNickName());
        holder.applyCompanyName.setText(applyEntity.getCompanyName());
        // Concatenating with an empty string turns the month value into text for setText.
        holder.applyTimeHour.setText("" + applyEntity.getApplyTimeMonth());
        holder.applyTimeMin.setText(applyEntity.getApplyTime());
        holder.applyPhone.setText(applyEntity.getTelPhone());

        // A remark that is empty or the literal text "null" hides the view with INVISIBLE, which
        // keeps its layout space. For example, a remark "late" shows as "[late]". Both branches
        // set visibility, so a recycled row never keeps the previous item's remark.
        if (applyEntity.getRemark().equals("null") || applyEntity.getRemark().equals("")) {
            holder.applyRemark.setVisibility(View.INVISIBLE);
        } else {
            holder.applyRemark.setVisibility(View.VISIBLE);
            holder.applyRemark.setText("[" + applyEntity.getRemark() + "]");
        }

        // Only codes 20, 80 and 81 have a label. Any other status clears the recycled row's one.
        switch (applyEntity.getStatus()) {
            case 20:
                holder.applyStatus.setText("等待确认");
                break;
            case 80:
                holder.applyStatus.setText("已经确认");
                break;
            case 81:
                holder.applyStatus.setText("用户未入职");
                break;
            default:
                holder.applyStatus.setText("");
                break;
        }

        // The loaded bitmap is set on this holder's logo view.
        ImageLoader.getInstance(context).loadBitmapByHttp(holder.applyLogo, applyEntity.getHeadPhoto(), new ImageLoader.OnImageLoadListener() {
            @Override
            public void onImageLoadCompleted(View view, Bitmap bitmap, String url) {
                holder.applyLogo.setImageBitmap(bitmap);
            }
        });

        //聊天
        holder.applyReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpParams params = new HttpParams();
                params.put("uids", applyEntity.getMemberId());
                EKZClient.newTask(HTTP.POST, EKZClient.URL.UPDATE_LOCAL_USER, params, new OnHttpResponseListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String data) {
                        try {
                            // The response must hold a "list" array of arrays, and the first three
                            // strings of each go to updateOrCreateUser. A parse error stops the
                            // loop and is only logged.
                            JSONArray array = new JSONObject(data).getJSONArray("list");
                            int len = array.length();
                            for (int k = 0; k < len; k++) {
                                JSONArray user = array.getJSONArray(k);
                                LocalUserInfoManager.getInstance().updateOrCreateUser(user.getString(0), user.getString(1), user.getString(2));
                            }
                        } catch (JSONException e) {
                            Log.d("JSONException", e.toString());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }

                    @Override
                    public void onFinish() {
                        // Opening the chat is in onFinish rather than onSuccess, so a caught parse
                        // error does not prevent it. The member id serves as both string
                        // arguments.
                        RongIM.getInstance().startPrivateChat(context, "" + applyEntity.getMemberId(), "" + applyEntity.getMemberId());
                    }
                });

            }
        });
    }

    @Override
    public int getItemCount() {
        return applyEntities.size();
    }
}
