/*
 * Picks locale-specific content for the UI from the display language of the context's current
 * configuration locale. isChinese is checked first: Chinese keeps the default assets, while other
 * languages are matched by their native display names against a fixed set of branches, with
 * English as the fallback. Page addresses and asset paths are fixed strings, and the drawable
 * methods return resource IDs from the generated R class. getInstance creates one shared instance
 * lazily and keeps the first Context it was given.
 */
package com.solbevio.code.util;

import android.content.Context;

import com.dalletec.btcontrol.code.R;

import java.util.Locale;

public class LanguageUIUtil {

    /**
     * Three-letter English abbreviations indexed from 0, so January is index 0 and December is 11;
     * they are not localized.
     */
    private static String months[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec"};
    private Context context;
    /**
     * Lazily created shared instance; it holds the Context passed on the first getInstance call.
     */
    private static LanguageUIUtil instance;
    private static final String OFFICE_WEB_CHINESE = "http://www.vendor.example/app/index-mobile.html";
    private static final String OFFICE_WEB_ENGLISH = "http://vendor.example/app/index-mobile_en.html";
    private static final String AGREEMENT_CHINESE = "file:///android_asset/html/agreement.html";
    private static final String AGREEMENT_ENGLISH = "file:///android_asset/html/agreement_en.html";

    public LanguageUIUtil(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized; the Context of the first call is kept and later arguments are ignored, so
     * every later caller reads the language from that first Context.
     */
    public static LanguageUIUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageUIUtil(context);
        }
        return instance;
    }

    /**
     * Expects i from 0 to 11; getMonths(4) gives "May", and any value outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getMonths(int i) {
        return months[i];
    }

    /**
     * Every non-Chinese language, not only English, gets the English page.
     */
    public String getWebUrl() {
        if (isChinese()) {
            return OFFICE_WEB_CHINESE;
        } else {
            return OFFICE_WEB_ENGLISH;
        }
    }

    /**
     * Returns a file URL into the app's assets folder, using the same two-way split as getWebUrl.
     */
    public String getHtml() {
        if (isChinese()) {
            return AGREEMENT_CHINESE;
        } else {
            return AGREEMENT_ENGLISH;
        }
    }

    /**
     * Starts from the Chinese set and replaces it only for non-Chinese locales; each branch holds
     * four IDs in page order. Languages without a branch, Korean included, get the English set.
     */
    public int[] getGuideDrawbleResId() {
        int[] guidePageResId = {R.mipmap.guide_page1, R.mipmap.guide_page2, R.mipmap.guide_page3,
                R.mipmap.guide_page4};
        if (!isChinese()) {
            // Each literal is a language's name written in that language; getDisplayLanguage()
            // renders the name in the default display locale, so matching "français" needs that
            // default to be French as well.
            if (getDisplayLanguage().equalsIgnoreCase("polski")) {
                guidePageResId = new int[]{R.mipmap.guide_page1_en, R.mipmap.guide_page2_polski,
                        R.mipmap.guide_page3_polski, R.mipmap.guide_page4_polski};
            } else if (getDisplayLanguage().equalsIgnoreCase("français")) {
                guidePageResId = new int[]{R.mipmap.guide_page1_fr, R.mipmap.guide_page2_fr,
                        R.mipmap.guide_page3_fr, R.mipmap.guide_page4_fr};
            } else if (getDisplayLanguage().equalsIgnoreCase("español")) {
                guidePageResId = new int[]{R.mipmap.guide_page1_es, R.mipmap.guide_page2_es,
                        R.mipmap.guide_page3_es, R.mipmap.guide_page4_es};
            } else if (getDisplayLanguage().equalsIgnoreCase("Türkçe")) {
                guidePageResId = new int[]{R.mipmap.guide_page1_tr, R.mipmap.guide_page2_tr,
                        R.mipmap.guide_page3_tr, R.mipmap.guide_page4_tr};
            } else {
                guidePageResId = new int[]{R.mipmap.guide_page1_en, R.mipmap.guide_page2_en,
                        R.mipmap.guide_page3_en, R.mipmap.guide_page4_en};
            }
        }
        return guidePageResId;
    }

    /**
     * Returns two IDs, the Bluetooth prompt image and then the device-search image, with the same
     * language branches as the guide pages plus Korean.
     */
    public int[] getDoundBluetoothDrawbleResId() {
        int[] resId = {R.mipmap.open_ble_image,R.mipmap.bound_device_search};
        if (!isChinese()) {
            if (getDisplayLanguage().equalsIgnoreCase("polski")) {
                resId = new int[]{R.mipmap.open_ble_image_polski, R.mipmap.bound_device_search_polski};
            } else if (getDisplayLanguage().equalsIgnoreCase("français")) {
                resId = new int[]{R.mipmap.open_ble_image_fr, R.mipmap.bound_device_search_fr};
            } else if (getDisplayLanguage().equalsIgnoreCase("español")) {
                resId = new int[]{R.mipmap.open_ble_image_es, R.mipmap.bound_device_search_es};
            } else if (getDisplayLanguage().equalsIgnoreCase("Türkçe")) {
                resId = new int[]{R.mipmap.open_ble_image_tr, R.mipmap.bound_device_search_tr};
            }  else if (getDisplayLanguage().equalsIgnoreCase("한국어")) {
                resId = new int[]{R.mipmap.open_ble_image_ko, R.mipmap.bound_device_search_ko};
            } else {
                resId = new int[]{R.mipmap.open_ble_image_en, R.mipmap.bound_device_search_en};
            }
        }
        return resId;
    }

    /**
     * Single ID for the empty-data background, chosen by the same six-way language split as the
     * Bluetooth images.
     */
    public int getRoleDataEmptyDrawbleResId(){
        int resId = R.mipmap.dynamic_empty_data_bg;
        if (!isChinese()) {
            if (getDisplayLanguage().equalsIgnoreCase("polski")) {
                resId =R.mipmap.dynamic_empty_data_bg_polski;
            } else if (getDisplayLanguage().equalsIgnoreCase("français")) {
                resId = R.mipmap.dynamic_empty_data_bg_fr;
            } else if (getDisplayLanguage().equalsIgnoreCase("español")) {
                resId =R.mipmap.dynamic_empty_data_bg_es;
            } else if (getDisplayLanguage().equalsIgnoreCase("Türkçe")) {
                resId =R.mipmap.dynamic_empty_data_bg_tr;
            }  else if (getDisplayLanguage().equalsIgnoreCase("한국어")) {
                resId =R.mipmap.dynamic_empty_data_bg_ko;
            } else {
                resId =R.mipmap.dynamic_empty_data_bg_en;
            }
        }
        return resId;
    }

    /**
     * Single ID for the empty family-member image, chosen by the same six-way split.
     */
    public int getRoleEmptyDrawbleResId(){
        int resId = R.mipmap.family_member_empty;
        if (!isChinese()) {
            if (getDisplayLanguage().equalsIgnoreCase("polski")) {
                resId =R.mipmap.family_member_empty_polski;
            } else if (getDisplayLanguage().equalsIgnoreCase("français")) {
                resId = R.mipmap.family_member_empty_fr;
            } else if (getDisplayLanguage().equalsIgnoreCase("español")) {
                resId =R.mipmap.family_member_empty_es;
            } else if (getDisplayLanguage().equalsIgnoreCase("Türkçe")) {
                resId =R.mipmap.family_member_empty_tr;
            }  else if (getDisplayLanguage().equalsIgnoreCase("한국어")) {
                resId =R.mipmap.family_member_empty_ko;
            } else {
                resId =R.mipmap.family_member_empty_en;
            }
        }
        return resId;
    }


    /**
     * Matches only the Turkish native name, so a Turkish locale rendered in another default
     * display language returns false.
     */
    public boolean isTurkey(){
        return getDisplayLanguage().equalsIgnoreCase("Türkçe");
    }

    public boolean isDanish(){
        // Danish writes its own name in lower case ("dansk"), so the case is ignored as elsewhere.
        return getDisplayLanguage().equalsIgnoreCase("Dansk");
    }
    /**
     * Both sides are rendered in the same default display language, so any Chinese variant such as
     * zh_CN or zh_TW gives the same name and returns true.
     */
    public boolean isChinese() {
        String local = context.getResources().getConfiguration().locale.getDisplayLanguage();
        return local.equals(Locale.CHINESE.getDisplayLanguage());
    }
    /**
     * Display language ignores the country, so this compares only the language part of
     * Locale.JAPAN; isKo works the same way with Locale.KOREA.
     */
    public boolean isJp() {
        String local = context.getResources().getConfiguration().locale.getDisplayLanguage();
        return local.equals(Locale.JAPAN.getDisplayLanguage());
    }

    public boolean isKo(){
        String local = context.getResources().getConfiguration().locale.getDisplayLanguage();
        return local.equals(Locale.KOREA.getDisplayLanguage());
    }

    /**
     * Compares with the Russian native name case-sensitively, unlike the ignore-case checks above.
     */
    public boolean isRussia(){
        String local = context.getResources().getConfiguration().locale.getDisplayLanguage();
        return local.equals("русский");
    }



    /**
     * Used by all the language branches above; it reads the configuration on every call, so a
     * runtime locale change is seen on the next call.
     */
    public String getDisplayLanguage() {
        return context.getResources().getConfiguration().locale.getDisplayLanguage();
    }
}
