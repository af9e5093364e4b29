/*
 * Gives the program one shared event channel, looked up in the juno EventManager under KEY, with a
 * register and notify method for each event name. A register call attaches a listener under a
 * fixed string, and the matching notify call sends a payload under the same string. The service
 * start and stop notifiers, and the log, success and error notifiers, also write a T2bLog entry
 * before sending. The message notifiers only dispatch.
 */
package text2barcode.events;

import juno.concurrent.EventManager;
import juno.concurrent.OnMessage;

import text2barcode.app.log.T2bLog;
import text2barcode.service.FileWatcherError;
import text2barcode.utils.Lang;

public final class Events {
    /**
     * Every method looks up the manager through this key, so a listener only hears senders that
     * use the same key.
     */
    public static final String KEY = "events";

    public static void registerServicesStarted(OnMessage<Boolean> onMessage) {
        EventManager em = EventManager.get(KEY);
        em.on("onServicesStarted", onMessage);
    }

    public static void notifyServicesStarted(Boolean b) {
        // The log entry is written before sending, so it is recorded even when no listener is
        // registered.
        T2bLog.create(T2bLog.LOG, Lang.get("service.watch.started"));
        EventManager em = EventManager.get(KEY);
        em.send("onServicesStarted", b);
    }

    /**
     * The event name is spelled "onServicesStoped" here and in notifyServicesStoped, and the two
     * must stay identical or listeners never fire.
     */
    public static void registerServicesStoped(OnMessage<Boolean> onMessage) {
        EventManager em = EventManager.get(KEY);
        em.on("onServicesStoped", onMessage);
    }

    public static void notifyServicesStoped(Boolean b) {
        T2bLog.create(T2bLog.LOG, Lang.get("service.watch.stopped"));
        EventManager em = EventManager.get(KEY);
        em.send("onServicesStoped", b);
    }

    public static void registerAppMessage(OnMessage<String> onMessage) {
        EventManager em = EventManager.get(KEY);
        em.on("onAppMessage", onMessage);
    }

    public static void notifyAppMessage(String s) {
        EventManager em = EventManager.get(KEY);
        em.send("onAppMessage", s);
    }

    public static void registerAppMessageError(OnMessage<String> onMessage) {
        EventManager em = EventManager.get(KEY);
        em.on("onAppMessageError", onMessage);
    }

    public static void notifyAppMessageError(String s) {
        EventManager em = EventManager.get(KEY);
        em.send("onAppMessageError", s);
    }

    public static void registerLog(OnMessage<String> onMessage) {
        EventManager em = EventManager.get(KEY);
        em.on("onLog", onMessage);
    }

    public static void notifyLog(String s) {
        T2bLog.create(T2bLog.LOG, s);
        EventManager em = EventManager.get(KEY);
        em.send("onLog", s);
    }

    public static void registerSuccess(OnMessage<String> onMessage) {
        EventManager em = EventManager.get(KEY);
        em.on("onSuccess", onMessage);
    }

    public static void notifySuccess(String s) {
        T2bLog.create(T2bLog.SUCCESS, s);
        EventManager em = EventManager.get(KEY);
        em.send("onSuccess", s);
    }

    public static void registerError(OnMessage<FileWatcherError> onMessage) {
        EventManager em = EventManager.get(KEY);
        em.on("onError", onMessage);
    }

    public static void notifyError(FileWatcherError e) {
        // A null error throws here, before any listener is reached.
        T2bLog.create(T2bLog.ERROR, e.getMessage());
        EventManager em = EventManager.get(KEY);
        em.send("onError", e);
    }

    @Deprecated
    public static void registerTemplateUpdate(OnMessage<Void> onMessage) {
        EventManager em = EventManager.get(KEY);
        em.on("onTemplateUpdate", onMessage);
    }

    @Deprecated
    public static void notifyTemplateUpdate() {
        EventManager em = EventManager.get(KEY);
        // Listeners for this event are typed Void, so the payload is always null.
        em.send("onTemplateUpdate", null);
    }

    public static void registerMainFrameUpdate(OnMessage<Void> onMessage) {
        EventManager em = EventManager.get(KEY);
        em.on("onMainFrameUpdate", onMessage);
    }

    public static void notifyMainFrameUpdate() {
        EventManager em = EventManager.get(KEY);
        em.send("onMainFrameUpdate", null);
    }
}
