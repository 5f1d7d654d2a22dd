/*
 * Shows whether the device has a Bluetooth adapter and lists its bonded devices. It lets the user
 * switch Bluetooth on or off and run a discovery scan that appends found devices to the same list.
 * onCreateView only binds the widgets. onStart reads the default adapter and sets the enabled
 * state of the controls; when an adapter exists it also fills the list, attaches click listeners
 * and registers one broadcast receiver, which onStop removes. The receiver keeps the controls in
 * step with adapter state changes and with discovery progress, and navigation clicks go to the
 * host activity through IFragmentCallbacks, which onAttach requires.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;

import java.util.Set;

public class BluetoothSampleFragment extends GenericFragment {
    private static final String TAG = "BluetoothSampleFragment";
    /**
     * Request code passed to startActivityForResult for the system enable prompt and matched again
     * in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Context menu entries for a device row; each entry's array index becomes its menu item id, so
     * index 0 ("Discovery") is the id onContextItemSelected handles.
     */
    private final String[] mMenuItems =  {
            "Discovery",
    };

    private IFragmentCallbacks mCallbacks = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Backing list for lstBluetoothDevices; it is replaced by every getBoundedDevices call and
     * appended to by the receiver when a device is found.
     */
    private ArrayAdapter<String> mDevicesAdapter = null;

    private TextView txtBluetoothPresenceValue = null;
    private ToggleButton tbtnBluetoothState = null;
    private ListView lstBluetoothDevices = null;
    private Button btnBluetoothDiscovery = null;

    public BluetoothSampleFragment() {
        Log.d(TAG, "BluetoothSampleFragment()");
    }

    /**
     * Crea la vista della pagina.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(...)");

        View rootView = inflater.inflate(R.layout.fragment_bluetooth_sample, container, false);

        //
        // Assegnazioni
        //
        Context oContext = this.getActivity();
        txtBluetoothPresenceValue = (TextView) rootView.findViewById(R.id.txtBluetoothPresenceValue);
        tbtnBluetoothState = (ToggleButton) rootView.findViewById(R.id.tbtnBluetoothState);
        btnBluetoothDiscovery = (Button) rootView.findViewById(R.id.btnBluetoothDiscovery);
        lstBluetoothDevices = (ListView) rootView.findViewById(R.id.lstBluetoothDevices);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDefaultAdapter returns null on hardware without Bluetooth, and every later step keys
        // off that null.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        txtBluetoothPresenceValue.setText(mBluetoothAdapter != null ? "YES" : "NO");
        tbtnBluetoothState.setEnabled(mBluetoothAdapter != null);
        // Discovery and the list are usable only when an adapter exists and is currently on; the
        // receiver's state handling flips these later.
        btnBluetoothDiscovery.setEnabled(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
        lstBluetoothDevices.setEnabled(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());

        // Without an adapter nothing is listed, no click listener is attached and no receiver is
        // registered.
        if (mBluetoothAdapter == null) {
            return;
        }

        tbtnBluetoothState.setChecked(mBluetoothAdapter.isEnabled());

        // Fills mDevicesAdapter before the receiver is registered, so an ACTION_FOUND broadcast
        // always has a list to append to.
        this.getBoundedDevices();

        tbtnBluetoothState.setOnClickListener(tbtnBluetoothState_OnClick);
        btnBluetoothDiscovery.setOnClickListener(btnBluetoothDiscovery_OnClick);

        this.registerForContextMenu(lstBluetoothDevices);

        //
        // Esegue la connessione dei vari receiver
        //
        IntentFilter oFilterFound = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver handles all three actions and tells them apart by intent action in
        // onReceive. The single unregisterReceiver call in onStop removes all three
        // registrations.
        this.getActivity().registerReceiver(mReceiver, oFilterFound);
        IntentFilter oFilterComplete = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.getActivity().registerReceiver(mReceiver, oFilterComplete);
        IntentFilter oFilterStateChanged = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.getActivity().registerReceiver(mReceiver, oFilterStateChanged);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d(TAG, "onSaveInstanceState(...)");
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop()");

        super.onStop();

        try {
            // If onStart returned early because there was no adapter, no receiver was registered
            // and unregisterReceiver throws IllegalArgumentException; the catch turns that into a
            // short toast instead of a crash.
            this.getActivity().unregisterReceiver(mReceiver);
        }catch (Exception ex){
            Toast.makeText(this.getActivity(), "UnregisterReceiver KO: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");

        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach()");

        super.onAttach(activity);
        // The host must implement IFragmentCallbacks; any other activity fails here, at attach
        // time.
        if (!(activity instanceof IFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (IFragmentCallbacks) activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Only the device list gets a menu; its header is the long-pressed row's text, in the
        // "name [address]" form built by getBoundedDevices.
        switch (v.getId()) {
            case R.id.lstBluetoothDevices:
                AdapterView.AdapterContextMenuInfo oInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                menu.setHeaderTitle(lstBluetoothDevices.getItemAtPosition(oInfo.position).toString());

                for (int ndx = 0; ndx < mMenuItems.length; ndx ++){
                    menu.add(Menu.NONE, ndx, ndx, mMenuItems[ndx]);
                }
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // With no adapter found in onStart the selection is reported as not handled.
        if (mBluetoothAdapter == null) {
            return false;
        }

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Item id 0 is the "Discovery" entry whatever row was pressed; it starts a scan without
        // the label and enable changes the scan button makes.
        switch (item.getItemId()){
            case 0:
                mBluetoothAdapter.startDiscovery();
                break;
        }

        return true;
    }

    /**
     * Otteniamo la lista delle periferiche con le quali c'e' stato gia' un pairing
     */
    public void getBoundedDevices(){
        if (mBluetoothAdapter == null){
            return;
        }

        //
        // Ottiene la lista delle periferiche con le quali c'e' stato gia' un pairing
        //
        Set<BluetoothDevice> lstBoundedDevices = mBluetoothAdapter.getBondedDevices();
        // A new adapter on each call, so earlier discovery results are dropped and the list
        // restarts from the bonded set; each row is the device name followed by its address in
        // square brackets.
        mDevicesAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.list_item);

        for (BluetoothDevice oDevice : lstBoundedDevices){
            mDevicesAdapter.add(oDevice.getName() + " [" + oDevice.getAddress() + "]");
        }

        lstBluetoothDevices.setAdapter(mDevicesAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, String.format("onActivityResult(%d, %d, %s)", requestCode, resultCode, data != null ? data.toString() : "NULL") );

        switch (requestCode){
            case REQUEST_ENABLE_BT:
                // The list is refreshed only when the user accepted; on cancel it stays as it was.
                if (resultCode == Activity.RESULT_OK){
                    //
                    // L'utente ha permesso al Bluetooth di operare (direi)
                    //
                    this.getBoundedDevices();
                }

                // The click checked the toggle before the user answered, so this resets it to the
                // adapter's real state and unchecks it after a refusal.
                tbtnBluetoothState.setChecked(mBluetoothAdapter.isEnabled());
                break;
        }
    }

    /**
     * Gestisce gli eventi Bluetooth: periferica trovata, fine della discovery e cambio di stato
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)){
                //
                // Trovata la periferica
                //
                BluetoothDevice foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                mDevicesAdapter.add(foundDevice.getName() + " [" + foundDevice.getAddress() + "]");
                mDevicesAdapter.notifyDataSetChanged();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                // Restores the button that btnBluetoothDiscovery_OnClick disabled and relabelled
                // at the start of the scan.
                btnBluetoothDiscovery.setEnabled(true);
                btnBluetoothDiscovery.setText("Discovery");
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                //
                // Stato del Bluetooth cambiato...
                //
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

                // A missing extra reads as STATE_OFF; transitional states such as STATE_TURNING_ON
                // match no case and leave the controls unchanged.
                switch (state){
                    case BluetoothAdapter.STATE_ON: //Bluetooth e' ON
                        btnBluetoothDiscovery.setEnabled(true);
                        lstBluetoothDevices.setEnabled(true);
                        tbtnBluetoothState.setChecked(true);

                        //
                        // Pannello non aggiornato. Refresh? TODO
                        //
                        break;
                    case BluetoothAdapter.STATE_OFF:    //Bluetooth e' off
                        btnBluetoothDiscovery.setEnabled(false);
                        lstBluetoothDevices.setEnabled(false);
                        tbtnBluetoothState.setChecked(false);
                        break;
                }
            }
        }
    };

    /**
     * Scan button: with Bluetooth off it only shows a toast; otherwise it disables itself and
     * shows "Scanning..." until ACTION_DISCOVERY_FINISHED, reloads the bonded devices and starts
     * discovery, whose ACTION_FOUND broadcasts append to that fresh list.
     */
    public final View.OnClickListener btnBluetoothDiscovery_OnClick = v -> {
        if( mBluetoothAdapter == null){
            return;
        }

        if (!mBluetoothAdapter.isEnabled()){
            Toast.makeText(getActivity(), "Turn ON Bluetooth and restart Discovery", Toast.LENGTH_SHORT).show();
            return;
        }

        btnBluetoothDiscovery.setEnabled(false);
        btnBluetoothDiscovery.setText("Scanning...");

        getBoundedDevices();

        mBluetoothAdapter.startDiscovery();
    };

    /**
     * The click has already flipped the toggle, so isChecked is the state the user asked for: on
     * goes through the system enable prompt, answered in onActivityResult; off disables the
     * adapter directly, and the STATE_OFF broadcast then disables discovery and the list.
     */
    public final View.OnClickListener tbtnBluetoothState_OnClick = v -> {
        if (mBluetoothAdapter == null){
            return;
        }

        if (((ToggleButton)v).isChecked()){
            //
            // Richiede l'autorizzazione per attivare il Bluetooth
            //
            Intent oIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(oIntent, REQUEST_ENABLE_BT);
        }else{
            //
            // Disattiva il Bluetooth
            //
            mBluetoothAdapter.disable();
        }
    };

    @Override
    public void onNextClicked() {
        super.onNextClicked();

        // mCallbacks is set in onAttach; the null check covers a click that arrives before
        // attachment.
        if (mCallbacks != null){
            mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null);
        }
    }

    @Override
    public void onBackClicked() {
        super.onBackClicked();

        // Mirrors onNextClicked, asking the host for the previous page instead.
        if (mCallbacks != null){
            mCallbacks.onDataChanged(FragmentNotifies.GoToPreviousPage, null);
        }
    }
}
