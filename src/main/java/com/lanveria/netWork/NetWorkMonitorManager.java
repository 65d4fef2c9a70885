/*
 * Watches connectivity and pushes each change to Lua as a JSON message with code -7 and the key
 * netWorkState. init picks one mechanism by API level: a default-network callback from O, a
 * callback on a general NetworkRequest from Lollipop, and a CONNECTIVITY_ACTION broadcast receiver
 * below that. Every path asks NetStateUtils for the current type rather than reading the event,
 * maps it to NONE, WIFI or GPRS and forwards it. destroy undoes whichever registration init made,
 * and init must come before it for anything to be unregistered.
 */
package com.lanveria.netWork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.lanveria.entity.luaManager.LuaCallManager;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 网络监听manager
 */
public class NetWorkMonitorManager {

    private static NetWorkMonitorManager ourInstance;
    /**
     * Non-null only between init and destroy; destroy uses it as the sign that something is
     * registered.
     */
    private Context application;
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    public static NetWorkMonitorManager getInstance() {
        // Locks on every call, so concurrent first calls create a single instance.
        synchronized (NetWorkMonitorManager.class) {
            if (ourInstance == null) {
                ourInstance = new NetWorkMonitorManager();
            }
        }
        return ourInstance;
    }

    /**
     * Unregisters but keeps the instance, so getInstance later returns the same object, which init
     * can register again.
     */
    public static void release() {
        if (ourInstance != null) {
            ourInstance.destroy();
        }
    }

    private NetWorkMonitorManager() {

    }

    /***
     * 初始化manager
     * @param application
     */
    public void init(Context application) {
        // Fails at once on null because every later step calls into this context.
        if (application == null) {
            throw new NullPointerException("application can not be null");
        }
        this.application = application;
        initMonitor();
    }

    /***
     * 初始化网络状态监听
     */
    private void initMonitor() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0 之后支持新的api
            ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // Example: getAPNType returning 1 posts WIFI, 0 posts NONE, and 2 or any other
                    // value posts GPRS.
                    int netType = NetStateUtils.getAPNType(application);
                    NetWorkState netWorkState;
                    switch (netType) {
                        case 0:
                            netWorkState = NetWorkState.NONE;
                            break;
                        case 1:
                            netWorkState = NetWorkState.WIFI;
                            break;
                        case 2:
                        default:
                            netWorkState = NetWorkState.GPRS;
                    }
                    postNetState(netWorkState);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // From O the lost network was the default and none is left; below it the
                    // general request tracks every network, so the current type is reported.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        postNetState(NetWorkState.NONE);
                    } else {
                        onAvailable(network);
                    }
                }

                // This and the overrides below only call the base class and post nothing.
                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                }
            };
            if (sdkVersion >= Build.VERSION_CODES.O) {
                connectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
            } else if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                // A NetworkRequest built with no criteria keeps its default capabilities, so the
                // callback hears about every matching network, not only the default one.
                NetworkRequest request = new NetworkRequest.Builder().build();
                connectivityManager.registerNetworkCallback(request, mNetworkCallback);
            }
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            application.registerReceiver(receiver, filter);
        }
    }

    /**
     * Created with every instance but registered only below Lollipop; it reads the type from the
     * context it is given rather than the stored one.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int netType = NetStateUtils.getAPNType(context);
                NetWorkState netWorkState;
                switch (netType) {
                    case 0:
                        netWorkState = NetWorkState.NONE;
                        break;
                    case 1:
                        netWorkState = NetWorkState.WIFI;
                        break;
                    case 2:
                    default:
                        netWorkState = NetWorkState.GPRS;
                }
                postNetState(netWorkState);
            }
        }
    };

    public void destroy() {
        // destroy before init, or a second time, does nothing.
        if (application == null) {
            return;
        }
        // Uses the same version split as initMonitor, so it removes exactly what was registered
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            application.unregisterReceiver(receiver);
        } else {
            ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.unregisterNetworkCallback(mNetworkCallback);
        }
        // Clearing it lets init register afresh after destroy.
        application = null;

    }

    private void postNetState(NetWorkState netWorkState) {
        onNetWorkStateChange(netWorkState);
    }

    /***
     * 网络状态变化
     * @param netWorkState
     */
    public void onNetWorkStateChange(NetWorkState netWorkState) {
        final JSONObject resultJson = new JSONObject();
        try {
            // The state is stored as an object and serialized through its toString when the JSON
            // text is built.
            resultJson.put("netWorkState", netWorkState);
            LuaCallManager.callLua(-7, resultJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
