/*
 * Turns JSON from server responses into model objects: hospitals and areas are grouped into lists
 * keyed by city name, and orders become display-ready OrderInfo values with formatted dates, money
 * and a status constant. Messages and suggestions are copied field by field. The order-list parser
 * passes each kept entry to the single-order parser. Every call shares the two static formatters,
 * and parsing an order also writes the caregiver user id into Globals.
 */
package com.zensavik.manager;

import android.text.TextUtils;

import com.zensavik.model.BaseCheck;
import com.zensavik.model.Message;
import com.zensavik.model.OrderInfo;
import com.zensavik.model.UserSuggest;
import com.zensavik.view.common.Globals;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllParser {

	/**
	 * Day-only pattern with dot separators, shared by every order parse and applied in the
	 * device's default time zone.
	 */
	static SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");

	/**
	 * Prefixes a currency sign and groups digits by thousands with no decimals, so 12345 becomes
	 * the sign followed by 12,345; callers append .00 where they want cents shown.
	 */
	static DecimalFormat decimalFormat = new DecimalFormat("\uFFE5###,###,###");

	public static HashMap<String, ArrayList<BaseCheck>> parserHospitals(JSONArray hospitals) {
		int l = hospitals.length();
		String city = null;
		HashMap<String, ArrayList<BaseCheck>> map = new HashMap<String, ArrayList<BaseCheck>>();
		for (int i = 0; i < l; i++) {
			// each hospital is grouped only by its own city
			city = null;
			JSONObject jo = hospitals.optJSONObject(i);
			BaseCheck hospital = new BaseCheck();
			hospital.json = jo.toString();
			hospital.id = jo.optString("id");
			hospital.name = jo.optString("name");
			JSONObject jo2 = jo.optJSONObject("district");
			if (jo2 != null) {
				JSONObject jo3 = jo2.optJSONObject("city");
				if (jo3 != null) {
					city = jo3.optString("name");
				}
			}
			// Hospitals with no district, no city or an empty city name are dropped rather than
			// grouped under a null or empty key.
			if (!TextUtils.isEmpty(city)) {
				ArrayList<BaseCheck> list = map.get(city);
				if (list == null) {
					list = new ArrayList<BaseCheck>();
				}
				list.add(hospital);
				// For a newly created list this put is what stores it; for an existing list it
				// re-stores the same reference.
				map.put(city, list);
			}
		}
		return map;
	}

	public static HashMap<String, ArrayList<BaseCheck>> parserAreas(JSONArray areas) {
		int l = areas.length();
		HashMap<String, ArrayList<BaseCheck>> map = new HashMap<String, ArrayList<BaseCheck>>();
		for (int i = 0; i < l; i++) {
			JSONObject jo = areas.optJSONObject(i);
			// Areas lacking a city object are skipped, and the check below also skips those whose
			// city name is empty.
			JSONObject jo2 = jo.optJSONObject("city");
			if (jo2 != null) {
				String city = jo2.optString("name");
				BaseCheck area = new BaseCheck();
				area.id = jo.optString("id");
				area.json = jo.toString();
				area.name = jo.optString("name");
				if (!TextUtils.isEmpty(city)) {
					ArrayList<BaseCheck> list = map.get(city);
					if (list == null) {
						list = new ArrayList<BaseCheck>();
					}
					list.add(area);
					map.put(city, list);
				}
			}
		}
		return map;
	}

	public static OrderInfo parserOrder(JSONObject jo) {
		JSONObject reJO = jo.optJSONObject("customer_request");
		JSONObject hoJO = reJO.optJSONObject("hospital");
		JSONObject cuJO = reJO.optJSONObject("customer");
		JSONObject refundJO = jo.optJSONObject("refund");
		OrderInfo info = new OrderInfo();

		info.district = reJO.optJSONObject("district").optString("name");
		// Each parsed order overwrites this global, so after a list parse it holds the value from
		// the last kept order.
		Globals.Caregiver_user_id = jo.optString("caregiver_user_id");
		info.careType = reJO.optString("care_type");
		info.orderID = jo.optString("id");
		info.id = jo.optString("system_id");
		// Server times are in seconds and Date expects milliseconds, so 86400 becomes 86,400,000.
		long start = reJO.optLong("start_time") * 1000;
		info.startOn = format.format(new Date(start));
		long end = reJO.optLong("end_time") * 1000;
		info.endOn = format.format(new Date(end));
		info.hospital = hoJO.optString("name");
		info.address = reJO.optString("detailed_address");
		// optInt yields 0 when the key is absent, giving the currency sign, 0 and .00.
		info.amount = decimalFormat.format(jo.optInt("real_amount")) + ".00";
		info.realAmount = decimalFormat.format(jo.optInt("real_amount_after_coupon")) + ".00";
		if (refundJO != null) {
			info.refundAmount = decimalFormat.format(refundJO.optInt("real_amount"));
		} else {
			info.refundAmount = "0.00";
		}
		info.customerPhone = cuJO.optString("phone");
		info.specialty = reJO.optString("caregiver_specialty");
		info.remark = reJO.optString("remark");
		info.orderOn = getDateToString(((reJO.optLong("created_at")) * 1000));
		String jos = jo.optString("status");

		// A status string matching none of these branches leaves info.status unassigned.
		if (jos.equals("wait_for_accepting")) {
			info.status = OrderInfo.STATUS_PENDING;
		} else if (jos.equals("accepted")) {
			info.status = OrderInfo.STATUS_ORDERED;
		} else if (jos.equals("in_service")) {
			info.status = OrderInfo.STATUS_SERVICING;
		} else if (jos.equals("unconfirmed")) {
			info.status = OrderInfo.STATUS_CONFIRM;/* 待确认 */
		} else if (jos.equals("unevaluated")) {
			info.status = OrderInfo.STATUS_EVALUATE;/* 待评价 */
		} else if (jos.equals("refunded")) {
			info.status = OrderInfo.STATUS_REFUNDED;
		} else if (jos.equals("canceled")) {
			info.status = OrderInfo.STATUS_CANCELED;/* 已取消 */
		} else if (jos.equals("finished")) {
			info.status = OrderInfo.STATUS_COMPLETED;
		} else if (jos.equals("unpaid")) {
			info.status = OrderInfo.STATUS_UNPAID;
		} else if (jos.equals("in_progress_of_refund")) {
			info.status = OrderInfo.STATUS_REFUNDING;
		}
		info.hasFeedback = jo.optBoolean("is_caregiver_feedback_given");
		return info;
	}

	/**
	 * Formats epoch milliseconds as full date and time in the default time zone, building a new
	 * formatter on each call.
	 */
	public static String getDateToString(long value) {
		Date d = new Date(value);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(d);
	}

	public static UserSuggest parserUserSuggest(JSONObject jo) {
		UserSuggest info = new UserSuggest();
		info.msg_id = jo.optString("id");
		info.msg_message = jo.optString("message");
		info.user_id = jo.optString("user_id");
		info.created_at = jo.optString("created_at");
		info.updated_at = jo.optString("updated_at");
		return info;

	}

	public static ArrayList<Message> parserMessages(JSONArray messages) {
		ArrayList<Message> result = new ArrayList<Message>();
		int l = messages.length();
		for (int i = 0; i < l; i++) {
			JSONObject jo = messages.optJSONObject(i);
			Message message = new Message();
			message.type = jo.optInt("type");
			message.title = jo.optString("title");
			message.content = jo.optString("content");
			result.add(message);
		}
		return result;
	}

	public static ArrayList<OrderInfo> parserOrders(JSONArray responseJO) {
		ArrayList<OrderInfo> result = new ArrayList<OrderInfo>();
		int l = responseJO.length();
		for (int i = 0; i < l; i++) {
			JSONObject jo = responseJO.optJSONObject(i);
			String jos = jo.optString("status");
			// Unpaid and refund-in-progress orders are left out here, so the matching branches in
			// parserOrder are reached only when it is called directly.
			if (!jos.equals("unpaid") && !jos.equals("in_progress_of_refund")) {
				result.add(parserOrder(jo));
			}
		}
		return result;
	}
}
