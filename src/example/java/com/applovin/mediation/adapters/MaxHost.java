package com.applovin.mediation.adapters;

import android.os.Bundle;
import android.os.Looper;

import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * MAX's part, as the examples and tests play it: the parameters MAX hands an adapter, and
 * listeners that write down each call MAX would receive.
 */
public final class MaxHost {

    private MaxHost() {
    }

    /** Stands in for MAX's listeners: writes down each call, "method" or "method[args]". */
    public static final class Recorder implements InvocationHandler {
        public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        private final Map<String, Object[]> lastArgs = new ConcurrentHashMap<>();

        /** A listener of the given MAX interface that reports to this recorder. */
        public <T> T as(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(MaxHost.class.getClassLoader(), new Class<?>[]{type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "listener";
            }
            calls.add(args == null ? method.getName() : method.getName() + Arrays.toString(args));
            lastArgs.put(method.getName(), args == null ? new Object[0] : args);
            return null;
        }

        /** The arguments of the last call of that method, or null when it wasn't called. */
        public Object[] args(String method) {
            return lastArgs.get(method);
        }

        /**
         * Runs the main looper until the method is called, for up to five seconds: the native ad
         * is built off the main thread, then handed over on it.
         */
        public boolean await(String method) throws InterruptedException {
            for (int i = 0; i < 250 && args(method) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return args(method) != null;
        }
    }

    /** The parameters MAX passes to initialize and to each load and show. */
    public static final class Params implements MaxAdapterInitializationParameters, MaxAdapterResponseParameters {
        public final Bundle serverParameters = new Bundle();
        public final Bundle customParameters = new Bundle();
        public final Map<String, Object> localExtraParameters = new HashMap<>();
        public String placementId;
        public Boolean userConsent;
        public Boolean doNotSell;

        public Params(String placementId) {
            this.placementId = placementId;
        }

        @Override public String getThirdPartyAdPlacementId() { return placementId; }
        @Override public Bundle getServerParameters() { return serverParameters; }
        @Override public Bundle getCustomParameters() { return customParameters; }
        @Override public Map<String, Object> getLocalExtraParameters() { return localExtraParameters; }
        @Override public Boolean hasUserConsent() { return userConsent; }
        @Override public Boolean isDoNotSell() { return doNotSell; }
        @Override public String getAdUnitId() { return "ad-unit"; }
        @Override public Boolean isAgeRestrictedUser() { return null; }
        @Override public String getConsentString() { return null; }
        @Override public boolean isTesting() { return true; }
        @Override public String getBidResponse() { return null; }
        @Override public long getBidExpirationMillis() { return 0; }
    }
}
