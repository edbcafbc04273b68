/*
 * Tests of the network layer and of two small helpers. The first test starts a loopback HTTP
 * server whose status and body are set before each call through two volatile fields. It points a
 * MeService at that server and checks how each response envelope is unwrapped or turned into a
 * NetworkException code. The second test feeds failures to a BaseObserver and compares the toast
 * each one shows, or checks that none appears. The last two tests check phone number validation
 * and the conversion from an int to a dotted IP.
 */
package com.pridelio.android.panorama;

import android.content.Intent;

import com.pridelio.android.commons.util.PhoneNumUtil;
import com.pridelio.android.panorama.common.BaseObserver;
import com.pridelio.android.panorama.common.NetworkException;
import com.pridelio.android.panorama.common.RetrofitFactory;
import com.pridelio.android.panorama.login.activity.AgreementActivity;
import com.pridelio.android.panorama.me.service.MeService;
import com.pridelio.android.panorama.utils.NetWorkUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {
    /**
     * These fields are written by the test thread and read by the server's handler thread, hence
     * volatile; call sets both before each request.
     */
    private volatile int status;
    private volatile String body;

    @Test
    public void theInterceptorUnwrapsTheEnvelopeAndMapsItsFailures() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress, and a
        // backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The bodies are written with single quotes to avoid escaping, and they are turned
            // into double quotes here.
            byte[] bytes = body.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The JDK server treats a length of -1 as no body and 0 as chunked, so an empty body
            // must be sent with -1.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        MeService service = RetrofitFactory.createService("http://127.0.0.1:" + server.getAddress().getPort() + "/", MeService.class);
        try {
            // When result is true and data is non-empty, the data itself is the value.
            assertEquals("ok", call(service, 200, "{'result':true,'data':'ok','errorMessage':''}"));
            // When result is false and errorCode is not 700, the whole envelope arrives as a
            // value, a Map, and not as a failure.
            assertEquals("x", ((Map<?, ?>) call(service, 200, "{'result':false,'errorCode':1,'errorMessage':'x'}")).get("errorMessage"));
            // Failures map as follows: result false with no errorCode gives 603, and result true
            // with null or empty data gives 604; the server's errorMessage, even null, is passed
            // through.
            assertFailure(603, "无权操作", call(service, 200, "{'result':false,'data':null,'errorMessage':'无权操作'}"));
            assertFailure(604, "无数据", call(service, 200, "{'result':true,'data':null,'errorMessage':'无数据'}"));
            assertFailure(604, "空", call(service, 200, "{'result':true,'data':'','errorMessage':'空'}"));
            assertFailure(604, null, call(service, 200, "{'result':true,'data':null}"));
            assertFailure(603, null, call(service, 200, "{'result':false,'data':null,'errorMessage':null}"));
            assertFailure(700, "登录已失效", call(service, 200, "{'result':false,'errorCode':700,'errorMessage':'登录已失效'}"));
            // A JSON array gives 600 with one message and an empty body gives 600 with another,
            // while "{}" gives 601; a non-200 status becomes the error code itself, as 404 shows.
            assertFailure(600, "数据异常", call(service, 200, "[{'result':true}]"));
            assertFailure(600, "请求超时", call(service, 200, ""));
            assertFailure(601, "系统异常", call(service, 200, "{}"));
            assertEquals(404, ((NetworkException) call(service, 404, "")).errorCode);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void baseObserverToastsEachFailureAndSkipsTheSilentOnes() {
        AgreementActivity activity = AppHarness.launch(AgreementActivity.class, new Intent());
        BaseObserver<Object> observer = new BaseObserver<Object>(activity) {
            @Override
            public void onSuccess(Object o) {
            }
        };
        // Each pair holds a failure and the toast expected for it, or null where none may appear,
        // as for 401 and 604. A 603 or 605 shows the server's message, but an empty message falls
        // back to the busy text, and so does an IOException.
        Object[][] cases = {
                {new NetworkException(400, "x"), "参数错误"}, {new NetworkException(404, "x"), "找不到服务"},
                {new NetworkException(415, "x"), "媒体不匹配"}, {new NetworkException(502, "x"), "服务错误"},
                {new NetworkException(600, "x"), "服务器繁忙"},
                {new NetworkException(603, "无权操作"), "无权操作"}, {new NetworkException(603, ""), "服务器繁忙"},
                {new NetworkException(605, "别的错误"), "别的错误"}, {new ConnectException("refused"), "网络连接不可用"},
                {new IOException(""), "服务器繁忙"}, {new NetworkException(401, "x"), null}, {new NetworkException(604, "x"), null}};
        for (Object[] c : cases) {
            // The count is taken before each case so that a silent case can be checked by an
            // unchanged count, because lastToast would still hold an earlier case's text.
            int shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
            observer.onError((Throwable) c[0]);
            AppHarness.idle(0);
            if (c[1] == null) {
                assertEquals(shown, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
            } else {
                assertEquals(c[1], AppHarness.lastToast());
            }
        }
    }

    @Test
    public void phoneCheckTakesElevenDigitMainlandMobilesOnly() {
        assertTrue(PhoneNumUtil.checkMobile("19912345678"));
        // The rejected inputs cover a wrong second digit, a wrong first digit, a letter, twelve
        // digits and ten digits.
        for (String wrong : new String[]{"12800138000", "23800138000", "1380013800a", "138001380001", "1380013800"}) {
            assertFalse(wrong, PhoneNumUtil.checkMobile(wrong));
        }
    }

    @Test
    public void intToIpReadsTheLowByteFirst() {
        // The lowest byte of the int becomes the first octet, so 192 | 168<<8 | 1<<16 | 1<<24
        // gives 192.168.1.1. Both 200<<24 and -1 set the sign bit, and they must still give
        // unsigned octets such as 200 and 255.
        assertEquals("192.168.1.1", NetWorkUtil.intToIp(192 | 168 << 8 | 1 << 16 | 1 << 24));
        assertEquals("192.168.1.200", NetWorkUtil.intToIp(192 | 168 << 8 | 1 << 16 | 200 << 24));
        assertEquals("255.255.255.255", NetWorkUtil.intToIp(-1));
    }

    /** The call's value, or its failure, with the server answering status and body (' for "). */
    private Object call(MeService service, int status, String body) {
        this.status = status;
        this.body = body;
        // awaitDone blocks for up to 15 seconds, so only one request is in flight when the fields
        // are changed for the next call.
        TestObserver<Object> result = service.outLogin("AG0001").test().awaitDone(15, TimeUnit.SECONDS);
        // This returns the first error if there is one, and otherwise the first value.
        return result.errorCount() > 0 ? result.errors().get(0) : result.values().get(0);
    }

    private static void assertFailure(int code, String message, Object failure) {
        assertEquals(code, ((NetworkException) failure).errorCode);
        assertEquals(message, ((NetworkException) failure).errorMessage);
    }
}
