/*
 * Serializable order record: string identifiers, the customer phone, amounts and timestamps kept
 * as text, care and location details, a feedback flag, and an integer status meant to hold one of
 * the STATUS_ constants.
 */
package com.zensavik.model;

import java.io.Serializable;

public class OrderInfo implements Serializable  {
    //订单状态 -1:待付款 1:待接单 2：服务中 3:待确认完成 4：待评价 5：已退款 6：已取消 7：已完成 9:退款中

    public final static int STATUS_UNPAID = -1;
    /**
     * Zero is missing from the status list above, yet it is the default of status, so a new
     * OrderInfo reads as STATUS_PENDING until a value is set.
     */
    public final static int STATUS_PENDING = 0;
    public final static int STATUS_ORDERED = 1;
    public final static int STATUS_SERVICING = 2;
    public final static int STATUS_CONFIRM = 3;
    public final static int STATUS_EVALUATE = 4;
    public final static int STATUS_REFUNDED = 5;
    public final static int STATUS_CANCELED = 6;
    public final static int STATUS_COMPLETED = 7;
    public final static int STATUS_REFUNDING = 9;
    public String orderID;
    public String id;
    public int status =0;
    public String customerPhone;
    /**
     * Amounts are strings, so any arithmetic on them needs parsing first.
     */
    public String amount;
    public String refundAmount;
    public String realAmount;
    public String orderOn;
    public String startOn;
    public String endOn;
    public String remark;
    public String careType;
    public String specialty;
    public String district;
    public String hospital;
    public String address;
    public boolean hasFeedback;
}
