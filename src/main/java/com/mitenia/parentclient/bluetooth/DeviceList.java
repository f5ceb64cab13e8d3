/*
 * Shows the adapter's bonded devices as "name\naddress" rows in a list built in code. A tap
 * returns that row's address under EXTRA_DEVICE_ADDRESS with RESULT_OK and closes the screen.
 * Leaving any other way returns RESULT_CANCELED.
 */
package com.mitenia.parentclient.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the paired Bluetooth devices; tapping one returns its address (EXTRA_DEVICE_ADDRESS) with
 * RESULT_OK to the debug screen, which then connects BluetoothSPP to it.
 */
public class DeviceList extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Kept in the same order as the labels, so a list position indexes both.
     */
    private final List<String> mAddresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so back navigation returns RESULT_CANCELED with no intent.
        setResult(Activity.RESULT_CANCELED);

        List<String> labels = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A SecurityException leaves only the rows added before it.
        try {
            Set<BluetoothDevice> paired = adapter != null ? adapter.getBondedDevices() : null;
            if (paired != null) {
                for (BluetoothDevice device : paired) {
                    labels.add(device.getName() + "\n" + device.getAddress());
                    mAddresses.add(device.getAddress());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // The ListView shows the empty TextView in its place while it has no rows.
        ListView listView = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("No paired devices");
        listView.setEmptyView(empty);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes mAddresses because both lists were filled in the same loop.
                intent.putExtra(EXTRA_DEVICE_ADDRESS, mAddresses.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        FrameLayout root = new FrameLayout(this);
        root.addView(listView);
        root.addView(empty);
        setContentView(root);
    }
}
