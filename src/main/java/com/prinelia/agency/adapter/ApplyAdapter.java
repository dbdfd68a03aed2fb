/*
 * Shows one row per application in a RecyclerView, filling name, company, time and phone text and
 * loading the head photo over HTTP. The processing button opens ApplySureActivity with the
 * application id. The reply button first posts the member id to refresh locally stored user info,
 * then opens a private chat with that member from the request's onFinish callback. Both click
 * handlers capture the bound entity, so each row acts on the item it was last bound to.
 */
package com.prinelia.agency.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinelia.agency.R;
import com.prinelia.agency.activity.ApplySureActivity;
import com.prinelia.agency.holder.ApplyHolder;
import com.prinelia.agency.model.ApplyEntity;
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

public class ApplyAdapter extends RecyclerView.Adapter<ApplyHolder> {

    /**
     * Once the constructor runs, this holds the caller's vector by reference, replacing the
     * initial empty one. Later changes the caller makes to its vector are what getItemCount and
     * binding read.
     */
    private Vector<ApplyEntity> applyEntities = new Vector<>();
    private Context context;

    public ApplyAdapter(Context context, Vector<ApplyEntity> applyEntities) {
        this.context = context;
        this.applyEntities = applyEntities;
    }

    @Override
    public ApplyHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_apply, parent, false);
        return new ApplyHolder(view);
    }

    @Override
    public void onBindViewHolder(final ApplyHolder holder, int position) {
        final ApplyEntity applyEntity = applyEntities.get(position);

        holder.applyNickName.setText(applyEntity.getNickName());
        holder.applyCompanyName.setText(applyEntity.getCompanyName());
        holder.applyTimeMin.setText(applyEntity.getApplyTime());
        holder.applyPhone.setText(applyEntity.getTelPhone());

        // The completion callback writes the bitmap to the same holder view the load was requested
        // for.
        ImageLoader.getInstance(context).loadBitmapByHttp(holder.applyLogo, applyEntity.getHeadPhoto(), new ImageLoader.OnImageLoadListener() {
            @Override
            public void onImageLoadCompleted(View view, Bitmap bitmap, String url) {
                holder.applyLogo.setImageBitmap(bitmap);
            }
        });


        //处理
        holder.applySure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ApplySureActivity.class);
                // ApplySureActivity receives the application id under the key "id".
                intent.putExtra("id", applyEntity.getId());
                context.startActivity(intent);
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
                            // Expects a body of the form {"list": [[s0, s1, s2], ...]}, and each
                            // inner array's first three strings go to updateOrCreateUser. A
                            // JSONException stops the loop and is only logged, and entries already
                            // handled stay applied.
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
                        // The member id is converted to a string and passed as both arguments.
                        // Opening the chat sits in onFinish, not in onSuccess, so a caught
                        // JSONException in the list parsing does not stop it.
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
