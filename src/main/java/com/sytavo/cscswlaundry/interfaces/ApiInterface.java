/*
 * Declares the server calls as Retrofit POST endpoints. Each method returns a Call that sends
 * nothing until it is executed or enqueued. The reply is then parsed into the declared type by the
 * Retrofit instance's converter, or kept raw as ResponseBody. Paths are relative, so they resolve
 * against the base URL the Retrofit instance is built with. Methods marked FormUrlEncoded send
 * their Field and FieldMap values as a form body.
 */
package com.sytavo.cscswlaundry.interfaces;

import com.sytavo.cscswlaundry.models.AccountInfoResponse;
import com.sytavo.cscswlaundry.models.CoinCollectionResponse;
import com.sytavo.cscswlaundry.models.LastPayResponse;
import com.sytavo.cscswlaundry.models.MachineStatusResponse;
import com.sytavo.cscswlaundry.models.ReferSunccessBean;
import com.sytavo.cscswlaundry.models.RegisterWithPhoneRepository;
import com.sytavo.cscswlaundry.models.SendProblemResponse;
import com.sytavo.cscswlaundry.models.ValidateUserResponse;
import com.sytavo.cscswlaundry.models.ZipCodeResponse;
import com.sytavo.cscswlaundry.responseModels.AutoRefillResponse;
import com.sytavo.cscswlaundry.responseModels.HelpLinkResponse;
import com.sytavo.cscswlaundry.responseModels.LocationResponse;
import com.sytavo.cscswlaundry.responseModels.LogoutResponse;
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
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Calls without fields send an empty body. The Api-Key and User-Token headers are added by
 * RetrofitModule, except where a method passes them itself.
 */
public interface ApiInterface {
    /**
     * Takes the key and token as arguments, so the caller decides which values are sent for this
     * call.
     */
    @POST("api/logout")
    Call<LogoutResponse> logout(@Header("Api-Key") String apiKey, @Header("User-Token") String userToken);

    /**
     * Needs the same two headers as logout. The typed zip code is the only form field.
     */
    @FormUrlEncoded
    @POST("api/getZipCode")
    Call<ZipCodeResponse> getZipCode(@Header("Api-Key") String apiKey, @Header("User-Token") String userToken,
                                     @Field("zipcode") String zipCode);

    @POST("api/getNewApiKey")
    Call<WashboardKeyResponse> getNewApiKey();

    @POST("api/getToken")
    Call<TokenResponse> getToken();

    /**
     * Both token checks post one "token" field and share VerifyTokenResponse. They differ only in
     * the path.
     */
    @FormUrlEncoded
    @POST("api/verifyToken")
    Call<VerifyTokenResponse> verifyToken(@Field("token") String token);

    @FormUrlEncoded
    @POST("api/verifyTokenBackground")
    Call<VerifyTokenResponse> verifyTokenBackground(@Field("token") String token);

    /**
     * Fields go out under the names f0 to f5. The parameter order here is the only link between
     * each name and its meaning, so swapping two arguments sends each value under the other's
     * name.
     */
    @FormUrlEncoded
    @POST("api/sendProblem")
    Call<SendProblemResponse> sendProblem(@Field("f0") String locationId, @Field("f1") String src,
                                          @Field("f2") String machine, @Field("f3") String problem,
                                          @Field("f4") String description, @Field("f5") String time);

    @POST("api/getAccountInfo")
    Call<AccountInfoResponse> getAccountInfo();

    @FormUrlEncoded
    @POST("api/getLocation")
    Call<LocationResponse> getLocation(@Field("src") String src);

    @FormUrlEncoded
    @POST("api/getMachineStatus")
    Call<MachineStatusResponse> getMachineStatus(@Field("room_id") String roomId);

    /**
     * FieldMap sends each map entry as its own form field. Retrofit throws if the map, a key or a
     * value is null.
     */
    @FormUrlEncoded
    @POST("api/uploadCheckMachine")
    Call<NormalResponse> uploadCheckMachine(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/uploadUserInfo")
    Call<NormalResponse> uploadUserInfo(@Field("src") String src);

    @FormUrlEncoded
    @POST("api/getAutoRefill")
    Call<AutoRefillResponse> getAutoRefill(@Field("uuid") String uuid);

    @FormUrlEncoded
    @POST("api/getNewMessage")
    Call<NewMessageResponse> getNewMessage(@Field("update_time") String updateTime);

    /**
     * These three return the raw body, so callers read the reply themselves.
     */
    @POST("api/getReferring")
    Call<ResponseBody> getReferring();

    @POST("api/updateReferring")
    Call<ResponseBody> updateReferring();

    @POST("api/setReferredMark")
    Call<ResponseBody> setReferredMark();

    @FormUrlEncoded
    @POST("api/doCoinCollection")
    Call<CoinCollectionResponse> doCoinCollection(@Field("hex") String hex);

    /**
     * Sends the same single hex field and parses into the same type as doCoinCollection. Only the
     * path differs.
     */
    @FormUrlEncoded
    @POST("api/doErrorRepoet")
    Call<CoinCollectionResponse> doErrorRepoet(@Field("hex") String hex);

    /**
     * Shares LastPayResponse with refillAccountCredit, so one model carries both the payment types
     * and the balance, order and status fields.
     */
    @FormUrlEncoded
    @POST("api/getLastPayMethod")
    Call<LastPayResponse> getLastPayMethod(@Field("timestamp") String timestamp, @Field("sign") String sign);

    /**
     * Retrofit leaves any argument passed as null out of the form rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("api/refillAccountCredit")
    Call<LastPayResponse> refillAccountCredit(@Field("type") String type, @Field("money") String money,
                                              @Field("pay_method") String payMethod,
                                              @Field("stripe_token") String stripeToken,
                                              @Field("card_number") String cardNumber,
                                              @Field("order_no") String orderNo);

    @FormUrlEncoded
    @POST("api/setAutoRefillV2")
    Call<RegisterResponse> setAutoRefillV2(@FieldMap Map<String, String> map);

    @POST("api/getRefundHistory")
    Call<RefundResponse> getRefundHistory();

    /**
     * Only the annotation string decides the URL. The method can be renamed freely, but the path
     * must match the server exactly.
     */
    @POST("api/getTrasactionHistory")
    Call<TransactionResponse> getTrasactionHistory();

    @POST("api/getUsageHistory")
    Call<UsageResponse> getUsageHistory();

    @FormUrlEncoded
    @POST("api/delectAndroid_ID")
    Call<NormalResponse> delectAndroid_ID(@Field("unique_id") String uniqueId);

    @FormUrlEncoded
    @POST("api/sendFeedback")
    Call<NormalResponse> sendFeedback(@Field("text") String text);

    @FormUrlEncoded
    @POST("api/getReferSuccess")
    Call<ReferSunccessBean> getReferSuccess(@Field("user_id") String userId);

    @POST("api/getHelpLink")
    Call<HelpLinkResponse> getHelpLink();

    @FormUrlEncoded
    @POST("api/deleteAccount")
    Call<ResponseBody> deleteAccount(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/updateEmail")
    Call<NormalResponse> updateEmail(@Field("new_email") String newEmail, @Field("old_email") String oldEmail);

    @FormUrlEncoded
    @POST("api/updatePassword")
    Call<NormalResponse> updatePassword(@Field("current_password") String currentPassword,
                                        @Field("new_password") String newPassword);

    @FormUrlEncoded
    @POST("api/checkNewPhone")
    Call<NormalResponse> checkNewPhone(@Field("phone") String phone, @Field("country_code") int countryCode);

    @FormUrlEncoded
    @POST("api/getVerifyTransactInfo")
    Call<VerifyTransactResponse> getVerifyTransactInfo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/forgotPassword")
    Call<NormalResponse> forgotPassword(@FieldMap Map<String, String> map);

    /**
     * For the FieldMap calls from here on, the form field names come entirely from the keys the
     * caller puts in the map. Nothing here checks them.
     */
    @FormUrlEncoded
    @POST("api/signinRequest")
    Call<SigninResponse> signinRequest(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/validatePhone")
    Call<ValidateUserResponse> validatePhone(@Field("phone") String phone, @Field("country_code") int countryCode);

    @FormUrlEncoded
    @POST("api/validateUser")
    Call<ValidateUserResponse> validateUser(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/registeCommrWithEmail")
    Call<NormalResponse> registeCommrWithEmail(@FieldMap Map<String, String> map);

    /**
     * Parses into ThirdPartyRegisterResponse, like thirdPartyRegisterRequest, while
     * registeCommrWithEmail gets only a NormalResponse.
     */
    @FormUrlEncoded
    @POST("api/registe3thWithEmail")
    Call<ThirdPartyRegisterResponse> registe3thWithEmail(@FieldMap Map<String, String> map);

    /**
     * Integer, unlike the int used by checkNewPhone and validatePhone, lets a null country code be
     * passed. Retrofit then omits that field.
     */
    @FormUrlEncoded
    @POST("api/getSMSVerify")
    Call<SMSModel> getSMSVerify(@Field("phone") String phone, @Field("country_code") Integer countryCode);

    @FormUrlEncoded
    @POST("api/registerWithPhone")
    Call<RegisterWithPhoneRepository> registerWithPhone(@FieldMap Map<String, String> map);

    /**
     * Parses into the same RegisterWithPhoneRepository type as registerWithPhone.
     */
    @FormUrlEncoded
    @POST("api/bindUserPhone")
    Call<RegisterWithPhoneRepository> bindUserPhone(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/thirdPartyRegisterRequest")
    Call<ThirdPartyRegisterResponse> thirdPartyRegisterRequest(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/thirdPartySignin")
    Call<ThirdPartySigninResponse> thirdPartySignin(@FieldMap Map<String, String> map);
}
