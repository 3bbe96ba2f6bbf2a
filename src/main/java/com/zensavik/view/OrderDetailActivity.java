/*
 * Shows one order taken from OneManager.cache and lets the worker move it along its status path.
 * onResume hands the cached order to fixData, which fills the views. From the order's status,
 * fixData also picks which action button appears and wires it to an OneManager.action call. A
 * successful call stores the returned order back into OneManager.cache and runs fixData again on
 * it, so the screen and the shared cache stay in step. getHint supplies the status line text, and
 * TextTouchStyle gives the clickable text views their pressed look.
 */
package com.zensavik.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alretra.zergling.App;
import com.zensavik.R;
import com.zensavik.manager.BaseListener;
import com.zensavik.manager.OneManager;
import com.zensavik.manager.Util;
import com.zensavik.model.OrderInfo;
import com.zensavik.model.Specialty;

public class OrderDetailActivity extends AppCompatActivity {
    TextView tvServiceTime;
    TextView tvAddress;

    TextView tvSpecialty;
    TextView tvRemark;

    TextView tvOrderTime;
    TextView tvRealAmount;
    TextView tvAmount;
    TextView tvRefundAmount;

    TextView tvStatusHint;
    TextView tvStatusIcon;

    View viewFeedback;

    /**
     * No order travels in the Intent; the screen shows whatever OneManager.cache holds when it
     * resumes, so callers have to set the cache before calling this.
     */
    public static void show(Activity activity) {
        Intent it = new Intent(activity, OrderDetailActivity.class);
        activity.startActivity(it);
    }

    TextView btnCallHotline;
    TextView btnCallCustomer;
    TextView btnAction;
    TextView btnAction2;
    TextView btnRate;
    TextView tv_orderNo = null;
    TextView tv_orderStatus = null;
    TextView mtv_nurseaddress = null;

    TextView mtv_note = null;

    /**
     * Row holding the payable and refund amounts, shown only for refunded orders.
     */
    View rlRefund;
    /**
     * Container of the bottom action buttons; fixData hides it whenever the order's status offers
     * no action.
     */
    RelativeLayout rlAction;

    /**
     * On press, switches the text to the pressed style and fades it to half opacity over 500 ms.
     * Lifting the finger, or a cancelled touch, restores the normal style.
     */
    private View.OnTouchListener TextTouchStyle = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The cast relies on the listener being attached only to TextViews, which holds for
            // both places fixData uses it.
            TextView txt = (TextView) view;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    txt.setTextAppearance(getApplicationContext(), R.style.Text_Pressed_Style);
                    // No fill-after is set, so once the 500 ms fade ends the text draws at full
                    // opacity again, while the pressed style stays until release.
                    AnimationSet animationSet = new AnimationSet(true);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
                    alphaAnimation.setDuration(500);
                    animationSet.addAnimation(alphaAnimation);
                    txt.startAnimation(animationSet);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    txt.setTextAppearance(getApplicationContext(), R.style.Text_UP_Style);
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs and the OnClickListener fires on release.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The views are looked up once here and fixData only writes to them, so fixData depends on
        // onCreate having run first.
        tv_orderNo = (TextView) findViewById(R.id.x1);
        tv_orderStatus = (TextView) findViewById(R.id.x2);

        tvStatusHint = (TextView) findViewById(R.id.x3);
        tvStatusIcon = (TextView) findViewById(R.id.x4);
        tvServiceTime = (TextView) findViewById(R.id.x5);

        tvAddress = (TextView) findViewById(R.id.x6);

        tvSpecialty = (TextView) findViewById(R.id.x7);
        tvRemark = (TextView) findViewById(R.id.x8);

        btnCallCustomer = (TextView) findViewById(R.id.textView127);
        btnCallHotline = (TextView) findViewById(R.id.x9);

        tvOrderTime = (TextView) findViewById(R.id.x17);
        tvRealAmount = (TextView) findViewById(R.id.x16);
        tvAmount = (TextView) findViewById(R.id.textView124);
        tvRefundAmount = (TextView) findViewById(R.id.textView125);

        mtv_note = (TextView) findViewById(R.id.textView31);
        viewFeedback = findViewById(R.id.x22);
        rlAction = (RelativeLayout) findViewById(R.id.rl_action);
        btnAction = (TextView) findViewById(R.id.action1);
        btnAction2 = (TextView) findViewById(R.id.action21);
        btnRate = (TextView) findViewById(R.id.action22);

        rlRefund = findViewById(R.id.rl_refund);
        mtv_nurseaddress = (TextView) findViewById(R.id.textView26);
    }

    @Override
    protected void onResume() {
        // Rebuilding from the cache on every resume means a cache replaced by another screen, such
        // as RateActivity after a review, is shown when the user comes back.
        fixData(OneManager.cache);
        super.onResume();
    }

    /**
     * Each call installs fresh click listeners that close over this info and replace the earlier
     * ones, so the buttons always act on the order last shown.
     */
    void fixData(final OrderInfo info) {
        // Shown first because an earlier call may have hidden it; the status branches below hide
        // it again when no action applies.
        rlAction.setVisibility(View.VISIBLE);

        tv_orderNo.setText(info.id);
        tv_orderStatus.setText(Util.getStatus(info));

        tvStatusHint.setText(getHint(info));
        // Only canceled and completed orders get an icon; every other status hides it.
        if (info.status == OrderInfo.STATUS_CANCELED) {
            tvStatusIcon.setVisibility(View.VISIBLE);
            tvStatusIcon.setBackgroundResource(R.mipmap.wrong);
        } else if (info.status == OrderInfo.STATUS_COMPLETED) {
            tvStatusIcon.setVisibility(View.VISIBLE);
            tvStatusIcon.setBackgroundResource(R.mipmap.finish);
        } else {
            tvStatusIcon.setVisibility(View.GONE);
        }

        // Start and end are joined as given: startOn A and endOn B show as "A - B".
        tvServiceTime.setText(info.startOn + " - " + info.endOn);

        // Only home care sets the location label; other care types keep whatever label the layout
        // or an earlier call left.
        if (info.careType.equals("home")) {
            mtv_nurseaddress.setText("陪护地点：");
            // A literal "null" string in the data counts as no address and clears the field.
            if (info.address.equals(null) || info.address.equals("null")) {
                tvAddress.setText("");
            } else {
                // With a district the text is "district,address"; with an empty district the
                // hospital name is shown instead, even for home care.
                if (info.district.length() > 0) {
                    tvAddress.setText(info.district + "," + info.address);
                } else {
                    tvAddress.setText(info.hospital);
                }
            }
        } else {
            if (info.hospital.equals(null) || info.hospital.equals("null")) {
                tvAddress.setText("");
            } else {
                tvAddress.setText(info.hospital);
            }
        }
        if (info.specialty.equals(null) || info.specialty.equals("null")) {
            tvSpecialty.setText("");
        } else {
            String T_specialty = "";
            // Splits on commas, drops empty items and rejoins the converted names with commas; for
            // "a,,b" the parts are "a", "" and "b", the empty one is skipped, and the result is
            // the converted a, a comma, then the converted b.
            String[] tmp = info.specialty.split("\\,");
            for (int i = 0; i < tmp.length; i++) {
                if (tmp[i].length() > 0) {
                    if (T_specialty.length() > 0) {
                        T_specialty += ("," + Specialty.getSpecialtyCHS(tmp[i]));
                    } else {
                        T_specialty += Specialty.getSpecialtyCHS(tmp[i]);
                    }
                }
            }
            tvSpecialty.setText(T_specialty);
        }
        if (info.remark.equals(null) || info.remark.equals("null")) {
            tvRemark.setText("");
        } else {
            tvRemark.setText(info.remark);
        }
        // The customer's number stays hidden while the order is pending, and the dial listener is
        // attached only once the order is past that state.
        btnCallCustomer.setVisibility(info.status == OrderInfo.STATUS_PENDING ? View.GONE : View.VISIBLE);
        if (info.status != OrderInfo.STATUS_PENDING) {
            btnCallCustomer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call; startActivity throws when no app can handle it, and the catch
                    // turns that into a toast.
                    Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.customerPhone));
                    try {
                        startActivity(tel);
                    } catch (Exception e) {
                        Toast.makeText(App.getContext(), "电话功能异常", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            btnCallCustomer.setOnTouchListener(TextTouchStyle);
        }

        // The hotline button is wired for every status.
        btnCallHotline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000123456"));
                try {
                    startActivity(tel);
                } catch (Exception e) {
                    Toast.makeText(App.getContext(), "电话功能异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnCallHotline.setOnTouchListener(TextTouchStyle);

        tvOrderTime.setText(info.orderOn);

        tvRealAmount.setText(info.realAmount);//付款金额

        // The payable and refund amounts are written only for refunded orders; otherwise their row
        // is hidden and keeps its older text.
        if (info.status == OrderInfo.STATUS_REFUNDED) {
            tvAmount.setText(info.amount);//应付金额
            tvRefundAmount.setText(info.refundAmount);//退款金额
            rlRefund.setVisibility(View.VISIBLE);
        } else {
            rlRefund.setVisibility(View.GONE);
        }

        viewFeedback.setVisibility(info.hasFeedback ? View.VISIBLE : View.GONE);

        // Status chooses the single action. Pending gets accept, ordered gets start and servicing
        // gets end. Confirm, evaluate and completed get the rate buttons while no feedback exists.
        // Everything else hides the action row.
        if (info.status == OrderInfo.STATUS_PENDING) {
            btnAction.setVisibility(View.VISIBLE);
            btnAction2.setVisibility(View.GONE);
            btnRate.setVisibility(View.GONE);
            btnAction.setText("确认接单");
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On success the returned order replaces the cache and redraws this screen,
                    // and then ResultActivity is opened with a title and the customer's phone.
                    OneManager.action(info.orderID, OneManager.ACTION_ACCEPT, new BaseListener<OrderInfo>() {
                        @Override
                        public void onFinish(OrderInfo data) {
                            Toast.makeText(App.getContext(), "操作成功", Toast.LENGTH_SHORT).show();
                            OneManager.cache = data;
                            OrderDetailActivity.this.fixData(data);
                            ResultActivity.show(OrderDetailActivity.this, "确认成功", data.customerPhone);
                        }

                        @Override
                        public void onError(String message) {
                            // An error message of exactly "500" is replaced by a generic retry
                            // text; any other message is shown as received.
                            if (message.equals("500")) {
                                Toast.makeText(App.getContext(), "获取服务数据失败，请重试", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFail() {
                            // onFail carries no message, so a fixed network error text is shown.
                            Toast.makeText(App.getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else if (info.status == OrderInfo.STATUS_ORDERED) {
            btnAction.setVisibility(View.VISIBLE);
            btnAction2.setVisibility(View.GONE);
            btnRate.setVisibility(View.GONE);
            btnAction.setText("服务开始");
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Handled like accept, except that no ResultActivity follows a success.
                    OneManager.action(info.orderID, OneManager.ACTION_START, new BaseListener<OrderInfo>() {
                        @Override
                        public void onFinish(OrderInfo data) {
                            Toast.makeText(App.getContext(), "操作成功", Toast.LENGTH_SHORT).show();
                            OneManager.cache = data;
                            OrderDetailActivity.this.fixData(data);
                        }

                        @Override
                        public void onError(String message) {
                            if (message.equals("500")) {
                                Toast.makeText(App.getContext(), "获取服务数据失败，请重试", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFail() {
                            Toast.makeText(App.getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else if (info.status == OrderInfo.STATUS_SERVICING) {
            btnAction.setVisibility(View.VISIBLE);
            btnAction2.setVisibility(View.GONE);
            btnRate.setVisibility(View.GONE);
            btnAction.setText("服务结束");
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OneManager.action(info.orderID, OneManager.ACTION_END, new BaseListener<OrderInfo>() {
                        @Override
                        public void onFinish(OrderInfo data) {
                            Toast.makeText(App.getContext(), "操作成功", Toast.LENGTH_SHORT).show();
                            // The status is set to STATUS_EVALUATE before caching, whatever status
                            // came back, so the redraw lands in the rate branch below.
                            data.status = OrderInfo.STATUS_EVALUATE;
                            OneManager.cache = data;
                            OrderDetailActivity.this.fixData(data);
                        }

                        @Override
                        public void onError(String message) {
                            // Here the message only has to contain "500", not equal it.
                            if (message.contains("500")) {
                                Toast.makeText(App.getContext(), "获取服务数据失败，请重试", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFail() {
                            Toast.makeText(App.getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else if (info.status == OrderInfo.STATUS_CONFIRM || info.status == OrderInfo.STATUS_EVALUATE || info.status == OrderInfo.STATUS_COMPLETED) {
            // Without feedback the rate buttons replace btnAction; with feedback the whole action
            // row is hidden.
            if (!info.hasFeedback) {
                btnAction.setVisibility(View.GONE);
                btnAction2.setVisibility(View.VISIBLE);
                btnRate.setVisibility(View.VISIBLE);
                btnRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RateActivity gets the order through its Intent and replaces
                        // OneManager.cache only after a successful submit, which onResume then
                        // picks up.
                        RateActivity.show(OrderDetailActivity.this, info);
                        btnRate.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                rlAction.setVisibility(View.GONE);
            }
        } else {
            // Unpaid, refunded, canceled, refunding and any other status offer no action.
            rlAction.setVisibility(View.GONE);
        }

    }

    /**
     * Maps each listed status to its hint; a status missing from the switch leaves the empty
     * string.
     */
    private CharSequence getHint(OrderInfo info) {
        CharSequence result = "";
        switch (info.status) {
            case OrderInfo.STATUS_UNPAID:
                result = "订单未付款！";
                break;
            case OrderInfo.STATUS_PENDING:
                result = "用户已支付，请您确认接单！";
                break;
            case OrderInfo.STATUS_ORDERED:
                result = "护理开始后，请及时点击服务开始按钮！";
                break;
            case OrderInfo.STATUS_SERVICING:
                result = "陪护过程中有任何问题可及时联系客服！";
                break;
            case OrderInfo.STATUS_CONFIRM:
                result = "陪护已完成，等待用户确认！";
                break;
            case OrderInfo.STATUS_EVALUATE:
                result = "用户已确认，等待用户评价！";
                break;
            case OrderInfo.STATUS_REFUNDED:
                result = "此订单有退款！";
                break;
            case OrderInfo.STATUS_CANCELED:
                result = "订单已取消！";
                break;
            case OrderInfo.STATUS_COMPLETED:
                result = "订单已完成！";
                break;
            case OrderInfo.STATUS_REFUNDING:
                result = "订单退款中！";
                break;
        }
        return result;
    }
}
