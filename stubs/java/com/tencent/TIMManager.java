// Stand-in for com.tencent.TIMManager of the Tencent IM SDK (plain stand-in of the messaging service,
// written from its callers). It is backed by the backend replacement over HTTP at the origin in the
// system property "shixunlive.server": login checks the signature at /im/login and gets the group
// ids (one conversation each); while signed in a thread polls /im/messages every 300 ms and hands
// new messages to the listeners. Every callback runs on the main looper.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    static final int ERR_NETWORK = 6012;
    static final int ERR_NO_SERVER = 6013;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_CANCELED = 6015;
    private static final long POLL_INTERVAL_MS = 300;

    private static final TIMManager instance = new TIMManager();

    private final Object lock = new Object();
    private final List<TIMConversation> conversations = Collections.synchronizedList(new ArrayList<TIMConversation>());
    private final List<TIMMessageListener> listeners = Collections.synchronizedList(new ArrayList<TIMMessageListener>());
    private String loginUser = "";
    private String origin;
    /** Raised by every login and logout; threads of an older session stop delivering. */
    private int generation;
    private Thread poller;

    /** Failure reported by the service: errorCode of the envelope or the HTTP status. */
    static class ServiceException extends Exception {
        final int code;

        ServiceException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static TIMManager getInstance() {
        return instance;
    }

    /** The service needs nothing from the app's context here. */
    public void init(Context context) {
    }

    /**
     * Both init above and this method do nothing; in the IM SDK, init starts the SDK before login,
     * and disableCrashReport turns off the SDK's built-in crash reporting.
     */
    public void disableCrashReport() {
    }

    public void login(final int sdkAppId, TIMUser user, final String sig, final TIMCallBack cb) {
        final String identifier = user == null || user.getIdentifier() == null ? "" : user.getIdentifier();
        final int gen;
        synchronized (lock) {
            gen = ++generation;
            loginUser = "";
            origin = null;
            conversations.clear();
            stopPoller();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String server = serverOrigin();
                if (server == null) {
                    postError(cb, ERR_NO_SERVER, "IM service not configured (shixunlive.server)");
                    return;
                }
                try {
                    Object data = request(server, "/im/login?identifier=" + enc(identifier) + "&sig=" + enc(sig)
                            + "&sdkAppId=" + sdkAppId);
                    JSONArray groups = data instanceof JSONObject ? ((JSONObject) data).optJSONArray("groups") : null;
                    List<TIMConversation> convs = new ArrayList<TIMConversation>();
                    Map<String, Long> lastSeq = new LinkedHashMap<String, Long>();
                    for (int i = 0; groups != null && i < groups.length(); i++) {
                        String group = groups.getString(i);
                        convs.add(new TIMConversation(group));
                        // Polling starts after the newest message at login; history comes via getMessage.
                        List<TIMMessage> existing = fetchMessages(server, group, 0);
                        lastSeq.put(group, existing.isEmpty() ? 0L : existing.get(existing.size() - 1).seq);
                    }
                    synchronized (lock) {
                        if (gen != generation) {
                            postError(cb, ERR_CANCELED, "login canceled");
                            return;
                        }
                        loginUser = identifier;
                        origin = server;
                        conversations.addAll(convs);
                        startPoller(gen, server, lastSeq);
                    }
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (cb != null) {
                                cb.onSuccess();
                            }
                        }
                    });
                } catch (ServiceException e) {
                    postError(cb, e.code, e.getMessage());
                } catch (Exception e) {
                    postError(cb, ERR_NETWORK, String.valueOf(e));
                }
            }
        }, "TIMLogin").start();
    }

    /** Identifier of the signed-in user, "" when signed out. */
    public String getLoginUser() {
        synchronized (lock) {
            return loginUser;
        }
    }

    /**
     * Only the group conversations returned at login are counted, and the list stays fixed until
     * the next login; the SDK's list also holds one-to-one chats and grows as new chats arrive.
     */
    public long getConversationCount() {
        return conversations.size();
    }

    public TIMConversation getConversationByIndex(long index) {
        synchronized (conversations) {
            return index >= 0 && index < conversations.size() ? conversations.get((int) index) : null;
        }
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Stops polling and forgets the user, the conversations and the listeners. */
    public void logout() {
        synchronized (lock) {
            generation++;
            loginUser = "";
            origin = null;
            conversations.clear();
            stopPoller();
        }
        listeners.clear();
    }

    /** Server origin of the current session, null when signed out. */
    String signedInOrigin() {
        synchronized (lock) {
            return origin;
        }
    }

    private boolean isCurrent(int gen) {
        synchronized (lock) {
            return gen == generation;
        }
    }

    private void stopPoller() {
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
    }

    private void startPoller(final int gen, final String server, final Map<String, Long> lastSeq) {
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isCurrent(gen)) {
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    final List<TIMMessage> fresh = new ArrayList<TIMMessage>();
                    for (Map.Entry<String, Long> entry : lastSeq.entrySet()) {
                        try {
                            for (TIMMessage m : fetchMessages(server, entry.getKey(), entry.getValue())) {
                                if (m.seq > entry.getValue()) {
                                    fresh.add(m);
                                    entry.setValue(m.seq);
                                }
                            }
                        } catch (Exception e) {
                            // Tried again on the next round.
                        }
                    }
                    if (!fresh.isEmpty()) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCurrent(gen)) {
                                    return;
                                }
                                List<TIMMessageListener> copy;
                                synchronized (listeners) {
                                    copy = new ArrayList<TIMMessageListener>(listeners);
                                }
                                for (TIMMessageListener l : copy) {
                                    l.onNewMessages(fresh);
                                }
                            }
                        });
                    }
                }
            }
        }, "TIMPoll");
        poller.setDaemon(true);
        poller.start();
    }

    /** Messages of a group with seq > since, ascending, each with one custom element. */
    static List<TIMMessage> fetchMessages(String server, String group, long since)
            throws IOException, JSONException, ServiceException {
        Object data = request(server, "/im/messages?group=" + enc(group) + "&since=" + since);
        List<TIMMessage> list = new ArrayList<TIMMessage>();
        JSONArray array = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            TIMCustomElem elem = new TIMCustomElem();
            elem.setData(item.optString("text").getBytes("UTF-8"));
            TIMMessage message = new TIMMessage();
            message.seq = item.optLong("seq");
            message.addElement(elem);
            list.add(message);
        }
        return list;
    }

    /** GETs server + pathAndQuery and returns the data of an errorCode 0 envelope. */
    private static Object request(String server, String pathAndQuery)
            throws IOException, JSONException, ServiceException {
        HttpURLConnection conn = (HttpURLConnection) new URL(server + pathAndQuery).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = "";
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                body = new String(out.toByteArray(), "UTF-8");
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ServiceException(status, body);
            }
            JSONObject envelope = new JSONObject(body);
            int errorCode = envelope.optInt("errorCode", -1);
            if (errorCode != 0) {
                throw new ServiceException(errorCode, envelope.optString("msg"));
            }
            return envelope.opt("data");
        } finally {
            conn.disconnect();
        }
    }

    private static String serverOrigin() {
        String server = System.getProperty("shixunlive.server");
        if (server == null || server.trim().isEmpty()) {
            return null;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void postError(final TIMCallBack cb, final int code, final String desc) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onError(code, desc);
                }
            }
        });
    }

    static void postError(final TIMValueCallBack<?> cb, final int code, final String desc) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onError(code, desc);
                }
            }
        });
    }
}
