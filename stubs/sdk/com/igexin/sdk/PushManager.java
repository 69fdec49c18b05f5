// Stand-in for the Getui push SDK's PushManager, for local runs and tests: it gives this device a
// client id and hands the payloads the stub server queues for that id to the app's GTIntentService.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dorlaria.request.UrlConstants;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Makes a random client id and reports it to an intent service that it builds itself. It then
 * polls the stub server every two seconds on a daemon thread and posts each payload to that
 * service on the main thread.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private static final long POLL_INTERVAL_MS = 2000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private Class<? extends GTIntentService> intentServiceClass;
    private GTIntentService intentService;
    private String clientId;
    private volatile Thread poller;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends PushService> serviceClass) {
        this.context = context.getApplicationContext();
        try {
            this.context.startService(new Intent(this.context, serviceClass));
        } catch (RuntimeException e) {
            // Android 8+ refuses service starts from the background; pushes do not need the service
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        this.context = context.getApplicationContext();
        intentServiceClass = serviceClass;
        intentService = null;
    }

    public synchronized void turnOnPush(Context context) {
        this.context = context.getApplicationContext();
        if (clientId == null) {
            // The id lives only in memory, so each process start gets a new one, unlike the real
            // SDK's client id, which stays with the install.
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        final String cid = clientId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GTIntentService service = service();
                if (service != null) {
                    service.onReceiveClientId(PushManager.this.context, cid);
                }
            }
        });
        if (poller == null) {
            poller = new Thread(new Runnable() {
                @Override
                public void run() {
                    poll(cid);
                }
            }, "push-poll");
            poller.setDaemon(true);
            poller.start();
        }
    }

    public synchronized void turnOffPush(Context context) {
        Thread t = poller;
        poller = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private GTIntentService service() {
        if (intentService == null && intentServiceClass != null && context != null) {
            try {
                // The real SDK has Android start the registered service; here it is built by
                // reflection and attached directly, so it needs an accessible no-argument
                // constructor.
                GTIntentService s = intentServiceClass.getDeclaredConstructor().newInstance();
                s.attach(context);
                intentService = s;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intentService;
    }

    private void poll(String cid) {
        while (poller == Thread.currentThread()) {
            try {
                JSONArray payloads = fetch(cid).optJSONArray("payloads");
                for (int i = 0; payloads != null && i < payloads.length(); i++) {
                    final byte[] payload = payloads.getString(i).getBytes("UTF-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            GTIntentService service = service();
                            if (service != null) {
                                service.onReceiveMessageData(context, new GTTransmitMessage(payload));
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // server not reachable: try again on the next round
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** POST {base}/push/poll {"clientId": cid}, where base is the scheme, host and port of MP_HOST. */
    private static JSONObject fetch(String cid) throws Exception {
        URL host = new URL(UrlConstants.MP_HOST);
        URL url = new URL(host.getProtocol() + "://" + host.getAuthority() + "/push/poll");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(new JSONObject().put("clientId", cid).toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return new JSONObject(buf.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
