/*
 * Sends login and logout requests through EKZClient and reports each outcome to listeners supplied
 * by the caller. One instance per process keeps the Context from the first getInstance call, the
 * current credentials in mUser and the latest listener. login(listener) tries the pair saved by
 * EKZData and falls back to toLogin. The username/password overload validates the input first.
 * Both paths end in the private Login request, which saves the credentials only after the server
 * accepts them.
 */
package com.prinelia.agency.utils;

import android.content.Context;
import android.text.TextUtils;

import io.simi.http.HttpParams;
import io.simi.listener.OnHttpResponseListener;
import io.simi.norm.HTTP;
import io.simi.utils.StringUtils;

public class LoginManager {
    private static LoginManager instance;
    private Context mContext;
    /**
     * Set in onStart and cleared in onFinish; while it is true, new login and store requests
     * return without calling any listener.
     */
    private boolean isLoading = false;
    private String[] mUser;
    private LoginListener listener;

    /**
     * Public and static; true while a logout request is between onStart and onFinish.
     */
    public static boolean isLogout = false;

    private LoginManager(Context context) {
        ResolveHelper.newInstance(context);
        mContext = context;
    }

    /**
     * The Context from the first call is kept, and the arguments of later calls are ignored.
     */
    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }

        return instance;
    }

    public void login(LoginListener _listener){
        listener = _listener;
        mUser = EKZData.getUser(mContext);
        // getUser returns null when the phone or password is empty, so a null here means there is
        // no saved pair.
        if (mUser == null || TextUtils.isEmpty(mUser[0])) {
            listener.toLogin();
        }else {
            Login();
        }
    }

    /**
     * Posts mUser plus storeId to the login URL. mUser must already be set by a login call, or
     * reading it throws NullPointerException. Unlike Login, a success here does not store the
     * credentials.
     */
    public void getStoreList(String store,final LoginListener _listener){
        if (isLoading) return;
        listener = _listener;

        HttpParams params = new HttpParams();
        String userName = mUser[0];
        String passWord = mUser[1];
        params.put("username", userName);
        params.put("password", passWord);
        params.put("storeId", store);
        EKZClient.newTask(HTTP.POST, EKZClient.URL.LOGIN, params, new OnHttpResponseListener() {
            @Override
            public void onSuccess(String s) {
                ResolveHelper.onResolve(s, false, new OnResolveListener() {
                    @Override
                    public void success(String data) {
                        _listener.success(data);

                    }

                    @Override
                    public void failed(String e) {
                        ResolveHelper.onError(e);
                        _listener.toLogin();
                    }

                    @Override
                    public void error(String errormsg) {
                        ResolveHelper.onError(errormsg);
                        _listener.toLogin();
                    }
                });
            }

            // A network failure sends the caller back to the login screen and also shows an error.
            @Override
            public void onFailure(Exception e) {
                _listener.toLogin();
                ResolveHelper.onError("服务器开小差了，请重试！");
            }

            @Override
            public void onStart() {
                isLoading = true;
            }

            @Override
            public void onFinish() {
                isLoading = false;
            }
        });

    }

    public void login(final String userName, final String passWord, LoginListener listeners) {
        // The listener is replaced before the busy check, so a call rejected as busy still
        // redirects the callbacks of the request already in flight.
        listener = listeners;
        if (isLoading) return;

        // The checks stop at the first failure, in this order: empty phone, non-numeric, length
        // other than 11, first digit not 1, empty password, password over 15, password under 6.
        // Each failure shows a message and calls toLogin.
        if (TextUtils.isEmpty(userName)) {
            ResolveHelper.onFailed("忘记填写手机号码啦");
            listener.toLogin();
            return;
        } else if (!StringUtils.isNumber(userName)) {
            ResolveHelper.onFailed("手机号码是纯数字！");
            listener.toLogin();
            return;
        } else if (userName.length() != 11) {
            ResolveHelper.onFailed("手机号码长度不对啦");
            listener.toLogin();
            return;
        } else if (!userName.startsWith("1")) {
            ResolveHelper.onFailed("手机号码开头肯定是1啦");
            listener.toLogin();
            return;
        } else if (TextUtils.isEmpty(passWord)) {
            ResolveHelper.onFailed("忘记填写密码啦");
            listener.toLogin();
            return;
        } else if (passWord.length() > 15) {
            ResolveHelper.onFailed("这么长的密码肯定记不住");
            listener.toLogin();
            return;
        } else if (passWord.length() < 6) {
            ResolveHelper.onFailed("密码太短很不安全");
            listener.toLogin();
            return;
        }
        mUser = new String[]{userName, passWord};
        Login();
    }

    /**
     * isLoading turns true only when onStart fires, so the guard blocks a second request only
     * after the first one has started.
     */
    private void Login(){
        HttpParams params = new HttpParams();
        final String userName = mUser[0];
        final String passWord = mUser[1];
        params.put("username", userName);
        params.put("password", passWord);
        if (!isLoading) {
            EKZClient.newTask(HTTP.POST, EKZClient.URL.LOGIN, params, new OnHttpResponseListener() {
                @Override
                public void onSuccess(String s) {
                    ResolveHelper.onResolve(s, false, new OnResolveListener() {

                        @Override
                        public void success(String data) {
                            // Credentials are saved only on a successful resolve, so this path
                            // stores only pairs the server accepted.
                            EKZData.setUser(userName, passWord, mContext);
                            listener.success(data);
                        }

                        @Override
                        public void failed(String e) {
                            ResolveHelper.onError(e);
                            listener.toLogin();
                        }

                        @Override
                        public void error(String errormsg) {
                            ResolveHelper.onError(errormsg);
                            listener.toLogin();
                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    listener.toLogin();
                    ResolveHelper.onError("服务器开小差了，请重试！");
                }

                @Override
                public void onStart() {
                    isLoading = true;
                }

                @Override
                public void onFinish() {
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Sends a GET to the logout URL with no parameters and resolves it with the two-argument
     * onResolve, not the three-argument form that login uses.
     */
    public void logout(final LogoutListener logoutListener) {
        EKZClient.newTask(HTTP.GET, EKZClient.URL.LOGOUT, null, new OnHttpResponseListener() {
            @Override
            public void onSuccess(String s) {
                ResolveHelper.onResolve(s, new OnResolveListener() {
                    @Override
                    public void success(String data) {
                        ResolveHelper.onSuccess("记得常回来看看哟!");
                        logoutListener.success();
                    }

                    @Override
                    public void failed(String e) {
                        logoutListener.logoutFalse();
                    }

                    @Override
                    public void error(String errormsg) {
                        logoutListener.logoutFalse();
                    }
                });
            }

            // On a network failure only the message is shown, and neither listener method is
            // called.
            @Override
            public void onFailure(Exception e) {
                ResolveHelper.onError("命中注定不能走！注销失败！");
            }

            @Override
            public void onStart() {
                isLogout = true;
            }

            @Override
            public void onFinish() {
                isLogout = false;
            }
        });
    }

    public interface LogoutListener {
        void logoutFalse();
        void success();
    }

    public interface LoginListener{
        void toLogin();
        void success(String data);
    }
}
