/*
 * Wraps the server's REST calls behind static methods; each one builds a call from the shared api
 * proxy and queues it with the caller's Callback. initRetrofit must run first, because it creates
 * api, and a call to any other method before it throws NullPointerException. Every method returns
 * as soon as the call is queued, and the result arrives later in the callback on the main thread.
 * RetrofitModule's interceptor adds the Api-Key and User-Token headers.
 */
package com.sytavo.cscswlaundry.modules;

import com.sytavo.cscswlaundry.config.AppConfig;
import com.sytavo.cscswlaundry.interfaces.ApiInterface;
import com.sytavo.cscswlaundry.models.AccountInfoResponse;
import com.sytavo.cscswlaundry.models.CoinCollectionResponse;
import com.sytavo.cscswlaundry.models.LastPayResponse;
import com.sytavo.cscswlaundry.models.MachineStatusResponse;
import com.sytavo.cscswlaundry.models.ReferSunccessBean;
import com.sytavo.cscswlaundry.models.RegisterWithPhoneRepository;
import com.sytavo.cscswlaundry.models.SendProblemResponse;
import com.sytavo.cscswlaundry.models.ValidateUserResponse;
import com.sytavo.cscswlaundry.responseModels.AutoRefillResponse;
import com.sytavo.cscswlaundry.responseModels.HelpLinkResponse;
import com.sytavo.cscswlaundry.responseModels.LocationResponse;
import com.sytavo.cscswlaundry.responseModels.NewMessageResponse;
import com.sytavo.cscswlaundry.responseModels.NormalResponse;
import com.sytavo.cscswlaundry.responseModels.RefundResponse;
import com.sytavo.cscswlaundry.responseModels.RegisterResponse;
import com.sytavo.cscswlaundry.responseModels.SMSModel;
import com.sytavo.cscswlaundry.responseModels.SigninResponse;
import com.sytavo.cscswlaundry.responseModels.ThirdPartyRegisterResponse;
import com.sytavo.cscswlaundry.responseModels.ThirdPartySigninResponse;
import com.sytavo.cscswlaundry.responseModels.TokenResponse;
import com.sytavo.cscswlaundry.responseModels.TransactionResponse;
import com.sytavo.cscswlaundry.responseModels.UsageResponse;
import com.sytavo.cscswlaundry.responseModels.VerifyTokenResponse;
import com.sytavo.cscswlaundry.responseModels.VerifyTransactResponse;
import com.sytavo.cscswlaundry.responseModels.WashboardKeyResponse;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class WbApiModule {
    /**
     * Created on the first getInstance call; it holds no state of its own, and its only use is
     * getRetrofit.
     */
    private static WbApiModule instance;
    private static Retrofit retrofit;
    /**
     * Proxy made by Retrofit from ApiInterface; it stays null until initRetrofit runs.
     */
    private static ApiInterface api;

    /**
     * Reads WASHBOARD_URL at the moment of the call, so calling it again after the URL changes
     * replaces both retrofit and api for all later requests.
     */
    public static void initRetrofit() {
        retrofit = RetrofitModule.getRetrofitModule(AppConfig.WASHBOARD_URL);
        api = retrofit.create(ApiInterface.class);
    }

    public static WbApiModule getInstance() {
        if (instance == null) {
            instance = new WbApiModule();
        }
        return instance;
    }

    /**
     * Returns null before initRetrofit has run.
     */
    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * RetrofitModule sends this request without the stored key and token; the new key arrives as
     * api_key in WashboardKeyResponse.
     */
    public static void getNewApiKey(Callback<WashboardKeyResponse> callback) {
        api.getNewApiKey().enqueue(callback);
    }

    public static void getToken(Callback<TokenResponse> callback) {
        api.getToken().enqueue(callback);
    }

    public static void verifyToken(Callback<VerifyTokenResponse> callback) {
        // TOKEN_LIST is read when this method runs, not when the client was built.
        api.verifyToken(AppConfig.TOKEN_LIST).enqueue(callback);
    }

    public static void verifyTokenBackground(Callback<VerifyTokenResponse> callback, String token) {
        // Takes the token as an argument instead of reading AppConfig.TOKEN_LIST.
        api.verifyTokenBackground(token).enqueue(callback);
    }

    public static void sendProblem(Callback<SendProblemResponse> callback, String time, String locationId, String src,
                                   String machine, String problem, String description) {
        // Parameters are reordered here: callers pass time first, and it is forwarded last.
        api.sendProblem(locationId, src, machine, problem, description, time).enqueue(callback);
    }

    public static void getAccountInfo(Callback<AccountInfoResponse> callback) {
        api.getAccountInfo().enqueue(callback);
    }

    public static boolean getLocation(Callback<LocationResponse> callback, String src) {
        api.getLocation(src).enqueue(callback);
        // Always returns true once the call is queued; the outcome reaches only the callback.
        return true;
    }

    public static void getMachineStatus(Callback<MachineStatusResponse> callback, String roomId) {
        api.getMachineStatus(roomId).enqueue(callback);
    }

    public static void uploadCheckMachine(Callback<NormalResponse> callback, Map<String, String> map) {
        // The map is passed on unchanged, so callers choose its keys.
        api.uploadCheckMachine(map).enqueue(callback);
    }

    public static void uploadUserInfo(Callback<NormalResponse> callback, String src) {
        api.uploadUserInfo(src).enqueue(callback);
    }

    /**
     * Unlike most methods here, this one takes the callback as its last parameter.
     */
    public static void getAutoRefill(String uuid, Callback<AutoRefillResponse> callback) {
        api.getAutoRefill(uuid).enqueue(callback);
    }

    public static void getNewMessage(Callback<NewMessageResponse> callback, String updateTime) {
        // Replies arrive in NewMessageResponse, whose msgs may be null.
        api.getNewMessage(updateTime).enqueue(callback);
    }

    public static void getReferring(Callback<ResponseBody> callback) {
        // getReferring, updateReferring and setReferredMark use Callback<ResponseBody>, so Gson
        // does not parse the reply and the callback reads the raw body.
        api.getReferring().enqueue(callback);
    }

    public static void updateReferring(Callback<ResponseBody> callback) {
        api.updateReferring().enqueue(callback);
    }

    public static void setReferredMark(Callback<ResponseBody> callback) {
        api.setReferredMark().enqueue(callback);
    }

    public static void doCoinCollection(Callback<CoinCollectionResponse> callback, String hex) {
        // doCoinCollection and doErrorRepoet both reply with CoinCollectionResponse and forward
        // the hex string as given.
        api.doCoinCollection(hex).enqueue(callback);
    }

    public static void doErrorRepoet(Callback<CoinCollectionResponse> callback, String hex) {
        api.doErrorRepoet(hex).enqueue(callback);
    }

    /**
     * The callback comes last, after timestamp and sign.
     */
    public static void getLastPayMethod(String timestamp, String sign, Callback<LastPayResponse> callback) {
        api.getLastPayMethod(timestamp, sign).enqueue(callback);
    }

    public static void refillAccountCredit(String type, String money, String payMethod, String stripeToken,
                                           String cardNumber, String orderNo, Callback<LastPayResponse> callback) {
        // All six values are forwarded in the same order they are received, with the callback
        // last.
        api.refillAccountCredit(type, money, payMethod, stripeToken, cardNumber, orderNo).enqueue(callback);
    }

    public static void setAutoRefillV2(Callback<RegisterResponse> callback, Map<String, String> map) {
        api.setAutoRefillV2(map).enqueue(callback);
    }

    public static void getRefundHistory(Callback<RefundResponse> callback) {
        api.getRefundHistory().enqueue(callback);
    }

    public static void getTrasactionHistory(Callback<TransactionResponse> callback) {
        api.getTrasactionHistory().enqueue(callback);
    }

    public static void getUsageHistory(Callback<UsageResponse> callback) {
        api.getUsageHistory().enqueue(callback);
    }

    public static void delectAndroid_ID(Callback<NormalResponse> callback, String uniqueId) {
        api.delectAndroid_ID(uniqueId).enqueue(callback);
    }

    public static void sendFeedback(Callback<NormalResponse> callback, String text) {
        api.sendFeedback(text).enqueue(callback);
    }

    public static void getReferSuccess(Callback<ReferSunccessBean> callback, String userId) {
        // The reply is parsed into ReferSunccessBean, whose incentive may be null.
        api.getReferSuccess(userId).enqueue(callback);
    }

    public static void getHelpLink(Callback<HelpLinkResponse> callback) {
        api.getHelpLink().enqueue(callback);
    }

    /**
     * The reply is a raw ResponseBody, which the callback reads itself.
     */
    public static void deleteAccount(Callback<ResponseBody> callback, Map<String, String> map) {
        api.deleteAccount(map).enqueue(callback);
    }

    public static void updateEmail(Callback<NormalResponse> callback, String newEmail, String oldEmail) {
        api.updateEmail(newEmail, oldEmail).enqueue(callback);
    }

    public static void updatePassword(Callback<NormalResponse> callback, String currentPassword, String newPassword) {
        api.updatePassword(currentPassword, newPassword).enqueue(callback);
    }

    public static void checkNewPhone(int countryCode, String phone, Callback<NormalResponse> callback) {
        // Parameters are swapped: callers pass countryCode first, and phone goes first to the api
        // call.
        api.checkNewPhone(phone, countryCode).enqueue(callback);
    }

    public static void getVerifyTransactInfo(Callback<VerifyTransactResponse> callback, Map<String, String> map) {
        api.getVerifyTransactInfo(map).enqueue(callback);
    }

    public static void forgotPassword(Callback<NormalResponse> callback, Map<String, String> map) {
        api.forgotPassword(map).enqueue(callback);
    }

    public static boolean signinRequest(Callback<SigninResponse> callback, Map<String, String> map) {
        api.signinRequest(map).enqueue(callback);
        // Always returns true once the call is queued; whether sign-in succeeded reaches only the
        // callback.
        return true;
    }

    public static void validatePhone(Callback<ValidateUserResponse> callback, String phone, int countryCode) {
        // Unlike checkNewPhone, phone and countryCode go to the api call in the order they arrive.
        api.validatePhone(phone, countryCode).enqueue(callback);
    }

    public static void validateUser(Callback<ValidateUserResponse> callback, Map<String, String> map) {
        api.validateUser(map).enqueue(callback);
    }

    public static void registeCommrWithEmail(Callback<NormalResponse> callback, Map<String, String> map) {
        api.registeCommrWithEmail(map).enqueue(callback);
    }

    public static void registe3thWithEmail(Callback<ThirdPartyRegisterResponse> callback, Map<String, String> map) {
        api.registe3thWithEmail(map).enqueue(callback);
    }

    public static void getSMSVerify(Callback<SMSModel> callback, String phone, int countryCode) {
        api.getSMSVerify(phone, countryCode).enqueue(callback);
    }

    public static void getSMSVerify(Callback<SMSModel> callback, String phone) {
        // This overload has no country code and passes null in its place.
        api.getSMSVerify(phone, null).enqueue(callback);
    }

    public static void registerWithPhone(Callback<RegisterWithPhoneRepository> callback, Map<String, String> map) {
        // Registration by phone and phone binding both reply with RegisterWithPhoneRepository,
        // which holds only a message.
        api.registerWithPhone(map).enqueue(callback);
    }

    public static void bindUserPhone(Callback<RegisterWithPhoneRepository> callback, Map<String, String> map) {
        api.bindUserPhone(map).enqueue(callback);
    }

    public static void thirdPartyRegisterRequest(Callback<ThirdPartyRegisterResponse> callback, Map<String, String> map) {
        // Third-party registration shares ThirdPartyRegisterResponse with registe3thWithEmail.
        api.thirdPartyRegisterRequest(map).enqueue(callback);
    }

    public static void thirdPartySignin(Callback<ThirdPartySigninResponse> callback, Map<String, String> map) {
        api.thirdPartySignin(map).enqueue(callback);
    }
}
