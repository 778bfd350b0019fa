package com.sytavo.cscswlaundry.services;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.sytavo.cscswlaundry.utils.Utils;

import java.util.UUID;

/**
 * Bound service that owns the Bluetooth LE link to a laundry machine's reader: scanning, the GATT
 * connection, framed writes to characteristic ffe1 of service ffe0 and its notifications. Every
 * event reaches the activity as a broadcast with one of the actions below.
 */
public class BluetoothLeService extends Service {
    public static final String ACTION_GATT_CONNECTED = "com.ubix.kiosoft.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.ubix.kiosoft.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_UNEXPECTED_DISCONNECT = "com.ubix.kiosoft.ACTION_GATT_UNEXPECTED_DISCONNECT";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.ubix.kiosoft.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_GATT_SERVICES_ERROR = "com.ubix.kiosoft.ACTION_GATT_SERVICES_ERROR";
    public static final String ACTION_GATT_CHARACTERISTIC_ERROR = "com.ubix.kiosoft.ACTION_GATT_CHARACTERISTIC_ERROR";
    public static final String ACTION_DATA_AVAILABLE = "com.ubix.kiosoft.ACTION_DATA_AVAILABLE";
    public static final String ACTION_DATA_RETURNED = "com.ubix.kiosoft.ACTION_DATA_RETURNED";
    public static final String EXTRA_DATA = "com.ubix.kiosoft.EXTRA_DATA";

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mCharacteristic;
    // Set by disconnect(), so the drop that follows is not reported as unexpected.
    private boolean mDisconnectRequested;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Finds the adapter; false when the device has none. With Bluetooth off the user is asked to
     * switch it on (request code 5).
     */
    public boolean initialize(Activity activity) {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        }
        if (turnOnBluetooth(activity, 5)) {
            leScanInit();
        }
        return true;
    }

    /** The LE scanner exists only while Bluetooth is on, so it is fetched again once it is. */
    public void leScanInit() {
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
    }

    /** True when Bluetooth is on; otherwise asks the user to switch it on and returns false. */
    public boolean turnOnBluetooth(Activity activity, int requestCode) {
        if (mBluetoothAdapter.isEnabled()) {
            return true;
        }
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
        return false;
    }

    /** True while Bluetooth is on and the machine's characteristic can be written. */
    public boolean isEnable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mCharacteristic != null;
    }

    /**
     * Exactly one of the two callbacks is given: ScanCallback from API 21, LeScanCallback before.
     * Several scans may run at once. Scanning needs Bluetooth on; with it off nothing is found.
     */
    public void startScan(ScanCallback callback, BluetoothAdapter.LeScanCallback leCallback) {
        if (!mBluetoothAdapter.isEnabled()) {
            return;
        }
        if (callback == null) {
            mBluetoothAdapter.startLeScan(leCallback);
            return;
        }
        if (mBluetoothLeScanner == null) {
            leScanInit();
        }
        mBluetoothLeScanner.startScan(callback);
    }

    public void stopScan(ScanCallback callback, BluetoothAdapter.LeScanCallback leCallback) {
        if (!mBluetoothAdapter.isEnabled()) {
            return;
        }
        if (callback == null) {
            mBluetoothAdapter.stopLeScan(leCallback);
        } else if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.stopScan(callback);
        }
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mDisconnectRequested = false;
        mCharacteristic = null;
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt == null) {
            return;
        }
        mDisconnectRequested = true;
        mBluetoothGatt.disconnect();
    }

    /** Frames the 2-character command and its payload as one packet and writes it in 20-byte parts. */
    public boolean sendData(byte[] payload, String cmd) {
        byte[] command = cmd.getBytes();
        int size = payload == null ? 0 : payload.length;
        byte[] data = new byte[command.length + size];
        System.arraycopy(command, 0, data, 0, command.length);
        if (payload != null) {
            System.arraycopy(payload, 0, data, command.length, size);
        }
        return sendData(Utils.devideBytes(Utils.packetFormater(data), 20));
    }

    /** Writes parts that are already framed, in order. */
    public boolean sendData(byte[][] chunks) {
        if (mBluetoothGatt == null || mCharacteristic == null) {
            return false;
        }
        for (byte[] chunk : chunks) {
            mCharacteristic.setValue(chunk);
            if (!mBluetoothGatt.writeCharacteristic(mCharacteristic)) {
                return false;
            }
        }
        return true;
    }

    public boolean sendDatabyString(String hex, String cmd) {
        return sendData(Utils.hexStringToByteArray(hex), cmd);
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GATT_CONNECTED);
        filter.addAction(ACTION_GATT_DISCONNECTED);
        filter.addAction(ACTION_GATT_UNEXPECTED_DISCONNECT);
        filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(ACTION_GATT_SERVICES_ERROR);
        filter.addAction(ACTION_GATT_CHARACTERISTIC_ERROR);
        filter.addAction(ACTION_DATA_AVAILABLE);
        filter.addAction(ACTION_DATA_RETURNED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                if (gatt == mBluetoothGatt) {
                    mBluetoothGatt = null;
                    mCharacteristic = null;
                }
                sendBroadcast(new Intent(mDisconnectRequested ? ACTION_GATT_DISCONNECTED : ACTION_GATT_UNEXPECTED_DISCONNECT));
                mDisconnectRequested = false;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                sendBroadcast(new Intent(ACTION_GATT_SERVICES_ERROR));
                return;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
            if (characteristic == null) {
                sendBroadcast(new Intent(ACTION_GATT_CHARACTERISTIC_ERROR));
                return;
            }
            gatt.setCharacteristicNotification(characteristic, true);
            mCharacteristic = characteristic;
            sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String hex = Utils.byteToHexString(characteristic.getValue());
            sendBroadcast(new Intent(ACTION_DATA_AVAILABLE));
            sendBroadcast(new Intent(ACTION_DATA_RETURNED).putExtra(EXTRA_DATA, hex));
        }
    };
}
