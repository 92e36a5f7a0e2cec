/*
 * Shows whether the connected card reader is bound to the logged-in user, and routes taps to the
 * bind and Bluetooth screens. initView takes the hosting DeviceManageAct and the DeviceController
 * singleton. Each onResume calls refreshDevice, which re-reads the cached login info and points
 * the controller's handler at deviceHandler. Device messages and resumes both end in updateSnText,
 * which compares the reader's serial against the user's bound list held in loginInfo. initView
 * must have run before refreshDevice, because updateSnText reads snText and deviceSession.
 */
package com.mividor.paybox.view.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.newland.me.DeviceManager;
import com.paypaye.paybox.R;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.personal.BindBoxAct;
import com.mividor.paybox.activity.personal.BluetoothManageAct;
import com.mividor.paybox.activity.personal.DeviceManageAct;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.model.device.DeviceController;

public class DeviceManageFragment extends BaseFragment implements BaseFragment.ClickActionListener {

    private Button              bindBoxButton;
    private TextView            snText;
    public RelativeLayout       boxLayout;
    public RelativeLayout       bluetoothLayout;

    /**
     * Set once in initView to the same DeviceController singleton that refreshDevice hands the
     * handler to; every serial lookup goes through its card reader.
     */
    private DeviceController    deviceSession;
    private DeviceManageAct     manageAct;
    private UserInfo            loginInfo;

    /**
     * Reloads the cached login info and registers this fragment's handler on the DeviceController
     * singleton so device messages reach this screen. Runs on every onResume, so loginInfo is
     * re-read each time the screen returns.
     */
    public void refreshDevice() {
        loginInfo = CacheAccessor.getLoginInfo();
        // Passes deviceHandler to the controller singleton; the what codes it receives are the
        // DeviceController constants matched in deviceHandler's switch.
        DeviceController.getInstance().setHandler(this.deviceHandler);
        this.updateSnText();
    }

    @Override
    public void onPreClick(View parent) {
        switch (parent.getId()) {
            case R.id.box_layout:
            case R.id.bind_box_btn:
                // Binding opens unless the current reader's serial is already in the bound list. No
                // cached login or a null list counts as nothing bound, so binding is offered.
                if (loginInfo == null || loginInfo.getBoundDeviceSns() == null
                        || !loginInfo.getBoundDeviceSns().contains(deviceSession.getCardReader().getSn())) {
                    startActivity(new Intent(context, BindBoxAct.class));
                } else {
                    ToastUtil.show(context, "该设备已绑定！");
                }
                break;
            case R.id.bluetooth_layout:
                startActivity(new Intent(context, BluetoothManageAct.class));
                break;
            case R.id.id_photo_next:
                this.manageAct.showPage(BaseFragmentActivity.PageIndex.FOURFRAGMENT);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the reader's serial only when it is in the user's bound list. A null loginInfo, a
     * null list or an unbound reader all clear the text instead.
     */
    public void updateSnText() {
        if (loginInfo != null && loginInfo.getBoundDeviceSns() != null
                && loginInfo.getBoundDeviceSns().contains(deviceSession.getCardReader().getSn())) {
            this.snText.setText(deviceSession.getCardReader().getSn());
        } else {
            this.snText.setText("");
        }
    }

    @Override
    public void onPostClick(View parent) {
        switch (parent.getId()) {
            case R.id.head_back:
                // Back in the header finishes DeviceManageAct rather than switching pages.
                this.manageAct.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        // The host must be a DeviceManageAct; any other activity makes this cast throw
        // ClassCastException.
        this.manageAct = (DeviceManageAct) context;
        this.deviceSession = DeviceController.getInstance();
        this.boxLayout = (RelativeLayout) this.rootView.findViewById(R.id.box_layout);
        this.bluetoothLayout = (RelativeLayout) this.rootView.findViewById(R.id.bluetooth_layout);
        this.bindBoxButton = (Button) this.rootView.findViewById(R.id.bind_box_btn);
        this.snText = (TextView) this.rootView.findViewById(R.id.sn);
        this.addOnclickListener(this.boxLayout);
        this.addOnclickListener(this.bluetoothLayout);
        this.addOnclickListener(this.bindBoxButton);
        this.addOnclickListener(this.boxLayout);
        this.setTitle(R.string.user_device_manager);
        this.setClickActionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before the base onCreateView runs, so any view lookup triggered
        // from that call finds this layout. The null parent means the layout's root parameters are
        // not resolved against container.
        this.rootView = inflater.inflate(R.layout.fragment_device_manage, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return this.rootView;
    }

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread constructing the
     * fragment, and handleMessage runs there.
     */
    protected Handler deviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DeviceController.CODE_NO_DEVICE:
                    // With no reader present, only a toast asking for the device is shown; the
                    // serial text is left as it is.
                    ToastUtil.show(manageAct, getString(R.string.device_please_in));
                    break;
                case DeviceController.CODE_DEVICE_UNPLUGGED:
                    // An unplugged reader redraws the serial, which clears the text unless the
                    // card reader still reports a bound serial.
                    updateSnText();
                    break;
                case DeviceController.CODE_KSN_DONE:
                    // msg.obj must be non-null. An empty string result skips the redraw, and any
                    // other value redraws the serial.
                    if (!msg.obj.equals("")) {
                        updateSnText();
                    }
                    break;
                case 10001:
                    // For message 10001, any connection state other than CONNECTED closes the mPOS
                    // reader and resets BluetoothManageFragment's paired address to the empty
                    // string before the serial is redrawn.
                    DeviceManager.DeviceConnState state = deviceSession.getMposReader().getConnState();
                    if (state != DeviceManager.DeviceConnState.CONNECTED || state == null) {
                        DeviceController.getInstance().getMposReader().close();
                        BluetoothManageFragment.setPairedAddress("");
                    }
                    updateSnText();
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the front, including after BindBoxAct or BluetoothManageAct
        // closes, so the cached bound list and the handler are picked up again.
        this.refreshDevice();
    }

}
