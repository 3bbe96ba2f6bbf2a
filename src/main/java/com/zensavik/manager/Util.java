/*
 * Small helpers for the screens: hiding the keyboard, checking for an activity that handles an
 * action, turning a picked image's uri into a file path, and naming an order's status.
 */
package com.zensavik.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alretra.zergling.App;
import com.zensavik.model.OrderInfo;

public class Util {

    public static void hideSoftInput(Activity activity) {
        // With nothing focused there is no window token to hide the keyboard from, so nothing
        // happens.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * True when some activity answers the action, with no data or with some type of data.
     */
    public static boolean isIntentAvailable(String action) {
        PackageManager pm = App.getContext().getPackageManager();
        // The || skips the second query when the first already finds a match.
        return pm.queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY).size() > 0
                || pm.queryIntentActivities(new Intent(action).setType("*/*"), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * The file path of a picked image: a file uri's own path, a content uri's DATA column; null
     * when the content uri gives none.
     */
    public static String getPathFromUri(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Any scheme other than file, such as content, is queried for the DATA column, and only
        // the first row is read.
        Cursor cursor = App.getContext().getContentResolver()
                .query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // query can return null, and an empty cursor also leaves path null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    // 订单状态 -1:待付款 0:待接单 1:已接单 2：服务中 3:待确认完成 4：待评价 5：已退款 6：已取消 7：已完成 9:退款中
    public static String getStatus(OrderInfo info) {
        // Compares against OrderInfo's status constants; any other value gives "".
        switch (info.status) {
            case OrderInfo.STATUS_UNPAID:
                return "待付款";
            case OrderInfo.STATUS_PENDING:
                return "待接单";
            case OrderInfo.STATUS_ORDERED:
                return "已接单";
            case OrderInfo.STATUS_SERVICING:
                return "服务中";
            case OrderInfo.STATUS_CONFIRM:
                return "待确认完成";
            case OrderInfo.STATUS_EVALUATE:
                return "待评价";
            case OrderInfo.STATUS_REFUNDED:
                return "已退款";
            case OrderInfo.STATUS_CANCELED:
                return "已取消";
            case OrderInfo.STATUS_COMPLETED:
                return "已完成";
            case OrderInfo.STATUS_REFUNDING:
                return "退款中";
            default:
                return "";
        }
    }
}
