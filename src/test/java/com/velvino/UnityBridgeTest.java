/*
 * Drives the plug-in end to end under Robolectric: UnityHost.call invokes the static UnityBridge
 * method named by a line's first word, UnityHost.settle runs the main looper, launches any started
 * activity and waits for network threads, and each test compares what landed in
 * UnityPlayer.messages. Every test gets its own BackendServer on a free port, a reset login flag,
 * a new activity and a WeChat initialization against that server. The login token is read back
 * from the MyAppPreferences store under AUTH_TOKEN. PayTask.resultStatus is a static switch for
 * the Alipay outcome, which stop puts back to cancelled.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import backend.BackendServer;
import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;
import com.velvino.baby.piano.games.BuildConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each job of shared/jobs.md through UnityBridge, as the Unity host stand-in calls it. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private static final String PHONE = "13800000000";

    private BackendServer backend;
    private String api;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so the test server never competes with the
        // command-line host's default of 8080.
        backend = BackendServer.start(0);
        api = "http://127.0.0.1:" + backend.port() + "/";
        // The reset and the new activity come before initialization, so the plug-in starts logged
        // out with an activity in hand.
        restart();
        // Messages from this setup stay in UnityPlayer.messages until sent clears them, which is
        // why tests that read the list directly clear it first.
        run("InitializeWeChat wx0001 " + api);
    }

    /** A new process: the static login flag starts false and Unity hands over its activity. */
    private static void restart() throws Exception {
        // Because isLoggedIn is static, a second UnityHost.start alone would keep the earlier
        // value; resetting it lets restart imitate a fresh launch.
        Field loggedIn = UnityBridge.class.getDeclaredField("isLoggedIn");
        loggedIn.setAccessible(true);
        loggedIn.setBoolean(null, false);
        UnityHost.start();
    }

    @After
    public void stop() {
        // resultStatus is static, so a test that set 9000 or 4000 would otherwise leak that
        // outcome into later tests.
        PayTask.resultStatus = "6001";
        backend.stop();
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) {
            UnityHost.call(line);
            // Each line settles before the next, so a later line sees the token, code or order the
            // earlier one produced; the empty consumer leaves started intents as they were built.
            UnityHost.settle(intent -> { });
        }
    }

    private List<String> sent(String... lines) throws Exception {
        UnityPlayer.messages.clear();
        run(lines);
        return List.copyOf(UnityPlayer.messages);
    }

    private void phoneLogin() throws Exception {
        run("loginWithPhoneNumber " + PHONE);
        // The code is read only after the first call has settled; before that the server's map has
        // no entry and codeSentTo gives null.
        run("verifyLoginCodeRequest " + backend.codeSentTo(PHONE));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyAppPreferences", 0);
    }

    private static String storedToken() {
        return prefs().getString("AUTH_TOKEN", null);
    }

    // 1: start and auto-login

    @Test
    public void storedTokenLogsInAgainAtStartAndFetchesPurchases() throws Exception {
        phoneLogin();
        PayTask.resultStatus = "9000";
        assertEquals(List.of("OnPurchaseSuccess gold_pack"), sent("createAliPayment gold_pack"));
        restart();
        assertEquals(List.of("OnWeChatInitializedSDK WeChat SDK Initialized",
                "OnAutoLoginSuccessful Login successful", "FetchedPurchases gold_pack"), sent("InitializeWeChat wx0001 " + api));
    }

    @Test
    public void emptyAppIdFailsInitialization() throws Exception {
        // The double space leaves an empty word, because split(" ") keeps empty strings between
        // separators: the words are "InitializeWeChat", "" and the URL, so the empty string is the
        // app id.
        assertEquals(List.of("OnWeChatInitializeSDKFailed WeChat SDK Not Initialized"), sent("InitializeWeChat  " + api));
    }

    @Test
    public void storedTokenTheBackendRejectsIsRemoved() throws Exception {
        // The server never issued this token, so it answers 401 for it; the expected result is the
        // SDK message alone and a removed token.
        prefs().edit().putString("AUTH_TOKEN", "stale").apply();
        assertEquals(List.of("OnWeChatInitializedSDK WeChat SDK Initialized"), sent("InitializeWeChat wx0001 " + api));
        assertNull(storedToken());
    }

    // 2: phone login

    @Test
    public void phoneLoginWithTheResentCodeStoresToken() throws Exception {
        run("loginWithPhoneNumber " + PHONE);
        assertEquals(List.of("OnVerificationCodeSendSuccess "), sent("resendVerificationCode"));
        assertEquals(List.of("VerificationCodeSuccess Success"), sent("verifyLoginCodeRequest " + backend.codeSentTo(PHONE)));
        assertNotNull(storedToken());
    }

    @Test
    public void wrongPhoneCodeFails() throws Exception {
        run("loginWithPhoneNumber " + PHONE);
        // The real code is six random digits, so the guess is picked to differ: 000001 when the
        // code is 000000, otherwise 000000.
        String wrong = backend.codeSentTo(PHONE).equals("000000") ? "000001" : "000000";
        assertEquals(List.of("VerificationCodeFailed "), sent("verifyLoginCodeRequest " + wrong));
        assertNull(storedToken());
    }

    // 3: WeChat login

    @Test
    public void weChatLoginStoresToken() throws Exception {
        assertEquals(List.of("ShowLoadingScreen login token sending to server", "OnLoginSuccessful Login successful"),
                sent("loginWithWeChat"));
        assertNotNull(storedToken());
    }

    @Test
    public void cancelledWeChatAuthFails() throws Exception {
        UnityPlayer.messages.clear();
        UnityHost.call("loginWithWeChat");
        // The consumer turns the login answer into a user cancel before WXEntryActivity is
        // launched.
        UnityHost.settle(intent -> intent.putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals(List.of("OnLoginWeChatFailed Invalid auth code"), UnityPlayer.messages);
        assertNull(storedToken());
    }

    // 4: WeChat Pay

    @Test
    public void unpaidWeChatPayFails() throws Exception {
        phoneLogin();
        assertEquals(List.of("OnPurchaseFailed Payment cancelled"), sent("makeWeChatPurchase gold_pack"));
    }

    @Test
    public void paidWeChatPayIsVerifiedFetchedAndNotSoldTwice() throws Exception {
        phoneLogin();
        UnityPlayer.messages.clear();
        UnityHost.call("makeWeChatPurchase gold_pack");
        // Setting ERR_OK makes the payment succeed; left alone, the pay answer is a cancel, as in
        // unpaidWeChatPayFails.
        UnityHost.settle(intent -> intent.putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK));
        assertEquals(List.of("OnPurchaseSuccess gold_pack"), UnityPlayer.messages);
        assertEquals(List.of("FetchedPurchases gold_pack"), sent("restorePurchases"));
        // The server refuses a second order for an owned sku with 409, and the only expected
        // message is the fetched list.
        assertEquals(List.of("FetchedPurchases gold_pack"), sent("makeWeChatPurchase gold_pack"));
    }

    @Test
    public void failedVerificationWith401RemovesStoredToken() throws Exception {
        phoneLogin();
        String token = storedToken();
        UnityPlayer.messages.clear();
        UnityHost.call("makeWeChatPurchase gold_pack");
        // The logout runs after the order is created but before WXPayEntryActivity launches, so
        // verification sends a token the server no longer knows and gets 401.
        UnityHost.settle(intent -> {
            intent.putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            try {   // the session ends at the backend while WeChat takes the payment
                HttpURLConnection logout = (HttpURLConnection) new URL(api + "accounts/" + BuildConfig.APPLICATION_ID + "/logout").openConnection();
                logout.setRequestMethod("POST");
                logout.setRequestProperty("Authorization", "Bearer " + token);
                assertEquals(200, logout.getResponseCode());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(List.of("OnPurchaseFailed Verification error"), UnityPlayer.messages);
        assertNull(storedToken());
        assertEquals(List.of("NoLoginWeChat nologin"), sent("restorePurchases"));
    }

    @Test
    public void purchasesAndRestoreWithoutLoginAskForLogin() throws Exception {
        assertEquals(List.of("OnPurchaseFailed Network error", "NoLoginWeChat nologin",
                "OnPurchaseFailed Network error", "NoLoginWeChat nologin", "NoLoginWeChat nologin"),
                sent("makeWeChatPurchase gold_pack", "createAliPayment gold_pack", "restorePurchases"));
    }

    // 5: Alipay

    @Test
    public void unpaidAlipayFailsInSandbox() throws Exception {
        phoneLogin();
        assertEquals(List.of("OnPurchaseFailed nologin"), sent("EnableAlipaySandbox true", "createAliPayment gold_pack"));
        assertEquals(EnvUtils.EnvEnum.SANDBOX, EnvUtils.getEnv());
    }

    @Test
    public void otherAlipayStatusShowsTheMemo() throws Exception {
        phoneLogin();
        PayTask.resultStatus = "4000";
        List<String> messages = sent("createAliPayment gold_pack");
        assertEquals(1, messages.size());
        // The memo ends with the environment name; splitting on " in the " cuts it off so the
        // check holds in either environment.
        assertEquals("NoAlipayWarningPopup Payment ended with status 4000", messages.get(0).split(" in the ")[0]);
    }

    // 6: restore

    @Test
    public void restoreWithNoPurchasesSaysEmpty() throws Exception {
        phoneLogin();
        assertEquals(List.of("OnPurchasesEmpty 0 purchases", "FetchedPurchases "), sent("restorePurchases"));
    }

    // 7 and 8: log out and delete account

    @Test
    public void logoutRemovesStoredToken() throws Exception {
        phoneLogin();
        assertEquals(List.of("OnLogoutSuccessful Logout successful"), sent("logoutAccount"));
        assertNull(storedToken());
        assertEquals(List.of("OnLogoutFailed No auto login"), sent("logoutAccount"));
    }

    @Test
    public void deleteAccountLeavesNoPurchasesBehind() throws Exception {
        phoneLogin();
        PayTask.resultStatus = "9000";
        run("createAliPayment gold_pack");
        assertEquals(List.of("OnDeleteSuccessful Delete successful"), sent("deleteAccount"));
        assertNull(storedToken());
        // Deleting dropped the phone mapping and the owned skus, so this login creates a new
        // account that owns nothing.
        phoneLogin();
        assertEquals(List.of("OnPurchasesEmpty 0 purchases", "FetchedPurchases "), sent("restorePurchases"));
    }

    @Test
    public void logoutAndDeleteWithoutTokenFail() throws Exception {
        assertEquals(List.of("OnLogoutFailed No auto login", "OnDeleteFailed Network error during auto-login"),
                sent("logoutAccount", "deleteAccount"));
    }

    // 9: store type

    @Test
    public void storeTypeIsVivo() throws Exception {
        // UnityHost.call routes getStoreType to StoreIdentifier rather than UnityBridge and
        // returns its result instead of sending a message.
        assertEquals("vivo", UnityHost.call("getStoreType"));
    }
}
