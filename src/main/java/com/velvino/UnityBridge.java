/*
 * Connects a Unity game to a backend over Retrofit and to the WeChat and Alipay SDKs for login,
 * auto-login, logout, account deletion, payment and purchase restore. All state is static:
 * initialize must run first to set the activity, then InitializeWeChat builds the clients, loads
 * the stored token and tries auto-login. Server calls run through enqueue, and every outcome
 * reaches Unity as a UnitySendMessage. The token and isLoggedIn flag are shared by all flows,
 * while PRODUCT_SKU carries the chosen product from payment creation to verification.
 */
package com.velvino;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.velvino.alipay.AlipayApi;
import com.velvino.alipay.AlipayPaymentResponse;
import com.velvino.alipay.CreateAlipayPaymentRequest;
import com.velvino.common.CommonApi;
import com.velvino.common.PurchasesResponse;
import com.velvino.common.ResponceCodes;
import com.velvino.common.VerifyPaymentRequest;
import com.velvino.phonenumber.PhoneNumberApi;
import com.velvino.phonenumber.SendLoginCodeRequest;
import com.velvino.phonenumber.SendLoginCodeResponse;
import com.velvino.phonenumber.VerifyLoginCodeRequest;
import com.velvino.phonenumber.VerifyLoginCodeResponse;
import com.velvino.wechat.CreateWeChatPaymentRequest;
import com.velvino.wechat.WeChatApi;
import com.velvino.wechat.WeChatAuthRequest;
import com.velvino.wechat.WeChatAuthResponse;
import com.velvino.wechat.WeChatPaymentInfo;
import com.velvino.wechat.WeChatPaymentResponse;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds only static members, so one shared login and payment state serves the whole process.
 */
public class UnityBridge {
    /**
     * Log tag used by most log lines here; the Alipay result logging and PaymentError line use
     * their own tags.
     */
    private static final String UnityBridgeTAG = "UnityBridgeTAG";

    // Base URL for the backend API
    private static String API_BASE_URL;

    // WeChat App Info
    public static String WECHAT_APP_ID;
    /**
     * Set from the app's package name and passed with every backend call alongside the request.
     */
    private static String BUNDLE_ID;

    /**
     * Remembered so verifyLoginCodeRequest and resendVerificationCode can reuse the number without
     * Unity sending it again.
     */
    private static String lastPhoneNumberEntered;
    // Member variables
    private static IWXAPI wxApi;
    /**
     * The four Retrofit clients below share one Retrofit instance built in CreateApiClient and are
     * null until InitializeWeChat runs.
     */
    private static WeChatApi weChatApiClient;
    private static CommonApi commonApiClient;
    private static PhoneNumberApi phoneNumberApiClient;
    private static AlipayApi alipayApiClient;
    /**
     * Needed by nearly every method: for the package name, SharedPreferences, the WeChat API,
     * PayTask, UI-thread posting and the liveness check in SendUnityMessage.
     */
    public static Activity unityActivity;

    /**
     * Set true by a successful WeChat, phone or auto-login; set false by logout, deletion or an
     * unauthorized reply in HandleErrorCode.
     */
    private static boolean isLoggedIn = false;

    /**
     * Written when a payment starts and read again when the payment result arrives, so
     * verification uses the last product set here.
     */
    public static String PRODUCT_SKU;
    
    /**
     * Also persisted under "AUTH_TOKEN". DeleteAuthToken clears both the stored copy and this
     * field.
     */
    private static String authToken = null;

    // Initialize WX-API and API client
    public static void InitializeWeChat(String appId, String api) {
        // Stored before CreateWXApi, which reads it for both creating and registering the WeChat
        // API.
        WECHAT_APP_ID = appId;
        // Dereferences unityActivity, so initialize must have been called before this method.
        BUNDLE_ID = unityActivity.getApplicationContext().getPackageName();

        // Must be set before CreateApiClient, which passes it to the Retrofit builder.
        API_BASE_URL = api;
        Log.d(UnityBridgeTAG, "Api: "+ api);
        
        // The order matters: the clients must exist and the token must be loaded before
        // attemptAutoLogin, which reads both.
        CreateWXApi();
        CreateApiClient();

        // Loads any token saved by an earlier login so auto-login can run without user input.
        RetrieveAuthToken();
        
        attemptAutoLogin();
    }

    /**
     * Builds one Retrofit instance with Gson conversion and creates all four backend interfaces
     * from it.
     */
    private static void CreateApiClient()
    {
        // Retrofit's builder rejects a null base URL or one whose path does not end in a slash, so
        // a malformed API string fails here.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        alipayApiClient = retrofit.create(AlipayApi.class);

        commonApiClient = retrofit.create(CommonApi.class);

        weChatApiClient = retrofit.create(WeChatApi.class);

        phoneNumberApiClient =  retrofit.create(PhoneNumberApi.class);
    }

    private static void CreateWXApi()
    {
        // Initialize WeChat SDK
        wxApi = WXAPIFactory.createWXAPI(unityActivity, WECHAT_APP_ID, true);
        // Registration returns false on failure; Unity is told through one of two distinct method
        // names so it can branch on the result.
        boolean result = wxApi.registerApp(WECHAT_APP_ID);
        if (!result) {
            // Handle registration failure
            Log.e(UnityBridgeTAG, "WeChat SDK initialization failed");

            // Send a message to Unity indicating WeChat SDK was not initialized
            SendUnityMessage("OnWeChatInitializeSDKFailed", "WeChat SDK Not Initialized");
        } else {
            Log.d(UnityBridgeTAG, "WeChat SDK initialized successfully");

            // Send a message to Unity indicating WeChat SDK was initialized
            SendUnityMessage("OnWeChatInitializedSDK", "WeChat SDK Initialized");
        }   
    }

    /**
     * Must be the first call into this class, since every other path dereferences unityActivity.
     */
    public static void initialize(Activity activity) {
        unityActivity = activity;
    }

    /**
     * Only switches Alipay to its sandbox environment; passing false leaves whatever environment
     * is already set.
     */
    public static void EnableAlipaySandbox(boolean enable)
    {
        if(enable)
        {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
    }

    /**
     * Requires both a completed login and a token; the payment itself is handed to the WeChat SDK
     * only after the backend returns signing fields.
     */
    private static void makeWeChatPurchase(String product) {
        // Not logged in sends two messages, a purchase failure and a prompt to log in, then stops.
        if (!isLoggedIn) {
            Log.d(UnityBridgeTAG, "Please login first");
            SendUnityMessage("OnPurchaseFailed", "Network error");
            SendUnityMessage("NoLoginWeChat", "nologin");
            return;
        }

        // Saved before the request so handleWeChatPayResult can verify this product when the
        // WeChat result comes back.
        PRODUCT_SKU = product;

        Log.d(UnityBridgeTAG, "Unityactivity makeWeChatPurchase: " + unityActivity);

        // Returns without any Unity message when the flag is set but the token is missing.
        if(authToken == null)
            return;

        // Sends the token as a Bearer value together with the bundle id and the product in the
        // request body.
        Call<WeChatPaymentResponse> call = weChatApiClient.createWeChatPayment("Bearer " + authToken, 
        BUNDLE_ID, new CreateWeChatPaymentRequest(PRODUCT_SKU));
        call.enqueue(new Callback<WeChatPaymentResponse>() {
            @Override
            public void onResponse(Call<WeChatPaymentResponse> call, Response<WeChatPaymentResponse> response) {
                // A non-2xx status is not reported as a failure; it refetches purchases so Unity
                // receives the current owned list.
                if (response.isSuccessful()) {
                    
                    WeChatPaymentResponse paymentResponse = response.body();
                    Log.d(UnityBridgeTAG, "response.body(): " + response.body());
                    if(paymentResponse != null) {
                        PayReq api_request = new PayReq();
                        // Null-safe chain: a response with no data yields null payment info, which
                        // takes the already-bought branch below instead of throwing.
                        WeChatPaymentInfo paymentInfo = paymentResponse.getData() != null ? paymentResponse.getData().getPayment_info() : null;
                        // Missing data or payment info, or a missing body, counts as already owned.
                        // The refetch sends Unity the current purchase list instead of a failure.
                        if (paymentInfo != null) {
                            
                            // The app id comes from local config while every other PayReq field is
                            // copied unchanged from the server reply, which must match what the
                            // server signed.
                            api_request.appId = WECHAT_APP_ID;
                            api_request.partnerId = paymentInfo.getPartnerId();
                            api_request.prepayId = paymentInfo.getPrepayId();
                            api_request.packageValue = paymentInfo.getPackageValue();
                            api_request.nonceStr = paymentInfo.getNonceStr();
                            api_request.timeStamp = paymentInfo.getTimestamp();
                            api_request.sign = paymentInfo.getSign();

                            // Only logs the outcome of handing the request to WeChat; Unity
                            // receives no message on either branch here.
                            if (wxApi.sendReq(api_request)) {
                                Log.d(UnityBridgeTAG, "Payment request sent");
                            } else {
                                Log.d(UnityBridgeTAG, "Failed to send WeChat Pay request");
                            }
                        } else {
                            Log.e("PaymentError", "Product already bought");
                            // false means an empty list is sent as a plain FetchedPurchases
                            // message without the OnPurchasesEmpty notice.
                            fetchUserPurchases(false);
                        }
                    } else {
                        Log.d(UnityBridgeTAG, "Product already bough");
                        fetchUserPurchases(false);
                    }

                } else {
                    Log.d(UnityBridgeTAG, "Failed to initiate payment");
                    fetchUserPurchases(false);
                }
            }

            @Override
            public void onFailure(Call<WeChatPaymentResponse> call, Throwable t) {
                Log.d(UnityBridgeTAG, "Network error");
                // Only a transport failure reaches Unity as OnPurchaseFailed; server-side problems
                // above become a purchase refetch instead.
                SendUnityMessage("OnPurchaseFailed", "Network error");
            }
        });
    }
    
    /**
     * Every message targets the Unity object named "WeChatPurchasing"; the method name selects the
     * handler there and the message is its single string argument.
     */
    private static void SendUnityMessage(String methodName, String message){
        // Drops the message, with only a warning log, when there is no activity or it is
        // finishing, so callbacks that arrive late cannot reach Unity.
        if (unityActivity == null || unityActivity.isFinishing()) {
            Log.w(UnityBridgeTAG, "Unity activity is not active. Cannot send message: " + methodName);
            return; }
            
          Log.d(UnityBridgeTAG, "Sending message to Unity: " + methodName + " - " + message);
      
         UnityPlayer.UnitySendMessage("WeChatPurchasing", methodName, message);
    }

    // Handle WeChat login result
    public static void onWeChatLoginResult(String authCode) {
        // Send the auth code to the server to validate it and get an access token
        Log.d(UnityBridgeTAG, "onWeChatLoginResult: code = " + authCode);
        
        // A null or empty code skips the network call and reports an invalid code directly.
        if (authCode != null && !authCode.isEmpty()) {
            // Make the request to the API
            SendUnityMessage("ShowLoadingScreen", "login token sending to server");
            // Sends only the bundle id and the code; no token is needed because this call is what
            // produces one.
            Call<WeChatAuthResponse> call = weChatApiClient.weChatLogin(BUNDLE_ID, new WeChatAuthRequest(authCode));
            call.enqueue(new Callback<WeChatAuthResponse>() {
                @Override
                public void onResponse(Call<WeChatAuthResponse> call, Response<WeChatAuthResponse> response) {
                    if (response.isSuccessful()) {
                        // Handle successful response
                        WeChatAuthResponse authResponse = response.body();
                        // Assumes a 2xx body carries data with an access token; the token is kept
                        // in memory and then persisted.
                        authToken = authResponse.getData().getAccessToken();
                        SaveAuthToken(authToken);
                        // Set only after the token is stored, so a later purchase or fetch finds
                        // both the flag and the token.
                        isLoggedIn = true;
                        
                        // Notify the Unity side that login was successful
                        SendUnityMessage("OnLoginSuccessful", "Login successful");
                        Log.d(UnityBridgeTAG, "Login successful");
                    } else {
                        // Handle server error
                        Log.d(UnityBridgeTAG, "Login failed");
                        // The HTTP status is appended, e.g. a 500 reply gives "Network error:
                        // 500".
                        SendUnityMessage("OnLoginWeChatFailed", "Network error: " + response.code());
                    }
                }
    
                @Override
                public void onFailure(Call<WeChatAuthResponse> call, Throwable t) {
                    // Handle network error
                    Log.d(UnityBridgeTAG, "Network error");
                    SendUnityMessage("OnLoginWeChatFailed", "Network error");
                }
            });
        } else {
            // Handle invalid auth code
            SendUnityMessage("OnLoginWeChatFailed", "Invalid auth code");
        }
    }

    /**
     * Starts WeChat authorization; the authorization code WeChat returns is what
     * onWeChatLoginResult exchanges for a backend token.
     */
    public static void loginWithWeChat() {
        // Already logged in returns silently, without any Unity message.
        if (isLoggedIn) {
            Log.d(UnityBridgeTAG, "login exists");
            return;
        }
        Log.d(UnityBridgeTAG, "loginWithWeChat");

        SendAuth.Req api_request = new SendAuth.Req();
        // This scope asks WeChat for user-info authorization rather than a silent base login.
        api_request.scope = "snsapi_userinfo";
        // A fixed state string that WeChat echoes back with the authorization result.
        api_request.state = "wechat_sdk_demo";

        // Failure to hand the request to WeChat is only logged; Unity is not notified.
        if (!wxApi.sendReq(api_request)) {
            Log.d(UnityBridgeTAG, "Failed to send WeChat login request");
        }
    }

    /**
     * First step of phone login: asks the backend to send a code, which verifyLoginCodeRequest
     * later checks against the same number.
     */
    public static void loginWithPhoneNumber(String phoneNumber)
    {
        //Save phone in case user needs to edit input
        lastPhoneNumberEntered = phoneNumber;
        Log.d(UnityBridgeTAG, "lastPhoneNumberEntered: " + lastPhoneNumberEntered);

        SendLoginCodeRequest request = new SendLoginCodeRequest(phoneNumber);

        // The success message carries an empty string; only the server's own message text is
        // logged.
        phoneNumberApiClient.sendLoginCode(BUNDLE_ID, request).enqueue(new Callback<SendLoginCodeResponse>() {
            @Override
            public void onResponse(Call<SendLoginCodeResponse> call, Response<SendLoginCodeResponse> response) {
                // Treats a 2xx reply with an empty body as a failure, reported with the status
                // code.
                if (response.isSuccessful() && response.body() != null) {

                    // Send a message to Unity indicating the verification code was sent
                    SendUnityMessage("OnVerificationCodeSendSuccess", "");
                    Log.d(UnityBridgeTAG, response.body().getData().getMessage());

                } else {
                    Log.d(UnityBridgeTAG,"Error: " + response.code() + " /// " + response.body()+ " /// " + response.message() + " /// " );
                    // Send message to Unity letting them know that something went wrong
                    SendUnityMessage("OnVerificationCodeSendFailed", "Error: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<SendLoginCodeResponse> call, Throwable t) {
                // Send message and ask user to try to re-enter data
                SendUnityMessage("OnVerificationCodeSendFailed", "Network error");
            }
        });
    }

    /**
     * Second step of phone login; needs loginWithPhoneNumber to have run first so the saved number
     * matches the code being checked.
     */
    public static void verifyLoginCodeRequest(String code)
    {
        Log.d(UnityBridgeTAG, "lastPhoneNumberEntered: " + lastPhoneNumberEntered + " code: " + code);
        
        // Pairs the saved number, not a caller argument, with the entered code.
        VerifyLoginCodeRequest request = new VerifyLoginCodeRequest(lastPhoneNumberEntered, code);

        phoneNumberApiClient.verifyLoginCode(BUNDLE_ID, request).enqueue(new Callback<VerifyLoginCodeResponse>() {
            @Override
            public void onResponse(Call<VerifyLoginCodeResponse> call, Response<VerifyLoginCodeResponse> response) {
                if (response.isSuccessful() && response.body() != null) {

                    // Same token handling as WeChat login: store in memory, persist, then mark
                    // logged in before telling Unity.
                    authToken = response.body().getData().getAccess_token();
                    SaveAuthToken(authToken);
                    isLoggedIn = true;
                    
                    SendUnityMessage("VerificationCodeSuccess", "Success");
                    Log.d(UnityBridgeTAG, "Access Token received");
                } else {
                    // The switch only picks a log text; every non-success case sends Unity the
                    // same empty VerificationCodeFailed message.
                    switch (response.code()) {
                        // Uses the shared Unauthorized constant, the same one HandleErrorCode
                        // checks.
                        case ResponceCodes.Unauthorized:
                            Log.d(UnityBridgeTAG,"Verification code is expired.");
                            break;
                        
                        case 400:
                            Log.d(UnityBridgeTAG,"Invalid data provided.");
                            break;

                        case ResponceCodes.externalApiError:
                            Log.d(UnityBridgeTAG, "External service error.");
                            break;
                    
                        default:
                            Log.d(UnityBridgeTAG,"Unexpected error: " + response.code());
                            break;
                    }
                    
                    SendUnityMessage("VerificationCodeFailed", "");
                }
            }

            @Override
            public void onFailure(Call<VerifyLoginCodeResponse> call, Throwable t) {
                Log.d(UnityBridgeTAG, "No phone code response");
                
                // A transport failure uses a different Unity method name than a server rejection,
                // so Unity can tell the two apart.
                SendUnityMessage("ShowCodeVerificationFailed", "");
            }
        });

    }
    
    /**
     * Asks for a fresh code for the stored number by repeating the first phone-login step.
     */
    public static void resendVerificationCode()
    {
        // An empty stored number means there is nothing to resend, so it returns without a Unity
        // message.
        if(lastPhoneNumberEntered.isEmpty())
        {
            return;
        }
        
        loginWithPhoneNumber(lastPhoneNumberEntered);
    }
    
    

    /**
     * Called after a payment SDK reports success, with PRODUCT_SKU; it checks only the token, not
     * isLoggedIn, before asking the backend to confirm.
     */
    private static void verifyPurchaseProduct(String productId) {
        // Request Flow:
        // 1: Verify if logged
        //   -- Yes: Go to 2 Verify Purchase, cannot have a purchase without being logged in
        //   -- No: Notify Unity with OnPurchaseFailed
        // 2: Verify Purchase id
        //   -- Success: Notify Unity with OnPurchaseSuccess and productId
        //   -- Failure: Notify Unity with OnPurchaseFailed and reason

        Log.d(UnityBridgeTAG, "verifyWeChatPurchase");

        // A missing token fails the purchase at once, even though the payment SDK already reported
        // success.
        if (authToken == null) {
            Log.d(UnityBridgeTAG, "No auto login");
            // Send a message to Unity indicating the purchase could not be verified
            SendUnityMessage("OnPurchaseFailed", "No auto login");
            return;
        }

        Log.d(UnityBridgeTAG, "BUNDLE_ID: " + BUNDLE_ID + " productSku: " + productId);

        // The backend confirms the product for the user the token identifies; the reply has no
        // body, so only the status matters.
        Call<Void> call = commonApiClient.verifySKUPayment(
            "Bearer " + authToken, BUNDLE_ID, new VerifyPaymentRequest(productId)
        );

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // User is logged in and the purchase is verified
                    Log.d(UnityBridgeTAG, "Payment verified successfully: " + productId);

                    // Notify Unity that the purchase is verified
                    SendUnityMessage("OnPurchaseSuccess", productId);
                } else {
                    // The HTTP status code is outside the 200-299 range
                    Log.d(UnityBridgeTAG, "Payment verification failed");

                    // Notify Unity that the purchase verification failed
                    SendUnityMessage("OnPurchaseFailed", "Verification error");

                    // Runs after the failure message so an unauthorized status also clears the
                    // token and login flag.
                    HandleErrorCode(response);

                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Handle network error or failure to reach the server
                Log.d(UnityBridgeTAG, "Network error during payment verification");
                // A network failure leaves the token and flag unchanged, unlike an unauthorized
                // reply.
                SendUnityMessage("OnPurchaseFailed", "Network error");
            }
        });
    }

    /**
     * A non-success response sends Unity a logout failure and keeps both the token and the
     * logged-in flag.
     */
    public static void logoutAccount() {
        // Logs out on the server with the current token, and only a 2xx reply clears local login
        // state.
        Log.d(UnityBridgeTAG, "logoutWeChat");

        // Checks the token rather than isLoggedIn, so a stored token that never auto-logged in can
        // still be used to log out.
        if (authToken == null) {
            // No stored token
            SendUnityMessage("OnLogoutFailed", "No auto login");
            Log.d(UnityBridgeTAG, "No auto login");
            return;
        }

        Call<Void> call = commonApiClient.logoutAccount("Bearer " + authToken, BUNDLE_ID);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // The flag is cleared and Unity notified before the token is deleted; after this,
                // purchase and fetch calls ask for login again.
                if (response.isSuccessful()) {
                    isLoggedIn = false;
                    SendUnityMessage("OnLogoutSuccessful", "Logout successful");

                    Log.d(UnityBridgeTAG, "logout successful");
                    // Delete token
                    DeleteAuthToken();
                } else {
                    // Sends the HTTP reason phrase, which may be empty on some servers.
                    SendUnityMessage("OnLogoutFailed", "Logout failed: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Handle network error
                SendUnityMessage("OnLogoutFailed", "Network error during auto-login");
                Log.d(UnityBridgeTAG, "Network error during auto-login");
            }
        });

    }

    /**
     * Asks the server to delete the account for the current token; on success local state is
     * cleared just as in logout.
     */
    public static void deleteAccount() {
        Log.d(UnityBridgeTAG, "deleteWeChatAccount: " + (authToken != null ? "token present" : "no token"));

        if (authToken == null) {
            // No stored token
            SendUnityMessage("OnDeleteFailed", "Network error during auto-login");
            Log.d(UnityBridgeTAG, "Network error during auto-login");
            return;
        }

        // Same header and bundle id as logout; only the endpoint differs.
        Call<Void> call = commonApiClient.deleteAccount("Bearer " + authToken, BUNDLE_ID);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d(UnityBridgeTAG, response.message());
                
                // Logs the reason phrase before branching so both outcomes record it.
                if (response.isSuccessful()) {
                    isLoggedIn = false;
                    SendUnityMessage("OnDeleteSuccessful", "Delete successful");

                    Log.d(UnityBridgeTAG, "delete successful");
                    // Delete token
                    DeleteAuthToken();
                } else {
                    // The HTTP status code is outside the 200-299 range
                    Log.d(UnityBridgeTAG, "Delete account failed: " + response.code() + " " + response.message());

                    // Notify Unity that the deletion request was unsuccessful
                    SendUnityMessage("OnDeleteFailed", "Delete failed: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Handle network error
                SendUnityMessage("OnDeleteFailed", "Network error during auto-login");
                Log.d(UnityBridgeTAG, "Network error during auto-login");
            }
        });
    }

    /**
     * Reads the token saved under "AUTH_TOKEN" in the private "MyAppPreferences" file; an absent
     * key leaves authToken null.
     */
    private static void RetrieveAuthToken() {
        // The same file name and key are used by DeleteAuthToken and SaveAuthToken, so all three
        // must change together.
        SharedPreferences prefs = unityActivity.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE);
        authToken = prefs.getString("AUTH_TOKEN", null);
        Log.d(UnityBridgeTAG, "token: " + (authToken != null ? "present" : "null"));
    }

    private static void DeleteAuthToken() {
        SharedPreferences prefs = unityActivity.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("AUTH_TOKEN");
        // apply writes to disk in the background, while the in-memory field below is cleared at
        // once so later calls see no token immediately.
        editor.apply();
        authToken = null;
        
        Log.d(UnityBridgeTAG, "Auth token has been deleted from cache.");
    }

    /**
     * Persists only; callers assign authToken themselves before calling this.
     */
    private static void SaveAuthToken(String token) {
        SharedPreferences prefs = unityActivity.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("AUTH_TOKEN", token);
        // apply returns without waiting for the disk write, so the callback does not block on I/O.
        editor.apply();
    }

    /**
     * Validates the stored token with the server and, if it is accepted, marks the user logged in
     * and pushes the owned purchases to Unity.
     */
    private static void attemptAutoLogin() {
        // Returns quietly when a login has already happened this session.
        if (isLoggedIn) {
            // User is already logged in
            return;
        }

        Log.d(UnityBridgeTAG, "attemptAutoLogin");

        // With no stored token this only logs; Unity gets no message and must start an explicit
        // login.
        if (authToken != null) {

            Call<Void> call = commonApiClient.autoLogin("Bearer " + authToken, BUNDLE_ID);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // On success Unity first gets OnAutoLoginSuccessful, then the purchase list
                    // from the refetch that follows.
                    if (response.isSuccessful()) {
                        isLoggedIn = true;
                        SendUnityMessage("OnAutoLoginSuccessful", "Login successful");

                        Log.d(UnityBridgeTAG, "Auto-login successful");
                        //fetch purchases if there is any
                        fetchUserPurchases(false);
                    } else {
                        // Handle failure, e.g. invalid/expired token
                        HandleErrorCode(response);
                    }
                }

                // A network failure sends nothing to Unity and keeps the token for another
                // attempt.
                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    // Handle network error
                    Log.d(UnityBridgeTAG, "Network error during auto-login");
                }
            });
        } else {
            // Handle case where there is no token available
            Log.d(UnityBridgeTAG, "No auto login");
        }
    }

    /**
     * Only this status clears the token and ends the login, so the next call asks for a new one.
     * Other error codes keep it for the next auto-login attempt.
     */
    private static void HandleErrorCode(Response<?> response) {
        // An unauthorized response means the stored token is no longer valid
        if (response.code() == ResponceCodes.Unauthorized) {
            // Cleared together with the token so nologin and the token checks agree afterwards.
            isLoggedIn = false;
            DeleteAuthToken();
        }
    }

    /**
     * Entry point for a user-triggered restore; true makes an empty list produce an explicit
     * OnPurchasesEmpty notice.
     */
    public static void restorePurchases() {
        fetchUserPurchases(true);
    }

    /**
     * Needs both the login flag and a token: nologin handles the first with a Unity prompt, while
     * a missing token returns silently.
     */
    private static void fetchUserPurchases(boolean fromButton) {
        // Log in check: if not logged in, send unity function to login and return
        if (nologin()) return;

        if(authToken != null)
        {
            // Api call to request all payments for that user

            Call<PurchasesResponse> call = commonApiClient.getPurchases("Bearer " + authToken, BUNDLE_ID);
            call.enqueue(new Callback<PurchasesResponse>() {
                @Override
                public void onResponse(Call<PurchasesResponse> call, Response<PurchasesResponse> response) {
                    Log.d(UnityBridgeTAG, "response: " + response.code() + " " + response.message());
                    // A 2xx body is assumed to carry data with a purchase list; a missing body or
                    // data would throw here.
                    if (response.isSuccessful()) {
                        // Handle the successful response
                        PurchasesResponse purchasesResponse = response.body();
                        List<String> purchases = purchasesResponse.getData().getPurchases();

                        Log.d(UnityBridgeTAG, "purchases: " + purchases.size());
                        // Send purchased products to Unity
                        if (purchases.isEmpty() && fromButton == true) {
                            SendUnityMessage("OnPurchasesEmpty", "0 purchases");
                            SendUnityMessage("FetchedPurchases", "");
                        } else {
                            // Products are joined with commas, e.g. a list of "a" and "b" becomes
                            // "a,b"; an empty list joins to "".
                            SendUnityMessage("FetchedPurchases", String.join(",", purchases));
                        }
                    } else {
                        // Both server and network errors use OnRestoreError, even when the fetch
                        // was not started by a restore.
                        SendUnityMessage("OnRestoreError", "Failed to fetch purchases");
                        Log.d(UnityBridgeTAG, "Failed to fetch purchases");
                    }
                }

                @Override
                public void onFailure(Call<PurchasesResponse> call, Throwable t) {
                    // Handle network failure
                    SendUnityMessage("OnRestoreError", "Network error while fetching purchases");
                    Log.d(UnityBridgeTAG, "Network error while fetching purchases");
                }
            });
        }
        
    }

    /**
     * Returns true and prompts Unity to log in when no login has happened, so callers can stop
     * with a single check.
     */
    private static boolean nologin() {
        if (!isLoggedIn) {
            Log.d(UnityBridgeTAG, "Please login first");

            SendUnityMessage("NoLoginWeChat", "nologin");
            return true;
        }
        return false;
    }

    /**
     * Starts an Alipay payment: the backend returns a signed order string, the Alipay SDK runs it,
     * and the result decides between verification and a failure message.
     */
    public static void createAliPayment(String productId) {
        // Not logged in gives the same two messages as the WeChat path: a purchase failure and a
        // login prompt.
        if (!isLoggedIn) {
            Log.d(UnityBridgeTAG, "Please login first");
            SendUnityMessage("OnPurchaseFailed", "Network error");
            SendUnityMessage("NoLoginWeChat", "nologin");
            return;
        }
        
        // Stored for handlePaymentResult, which verifies PRODUCT_SKU rather than this argument.
        PRODUCT_SKU = productId;
        CreateAlipayPaymentRequest request = new CreateAlipayPaymentRequest(PRODUCT_SKU);

        // Logs only whether the token exists, not its value.
        Log.e(UnityBridgeTAG, "authToken: " + (authToken != null ? "present" : "null"));

        // Incomplete response data, like a failed status, triggers a purchase refetch. A network
        // failure sends Unity a purchase failure.
        alipayApiClient.createAlipayPayment("Bearer " + authToken, BUNDLE_ID, request).enqueue(new Callback<AlipayPaymentResponse>() {
            @Override
            public void onResponse(Call<AlipayPaymentResponse> call, Response<AlipayPaymentResponse> response) {
                // All four checks must pass before the order string is read, so any missing layer
                // of the body goes to the refetch branch instead of throwing.
                if (response.isSuccessful() && 
                response.body() != null && 
                response.body().getData() != null &&
                response.body().getData().getPaymentInfo() != null) {
                    
                    Log.d(UnityBridgeTAG, "response.body: " + response.body());
                    // This string is handed unchanged to the Alipay SDK as the order to pay.
                    String orderString = response.body().getData().getPaymentInfo().getOrderString();
                    Log.d(UnityBridgeTAG, "orderString: " + orderString);

                    // The Alipay SDK call blocks, so it runs off the main thread
                    final Runnable payRunnable = () -> {
                        // PayTask is built with the Unity activity, which the SDK uses for its own
                        // payment screens.
                        PayTask alipay = new PayTask(unityActivity);
                        // Blocks until the user finishes or leaves the payment, then returns a map
                        // of result fields keyed by name.
                        Map<String, String> result = alipay.payV2(orderString, true);
                        handlePaymentResult(result);
                    };

                    // A new thread per payment; the result handler and the verification request it
                    // starts both begin on this thread.
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    fetchUserPurchases(false);
                    Log.e(UnityBridgeTAG, response.message());
                }
            }

            @Override
            public void onFailure(Call<AlipayPaymentResponse> call, Throwable t) {
                Log.e(UnityBridgeTAG, "Network error: " + t.getMessage());
                SendUnityMessage("OnPurchaseFailed", "Network error");
            }
        });
    }

    /**
     * Reads resultStatus from the Alipay map: "9000" goes on to server verification, "6001" sends
     * a purchase failure, and any other status sends the memo text.
     */
    private static void handlePaymentResult(Map<String, String> result) {
        // Parse the result to determine success or failure
        String resultStatus = result.get("resultStatus");
        // Comparing with the literal first stays null-safe when the map has no resultStatus entry.
        if ("9000".equals(resultStatus)) {
            System.out.println("Payment Success: " + result);
            // Verifies PRODUCT_SKU as set by createAliPayment, since the map itself does not carry
            // the product.
            verifyPurchaseProduct(PRODUCT_SKU);
        } else if ("6001".equals(resultStatus))
        {
            // This status sends OnPurchaseFailed with "nologin" as its message text.
            SendUnityMessage("OnPurchaseFailed", "nologin");
        }else {
            // Log the result map to check valid value assignment
            if (result != null && !result.isEmpty()) {
                // Dumps every key and value of the map for diagnosis before Unity is told.
                Log.d("AlipayResult", "Logging all result keys and values:");
                for (Map.Entry<String, String> entry : result.entrySet()) {
                    Log.d("AlipayResult", entry.getKey() + " = " + entry.getValue());
                }
            } else {
                Log.d("AlipayResult", "Result is null or empty.");
            }

            // Example: status "4000" with memo "x" gives "Payment Failed: Status - 4000, x"; a
            // missing memo appears as "null".
            String error = "Payment Failed: Status - " + resultStatus + ", " + result.get("memo");
            System.err.println(error);
            // Only the memo goes to Unity, as the text of a warning popup rather than a purchase
            // failure.
            SendUnityMessage("NoAlipayWarningPopup", result.get("memo"));
        }
    }

    // Handles the WeChat Pay result
    public static void handleWeChatPayResult(boolean success, String message) {
        // Receives the WeChat Pay outcome as a flag and message; success verifies PRODUCT_SKU with
        // the backend, failure forwards the message to Unity.
        Log.d(UnityBridgeTAG, "handleWeChatPayResult: " + message);

        // With no activity the result is dropped, since both the UI-thread post and Unity
        // messaging need it.
        if (unityActivity != null) {
            // Posts to the UI thread, so verification is started there and not on the thread that
            // delivered the result.
            unityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(UnityBridgeTAG, message);
                    // Success triggers server verification instead of trusting the client-side
                    // flag on its own.
                    if (success) {
                        verifyPurchaseProduct(PRODUCT_SKU);
                    } else {
                        
                        // Handle failure, show error message to the user
                        SendUnityMessage("OnPurchaseFailed", message);
                    }
                }
            });
        }
    }   
    
}
