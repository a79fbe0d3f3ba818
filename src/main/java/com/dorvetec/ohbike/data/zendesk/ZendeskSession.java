/*
 * Sets up the Zendesk and Support SDKs, chooses the user's identity from a stored JWT, and turns
 * an issue report into description text, custom fields and tags. init calls configure between
 * Zendesk.init and Support.init, so an identity is set before Support starts. endSession removes
 * the stored JWT, so a later configure stays anonymous. The ticket helpers never touch the SDK.
 */
package com.dorvetec.ohbike.data.zendesk;

import android.app.Activity;
import android.content.Context;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.data.OrderInfo;
import com.dorvetec.ohbike.util.PreferenceUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zendesk.core.AnonymousIdentity;
import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;
import zendesk.support.CustomField;
import zendesk.support.Support;

/**
 * The app's Zendesk session: SDK set-up, the user's identity and the parts of a support ticket.
 */
public class ZendeskSession {
    private static final String KEY_JWT_IDENTITY = "zendeskJwtIdentity";

    // 初始化 Zendesk 与 Support (已初始化则跳过)
    public static void init(Context context) {
        // Returns early only when both are initialized; if just one is, both init calls run again.
        if (Zendesk.INSTANCE.isInitialized() && Support.INSTANCE.isInitialized()) {
            return;
        }
        Zendesk.INSTANCE.init(context, context.getString(R.string.zendesk_help_url),
                context.getString(R.string.zendesk_key),
                context.getString(R.string.zendesk_mobile_sdk_client));
        configure(context);
        Support.INSTANCE.init(Zendesk.INSTANCE);
    }

    // 用保存的 jwt 设置身份
    public static void configure(Context context) {
        // With nothing stored, the default empty string makes setJwtIdentity fall back to
        // anonymous.
        setJwtIdentity((String) PreferenceUtils.getPreference(context, KEY_JWT_IDENTITY, ""));
    }

    public static void setJwtIdentity(String jwt) {
        // Null or empty falls back to an anonymous identity, so the SDK always has one.
        if (jwt == null || jwt.isEmpty()) {
            Zendesk.INSTANCE.setIdentity(new AnonymousIdentity());
        } else {
            Zendesk.INSTANCE.setIdentity(new JwtIdentity(jwt));
        }
    }

    public static void startSession(Activity activity) {
        init(activity);
    }

    // 退出登录: 身份回到匿名
    public static void endSession(Activity activity) {
        PreferenceUtils.removePreference(activity, KEY_JWT_IDENTITY);
        Zendesk.INSTANCE.setIdentity(new AnonymousIdentity());
    }

    /**
     * Writes the ticket's details into desStr, one "name: value" line each, and returns a custom
     * field for each detail whose name has a Zendesk field id in fieldIds.
     */
    public static ArrayList<CustomField> buildCustomFields(OrderInfo ticket, StringBuffer desStr, Map<String, Long> fieldIds) {
        ArrayList<CustomField> customFields = new ArrayList<>();
        // The call order sets the line order in desStr: type first, remark last, and location only
        // when present, written as "lat,lng".
        addField(desStr, customFields, fieldIds, "type", ticket.type);
        addField(desStr, customFields, fieldIds, "orderId", ticket.orderId);
        addField(desStr, customFields, fieldIds, "qrCode", ticket.qrCode);
        addField(desStr, customFields, fieldIds, "plateNo", ticket.plateNo);
        addField(desStr, customFields, fieldIds, "regionName", ticket.regionName);
        addField(desStr, customFields, fieldIds, "firstName", ticket.firstName);
        addField(desStr, customFields, fieldIds, "lastName", ticket.lastName);
        addField(desStr, customFields, fieldIds, "errorList", ticket.errorList);
        addField(desStr, customFields, fieldIds, "errorListNumber", ticket.errorListNumber);
        if (ticket.location != null) {
            addField(desStr, customFields, fieldIds, "location", ticket.location.lat + "," + ticket.location.lng);
        }
        addField(desStr, customFields, fieldIds, "remark", ticket.remark);
        return customFields;
    }

    private static void addField(StringBuffer desStr, List<CustomField> customFields, Map<String, Long> fieldIds,
                                 String name, Object value) {
        // Skips null values and values whose text is empty; an empty JSONArray prints "[]", so it
        // is still added.
        if (value == null || String.valueOf(value).isEmpty()) {
            return;
        }
        String text = String.valueOf(value);
        desStr.append(name).append(": ").append(text).append("\n");
        // Names without a field id still reach the description; a remark with no id gives only its
        // "remark: ..." line.
        if (fieldIds != null && fieldIds.get(name) != null) {
            customFields.add(new CustomField(fieldIds.get(name), text));
        }
    }

    public static List<String> buildDefaultTags(JSONArray errorList) {
        List<String> tags = new ArrayList<>();
        // errorList must not be null; entries whose tag comes out empty, such as blank strings,
        // are dropped.
        for (int i = 0; i < errorList.length(); i++) {
            String tag = toTag(errorList.optString(i));
            if (!tag.isEmpty()) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /**
     * Each default tag gets a "motor_" prefix, so "Brake Issue" becomes "motor_brake_issue".
     */
    public static List<String> buildMotorTags(JSONArray errorList) {
        List<String> tags = new ArrayList<>();
        for (String tag : buildDefaultTags(errorList)) {
            tags.add("motor_" + tag);
        }
        return tags;
    }

    // zendesk 标签: 小写, 空格换成下划线
    private static String toTag(String text) {
        // Trimming first keeps edge spaces from becoming underscores, and Locale.ROOT keeps
        // lower-casing the same on every device locale; " Flat Tyre " gives "flat_tyre".
        return text.trim().toLowerCase(Locale.ROOT).replace(" ", "_");
    }
}
