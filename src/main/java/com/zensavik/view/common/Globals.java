/*
 * Holds static fields shared across the app; both start unset until assigned.
 */
package com.zensavik.view.common;

public class Globals {

    public static int CurDateListPage;
    public static String Caregiver_user_id; // 看护人用户id
}
