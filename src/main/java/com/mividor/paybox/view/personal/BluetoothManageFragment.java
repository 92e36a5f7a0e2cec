/*
 * Manages Bluetooth card readers: it lists the devices that are found, marks the paired one and
 * connects when a row is tapped. MPOSReader reports through the DeviceCallback methods, which only
 * store data in fields and post a message code to the handler, so every view change happens on the
 * handler's thread. The paired address is a static field that the static adapter reads while
 * drawing rows, and it is set when a device's SN is ready. On every resume and every refresh tap,
 * the page shows the searching state and calls disableMpos if Bluetooth is on, or shows
 * LoadingDialog2 if it is off.
 */
package com.mividor.paybox.view.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragment.ClickActionListener;
import com.mividor.paybox.activity.personal.BindBoxAct;
import com.mividor.paybox.activity.personal.BluetoothManageAct;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.device.MPOSReader;
import com.mividor.paybox.model.device.MPOSReader.BluetoothDeviceInfo;
import com.mividor.paybox.model.device.MPOSReader.DeviceCallback;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import java.util.List;

public class BluetoothManageFragment extends BaseFragment implements ClickActionListener, DeviceCallback {
    private BluetoothManageAct activity;
    private ForkEditText searchInput;
    private ListView deviceList;
    private BluetoothDeviceAdapter adapter;
    private static String logTag = "BluetoothManageFragment";
    private TextView searchResult;
    private TextView searchNow;
    private ProgressBar searchProgress;
    private GuideButton operateButton;
    /**
     * Static so the static adapter's rows can reach it. initView replaces it with the controller's
     * current MPOSReader.
     */
    private static MPOSReader reader;
    /**
     * Empty means no row is marked. It is cleared on disconnection, device removal and device errors.
     */
    public static String pairedAddress = "";
    /**
     * The last list handed over by onDevicesFound. The handler builds a new adapter from it.
     */
    List<BluetoothDeviceInfo> devices;
    private DeviceController readerManager;
    private UserInfo loginSession;
    /**
     * Copied from needFinish in onDeviceSnReady before the SN-ready message is posted, and read by
     * the handler when that message arrives.
     */
    private boolean finishOnPair = false;

    public static void setPairedAddress(String paired) {
        BluetoothManageFragment.pairedAddress = paired;
    }

    public static String getPairedAddress() {
        return pairedAddress;
    }


    /**
     * Message codes posted by the DeviceCallback methods. Each one maps to one case in the
     * handler.
     */
    private static final int MSG_DISCOVERY_FINISHED = 1000;
    private static final int MSG_DEVICE_SN_READY = 1001;
    private static final int MSG_DEVICE_ERROR = 1002;
    private static final int MSG_DEVICE_REMOVED = 1003;
    private static final int MSG_DEVICES_FOUND = 1004;
    private static final int MSG_DISCONNECTED = 1005;

    @Override
    public void onDiscoveryFinished() {
        // A callback may arrive off the main thread, so it only posts a code and leaves the view
        // changes to the handler.
        handler.sendEmptyMessage(MSG_DISCOVERY_FINISHED);
    }

    @Override
    public void onPreClick(View view) {
        switch (view.getId()) {
        }

    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISCONNECTED:
                    // Disconnect, removal and error are handled the same way: the mark is cleared
                    // and the rows are redrawn, so no row shows as paired.
                    BluetoothManageFragment.pairedAddress = "";
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_DEVICES_FOUND:
                    // A new adapter is made for every batch of found devices, and it replaces
                    // whatever list was on screen.
                    searchResult.setVisibility(View.GONE);
                    if (devices != null) {
                        adapter = new BluetoothDeviceAdapter(activity, devices);
                        deviceList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_DEVICE_REMOVED:
                    BluetoothManageFragment.pairedAddress = "";
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_DEVICE_ERROR:
                    BluetoothManageFragment.pairedAddress = "";
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_DEVICE_SN_READY:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // finishOnPair comes from onDeviceSnReady. The bind page opens only when the
                    // reader's KSN is not in the user's bound list; no cached login or a null list
                    // counts as not bound.
                    if (finishOnPair) {
                        // The manage page is finished first, and the bind page, if started, opens
                        // in its place.
                        activity.finish();
                        if (CacheAccessor.getLoginInfo() == null || CacheAccessor.getLoginInfo().getBoundSns() == null || !CacheAccessor.getLoginInfo().getBoundSns().contains(readerManager.getCardReader().getKsn())) {
                            activity.startActivity(new Intent(activity, BindBoxAct.class));
                        }
                    }
                    break;
                case MSG_DISCOVERY_FINISHED:
                    // The search is over. The list is shown if it has rows, and otherwise the
                    // search result text is shown.
                    searchNow.setVisibility(View.GONE);
                    // adapter is still null if no MSG_DEVICES_FOUND has arrived since the fragment
                    // was created.
                    if (adapter!=null&&adapter.getCount() > 0) {
                        deviceList.setVisibility(View.VISIBLE);
                        searchResult.setVisibility(View.GONE);
                    } else {
                        searchResult.setVisibility(View.VISIBLE);
                    }
                    searchProgress.setVisibility(View.GONE);
                    break;
            }
        }

        ;
    };

    @Override
    public void onPostClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                activity.finish();
                break;
            case R.id.head_operate:
                // Refresh follows the same rule as onResume: it shows the searching state and
                // calls disableMpos when Bluetooth is on, or shows the loading dialog when it is
                // off.
                if (reader.isBluetoothEnabled()) {
                    showSearching();
                    readerManager.disableMpos();
                } else {
                    LoadingDialog2.getInstance().show(activity);
                }
                break;
        }
    }

    /**
     * Static, so it reads pairedAddress and the static reader through the outer class, not through
     * a fragment instance.
     */
    public static class BluetoothDeviceAdapter extends BaseAdapter {
        private Activity activity;
        private boolean selectable = true;
        List<BluetoothDeviceInfo> devices;

        public BluetoothDeviceAdapter() {

        }


        public BluetoothDeviceAdapter(Activity activity, List<BluetoothDeviceInfo> devices) {
            this.activity = activity;
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Each call inflates a new row instead of reusing convertView, so every row starts
            // from the unpaired look set just below.
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.bluetooth_list_item, null);

            convertView.setTag(position);
            TextView choosePopupText = (TextView) convertView
                    .findViewById(R.id.popup_txt);
            final TextView bluetoothSelectStatus = (TextView) convertView.findViewById(R.id.bluetooth_select_status);
            ((TextView) convertView.findViewById(R.id.device_update)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's update control downloads the EMV configuration through the shared
                    // reader, whichever row it is in.
                    reader.downloadEmvConfig(activity);
                }
            });
            final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.search_now_bar);
            choosePopupText.setText(devices.get(position).name);
            final ImageView choosePopupImg = (ImageView) convertView
                    .findViewById(R.id.popup_img);
            choosePopupImg.setBackgroundResource(R.drawable.hook_n);
            bluetoothSelectStatus.setText(activity.getString(R.string.bluetooth_no_paired));
            progress.setVisibility(View.GONE);
            // The row is marked as paired when its address equals pairedAddress, which
            // onDeviceSnReady sets.
            if (BluetoothManageFragment.pairedAddress
                    .equals(devices.get(position).address)) {
                choosePopupImg.setBackgroundResource(R.drawable.hook_s);
                bluetoothSelectStatus.setText(activity.getString(R.string.bluetooth_paired));
            }

            // Captures the static reader as it is when the row is drawn. The click thread below
            // uses this copy.
            final MPOSReader reader = BluetoothManageFragment.reader;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row switches to the pairing look at once and changes back only when the
                    // adapter is next notified and the row is redrawn.
                    bluetoothSelectStatus.setText(activity.getString(R.string.bluetooth_pairing));
                    progress.setVisibility(View.VISIBLE);
                    choosePopupImg.setVisibility(View.GONE);
                    // The reader calls run on a new thread, off the thread that handles the click.
                    // They run in order: the current device is stopped, the tapped address is
                    // connected, and then the KSN is prefetched.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            reader.stopDevice();
                            reader.connectDevice(devices.get(position).address);
                            reader.prefetchKsn();
                        }
                    }).start();
                }
            });
            return convertView;
        }
    }

    @Override
    public void onDeviceError(String msg) {
        handler.sendEmptyMessage(MSG_DEVICE_ERROR);
    }

    @Override
    public void onDeviceSnReady(String address, boolean needFinish) {
        // Both fields are set before the message is posted, so the handler sees the new address
        // and flag.
        BluetoothManageFragment.pairedAddress = address;
        finishOnPair = needFinish;
        handler.sendEmptyMessage(MSG_DEVICE_SN_READY);
    }

    @Override
    public void onDevicesFound(List<BluetoothDeviceInfo> devices) {
        // The list is stored before posting, and the handler builds the adapter from this field.
        this.devices = devices;
        handler.sendEmptyMessage(MSG_DEVICES_FOUND);
    }

    @Override
    public void onDisconnected() {
        handler.sendEmptyMessage(MSG_DISCONNECTED);

    }

    @Override
    public void onDeviceRemoved(String address) {
        // Removal of a device other than the paired one is ignored.
        if (pairedAddress.equals(address)) {
            handler.sendEmptyMessage(MSG_DEVICE_REMOVED);
        }
    }

    /**
     * Hides the result text and shows the searching label and progress. The MSG_DISCOVERY_FINISHED
     * case reverses this.
     */
    public void showSearching() {
        searchNow.setVisibility(View.VISIBLE);
        searchResult.setVisibility(View.GONE);
        searchProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView() {
        // The host must be a BluetoothManageAct, or the cast fails. The handler and click code use
        // it to finish and to start activities.
        activity = (BluetoothManageAct) context;
        readerManager = DeviceController.getInstance();
        reader = DeviceController.getInstance().getMposReader();
        deviceList = (ListView) rootView.findViewById(R.id.bluetooth_list);
        searchNow = (TextView) rootView.findViewById(R.id.search_now);
        searchResult = (TextView) rootView.findViewById(R.id.search_result);
        searchProgress = (ProgressBar) rootView
                .findViewById(R.id.search_now_bar);
        deviceList = (ListView) rootView.findViewById(R.id.bluetooth_list);
        operateButton = (GuideButton) rootView.findViewById(R.id.head_operate);
        operateButton.setBackgroundResource(R.drawable.refresh_blue_bg);
        setTitle(R.string.bluetooth_manage);

        // Registers this fragment as the reader's callback target, so later device events reach
        // this instance.
        reader.setDeviceCallback(this);

        addOnclickListener(operateButton);
        setClickActionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bluetooth_manage, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts the same flow as the refresh control, so the list is rebuilt every
        // time the page returns.
        if (reader.isBluetoothEnabled()) {
            showSearching();
            readerManager.disableMpos();
        } else {
            LoadingDialog2.getInstance().show(activity);
        }
    }
}
