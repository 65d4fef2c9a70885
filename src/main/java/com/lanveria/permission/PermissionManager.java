/*
 * Checks and requests the phone-state, camera and audio runtime permissions for the current
 * Activity, and shows a dialog that can open the app's settings page. A single stored callback
 * ties each check to its answer. A check that finds the permission held answers at once through
 * onPermissionGranted. Otherwise it asks the system and returns, and the Activity's result later
 * reaches onRequestPermissionResult, which answers through onPermissionGranted or
 * onPermissionDeny. Because the slot holds one callback, starting a new check before the previous
 * one is answered replaces its callback.
 */
package com.lanveria.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.Constants;
import com.lanveria.gameString.GameString;

public class PermissionManager {
    /**
     * Touched only inside the UI-thread runnable of showTipsDialog.
     */
    private AlertDialog tipsDialog;

    /**
     * Each code is taken from Constants when the class loads, in this order;
     * onRequestPermissionResult does not look at them.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = Constants.getRequestCode();//读取设备状态权限的申请码
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = Constants.getRequestCode();//录音权限的申请码
    public static final int PERMISSIONS_REQUEST_CAMERA = Constants.getRequestCode();//相机权限

    private static volatile PermissionManager sPermissionManager;

    /**
     * Read once when the singleton is built, so the dialog keeps the texts of that moment.
     */
    private final String mTitle = GameString.getString("str_help");
    private final String mQuit = GameString.getString("btn_ok");
    private final String mSetting = GameString.getString("str_setting");

    private PermissionManager() {

    }

    public static PermissionManager getInstance() {
        // Double-checked locking; the volatile field makes the published instance visible to other
        // threads fully built.
        if (sPermissionManager == null) {
            synchronized (PermissionManager.class) {
                if (sPermissionManager == null) {
                    sPermissionManager = new PermissionManager();
                }
            }
        }
        return sPermissionManager;
    }

    private PermissionInterface mPermissionCallback;

    /**
     * 检查读取设备状态权限
     */
    public void checkPhonePermissions(PermissionInterface callback) {
        mPermissionCallback = callback;
        boolean granted;
        // From Android 10 the phone check is skipped and treated as held, so a stored callback is
        // answered with onGranted at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            granted = true;
        } else {
            granted = isReadPhoneStateGranted();
            if (!granted) {
                Context context = ContextManager.getInstance().getContext();
                int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                if (result != PackageManager.PERMISSION_GRANTED) {// 从未请求过或者禁止了权限且勾选了不再提醒
                    // The context must be an Activity for this cast; the answer comes back later
                    // through onRequestPermissionResult.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
                    return;
                }
                granted = true;
            }
        }
        if (granted) {
            onPermissionGranted();
        }
    }

    public boolean isReadPhoneStateGranted(){
        Context context = ContextManager.getInstance().getContext();
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 检查相机权限
     */
    public void checkCameraPermissions(PermissionInterface callback) {
        mPermissionCallback = callback;
        boolean granted;

        // If CAMERA is already held, onGranted runs before this method returns.
        Context context = ContextManager.getInstance().getContext();
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if (result != PackageManager.PERMISSION_GRANTED) {// 从未请求过或者禁止了权限且勾选了不再提醒
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
            return;
        }
        granted = true;
        if (granted) {
            onPermissionGranted();
        }
    }


    /**
     * 检查录音权限
     */
    public void checkAudioPermissions(PermissionInterface callback) {
        mPermissionCallback = callback;
        boolean granted;

        Context context = ContextManager.getInstance().getContext();
        granted = isAudioPermissionGrant();
        if (!granted) {// 从未请求过或者禁止了权限且勾选了不再提醒
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO);
            return;
        }
        if (granted) {
            onPermissionGranted();
        }
    }

    public boolean isAudioPermissionGrant(){
        Context context = ContextManager.getInstance().getContext();
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The dialog is built once per Activity and reused there; later calls on the same Activity only
     * change its message.
     */
    public void showTipsDialog(final String msg) {
        // The current context must be an Activity; the dialog work is posted to its UI thread, so
        // this may be called from any thread.
        final Activity context = (Activity) ContextManager.getInstance().getContext();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tipsDialog == null || tipsDialog.getOwnerActivity() != context) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle(mTitle);
                    // Not cancelable, so only the two buttons close it.
                    builder.setCancelable(false);
                    builder.setNegativeButton(mQuit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(mSetting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startAppSettings();
                            dialog.dismiss();
                        }
                    });
                    tipsDialog = builder.create();
                    tipsDialog.setOwnerActivity(context);
                }
                // A finishing Activity cannot show a window, so the message is set and shown only
                // while it is alive; the built dialog stays stored either way.
                if (!context.isFinishing()) {
                    tipsDialog.setMessage(msg);
                    tipsDialog.show();
                }
            }
        });
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens the system details page for the package named in Constants, where the user can
        // grant denied permissions.
        intent.setData(Uri.parse("package:" + Constants.PACKAGE_NAME));
        ContextManager.getInstance().getContext().startActivity(intent);
    }

    /**
     * 获取权限请求的结果
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result counts and the request code is ignored, so whichever callback is
        // stored gets the answer; an empty result array, as from an interrupted request, counts as
        // a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else {
            onPermissionDeny();
        }
    }

    /**
     * The callback is cleared before it runs, so each check gets at most one answer, and a check
     * started from inside onGranted or onDeny keeps its new callback.
     */
    public void onPermissionGranted() {
        PermissionInterface callback = mPermissionCallback;
        if (callback == null) {
            return;
        }
        mPermissionCallback = null;
        callback.onGranted();
    }

    /**
     * Mirrors onPermissionGranted, ending in onDeny.
     */
    public void onPermissionDeny() {
        PermissionInterface callback = mPermissionCallback;
        if (callback == null) {
            return;
        }
        mPermissionCallback = null;
        callback.onDeny();
    }

    /**
     * For each stored callback at most one of these runs, on the thread that delivered the answer
     * or made the check.
     */
    public interface PermissionInterface {
        void onGranted();

        void onDeny();
    }
}
