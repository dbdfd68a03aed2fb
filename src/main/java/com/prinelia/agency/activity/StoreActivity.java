/*
 * Shows and edits a store's profile: on creation it fetches the store record and fills the name,
 * summary and photo views, and the button saves the summary with a PUT, closing the screen once
 * the server accepts it. A photo change runs as a chain of activity results: the gallery pick
 * comes back under PHOTO_PHOTOS and starts a crop, and the crop comes back under PHOTO_REQUEST
 * with a bitmap. That bitmap is uploaded with a token from EKZClient, and the returned URL is then
 * PUT to the store before the view shows the new image. ResolveHelper is given this activity
 * before any request is issued.
 */
package com.prinelia.agency.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prinelia.agency.R;
import com.prinelia.agency.model.StoreEntity;
import com.prinelia.agency.utils.BaseActivity;
import com.prinelia.agency.utils.EKZClient;
import com.prinelia.agency.utils.OnResolveListener;
import com.prinelia.agency.utils.ResolveHelper;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import io.simi.graphics.Image;
import io.simi.graphics.ImageLoader;
import io.simi.http.HttpParams;
import io.simi.listener.OnHttpResponseListener;
import io.simi.norm.HTTP;
import io.simi.widget.ImageRoundView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the store's slogan. It loads the store's name, summary and photo on open, and the
 * button sends the edited summary back with a PUT. A tap on the photo picks, crops and uploads a
 * new one.
 */
public class StoreActivity extends BaseActivity implements View.OnClickListener {

    private TextView mStoreName;
    private EditText mStoreSummer;
    private ImageRoundView mStorePhoto;
    /**
     * Assigned only when loadStore parses a reply successfully, so it stays null until then.
     */
    private StoreEntity storeEntity;
    private Button profileButton;
    /**
     * Request codes that onActivityResult uses to tell the two returning activities apart, so the
     * two values must differ.
     */
    private static final int PHOTO_PHOTOS = 2;      // 相册获取图片
    private static final int PHOTO_REQUEST = 3;     // 裁减图片


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        setTitle("门店口号");
        // Bound before loadStore below, so the helper already holds this activity when the first
        // reply is resolved.
        ResolveHelper.newInstance(StoreActivity.this);
        mStoreName = (TextView) findViewById(R.id.mStoreName);
        mStoreSummer = (EditText) findViewById(R.id.mStoreSummer);
        mStorePhoto = (ImageRoundView) findViewById(R.id.mStorePhoto);
        profileButton = (Button) findViewById(R.id.profileButton);
        profileButton.setOnClickListener(this);
        mStorePhoto.setOnClickListener(this);
        loadStore();
    }

    private void loadStore() {
        // A GET with no parameters. Only the success path acts; onFailure, failed and error do
        // nothing, so on any failure the views keep their layout defaults and the user sees no
        // message.
        EKZClient.newTask(HTTP.GET, EKZClient.URL.STORE_INFO, null, new
                OnHttpResponseListener() {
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
                                try {
                                    // The store object sits under the "entity" key. If that key is
                                    // missing or the JSON is bad, the catch tells the user, the
                                    // views keep their old text and storeEntity is not assigned.
                                    storeEntity = new StoreEntity(new JSONObject(object).getJSONObject("entity"));
                                    mStoreName.setText(storeEntity.getName());
                                    mStoreSummer.setText(storeEntity.getSummary());
                                    // The bitmap arrives asynchronously and is set in the
                                    // callback, so the photo can appear after the name and
                                    // summary.
                                    ImageLoader.getInstance(StoreActivity.this).loadBitmapByHttp(mStorePhoto, storeEntity.getPhotoUrl(), new ImageLoader.OnImageLoadListener() {
                                        @Override
                                        public void onImageLoadCompleted(View view, Bitmap bitmap, String url) {
                                            mStorePhoto.setImageBitmap(bitmap);
                                        }
                                    });

                                } catch (Exception e) {
                                    ResolveHelper.onError("服务异常，快向工程师提交反馈吧");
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
                });
    }

    @Override
    public void onClick(View v) {
        // The photo picks a new picture; the button saves the summary.
        if (v.getId() == R.id.mStorePhoto) {
            showImageDialog();
        } else {
            updateStore();
        }
    }

    private void updateStore() {
        HttpParams params = new HttpParams();
        // TextUtils.isEmpty does not trim, so whitespace counts as text and is sent. An empty
        // field sends no "summary" key at all, not an empty string.
        if (!TextUtils.isEmpty(mStoreSummer.getText().toString())) {
            params.put("summary", mStoreSummer.getText().toString());
        }
        Log.v("summary", mStoreSummer.getText().toString());
        EKZClient.newTask(HTTP.PUT, EKZClient.URL.UPDATE_STORE, params, new OnHttpResponseListener() {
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
                        ResolveHelper.onSuccess("修改成功！");
                        // The screen closes only when the reply resolves as a success; on any
                        // failure it stays open with no message.
                        finish();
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
        });

    }

    public void showImageDialog() {
        // The picked image comes back to onActivityResult under PHOTO_PHOTOS, which passes its Uri
        // to crop.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, PHOTO_PHOTOS);
    }

    /**
     * 更新用户头像切割接口
     * open the cropping interface
     */
    public void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/jpg");
        // These extras ask for a square 200 by 200 crop. With "return-data" set, the cropped
        // bitmap comes back inside the result's "data" extra, which onActivityResult reads.
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 200); // output image's width
        intent.putExtra("outputY", 200);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", "jpg");
        startActivityForResult(intent, PHOTO_REQUEST);
    }

    /**
     * 更新用户头像
     * update icon to server
     */

    private void pushImage(final Bitmap bitmap, String url) {
        // An empty URL means nothing to save, so no request is made and no message is shown.
        if (!TextUtils.isEmpty(url)) {
            HttpParams params = new HttpParams();
            params.put("url", url);
            EKZClient.newTask(HTTP.PUT, EKZClient.URL.UPDATE_STORE, params,
                    new OnHttpResponseListener() {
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
                                    ResolveHelper.onSuccess("头像更换成功");
                                    // The view changes only after the server accepts the URL, so
                                    // the shown photo matches what the store record holds.
                                    mStorePhoto.setImageBitmap(bitmap);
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

    /**
     * 上传裁剪后的图片，成功后提交图片地址
     */
    private void uploadToQiNiu(final Image image) {
        EKZClient.getQiniuToken(new OnResolveListener() {
            @Override
            public void success(String response) {
                try {
                    // The upload token sits under the "entity" key of the token reply; a missing
                    // key lands in the outer catch.
                    String token = new JSONObject(response).getString("entity");
                    // The cropped image is sent as JPEG bytes. The upload reply must carry result
                    // 1 and an "entity.url" string; that URL and the image's bitmap are handed to
                    // pushImage.
                    new UploadManager().put(image.toJPGByte(), null, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            try {
                                // A null response is treated as a failed upload rather than
                                // parsed.
                                if (response != null && response.getInt("result") == 1) {
                                    pushImage(image.toBitmap(), response.getJSONObject("entity").getString("url"));
                                } else {
                                    ResolveHelper.onError("头像更换失败");
                                }
                            } catch (JSONException e) {
                                ResolveHelper.onError("头像更换失败");
                            }
                        }
                    }, null);
                } catch (JSONException e) {
                    ResolveHelper.onError("头像更换失败");
                }
            }

            @Override
            public void failed(String error) {
            }

            @Override
            public void error(String error) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop can return no intent, and then the chain simply stops.
        if (data == null) return;
        if (requestCode == PHOTO_PHOTOS) {
            // Step one done: the picked image's Uri goes on to the cropper.
            crop(data.getData());
        } else if (requestCode == PHOTO_REQUEST && data.getExtras() != null) {
            // The bitmap is read from the "data" extra that "return-data" asked for in crop; if it
            // is absent, nothing is uploaded.
            Bitmap bitmap = data.getExtras().getParcelable("data");
            if (bitmap != null) {
                uploadToQiNiu(new Image(bitmap));
            }
        }
    }
}
