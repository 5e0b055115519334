/*
 * Manages the signed-in user of the SDK over HTTP. setUser and login post credentials and keep the
 * returned LoginData both in memory and in a private preferences file. They also put its session
 * key in Settings.authSession, then bind the app session and refresh the logger's actions. The
 * user counts as anonymous exactly while authSession is null, so saveLoginData and clearLoginData
 * drive anonymous(). getLoginUser reads the in-memory copy first and falls back to the stored
 * JSON, which getLastUserName and setUserCustomProperty rely on. Most methods read RokoMobi's
 * instance or settings, so RokoMobi.start must run first.
 */
package com.fendavan.sdk.account;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.model.LoginData;
import com.fendavan.sdk.account.model.User;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RokoAccount {

    private static final String TAG = "RokoAccount";
    static final String SP_NAME = "_ROKO_ACCOUNT";
    static final String KEY_LOGIN_DATA = "loginData";
    /**
     * Cached copy of the last saved LoginData. It is null before any save in this process and
     * after clearLoginData, and then getLoginUser reads preferences instead.
     */
    static LoginData mLoginData;

    /**
     * User name from before the latest setUser call, compared in bindApplicationSession to decide
     * whether a new session id is needed.
     */
    private static String lastName;

    /**
     * Shortcut that uses the application context: null logs the user out, and any other name sets
     * that user with no referral code, channel or callback.
     */
    public static void setUser(String username) {

        if (username == null) {
            logout(RokoMobi.getInstance().getApplicationContext(), null);
        } else {
            setUser(RokoMobi.getInstance().getApplicationContext(), username, null, null, null);
        }

    }

    public static void setUser(final Context ctx, String username, String code, String channel, final ResponseCallback callback) {

        if (username == null) {
            Log.e(TAG, "userName cannot be null");
            return;
        }

        // Only an anonymous session may set a user. When a session key is already present, the
        // call logs a warning, sends nothing and never calls the callback.
        if (!RokoAccount.anonymous()) {
            Log.w(TAG, "you need to make the logout()");
            return;
        }

        String url = RokoMobi.getSettings().apiUrl + "/usersession/setUserCmd";
        JSONObject params = new JSONObject();

        // Captured before the request so that, once the new login is saved, bindApplicationSession
        // can tell whether the user changed. For example, stored name anna followed by new name
        // ben triggers a fresh session id, while no stored user leaves the id alone.
        lastName = RokoAccount.getLastUserName();

        try {
            params.put("UserName", username);

            if (code != null)
                params.put("ReferralCode", code);

            if (channel != null)
                params.put("RokoShareChannel", channel);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RokoHttp.POST(url, new HashMap<String, String>(), params.toString(), new ResponseCallback() {
            @Override
            public void success(Response resp) {

                LoginData result = new Gson().fromJson(resp.body, LoginData.class);

                // A missing or unsuccessful result ends here without saving and without calling
                // the callback, so the caller hears nothing back.
                if (result == null || !result.isSuccess())
                    return;

                // Saving comes first because it sets authSession and the stored user that
                // bindApplicationSession then reads through getLastUserName.
                RokoAccount.saveLoginData(ctx, result);
                RokoAccount.bindApplicationSession(ctx, null);
                RokoLogger.updateEventActions();

                if (callback != null)
                    callback.success(resp);
            }

            @Override
            public void failure(Response resp) {

                Log.e(TAG, "setUser error: " + resp.toString());

                if (callback != null)
                    callback.failure(resp);
            }
        });

    }

    public static void setUserCustomProperty(String name, String value) {
        setUserCustomProperty(name, value, null);
    }

    public static void setUserCustomProperty(String name, String value, final ResponseCallback callback) {

        String url = RokoMobi.getSettings().apiUrl + "/usersession/user";
        // A stored user with customProperties must already exist. This method only adds to them
        // and sends the whole user back.
        User cUser = getLoginUser(RokoMobi.getInstance().getApplicationContext());

        if (cUser == null || cUser.customProperties == null) {
            Log.e(TAG, "Error!!! Set user custom properties for user in portal");
            return;
        }
        // A null value is stored as an empty string, so the property key is still sent.
        if (value == null) value = "";
        cUser.customProperties.put(name, value);

        // The whole user is sent, including the new property. When mLoginData is set, the change
        // to customProperties also stays in that cached object, because getLoginUser returned it
        // directly.
        String userJson = new Gson().toJson(cUser);
        Log.d(TAG, "setUserCustomProperty\n" + userJson);

        RokoHttp.PUT(url, new HashMap<String, String>(), userJson, new ResponseCallback() {
            @Override
            public void success(Response response) {
                Log.i(TAG, "setUserCustomProperty success: " + response.body);
                if (callback != null) callback.success(response);
            }

            @Override
            public void failure(Response response) {
                Log.e(TAG, "setUserCustomProperty error, maybe user anonymous? or fail server connection? or something else...");
                if (callback != null) callback.failure(response);
            }
        });
    }

    public static void login(final Context ctx, String login, String password, final ResponseCallback callback) {

        String url = RokoMobi.getSettings().apiUrl + "/usersession";
        JSONObject params = new JSONObject();

        try {
            params.put("login", login);
            params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RokoHttp.POST(url, new HashMap<String, String>(), params.toString(), new ResponseCallback() {
            @Override
            public void success(Response resp) {

                Log.i(TAG, "Login success");

                LoginData loginData = new Gson().fromJson(resp.body, LoginData.class);

                // An error result (it has no data section) is reported as a failure, and nothing
                // is saved.
                if (loginData != null && !loginData.isSuccess()) {
                    if (callback != null)
                        callback.failure(resp);
                    return;
                }

                // A null loginData, as when the body is empty, passes the check above. It reaches
                // saveLoginData, which then clears the session and stored data before success is
                // reported.
                RokoAccount.saveLoginData(ctx, loginData);

                RokoAccount.bindApplicationSession(ctx, null);

                RokoLogger.updateEventActions();

                if (callback != null)
                    callback.success(resp);
            }

            @Override
            public void failure(Response response) {

                if (callback != null)
                    callback.failure(response);
            }
        });

    }

    public static void register(String name, String password, String email, String code, final ResponseCallback callback) {

        String url = RokoMobi.getSettings().apiUrl + "/users/actions/register";
        JSONObject params = new JSONObject();

        try {
            params.put("username", name);
            params.put("password", password);
            params.put("email", email);
            // org.json's put drops a key whose value is null, so a null referral code is simply
            // left out of the body.
            params.put("referralCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RokoHttp.POST(url, new HashMap<String, String>(), params.toString(), new ResponseCallback() {
            @Override
            public void success(Response resp) {
                // Registration saves no login data, so the user stays anonymous until login or
                // setUser.
                RokoLogger.updateEventActions();
                if (callback != null) callback.success(resp);
            }

            @Override
            public void failure(Response resp) {

                Log.i(TAG, "Register failure: " + resp.code);

                if (callback != null) callback.failure(resp);
            }
        });

    }

    /**
     * Passing null logs the user out locally: authSession stays null, and the preferences key is
     * removed because putString with null acts as remove.
     */
    public static void saveLoginData(Context ctx, LoginData data) {

        mLoginData = data;
        RokoMobi.getSettings().authSession = null;
        String sData = null;

        if (data != null) {
            // data.data must be non-null here; its session key becomes the value that anonymous()
            // checks.
            RokoMobi.getSettings().authSession = data.data.sessionKey;
            sData = new Gson().toJson(data);
            Log.d(TAG, "saveLoginData");
        }

        ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_LOGIN_DATA, sData).apply();
    }

    public static User getLoginUser(Context ctx) {

        User user = null;

        // The in-memory copy wins even when preferences hold a different user.
        if (mLoginData != null) {
            user = mLoginData.data.user;
        } else {

            String data = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_LOGIN_DATA, null);

            if (data != null) {

                LoginData loginData = new Gson().fromJson(data, LoginData.class);

                // A stored record without a data section yields null rather than throwing.
                if (loginData != null && loginData.data != null) {
                    user = loginData.data.user;
                }

            }

        }

        return user;
    }

    public static void bindApplicationSession(final Context ctx, final ResponseCallback callback) {

        String url = RokoMobi.getSettings().apiUrl + "/usersession/actions/bindApplicationSession";
        JSONObject params = new JSONObject();

        // A new session id is made only when a previous user name existed and differs from the
        // current one. For a first login, or the same user again, the existing id is reused.
        if (RokoAccount.lastName != null && !RokoAccount.lastName.equals(RokoAccount.getLastUserName())) {
            RokoMobi.getSettings().setSessionId();
        }

        try {
            params.put("applicationSessionUUID", RokoMobi.getSettings().getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RokoHttp.POST(url, new HashMap<String, String>(), params.toString(), new ResponseCallback() {
            @Override
            public void success(Response resp) {
                if (callback != null) callback.success(resp);
            }

            @Override
            public void failure(Response response) {
                if (callback != null) callback.failure(response);
            }
        });

    }

    public static void logout(final Context ctx, final ResponseCallback callback) {

        String url = RokoMobi.getSettings().apiUrl + "/usersession";

        RokoHttp.DELETE(url, new HashMap<String, String>(), new ResponseCallback() {
            @Override
            public void success(Response resp) {

                // A success with no body ends here: login data is kept and the callback is not
                // called.
                if (resp == null || resp.body == null)
                    return;

                RokoAccount.clearLoginData(ctx);
                RokoLogger.addEvents(new Event("_ROKO.Inactive User"));
                RokoLogger.updateEventActions();

                if (callback != null) {
                    callback.success(resp);
                }
            }

            @Override
            public void failure(Response response) {
                if (callback != null) {
                    callback.failure(response);
                }
            }
        });

    }

    public static Boolean anonymous() {
        return RokoMobi.getSettings().authSession == null;
    }

    public static String getLastUserName() {
        User cUser = getLoginUser(RokoMobi.getInstance().getApplicationContext());
        return cUser == null ? null : cUser.username;
    }

    /**
     * Only memory and authSession are cleared. The preferences entry stays, so getLoginUser and
     * getLastUserName still return the stored user afterwards while anonymous() reports true.
     */
    static void clearLoginData(Context ctx) {
        RokoAccount.mLoginData = null;
        RokoMobi.getSettings().authSession = null;
    }
}
