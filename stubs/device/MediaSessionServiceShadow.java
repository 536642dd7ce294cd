package device;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media session service, which Robolectric leaves out: a controller's
 * commands (prepare, play, pause, stop, next, previous, seekTo, setVolumeTo) reach the session's
 * callback, and the session's metadata and playback state reach the controllers' callbacks.
 * RealController lets the framework MediaController run against it.
 */
@Implements(MediaSessionManager.class)
public class MediaSessionServiceShadow extends ShadowMediaSessionManager {

    @RealObject
    private MediaSessionManager manager;

    @Implementation
    @Override
    protected void __constructor__(Context context) {
        super.__constructor__(context);
        // Every ISessionManager call other than createSession, such as getSessions, gets null,
        // false or 0 here, where the platform service answers it; the package name passed in is
        // not kept.
        ReflectionHelpers.setField(manager, "mService", proxy(ISessionManager.class, (method, args) ->
                method.getName().equals("createSession") ? new SessionRecord((String) args[0], (ISessionCallback) args[1]).session : null));
    }

    /** The framework MediaController as it is, talking to the SessionRecord through its token. */
    @Implements(MediaController.class)
    public static class RealController {
    }

    private interface Handler {
        Object invoke(Method method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        Binder binder = new Binder();
        T instance = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getName().equals("asBinder")) return binder;
            Object result = handler.invoke(method, args);
            if (result == null && method.getReturnType() == boolean.class) return false;
            if (result == null && method.getReturnType() == long.class) return 0L;
            if (result == null && method.getReturnType() == int.class) return 0;
            return result;
        });
        binder.attachInterface((android.os.IInterface) instance, type.getName());
        return instance;
    }

    /** One session: what it last published, and the controllers listening to it. */
    private static class SessionRecord {
        final List<ISessionControllerCallback> listeners = new ArrayList<>();
        final ISessionCallback callback;
        final ISessionController controller;
        final ISession session;
        MediaMetadata metadata;
        PlaybackState state;

        SessionRecord(String packageName, ISessionCallback sessionCallback) {
            callback = sessionCallback;
            controller = proxy(ISessionController.class, this::command);
            session = proxy(ISession.class, (method, args) -> {
                switch (method.getName()) {
                    case "getController":
                        return controller;
                    case "setMetadata":
                        metadata = (MediaMetadata) args[0];
                        for (ISessionControllerCallback listener : new ArrayList<>(listeners))
                            listener.onMetadataChanged(metadata);
                        return null;
                    case "setPlaybackState":
                        state = (PlaybackState) args[0];
                        for (ISessionControllerCallback listener : new ArrayList<>(listeners))
                            listener.onPlaybackStateChanged(state);
                        return null;
                    // Calls such as setActive, setFlags or setQueue are accepted and dropped here,
                    // unlike on the platform session.
                    default:
                        return null;
                }
            });
        }

        private Object command(Method method, Object[] args) throws Exception {
            String name = method.getName();
            switch (name) {
                case "registerCallback":
                    listeners.add((ISessionControllerCallback) args[1]);
                    return null;
                case "unregisterCallback":
                    listeners.removeIf(l -> l.asBinder() == ((ISessionControllerCallback) args[0]).asBinder());
                    return null;
                case "getMetadata":
                    return metadata;
                case "getPlaybackState":
                    return state;
                case "setVolumeTo":
                    callback.onSetVolumeTo((String) args[0], Process.myPid(), Process.myUid(), (Integer) args[2]);
                    return null;
                case "prepare": case "play": case "pause": case "stop": case "next": case "previous": case "seekTo":
                    Object[] callArgs = new Object[args.length + 2];
                    callArgs[0] = args[0];
                    // The callback sees this process's pid and uid as the caller, not those of the
                    // app that sent the command.
                    callArgs[1] = Process.myPid();
                    callArgs[2] = Process.myUid();
                    System.arraycopy(args, 1, callArgs, 3, args.length - 1);
                    for (Method target : ISessionCallback.class.getMethods())
                        if (target.getName().equals("on" + Character.toUpperCase(name.charAt(0)) + name.substring(1)))
                            return target.invoke(callback, callArgs);
                    return null;
                // Other controller calls, for example fastForward, rewind, adjustVolume or
                // sendCommand, do nothing here.
                default:
                    return null;
            }
        }
    }
}
