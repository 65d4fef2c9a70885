/*
 * Sends the card recharge request built by IndomogCheckActivity and turns the server reply into a
 * result code for the activity's callback. goRecharge runs the HTTP GET through ThreadTask while
 * showing a request message. It then passes the PHPResult and the callback to afterExplain. The
 * PHPResult is written by onThreadRun and read by onAfterUIRun, so the second must follow the
 * first.
 */
package com.lanveria.texas.poker.pay.webPay.indomog;

import android.app.Activity;

import com.lanveria.entity.common.ICallBackListener;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.php.JSONUtil;
import com.lanveria.entity.php.PHPPost;
import com.lanveria.entity.php.PHPResult;
import com.lanveria.entity.umeng.CommonEvent;
import com.lanveria.market.R;
import com.lanveria.texaspoker.LanveriaApp;

/**
 * 充值页面的管理者
 *
 */
public class IndomogCheckManager {
    private IndomogCheckActivity mActivity;

    public IndomogCheckManager(IndomogCheckActivity activity) {
        mActivity = activity;
    }

    /**
     * 充值
     */
    public void goRecharge(final String url, final ICallBackListener callBack) {
        ThreadTask.start(mActivity, LanveriaApp.getApplication().getString(R.string.php_qingqiufahuo), false,
                new OnThreadTask() {
                    // Created per goRecharge call, so separate recharges never share a result.
                    PHPResult result = new PHPResult();

                    @Override
                    public void onThreadRun() {
                        PHPPost phpPost = new PHPPost();
                        phpPost.initGet(url);
                        // Waits up to 20000 milliseconds. A non-zero code from the request is
                        // collapsed to -1, whatever its original value.
                        phpPost.getURL(result, url, 20000, false);
                        if (result.code != 0) {
                            result.code = -1;
                        } else {
                            CommonEvent.Log.i("IndomogCheckManager", result.json.toString());
                            if (result.json.toString() != null) {
                                // The reply must carry RET equal to 1 to count as success (code
                                // 0). A missing RET reads as 0, so it, like any other value, gives
                                // -3.
                                int ret = JSONUtil.getInt(JSONUtil.parse(result.json.toString()), "RET", 0);
                                if (ret == 1) {
                                    result.code = 0;
                                } else {
                                    result.code = -3;
                                }
                            }

                        }

                    }

                    @Override
                    public void onAfterUIRun() {
                        result.afterExplain(callBack);
                    }

                    @Override
                    public void onUIBackPressed() {

                    }
                });
    }

    public void newLoadInit() {
        ThreadTask.start(mActivity, null, false,
                new OnThreadTask() {
                    PHPResult phpResult = new PHPResult();

                    @Override
                    public void onThreadRun() {

                    }

                    @Override
                    public void onAfterUIRun() {
                    }

                    @Override
                    public void onUIBackPressed() {

                    }
                }
        );
    }

    public void loadInit(Activity activity) {
        ThreadTask.start(activity, "", false,
                new OnThreadTask() {
                    PHPResult phpResult = new PHPResult();
                    PHPPost post = new PHPPost();
                    PHPPost post2 = new PHPPost();

                    @Override
                    public void onThreadRun() {
                    }

                    @Override
                    public void onAfterUIRun() {
                    }

                    @Override
                    public void onUIBackPressed() {
                    }
                }
        );
    }

    private void expainLoadInit(PHPResult phpResult) {
        JSONUtil.getJSONObject(phpResult.obj, "ret");
    }

}
