/*
 * Runs the main screen after login: a side drawer with the signed-in member's avatar, name, invite
 * code, store switcher and menu entries, plus a one-page ViewPager that hosts the home fragment.
 * onCreate parses the login JSON from the "response" intent extra into a Member with its stores
 * and sends a PUT with device=1 to the server. Only when that PUT succeeds does it select the
 * saved store and load the avatar. In parallel it fetches a RongIM token and connects to chat.
 * Changing the avatar is a chain of activity results: gallery pick, 200x200 crop, Qiniu upload,
 * then the returned URL goes to the server. The member, storeVector, storeChips and homeFragment
 * fields are shared by all these callbacks.
 */
package com.prinelia.agency.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinelia.agency.R;
import com.prinelia.agency.dialog.ActionSheetDialog;
import com.prinelia.agency.dialog.SetStaffDialog;
import com.prinelia.agency.fragment.HomeFragment;
import com.prinelia.agency.model.Member;
import com.prinelia.agency.model.StoreEntity;
import com.prinelia.agency.test.DefaultFragment;
import com.prinelia.agency.ui.StoreChips;
import com.prinelia.agency.utils.BaseActivity;
import com.prinelia.agency.utils.EKZClient;
import com.prinelia.agency.utils.EKZData;
import com.prinelia.agency.utils.LocalUserInfoManager;
import com.prinelia.agency.utils.LoginManager;
import com.prinelia.agency.utils.OnResolveListener;
import com.prinelia.agency.utils.ResolveHelper;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.simi.graphics.Image;
import io.simi.graphics.ImageLoader;
import io.simi.http.HttpParams;
import io.simi.listener.OnHttpResponseListener;
import io.simi.norm.HTTP;
import io.simi.widget.ImageRoundView;
import io.simi.widget.RecyclerView;
import io.simi.widget.TabNavigatorView;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drawer taps are routed through onClick by view id, and results of the pick, crop and
 * edit-profile screens are routed through onActivityResult by request code.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for EditProfileActivity; its result carries the edited Member back under the
     * "member" extra. It differs from 2 and 3 so onActivityResult can tell the three results
     * apart.
     */
    private static final int UPDATE_USER = 10000;
    /**
     * Request code of the crop step; its result holds the cropped bitmap in the "data" extra
     * because crop asks for return-data.
     */
    private static final int PHOTO_REQUEST = 3;// 结果
    /*
  打开相册
   */
    private static final int PHOTO_PHOTOS = 2;// 相册

    private TabNavigatorView mNavigatorView;
    private TextView mLocationLayout;
    private ViewPager mViewPager;
    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private TextView mainLeftSet;
    private TextView mainLeftMember;
    private TextView mainLeftMessage;
    private TextView mainLeftStaff;
    private TextView mainLeftStore;
    private TextView loginNickName;
    private ImageRoundView loginHeadPhoto;
    private TextView loginHeadStore;
    private TextView loginHeadStoreId;
    private RelativeLayout loginLayout;

    /**
     * A new instance is built on each tap of the store label; the field is kept so a successful
     * store switch can close a dropdown that is still open.
     */
    private StoreChips storeChips;
    private ImageLoader imageLoader;
    /**
     * Filled by the pager adapter (getItem or instantiateItem); refreshStore calls loadCount on it
     * after every successful switch.
     */
    private HomeFragment homeFragment;
    private int mNavigatorViewColor = Color.parseColor("#00adc9");
    /**
     * Raw login JSON from the launching intent; refreshMember expects an "entity" object for the
     * member and a "list" array of stores, each with "name" and "id".
     */
    private String response;
    /**
     * Store names kept in the same order as member's store list, so a dropdown position is also a
     * store index.
     */
    private Vector<String> storeVector = new Vector<String>();
    /**
     * Set in onCreate; used as the context for the push alias and for the back-key dialog.
     */
    public static Activity activity;
    /**
     * Replaced as a whole when the edit-profile screen returns, and passed as an extra to the
     * profile and settings screens.
     */
    public Member member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run first: setSupportActionBar, the drawer toggle and the navigator below all use
        // fields that initView fills.
        initView();
        PushAgent.getInstance(getApplicationContext()).setDebugMode(false);
        PushAgent.getInstance(getApplicationContext()).enable();
        // Push is set up, enabled and told the app started, in that order, before any alias or tag
        // is added later.
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        MobclickAgent.updateOnlineConfig(this);
        AnalyticsConfig.enableEncrypt(true);
        FeedbackAgent agent = new FeedbackAgent(getApplicationContext());
        agent.openFeedbackPush();
        agent.sync();
        imageLoader = ImageLoader.getInstance(this);
        activity = this;
        // Kept in a field and handed to refreshMember once the pager and drawer are wired.
        response = getIntent().getStringExtra("response");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout, mToolbar,
                R.string.app_name,
                R.string.app_name);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The adapter reads and writes homeFragment, so it is created here before refreshMember
        // can lead to a store switch.
        mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        mViewPager.setOffscreenPageLimit(1);
        mNavigatorView.setViewPager(mViewPager);
        mNavigatorView.setTextSize(15);
        mNavigatorView.setTextColor(0xff6a6a6a);
        mNavigatorView.setTextSelectColor(mNavigatorViewColor);
        mNavigatorView.setIndicatorColor(mNavigatorViewColor);
        // Both this and toLoginIM start network tasks; their callbacks can finish in either order.
        refreshMember(response);
        // false asks for the cached token; a token the IM server rejects makes the callback call
        // again with true.
        toLoginIM(false);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.mToolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.mDrawerLayout);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mNavigatorView = (TabNavigatorView) findViewById(R.id.mNavigatorView);
        loginHeadPhoto = (ImageRoundView) findViewById(R.id.loginHeadPhoto);
        loginNickName = (TextView) findViewById(R.id.loginNickName);
        loginHeadStore = (TextView) findViewById(R.id.loginHeadStore);
        mainLeftSet = (TextView) findViewById(R.id.mainLeftSet);
        mainLeftMember = (TextView) findViewById(R.id.mainLeftMember);
        mainLeftMessage = (TextView) findViewById(R.id.mainLeftMessage);
        mainLeftStaff = (TextView) findViewById(R.id.mainLeftStaff);
        mainLeftStore = (TextView) findViewById(R.id.mainLeftStore);
        loginHeadStoreId = (TextView) findViewById(R.id.loginHeadStoreId);
        mLocationLayout = (TextView) findViewById(R.id.mLocationLayout);
        loginLayout = (RelativeLayout) findViewById(R.id.loginLayout);
        mainLeftSet.setOnClickListener(this);
        mainLeftMember.setOnClickListener(this);
        mainLeftMessage.setOnClickListener(this);
        loginHeadPhoto.setOnClickListener(this);
        mainLeftStaff.setOnClickListener(this);
        loginHeadStore.setOnClickListener(this);
        mainLeftStore.setOnClickListener(this);
        loginLayout.setOnClickListener(null);
    }
    /**
     * 获取融云token并登录IM
     */
    private void toLoginIM(boolean force) {
        // force is sent as isForceFlush in the GET for the IM token.
        HttpParams params = new HttpParams();
        params.put("isForceFlush", force);
        EKZClient.newTask(HTTP.GET, EKZClient.URL.GET_RONG_CLOUD_TOKEN, params, new OnHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The token is the "entity" string of the reply; a missing key lands in the
                    // catch below and no connect is tried.
                    String token = jsonObject.getString("entity");
                    RongIM.connect(token, new RongIMClient.ConnectCallback() {
                        @Override
                        public void onTokenIncorrect() {
                            // Asks the server again, this time forcing a fresh token; each
                            // rejected token starts another request.
                            toLoginIM(true);
                        }

                        @Override
                        public void onSuccess(String s) {
                            // The local user store is set up only after a successful connect, and
                            // the provider reads names and avatars for chat from it by user id.
                            LocalUserInfoManager.init(MainActivity.this);
                            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                                @Override
                                public UserInfo getUserInfo(String s) {
                                    return LocalUserInfoManager.getInstance().getUserById(s);
                                }
                            }, true);
                            // Sends the ids of existing conversation peers to the server so the
                            // local user store gets their current details.
                            updateLocalUser();
                            // The chat entry gets its listener only after IM connects, so taps on
                            // it do nothing before that.
                            mLocationLayout.setOnClickListener(MainActivity.this);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }

                        @Override
                        public void onFail(int i) {

                        }

                        @Override
                        public void onFail(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception error) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case matches a drawer view that initView registered; loginLayout has its listener
        // set to null and never lands here.
        switch (v.getId()) {
            case R.id.mLocationLayout:
                startActivity(new Intent(this, ChatActivity.class));
                break;
            case R.id.loginHeadPhoto:
                showImageDialog();
                break;
            case R.id.loginHeadStore:
                // Built from storeVector as filled by the last successful refreshStore; it is
                // empty until one has finished.
                storeChips = new StoreChips(this, storeVector);
                storeChips.showChipsDropDown(loginHeadStore, 0, 0);
                storeChips.setOnItemListener(new RecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        // Because storeVector mirrors member's store order, the tapped position is
                        // passed straight on as the store index.
                        refreshStore(position);
                    }
                });
                break;
            case R.id.mainLeftMessage:
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.mainLeftStore:
                startActivity(new Intent(this, StoreActivity.class));
                break;
            case R.id.mainLeftMember:
                Intent editorIntent = new Intent(this, EditProfileActivity.class);
                // The result comes back under UPDATE_USER and replaces member in onActivityResult.
                editorIntent.putExtra("member", member);
                startActivityForResult(editorIntent, UPDATE_USER);
                break;
            case R.id.mainLeftStaff:
                // The dialog reports a change through the listener, which only shows a success
                // toast; nothing on this screen is updated.
                SetStaffDialog dialog = new SetStaffDialog(this, true, new SetStaffDialog.OnStaffChangeListener() {
                    @Override
                    public void onStaffChanged(String realName) {
                        ResolveHelper.onSuccess("设置成功!");
                    }
                });
                dialog.show();
                break;
            case R.id.mainLeftSet:
                Intent intent = new Intent(this, SettingActivity.class);
                // Settings gets the member but is not started for a result, so changes there do
                // not come back here.
                intent.putExtra("member", member);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * 刷新用户信息及门店列表
     */
    private void refreshMember(String response) {
        try {
            // Any JSON error here, such as a missing "entity" or "list" key, skips all later
            // steps, including the server PUT and store selection, and is only logged.
            JSONObject object = new JSONObject(response);
            member = new Member(object.getJSONObject("entity"));
            JSONArray list = object.getJSONArray("list");
            if (list.length() > 0) {
                // Each entry becomes a StoreEntity appended to the member's list, so list order
                // decides which store an index refers to.
                for (int i = 0; i < list.length(); i++) {
                    object = list.getJSONObject(i);
                    StoreEntity store = new StoreEntity();
                    store.setName(object.getString("name"));
                    store.setId(object.getLong("id"));
                    member.getStoreEntities().add(store);
                }
            }
            HttpParams params = new HttpParams();
            // Sent with the PUT to UPDATE_USER; store selection and avatar loading wait for its
            // success.
            params.put("device", 1);
            EKZClient.newTask(HTTP.PUT, EKZClient.URL.UPDATE_USER, params, new OnHttpResponseListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String response) {
                    // The push alias is the member id and is added on a background thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PushAgent.getInstance(activity).addAlias(String.valueOf(member.getId()), "KuaiZhi");
                            } catch (JSONException e) {
                                ResolveHelper.e(e.toString());
                            }
                        }
                    }).start();
                    // Restores the store index saved by the last successful switch; refreshStore
                    // clamps it if the store list got shorter.
                    refreshStore(EKZData.getStoreIndex(MainActivity.this));
                    refreshImage();
                }

                @Override
                public void onFailure(Exception error) {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            Log.d("MainActivity:205", e.toString());
        }
    }


    /**
     * 刷新店铺信息
     */
    private void refreshStore(int index) {
        // With no stores the member cannot use this screen: a failure message is shown,
        // NoStoreActivity opens and this activity finishes.
        if (member.getStoreEntities().size() == 0) {
            ResolveHelper.onFailed("用户暂无可选门店。");
            startActivity(new Intent(this, NoStoreActivity.class));
            finish();
        } else {
            // Clamps a stale index: a saved index of 3 with only two stores falls back to 0, the
            // first store.
            if (index >= member.getStoreEntities().size()) {
                index = 0;
            }
            // A final copy is needed for use inside the callback, since index is reassigned above.
            final int storeIndex = index;
            // The switch is made on the server by store id; label, storeVector and saved index
            // change only in success.
            LoginManager.getInstance(this).getStoreList(String.valueOf(member.getStoreEntities().get(index).getId()), new LoginManager.LoginListener() {
                @Override
                public void success(String response) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A city code that is empty or the literal text "null" gets only
                                // the "agency" tag; otherwise the city code is added as a second
                                // tag.
                                if (TextUtils.isEmpty(member.getCityCode()) || member.getCityCode().equals("null")) {
                                    PushAgent.getInstance(getApplicationContext()).getTagManager().add("agency");
                                } else {
                                    PushAgent.getInstance(getApplicationContext()).getTagManager().add("agency", member.getCityCode());
                                }

                            } catch (Exception e) {
                                Log.v("Umeng Tag", "add error" + "  " + e.toString());
                            }
                        }
                    }).start();
                    // Closes the dropdown that led to this switch, if it is still showing.
                    if (storeChips != null && storeChips.isShow()) {
                        storeChips.onDismiss();
                    }
                    // Rebuilt on every success, so the dropdown always lists the member's current
                    // stores in list order.
                    storeVector.clear();
                    for (int i = 0; i < member.getStoreEntities().size(); i++) {
                        storeVector.add(member.getStoreEntities().get(i).getName());
                    }
                    // The leading spaces pad the label text.
                    loginHeadStore.setText("    " + member.getStoreEntities().get(storeIndex).getName());
                    // Saved so the next launch selects the same store through refreshMember.
                    EKZData.setStoreIndex(storeIndex, MainActivity.this);
                    // homeFragment is assigned in PagerAdapter.instantiateItem, so this relies on
                    // the pager having built or restored page 0 first.
                    homeFragment.loadCount();
                }

                @Override
                public void toLogin() {
                    // On this path the label, saved index and home page keep the previous store.
                    Toast.makeText(MainActivity.this, "切换门店失败,请自己手动切换哦!", Toast.LENGTH_LONG).show();
                }
            });
            // Name and invite code are set right away, without waiting for the switch reply.
            loginNickName.setText(member.getName());
            loginHeadStoreId.setText("邀请码:" + member.getId());
        }
    }

    private void refreshImage() {
        // Loads the member's head URL over HTTP into the drawer avatar; the listener sets the
        // finished bitmap on the same view.
        imageLoader.loadBitmapByHttp(loginHeadPhoto, member.getHead(), new ImageLoader.OnImageLoadListener() {
            @Override
            public void onImageLoadCompleted(View container, Bitmap bitmap, String preLoadSrc) {
                loginHeadPhoto.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * One title means one page; the DefaultFragment branch in getItem runs only if more titles are
     * added.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = {"主页"};

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be a valid index into titles, which holds one entry.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    // Reuses the fragment already held so loadCount in refreshStore and the pager
                    // act on the same instance.
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                    }
                    fragment = homeFragment;
                    break;
                default:
                    fragment = new DefaultFragment(getPageTitle(position).toString());
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated activity gets its page back from the fragment manager without getItem.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                // The cast holds because page 0 is always a HomeFragment from getItem or from the
                // fragment manager.
                homeFragment = (HomeFragment) item;
            }
            return item;
        }
    }


    /**
     * 更新用户信息
     */
    private void updateLocalUser() {
        // Conversation ids are the IM target ids the server is asked to resolve; with no
        // conversations no request is sent.
        List<Conversation> conversation = RongIM.getInstance().getRongIMClient().getConversationList();
        if (conversation != null && conversation.size() >= 1) {
            StringBuilder builder = new StringBuilder();
            for (Conversation c : conversation) {
                builder.append(c.getTargetId()).append(",");
            }
            HttpParams params = new HttpParams();
            // Drops the trailing comma: targets a, b and c build "a,b,c," and are sent as "a,b,c".
            params.put("uids", builder.substring(0, builder.length() - 1));
            EKZClient.newTask(HTTP.POST, EKZClient.URL.UPDATE_LOCAL_USER, params, new OnHttpResponseListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String response) {
                    ResolveHelper.onResolve(response, new OnResolveListener() {
                        @Override
                        public void success(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                JSONArray list = object.getJSONArray("list");
                                // Each entry is an array of three strings passed in order to
                                // updateOrCreateUser; a bad entry stops the loop and later entries
                                // are skipped.
                                for (int i = 0, len = list.length(); i < len; i++) {
                                    JSONArray user = list.getJSONArray(i);
                                    LocalUserInfoManager.getInstance().updateOrCreateUser(
                                            user.getString(0),
                                            user.getString(1),
                                            user.getString(2));
                                }
                            } catch (JSONException e) {
                                Log.d("JSONException", e.toString());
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
                public void onFailure(Exception error) {

                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * 显示图像选择框
     *
     */
    public void showImageDialog() {
        // Opens a gallery picker for any image type; its result comes back under PHOTO_PHOTOS and
        // goes to crop.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_PHOTOS);
    }


    /**
     * 将头像的下载路径提交到服务端
     */
    private void pushImage(final Bitmap bitmap, final String url) {
        // An empty or null URL sends nothing.
        if (!TextUtils.isEmpty(url)) {
            HttpParams params = new HttpParams();
            params.put("headpic", url);
            EKZClient.newTask(HTTP.PUT, EKZClient.URL.PUSH_HEAD, params, new OnHttpResponseListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String response) {
                    ResolveHelper.onResolve(response, new OnResolveListener() {
                        @Override
                        public void success(String response) {
                            ResolveHelper.onSuccess("头像更换成功");
                            // The stored head URL and the shown avatar change only after the
                            // server accepts the new URL.
                            member.setHead(url);
                            loginHeadPhoto.setImageBitmap(bitmap);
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
                public void onFailure(Exception error) {

                }

                @Override
                public void onFinish() {

                }
            });
        }
    }


    /**
     * 裁剪图片方法实现
     */
    public void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The data URI comes from the gallery result; the crop screen returns under PHOTO_REQUEST.
        intent.setDataAndType(uri, "image/jpg");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        int size = 200;
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // Asks for the cropped bitmap in the result extras, which onActivityResult reads as
        // "data".
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", "jpg");
        startActivityForResult(intent, PHOTO_REQUEST);
    }

    public void uploadToQiNiu(final Image image) {
        // Three steps run in order: get an upload token from the server, upload the JPEG bytes to
        // Qiniu, then pushImage sends the returned URL.
        EKZClient.getQiniuToken(new OnResolveListener() {
            @Override
            public void success(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String token = object.getString("entity");
                    UploadManager uploadManager = new UploadManager();
                    // The image goes up as JPEG bytes with a null key; the completion handler gets
                    // the upload reply as JSON.
                    uploadManager.put(image.toJPGByte(), null, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // A null reply body means no result to read, so the change is reported
                            // as failed.
                            if (response == null) {
                                ResolveHelper.onError("服务器已私奔，导致头像更换失败");
                            } else {
                                try {
                                    // result 为 1 表示上传成功
                                    int result = response.getInt("result");
                                    // Any other result value ends the chain silently, with no
                                    // message and no server update.
                                    if (result == 1) {
                                        JSONObject entity = response.getJSONObject("entity");
                                        pushImage(image.toBitmap(), entity.getString("url"));
                                    }
                                } catch (JSONException e) {
                                    ResolveHelper.onError("头像更换失败");
                                }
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
        // Results without data are dropped whatever the result code, so a picker that returns
        // nothing changes nothing.
        if (data != null) {
            switch (requestCode) {
                case PHOTO_PHOTOS:
                    crop(data.getData());
                    break;
                case PHOTO_REQUEST:
                    try {
                        // If the crop returned no extras or bitmap, the exception lands in the
                        // catch and the "取消更换" message is shown.
                        Bitmap tBitmap = data.getExtras().getParcelable("data");
                        uploadToQiNiu(new Image(tBitmap));
                    } catch (Exception e) {
                        ResolveHelper.onFailed("取消更换");
                    }
                    break;
                case UPDATE_USER:
                    // The edited member replaces the old one and the avatar is reloaded from its
                    // head URL.
                    member = (Member) data.getSerializableExtra("member");

                    refreshImage();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted: returning true stops the default finish, and leaving happens only
        // through the sheet item.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActionSheetDialog actionSheetDialog = new ActionSheetDialog(activity);
            actionSheetDialog.addSheetItem("残忍离开", ActionSheetDialog.ActionSheetColor.RED, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    // IM is disconnected before the processes are stopped.
                    if (RongIM.getInstance() != null)
                        RongIM.getInstance().disconnect();
                    // Disconnects IM, stops this package's background processes (the IM ipc
                    // one among them), then ends this process. The catch still ends this process if the first kill
                    // throws.
                    try {
                        killThisPackageIfRunning(MainActivity.this, getPackageName());
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } catch (Exception e) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
            actionSheetDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void killThisPackageIfRunning(final Context context, String packageName) {
        // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and affects only
        // the package's processes that are in the background.
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses(packageName);
    }
}
