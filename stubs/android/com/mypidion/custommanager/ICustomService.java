package com.mypidion.custommanager;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the device's custom settings service ("customservice"), which keeps named device
 * properties such as persist.bluebird.key_custom. Stub.asInterface gives the in-process service
 * whatever binder it is handed, since the device's service cannot be had here.
 */
public interface ICustomService {
    void setBBProperty(String key, String value) throws RemoteException;

    String getBBProperty(String key) throws RemoteException;

    abstract class Stub implements ICustomService {
        private static final Map<String, String> properties = new ConcurrentHashMap<>();
        private static final ICustomService service = new ICustomService() {
            @Override
            public void setBBProperty(String key, String value) {
                properties.put(key, value);
            }

            @Override
            public String getBBProperty(String key) {
                return properties.getOrDefault(key, "");
            }
        };

        public static ICustomService asInterface(IBinder binder) {
            return service;
        }
    }
}
