package com.solbevio.code.business;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.solbevio.code.engine.DbDataEngineTest;
import com.solbevio.code.engine.HttpsEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.json.JsonLoginInfo;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import cloudstub.CloudStubServer;

/**
 * Runs each test against the cloud stand-in on 127.0.0.1 (HttpsEngine pointed at it through the
 * "cloud.base" property), with the app's singletons fresh.
 */
public abstract class CloudTestBase {
    protected CloudStubServer server;
    protected Context ctx;

    public interface Request {
        void send(ApiImpl api);
    }

    @Before
    public void startCloud() throws Exception {
        server = CloudStubServer.start(0);
        System.setProperty(HttpsEngine.BASE_PROPERTY, server.base());
        ctx = DbDataEngineTest.freshApp();
    }

    @After
    public void stopCloud() {
        System.clearProperty(HttpsEngine.BASE_PROPERTY);
        server.stop();
    }

    /**
     * Runs the main looper, where ApiImpl's replies arrive, until the condition holds (at most
     * about 10 s; the caller's assertions then tell what is missing).
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One request through ApiImpl: {"ok", data, type} or {"fail", msg, code}.
     */
    protected Object[] call(ApiImpl api, Request request) throws Exception {
        final Object[] result = new Object[3];
        api.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object data, Type type) {
                result[0] = "ok";
                result[1] = data;
                result[2] = type;
            }

            @Override
            public void onFailure(String msg, int code) {
                result[0] = "fail";
                result[1] = msg;
                result[2] = code;
            }
        });
        request.send(api);
        await(() -> result[0] != null);
        assertTrue("no reply", result[0] != null);
        return result;
    }

    protected Object[] call(Request request) throws Exception {
        return call(new ApiImpl(ctx), request);
    }

    /**
     * Logs in as LoginActivity does: the reply goes to JsonBusiness.onJsonLogin; returns it.
     */
    protected JsonLoginInfo login(String email, String password) throws Exception {
        Object[] r = call(api -> api.login(email, null, null, null, StandardUtil.md5(password), "data"));
        assertTrue(r[0] + " " + r[1], r[2] == JsonLoginInfo.class);
        Gson gson = new Gson();
        JsonLoginInfo info = gson.fromJson(gson.toJson(r[1]), JsonLoginInfo.class);
        new JsonBusiness(ctx).onJsonLogin(info, password);
        return info;
    }
}
