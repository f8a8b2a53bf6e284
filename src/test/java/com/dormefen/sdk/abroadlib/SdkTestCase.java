package com.dormefen.sdk.abroadlib;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.dormefen.sdk.abroadlib.base.BaseApplication;
import com.dormefen.sdk.abroadlib.billing.AndroidPayHelper;
import com.dormefen.sdk.abroadlib.base.BaseListener;
import com.dormefen.sdk.abroadlib.entity.UserInfo;
import com.dormefen.sdk.abroadlib.event.XianyuEventSDK;
import com.dormefen.sdk.abroadlib.http.HttpManager;
import com.dormefen.sdk.abroadlib.repository.local.SDCardPersistance;
import com.dormefen.sdk.abroadlib.repository.local.TaskLocalManager;
import com.dormefen.sdk.abroadlib.repository.local.TaskLocalRepository;
import com.dormefen.sdk.abroadlib.repository.local.core.SqliteHelper;
import com.dormefen.sdk.abroadlib.repository.local.orm.OrmSqliteHelper;
import com.dormefen.stub.server.SdkServer;
import com.facebook.internal.FacebookInitProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A player's phone for each test: external storage mounted, Play services present, Facebook
 * initialised as its manifest provider does, the replacement SDK server on 127.0.0.1, and a game
 * activity that forwards its results to the SDK as a game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    public static final String GAME_ID = "1001";
    public static final String SECRET = "game-secret";
    /** The game the Unity bridge signs in as. */
    public static final String BRIDGE_GAME_ID = "YOUR_XIANYU_APP_ID";
    public static final String BRIDGE_SECRET = "YOUR_XIANYU_APP_KEY";

    public static final KeyPair PLAY_KEYS;
    public static final SdkServer SERVER;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            PLAY_KEYS = generator.generateKeyPair();
            Map<String, String> games = new HashMap<>();
            games.put(GAME_ID, SECRET);
            games.put(BRIDGE_GAME_ID, BRIDGE_SECRET);
            SERVER = new SdkServer(games, java.util.Base64.getEncoder().encodeToString(PLAY_KEYS.getPublic().getEncoded()));
            System.setProperty("xianyu.sdk.domain", SERVER.start());
            // The real AppsFlyer and Facebook code calls their own hosts; those calls go to a
            // closed port on 127.0.0.1 instead. The SDK server on this machine is reached directly.
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    boolean local = Arrays.asList("127.0.0.1", "localhost", "[::1]").contains(uri.getHost());
                    return Collections.singletonList(local ? Proxy.NO_PROXY
                            : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected GameActivity game;
    /** The phone's Play Store billing service: unpaid unless a test pays. */
    protected PlayStoreBillingStandIn playStore;

    @Before
    public void setUpPhone() throws Exception {
        resetSdk();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "Android").mkdirs();
        ShadowPlayServices.status = 0;
        BaseApplication.isNeedGoogleAd = true;
        // The database the SDK opens at its first init; the ORM keeps the helper of the first one.
        new TaskLocalRepository(RuntimeEnvironment.getApplication()).initTask();
        rebindOrm();
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        installPlayStore(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Makes the stand-in the service that binding the billing intent reaches. */
    private void installPlayStore(Application app) {
        playStore = new PlayStoreBillingStandIn(app);
        Intent bind = new Intent(PlayStoreBillingStandIn.BIND_ACTION).setPackage(PlayStoreBillingStandIn.PACKAGE);
        ComponentName name = new ComponentName(PlayStoreBillingStandIn.PACKAGE, PlayStoreBillingStandIn.SERVICE_CLASS);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, playStore);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PlayStoreBillingStandIn.PACKAGE;
        info.serviceInfo.name = PlayStoreBillingStandIn.SERVICE_CLASS;
        info.serviceInfo.applicationInfo = new ApplicationInfo();
        info.serviceInfo.applicationInfo.packageName = PlayStoreBillingStandIn.PACKAGE;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
    }

    /** The Play Store's purchase screen answers the game activity, as Android delivers it. */
    protected void answerPurchaseScreen() {
        PlayStoreBillingStandIn.PurchaseScreenResult result = playStore.finishPurchaseScreen();
        game.onActivityResult(AndroidPayHelper.RC_REQUEST, result.resultCode, result.data);
    }

    @After
    public void closeDatabase() {
        SqliteHelper.closeDB();
    }

    /** The SDK's process-wide singletons start afresh, as in a new process. */
    private static void resetSdk() throws Exception {
        SqliteHelper.closeDB();
        for (Class<?> type : new Class<?>[]{XianyuSDK.class, UserInfo.class, TaskLocalManager.class,
                SDCardPersistance.class, CallBackManager.class, XianyuEventSDK.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static void rebindOrm() throws Exception {
        Constructor<OrmSqliteHelper> constructor = OrmSqliteHelper.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field orm = OrmSqliteHelper.class.getDeclaredField("sInstance");
        orm.setAccessible(true);
        orm.set(null, constructor.newInstance());
    }

    /** The form fields of each request the SDK sent through {@link #watchNetwork}. */
    protected static final List<Map<String, String>> SENT = new CopyOnWriteArrayList<>();
    /** When set, the phone's network answers with it instead of passing the request on. */
    static volatile Interceptor sNetwork;

    /** Gives the SDK an HTTP client that records what it sends and passes it to sNetwork. */
    protected static void watchNetwork(Interceptor network) {
        SENT.clear();
        sNetwork = network;
        HttpManager.instance = new HttpManager() {
            @Override
            public OkHttpClient createOkHttpClient() {
                return super.createOkHttpClient().newBuilder().addInterceptor(chain -> {
                    FormBody form = (FormBody) chain.request().body();
                    Map<String, String> fields = new HashMap<>();
                    for (int i = 0; i < form.size(); i++) {
                        fields.put(form.name(i), form.value(i));
                    }
                    SENT.add(fields);
                    return sNetwork == null ? chain.proceed(chain.request()) : sNetwork.intercept(chain);
                }).build();
            }
        };
    }

    /** The decoded {"common","contents"} body of the i-th request sent. */
    protected static JSONObject sentBody(int i) throws Exception {
        return new JSONObject(new String(java.util.Base64.getDecoder().decode(SENT.get(i).get("data")), "UTF-8"));
    }

    @After
    public void restoreNetwork() {
        HttpManager.instance = null;
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records what a listener heard: "success", "fail:msg" or "cancel". */
    public static class Heard implements BaseListener.XianyuPayListener {
        public final List<String> events = new ArrayList<>();

        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onFail(String message) {
            events.add("fail:" + message);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        public String await() {
            waitFor(() -> !events.isEmpty());
            return events.get(0);
        }
    }

    /** Logs in as the game does at start and waits for the answer. */
    protected String initSdk() {
        Heard heard = new Heard();
        XianyuSDK.getInstance().init(game, GAME_ID, SECRET, heard);
        return heard.await();
    }

    /** The game's activity: it forwards results to the SDK, as the SDK asks of its host. */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            XianyuSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            XianyuSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
