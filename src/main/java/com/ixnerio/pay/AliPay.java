/*
 * Builds a signed Alipay order string on the device and starts the payment. getOrderInfo joins
 * key="value" pairs from ALIConstant and the caller's arguments. sign adds an RSA signature
 * through SignUtils. aliPay then appends the URL-encoded sign and sign_type and hands the whole
 * string to PayTask on a new thread. The SDK result comes back through mHandler, which shows a
 * success, pending or failure toast.
 */
package com.ixnerio.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ixnerio.base.BaseToast;
import com.ixnerio.contant.Constants;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class AliPay {

    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_CHECK_FLAG = 2;

    private Context mContext;

    /**
     * The context must be an Activity, because the payment thread casts it to one for PayTask.
     */
    public AliPay(Context context){
        mContext = context;
    }

    public void aliPay(String orderId, String orderDetail, BigDecimal price, int payType) {
        String orderInfo = getOrderInfo(orderId, orderDetail, String.valueOf(price), payType);
        // The signature covers orderInfo exactly as built, so no field may change after this call.
        String sign = sign(orderInfo);
        try {
            // 仅对sign做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, the raw signature would be sent.
            e.printStackTrace();
        }
        // The result has the form orderInfo&sign="..."&sign_type="RSA", and PayTask.pay receives
        // it whole.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) mContext);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Handing the result to mHandler moves the toast off payThread and onto the
                // handler's looper.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    public String sign(String content) {
        return SignUtils.sign(content, ALIConstant.RSA_PRIVATE_KEY);
    }

    /**
     * Every value is wrapped in double quotes and pairs are joined with &. body packs the caller's
     * order id and pay type as orderId^payType, so order 42 with type 1 gives body="42^1".
     */
    public String getOrderInfo(String orderId, String orderDetail, String price, int payType) {

        // 签约合作者身份ID
        String orderInfostr = "partner=" + "\"" + ALIConstant.PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfostr += "&seller_id=" + "\"" + ALIConstant.SELLER + "\"";

        orderInfostr += "&out_trade_no=" + "\""+createNumber("", "")+"\"";

        orderInfostr += "&subject=" + "\"" + orderDetail + "\"";

        // 商品详情
        orderInfostr += "&body=" + "\"" + orderId+"^"+payType + "\"";

        // 商品金额
        orderInfostr += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfostr += "&notify_url=" + "\"" + Constants.ServerURL.ALIPAY_NOTF + "\"";

        orderInfostr += "&out_trade_no=" + "\""+createNumber("", "")+"\"";
        orderInfostr += "&total_fee=" + "\"" + price + "\"";
        orderInfostr += "&trade_status=" + "\"TRADE_SUCCESS\"";
        // 接口名称， 固定值
        orderInfostr += "&service=\"mobile.securitypay.pay\"";
        orderInfostr += "&payment_type=" + "\"1\"";
        orderInfostr += "&_input_charset=" + "\"utf-8\"";

        orderInfostr += "&it_b_pay=" + "\"30m\"";

        return orderInfostr;
    }

    /**
     * The number is type, then id, then a timestamp down to milliseconds, then four digits cut
     * from a random double in [0, 97). For 45.123456, the cut at indices 3 to 7 gives 1234.
     */
    public String createNumber(String type, String id) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
        // 取随机小数中的几位数字作为后缀
        Random r = new Random();
        Double d = r.nextDouble() * 97;
        String billPayNumber = type + id + sdf.format(new Date())
                + d.toString().substring(3, 7);
        return billPayNumber;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this AliPay.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:

                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // Only resultStatus drives the toast. 9000 reports success, 8000 reports a
                    // result still being confirmed, and any other code, null included, reports
                    // failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        BaseToast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                    } else if(TextUtils.equals(resultStatus, "8000")){
                        BaseToast.makeText(mContext, "支付结果确认中",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        BaseToast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        };
    };

}
