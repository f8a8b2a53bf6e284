/*
 * Sends account and payment requests to a remote server through Retrofit and reports each result
 * to a TaskRepository.TaskCallback together with the held Activity. Every request follows the same
 * path: a caller-supplied map gives the shared common request and a secret, and a
 * XianyuRequestDataBuilder wraps that with operation-specific contents. The JSON is
 * Base64-encoded, and the lowercase MD5 of the Base64 text followed by the secret signs it. The
 * call is enqueued, and its response body is unpacked when its code equals SUCCESS; a missing body
 * or a transport failure becomes an onFail message.
 */
package com.dormefen.sdk.abroadlib.repository.remote;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.dormefen.sdk.abroadlib.entity.PayInfo;
import com.dormefen.sdk.abroadlib.http.HttpManager;
import com.dormefen.sdk.abroadlib.repository.TaskDatasource;
import com.dormefen.sdk.abroadlib.repository.TaskRepository;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuBaseResponse;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuPayOrderResponse;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuPayTypeResponse;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuUserResponse;
import com.dormefen.sdk.abroadlib.repository.entity.request.LoginService;
import com.dormefen.sdk.abroadlib.repository.entity.request.XianyuBaseRequest;
import com.dormefen.sdk.abroadlib.repository.entity.request.XianyuPayRequestData;
import com.dormefen.sdk.abroadlib.repository.entity.request.XianyuSwitchRequestData;
import com.dormefen.sdk.abroadlib.util.CheckNotNull;
import com.dormefen.sdk.abroadlib.util.LogUtils;
import com.dormefen.sdk.abroadlib.util.Md5Utils;
import com.dormefen.sdk.abroadlib.util.ResourceUtil;
import com.dormefen.sdk.abroadlib.util.SharePrefUtil;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Only the network calls of TaskDatasource have bodies here; initTask, the task result hooks, put
 * and get are empty, and get returns null.
 */
public class TaskRemoteRepository implements TaskDatasource {

    /**
     * Passed back to every callback and used as the Context for string resources, preferences and
     * error messages.
     */
    private Activity mActivity;

    /**
     * Server result code meaning success; any other code is treated as failure.
     */
    public static final int SUCCESS = 0;

    public TaskRemoteRepository(Activity activity) {
        this.mActivity = CheckNotNull.checkNotNull(activity);
    }


    @Override
    public void initTask() {

    }

    @Override
    public void taskResultSuccess(XianyuBaseResponse response) {

    }


    @Override
    public void taskResultFail() {

    }

    @Override
    public void put(String key, String value) {

    }

    @Override
    public String get(String key) {
        return null;
    }

    /**
     * Expects map keys common and secret, plus accType, accID, accToken and accSign for any
     * loginType other than ACTION_LOGIN. Default login sends an empty XianyuBaseRequest as
     * contents, while an account switch sends the switch data.
     */
    @Override
    public void login(int loginType, Map<String, Object> map, final TaskRepository.TaskCallback<XianyuUserResponse> callback) {

        // The common entry is cast straight to XianyuBaseRequest, so a value of another type
        // throws ClassCastException.
        XianyuBaseRequest baseRequest = (XianyuBaseRequest) map.get("common");
        XianyuBaseRequest builder;
        if (loginType == TaskRepository.ACTION_LOGIN) {
            builder = new XianyuRequestDataBuilder(baseRequest, new XianyuBaseRequest());
        } else {
            String accType = (String) map.get("accType");
            String accID = (String) map.get("accID");
            String accToken = (String) map.get("accToken");
            String accSign = (String) map.get("accSign");
            XianyuSwitchRequestData requestData = new XianyuSwitchRequestData();
            requestData.setAccType(accType);
            requestData.setAccInfo(new XianyuSwitchRequestData.XianyuSwitchRequestEntity(accID, accToken, accSign));
            builder = new XianyuRequestDataBuilder(baseRequest, requestData);
        }
        // Signing example: if the Base64 text is abc and the secret is k, Md5Utils hashes abck and
        // the result is lowercased; a missing secret appends the text null instead.
        String base64Content = Base64.encodeToString(builder.parse().getBytes(), Base64.NO_WRAP);
        String md5Sign = Md5Utils.encode(base64Content + map.get("secret"));
        md5Sign = md5Sign.toLowerCase();
        LogUtils.e("TaskRemoteRepository login or acc");
        // The same loginType test picks the endpoint: ACTION_LOGIN goes to default login, anything
        // else to account switch.
        if (loginType == TaskRepository.ACTION_LOGIN) {
            login(base64Content, md5Sign, callback);
        } else {
            switchAcc(base64Content, md5Sign, callback);
        }
    }

    /**
     * Posts to the default login endpoint; on success the body is converted with build into a
     * XianyuUserResponse.
     */
    private void login(String base64Content, String md5Sign, final TaskRepository.TaskCallback<XianyuUserResponse> callback) {
        LogUtils.e("TaskRemoteRepository login");
        Call<XianyuBaseResponse> call = HttpManager.getInstance().getApiService(LoginService.class).defaultLogin(base64Content, md5Sign);
        // enqueue returns at once; the result arrives later in exactly one of onResponse or
        // onFailure.
        call.enqueue(new Callback<XianyuBaseResponse>() {


            @Override
            public void onResponse(Call<XianyuBaseResponse> call, Response<XianyuBaseResponse> response) {
                XianyuBaseResponse baseResponse = response.body();
                LogUtils.e("TaskRemoteRepository baseResponse"+baseResponse);
                // Retrofit gives a null body for a non-2xx HTTP status, so that case surfaces as
                // the generic retry message.
                if (baseResponse == null) {
                    callback.onFail(mActivity, "please try again...");
                } else {
                    LogUtils.e("TaskRemoteRepository baseResponse.getCode()"+baseResponse.getCode());
                    // build is given the target class, and its result is what onSuccess receives.
                    if (baseResponse.getCode() == SUCCESS) {
                        XianyuUserResponse xianyuUserResponse = baseResponse.build(XianyuUserResponse.class);
                        callback.onSuccess(mActivity, xianyuUserResponse);
                    } else {
                        // The server's own message is passed through as the failure text.
                        callback.onFail(mActivity, baseResponse.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<XianyuBaseResponse> call, Throwable t) {
                LogUtils.e("TaskRemoteRepository onFailure");
                // The throwable's toString goes through HttpManager.getMessage with the Activity
                // to form the failure text.
                callback.onFail(mActivity, HttpManager.getMessage(mActivity, t.toString()));
            }
        });
    }

    /**
     * Same flow as the private login, aimed at the switchLogin endpoint and without logging.
     */
    private void switchAcc(String base64Content, String md5Sign, final TaskRepository.TaskCallback<XianyuUserResponse> callback) {
        Call<XianyuBaseResponse> call = HttpManager.getInstance().getApiService(LoginService.class).switchLogin(base64Content, md5Sign);
        call.enqueue(new Callback<XianyuBaseResponse>() {
            @Override
            public void onResponse(Call<XianyuBaseResponse> call, Response<XianyuBaseResponse> response) {
                XianyuBaseResponse baseResponse = response.body();
                if (baseResponse == null) {
                    callback.onFail(mActivity, "please try again...");
                } else {
                    if (baseResponse.getCode() == SUCCESS) {
                        XianyuUserResponse xianyuUserResponse = baseResponse.build(XianyuUserResponse.class);
                        callback.onSuccess(mActivity, xianyuUserResponse);
                    } else {
                        callback.onFail(mActivity, baseResponse.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<XianyuBaseResponse> call, Throwable t) {
                callback.onFail(mActivity, HttpManager.getMessage(mActivity, t.toString()));
            }
        });
    }

    /**
     * @param map      参数
     * @param callback
     */
    @Override
    public void bind(Map<String, Object> map, final TaskRepository.TaskCallback<XianyuUserResponse> callback) {
        // Builds the same switch-account contents as login does for a non-default loginType, from
        // accType, accID, accToken and accSign, but posts them to the bind endpoint.
        XianyuBaseRequest baseRequest = (XianyuBaseRequest) map.get("common");
        String accType = (String) map.get("accType");
        String accID = (String) map.get("accID");
        String accToken = (String) map.get("accToken");
        String accSign = (String) map.get("accSign");
        XianyuSwitchRequestData requestData = new XianyuSwitchRequestData();
        requestData.setAccType(accType);
        requestData.setAccInfo(new XianyuSwitchRequestData.XianyuSwitchRequestEntity(accID, accToken, accSign));
        XianyuBaseRequest builder = new XianyuRequestDataBuilder(baseRequest, requestData);
        String base64Content = Base64.encodeToString(builder.parse().getBytes(), Base64.NO_WRAP);

        String md5Sign = Md5Utils.encode(base64Content + map.get("secret"));
        md5Sign = md5Sign.toLowerCase();


        // The response is handled as in login: a SUCCESS code yields a XianyuUserResponse, and any
        // other code passes the server message to onFail.
        Call<XianyuBaseResponse> call = HttpManager.getInstance().getApiService(LoginService.class).bind(base64Content, md5Sign);
        call.enqueue(new Callback<XianyuBaseResponse>() {
            @Override
            public void onResponse(Call<XianyuBaseResponse> call, Response<XianyuBaseResponse> response) {
                XianyuBaseResponse baseResponse = response.body();
                if (baseResponse == null) {
                    callback.onFail(mActivity, "please try again...");
                } else {
                    if (baseResponse.getCode() == SUCCESS) {
                        XianyuUserResponse xianyuUserResponse = baseResponse.build(XianyuUserResponse.class);
                        callback.onSuccess(mActivity, xianyuUserResponse);
                    } else {
                        callback.onFail(mActivity, baseResponse.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<XianyuBaseResponse> call, Throwable t) {
                callback.onFail(mActivity, HttpManager.getMessage(mActivity, t.toString()));
            }
        });
    }

    /**
     * Requests the available pay types with empty contents, so only the common request and the
     * signature vary between calls.
     */
    @Override
    public void payType(Map<String, Object> map, final TaskRepository.TaskCallback<XianyuPayTypeResponse> callback) {
        XianyuBaseRequest baseRequest = (XianyuBaseRequest) map.get("common");
        XianyuBaseRequest builder = new XianyuRequestDataBuilder(baseRequest, new XianyuBaseRequest());
        String base64Content = Base64.encodeToString(builder.parse().getBytes(), Base64.NO_WRAP);

        // Signed the same way as login: the lowercase MD5 of the Base64 text followed by the
        // secret.
        String md5Sign = Md5Utils.encode(base64Content + map.get("secret"));
        md5Sign = md5Sign.toLowerCase();
        Call<XianyuBaseResponse> call = HttpManager.getInstance().getApiService(LoginService.class).payType(base64Content, md5Sign);
        call.enqueue(new Callback<XianyuBaseResponse>() {
            @Override
            public void onResponse(Call<XianyuBaseResponse> call, Response<XianyuBaseResponse> response) {
                XianyuBaseResponse baseResponse = response.body();
                if (baseResponse == null) {
                    callback.onFail(mActivity, "please try again...");
                } else {
                    if (baseResponse.getCode() == SUCCESS) {
                        XianyuPayTypeResponse typeResponse = baseResponse.build(XianyuPayTypeResponse.class);
                        callback.onSuccess(mActivity, typeResponse);
                    } else {
                        callback.onFail(mActivity, baseResponse.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<XianyuBaseResponse> call, Throwable t) {
                // Also writes the raw throwable to the platform log under the testhttp tag before
                // reporting.
                Log.e("testhttp", t.toString());
                callback.onFail(mActivity, HttpManager.getMessage(mActivity, t.toString()));
            }
        });
    }

    /**
     * Needs map key pay_info holding a PayInfo, whose order, product, player, server, amount and
     * extra fields become the order contents; a missing PayInfo throws NullPointerException before
     * any request is made.
     */
    @Override
    public void payOrder(Map<String, Object> map, final TaskRepository.TaskCallback<XianyuPayOrderResponse> callback) {
        XianyuBaseRequest baseRequest = (XianyuBaseRequest) map.get("common");
        PayInfo payInfo = (PayInfo) map.get("pay_info");
        // The last argument is the fixed string google for every order placed here.
        XianyuPayRequestData requestData = new XianyuPayRequestData(payInfo.getAppOrderID(), payInfo.getProductID(),
                payInfo.getPlayerID(), payInfo.getPlayerName(),
                payInfo.getServerID(), payInfo.getOrderMoney(), payInfo.getPayMoney(), payInfo.getExtInfo(),
                "google");
        XianyuBaseRequest builder = new XianyuRequestDataBuilder(baseRequest, requestData);
        String base64Content = Base64.encodeToString(builder.parse().getBytes(), Base64.NO_WRAP);
        String md5Sign = Md5Utils.encode(base64Content + map.get("secret"));
        md5Sign = md5Sign.toLowerCase();
        Call<XianyuBaseResponse> call = HttpManager.getInstance().getApiService(LoginService.class).payOrder(base64Content, md5Sign);
        call.enqueue(new Callback<XianyuBaseResponse>() {
            @Override
            public void onResponse(Call<XianyuBaseResponse> call, Response<XianyuBaseResponse> response) {
                XianyuBaseResponse baseResponse = response.body();
                if (baseResponse == null) {
                    callback.onFail(mActivity, "please try again...");
                } else {
                    if (baseResponse.getCode() == SUCCESS) {
                        // On success the body becomes a XianyuPayOrderResponse for the caller.
                        XianyuPayOrderResponse orderResponse = baseResponse.build(XianyuPayOrderResponse.class);
                        callback.onSuccess(mActivity, orderResponse);
                    } else {
                        callback.onFail(mActivity, baseResponse.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<XianyuBaseResponse> call, Throwable t) {
                callback.onFail(mActivity, HttpManager.getMessage(mActivity, t.toString()));
            }

        });
    }

    @Override
    public void payCallback(Map<String, Object> map, final String type, final TaskRepository.TaskCallback<XianyuBaseResponse> callback) {
        // map needs common, secret, receipt, signature, status and xy_order_id. The separate type
        // argument fills the endpoint's path outside the signed body and is not part of md5Sign.
        XianyuBaseRequest baseRequest = (XianyuBaseRequest) map.get("common");
        String receipt = (String) map.get("receipt");
        String signature = (String) map.get("signature");
        String status = (String) map.get("status");
        String orderId = (String) map.get("xy_order_id");
        // Uses the four-argument XianyuPayRequestData form, carrying the order id, status, receipt
        // and signature instead of product details.
        XianyuPayRequestData requestData = new XianyuPayRequestData(orderId, status, receipt, signature);
        XianyuBaseRequest builder = new XianyuRequestDataBuilder(baseRequest, requestData);
        String base64Content = Base64.encodeToString(builder.parse().getBytes(), Base64.NO_WRAP);
        String md5Sign = Md5Utils.encode(base64Content + map.get("secret"));
        md5Sign = md5Sign.toLowerCase();
        Call<XianyuBaseResponse> call = HttpManager.getInstance().getApiService(LoginService.class).payCallback(type, base64Content, md5Sign);
        call.enqueue(new Callback<XianyuBaseResponse>() {
            @Override
            public void onResponse(Call<XianyuBaseResponse> call, Response<XianyuBaseResponse> response) {
                XianyuBaseResponse baseResponse = response.body();
                if (baseResponse == null) {
                    callback.onFail(mActivity, "please try again...");
                } else {
                    if (baseResponse.getCode() == SUCCESS) {
                        // Only a confirmed result clears the stored order_info_receipt preference,
                        // so a rejected or unreachable callback leaves it in place; the raw base
                        // response, not a converted type, goes to onSuccess.
                        SharePrefUtil.remove(mActivity, "order_info_receipt");
                        callback.onSuccess(mActivity, baseResponse);
                    } else {
                        // The failure text comes from the pay_failed_one string resource with the
                        // server code inserted by String.format; for example, a format ending in
                        // %d with code 7 gives text ending in 7.
                        String payFailedOne = mActivity.getString(ResourceUtil.getStringId(mActivity, "pay_failed_one"));
                        String content = String.format(payFailedOne, baseResponse.getCode());
                        callback.onFail(mActivity, content);
                    }
                }
            }

            @Override
            public void onFailure(Call<XianyuBaseResponse> call, Throwable t) {
                // A network failure leaves the stored receipt untouched.
                callback.onFail(mActivity, HttpManager.getMessage(mActivity, t.toString()));
            }
        });
    }
}
