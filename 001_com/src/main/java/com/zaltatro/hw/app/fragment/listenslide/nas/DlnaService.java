/*
 * Runs UPnP device discovery and action calls for bound clients. Binding returns a ServiceBinder,
 * whose startSearch runs a background SearchTask. That task fills the media server and renderer
 * lists through UpnpDeviceManager and broadcasts each new device and the end of the search.
 * sendRequest wraps an action call in a message for a handler on its own HandlerThread, which
 * finds the device in those lists, resolves service and action, invokes it and passes the result
 * to a callback. Inside this class, the lists' contents are read and changed only while holding
 * the service instance's monitor.
 */
package com.zaltatro.hw.app.fragment.listenslide.nas;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zaltatro.hw.app.fragment.listenslide.dlna.f.UpnpDeviceManager;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.DeviceDescription;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.ServiceDescription;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.ServiceEntry;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.UpnpAction;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.UpnpArgument;
import com.zaltatro.hw.app.fragment.listenslide.dlna.g.b.ActionException;
import com.zaltatro.hw.app.fragment.listenslide.dlna.g.b.ActionFailedException;
import com.zaltatro.hw.app.fragment.listenslide.dlna.g.b.ActionTimeoutException;
import com.zaltatro.hw.app.fragment.listenslide.dlna.g.b.InvalidValueException;
import com.zaltatro.hw.app.fragment.listenslide.dlna.g.b.UnauthorizedException;
import com.zaltatro.viper.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DlnaService extends Service {

    /**
     * Shared UpnpDeviceManager fetched in onCreate; every search goes through it.
     */
    private UpnpDeviceManager dm;
    /**
     * Found devices, one entry per UDN, cleared at the start of each search and appended to as
     * devices answer; guarded by the DlnaService monitor.
     */
    private ArrayList<DeviceDescription> renderers = new ArrayList<DeviceDescription>();
    private ArrayList<DeviceDescription> servers = new ArrayList<DeviceDescription>();
    private ArrayList<DeviceDescription> rendererSnapshot = new ArrayList<DeviceDescription>();
    private ArrayList<DeviceDescription> serverSnapshot = new ArrayList<DeviceDescription>();

    /**
     * Returns the list itself, not a copy, so the caller sees later additions and the clear at the
     * next search; the search thread changes it while holding the service's lock.
     */
    public ArrayList<DeviceDescription> getServers() {
        return this.servers;
    }

    /**
     * Created with the service instance, so the binder and its search state exist before onCreate
     * starts the first search.
     */
    private ServiceBinder binder = new ServiceBinder();
    class ServiceBinder extends Binder {
        public DlnaService getService() {
            return DlnaService.this;
        }

        /**
         * Does not block: the request is queued on the handler thread, and the callback later runs
         * there. The isServer flag is stored in the request; when true the servers list is
         * searched, when false the renderers list. 1 is the only message code the handler acts on.
         */
        public void sendRequest(String deviceUdn, boolean isServer, String serviceType,
                                String actionName, ResultCallback cb, UpnpArgument... arguments) {
            DeviceRequest request = new DeviceRequest();
            request.callback = cb;
            request.deviceUdn = deviceUdn;
            request.isRenderer = isServer;
            request.serviceType = serviceType;
            request.actionName = actionName;
            request.arguments = arguments;

            Message msg = new Message();
            msg.what = 1;
            msg.obj = request;
            handler.sendMessage(msg);
        }

        /**
         * Most recent search only; older tasks are flagged, not stopped, and keep running until
         * the device manager returns.
         */
        private SearchTask searchTask = null;
        public boolean startSearch() {
            // Flags the previous task so its listener drops further devices and it skips the
            // finish broadcast; the new task clears both lists once it starts.
            if (searchTask != null) {
                searchTask.cancelled = true;
            }
            searchTask = new SearchTask();

            new Thread (searchTask).start();

            return true;
        }

        class SearchTask implements Runnable {
            /**
             * Volatile because it is written on the caller's thread (or in onDestroy) and read on
             * the search thread.
             */
            public volatile boolean cancelled = false;

            @Override
            public void run() {
                Log.d("DlnaService", "Thread :: SEARCH_MULTI ");
                // Clearing under the lock keeps the handler thread from walking a list while it is
                // being emptied.
                synchronized (DlnaService.this) {
                    servers.clear();
                    renderers.clear();
                }
                // Each found device arrives in this listener; its boolean return goes back to the
                // search, true once this task is cancelled and false for every other device.
                dm.search(new UpnpDeviceManager.DeviceListener(){
                    @Override
                    public boolean onDeviceFound(DeviceDescription device, boolean isServer) {
                        synchronized (DlnaService.this) {
                            if (cancelled) {
                                Log.d("DlnaService", "user end");
                                return true;
                            }

                            // A device reported as a server is kept only if its type contains
                            // "MediaServer", any other device only if its type contains
                            // "MediaRenderer"; anything else is logged and dropped.
                            if(isServer){
                                if(device.getDeviceType().contains("MediaServer") ){
                                    Log.d("DlnaService", "get a server : " + device.getLocation());

                                    // The UDN is the identity: a device whose UDN is already
                                    // listed, even at another location, is not added again and
                                    // sends no broadcast, so a receiver gets one update per new
                                    // device.
                                    boolean unique = true;
                                    for (DeviceDescription d : servers) {
                                        if (device.getUdn().equals(d.getUdn())) {
                                            unique = false;
                                            Log.d("DlnaService", "existed : " + device.getLocation());
                                        }
                                    }

                                    if (unique) {
                                        servers.add(device);
                                        sendBroadcast(serverUpdateIntent);
                                    }
                                } else {
                                    Log.d("DlnaService", "get something unkonwn ");
                                }
                            }else {
                                if(device.getDeviceType().contains("MediaRenderer")){
                                    Log.d("DlnaService", "get a renderer : " + device.getLocation());

                                    boolean unique = true;
                                    for (DeviceDescription d : renderers) {
                                        if (device.getUdn().equals(d.getUdn())) {
                                            unique = false;
                                            Log.d("DlnaService", "existed : " + device.getLocation());
                                        }
                                    }

                                    if (unique) {
                                        renderers.add(device);
                                        sendBroadcast(rendererUpdateIntent);
                                    }
                                } else {
                                    Log.d("DlnaService", "get something unkonwn ");
                                }
                            }

                            return false;
                        }
                    } });
                // A cancelled task stays silent here, so only a search that was not replaced or
                // destroyed reports completion.
                if (!cancelled) {
                    sendBroadcast(updateFinishIntent);
                }
                Log.d("DlnaService", "update finish");
            }
        }
    }

    /**
     * One queued action call; the handler treats isRenderer true as a lookup in the servers list.
     */
    class DeviceRequest {
        public String deviceUdn;
        public boolean isRenderer;
        public String serviceType;
        public String actionName;
        public UpnpArgument[] arguments;
        public ResultCallback callback = null;
    }

    /**
     * Receives the action output, or a single argument named "Error" with a message when the call
     * could not be made; it is called on the handler thread.
     */
    public interface ResultCallback {
        public void onResult(List<UpnpArgument> _return);
    }


    @Override
    public void onCreate() {
        // Must be set before startSearch, because the search thread uses it at once.
        dm = UpnpDeviceManager.getInstance();

        super.onCreate();
        Log.d("DlnaService", "onCreate() executed");

        // The search runs on its own thread and does not need the handler created below.
        binder.startSearch();

        thread = new HandlerThread("WifiConfig");
        thread.start();

        // All action calls run on this thread's looper one at a time, in the order sendRequest
        // queued them.
        handler = new DeviceHandler(thread.getLooper());
    }

    /**
     * Uses the default start handling; the service's work begins in onCreate and through binding.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DlnaService", "onStartCommand() executed");
        return super.onStartCommand(intent, flags, startId);
    }

    private HandlerThread thread;
    private DeviceHandler handler;
    private class DeviceHandler extends Handler {
        DeviceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                DeviceRequest req = (DeviceRequest)msg.obj;

                DeviceDescription dd = null;

                // Lookup by UDN under the service lock. A request fails here if the device was not
                // found by the latest search, or if a new search has just cleared the lists.
                synchronized (DlnaService.this) {
                    if (req.isRenderer) {
                        for (DeviceDescription d : servers) {
                            if (d.getUdn().equals(req.deviceUdn)) {
                                dd = d;
                                break;
                            }
                        }
                    }else {
                        for (DeviceDescription d : renderers) {
                            if (d.getUdn().equals(req.deviceUdn)) {
                                dd = d;
                                break;
                            }
                        }
                    }
                }
                // Each failure path below passes one "Error" argument to the callback, if one was
                // given, and ends the request without invoking anything.
                if (dd == null) {
                    Log.w("DlnaService", "can't find device: " + req.deviceUdn);

                    if (req.callback != null) {
                        UpnpArgument triggerNotification = new UpnpArgument("Error", getString(R.string.device_disconnected));
                        List<UpnpArgument> _return = new ArrayList<UpnpArgument>();
                        _return.add(triggerNotification);
                        req.callback.onResult(_return);
                    }

                    return;
                }

                // Looks up the entry for the requested service type on the found device; null ends
                // the request.
                ServiceEntry ss = dd.findService(req.serviceType);
                if (ss == null) {
                    Log.w("DlnaService", "ss not exist");

                    if (req.callback != null) {
                        UpnpArgument triggerNotification = new UpnpArgument("Error", "can't get ServiceStruct: " + req.serviceType);
                        List<UpnpArgument> _return = new ArrayList<UpnpArgument>();
                        _return.add(triggerNotification);
                        req.callback.onResult(_return);
                    }

                    return;
                }

                // The service description is loaded on first use and cached in the entry, so later
                // requests for the same service skip the load. A failed load leaves the entry
                // unset, so the next request tries again.
                ServiceDescription service = ss.description;
                if (ss.description == null) {
                    try {
                        service = ServiceDescription.load(ss, dd);
                        ss.description = service;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (service == null) {
                    Log.w("DlnaService", "service: null");

                    if (req.callback != null) {
                        UpnpArgument triggerNotification = new UpnpArgument("Error", "can't createService: " + req.serviceType);
                        List<UpnpArgument> _return = new ArrayList<UpnpArgument>();
                        _return.add(triggerNotification);
                        req.callback.onResult(_return);
                    }

                    return;
                }

                // The action is looked up by name in the loaded description; null ends the request
                // with an error.
                UpnpAction action = service.findAction(req.actionName);
                if (action == null) {
                    Log.w("DlnaService", "action: null");

                    if (req.callback != null) {
                        UpnpArgument triggerNotification = new UpnpArgument("Error", "can't get action: " + req.actionName);
                        List<UpnpArgument> _return = new ArrayList<UpnpArgument>();
                        _return.add(triggerNotification);
                        req.callback.onResult(_return);
                    }

                    return;
                }

                // If invoke throws one of the listed exceptions, the trace is printed and the
                // callback still runs, receiving null instead of a list.
                List<UpnpArgument> _return = null;
                try {
                    _return = action.invoke(req.arguments);
                } catch (ActionException e) {
                    e.printStackTrace();
                } catch (InvalidValueException e) {
                    e.printStackTrace();
                } catch (ActionFailedException e) {
                    e.printStackTrace();
                } catch (ActionTimeoutException e) {
                    e.printStackTrace();
                } catch (UnauthorizedException e) {
                    e.printStackTrace();
                }

                if (req.callback != null) {
                    req.callback.onResult(_return);
                }
            }
        }
    }

    /**
     * Flags the running search so it stops reporting. It then quits the handler thread's looper,
     * which drops queued requests, so their callbacks never run.
     */
    public void onDestroy() {
        super.onDestroy();

        if (binder.searchTask != null) {
            binder.searchTask.cancelled = true;
        }

        Log.d("DlnaService", "onDestroy() executed");
        if (handler != null) {
            try {
                handler.getLooper().quit();
            }catch (Exception e) {

            }
        }
    }

    /**
     * Every client receives the same binder and so shares the one search task.
     */
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Broadcast actions for a new server, a new renderer, and a search that finished without being
     * cancelled.
     */
    private Intent serverUpdateIntent = new Intent("com.zaltatro.kconfigure.DlnaService.UpdateServerAction");
    private Intent rendererUpdateIntent = new Intent("com.zaltatro.kconfigure.DlnaService.UpdateRendererAction");
    private Intent updateFinishIntent = new Intent("com.zaltatro.kconfigure.DlnaService.UpdateFinishAction");
}
