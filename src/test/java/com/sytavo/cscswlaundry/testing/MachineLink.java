package com.sytavo.cscswlaundry.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sytavo.cscswlaundry.services.BluetoothLeService;
import com.sytavo.cscswlaundry.utils.Utils;
import com.sytavo.stub.machine.LaundryMachine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Test helper: puts LaundryMachine stand-ins within the app's Bluetooth reach through Robolectric's
 * shadows. Each machine advertises its name to every LE scan; a GATT connection to it offers
 * service ffe0 with characteristic ffe1, and each part the app writes goes to the machine, whose
 * reply comes back as characteristic-changed notifications of at most 20 bytes.
 */
public class MachineLink {
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private String address;

    /**
     * Call before the home screen opens: binds the app's BluetoothLeService as the system would
     * (Robolectric's bindService hands out no binder of its own), switches Bluetooth on and makes
     * the machines advertise. With no machines, nothing is in reach.
     */
    public static MachineLink install(LaundryMachine... machines) {
        MachineLink link = new MachineLink();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BluetoothLeService.class);
        IBinder binder = Robolectric.setupService(BluetoothLeService.class).onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        for (int i = 0; i < machines.length; i++) {
            LaundryMachine machine = machines[i];
            String address = String.format("00:11:22:33:44:%02X", i + 1);
            BluetoothDevice device = adapter.getRemoteDevice(address);
            shadowOf(device).setName(machine.name);
            shadowOf(device).setGattConnectionInterceptor(gatt -> link.join(gatt, machine, address));
            // A reader repeats its advert, so each scan hears it twice.
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 1));
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 2));
        }
        return link;
    }

    /** The machine drops the link on its own (out of range, switched off). */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    private void join(BluetoothGatt gatt, LaundryMachine machine, String address) {
        this.gatt = gatt;
        this.address = address;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BluetoothLeService.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic written, int status) {
                byte[] reply = machine.receive(written.getValue());
                if (reply != null) {
                    main.post(() -> {
                        // A reply that comes after the link has gone is lost, as over the air.
                        if (!shadow.isConnected()) {
                            return;
                        }
                        for (byte[] part : Utils.devideBytes(reply, 20)) {
                            written.setValue(part);
                            app.onCharacteristicChanged(gatt, written);
                        }
                    });
                }
            }
        });
        main.post(() -> {
            if (!shadow.isClosed()) {
                shadow.notifyConnection(address);
            }
        });
    }
}
