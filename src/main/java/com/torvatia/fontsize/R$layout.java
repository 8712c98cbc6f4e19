/*
 * Integer resource ids for the app's layouts, passed wherever the platform expects a layout id.
 * MainActivity uses activity_main for setContentView and update_detected for the update dialog,
 * and Downloader uses download_notification_layout for its notification's RemoteViews.
 */
package com.torvatia.fontsize;

public final class R$layout {
        public static final int activity_main = 2130903040;
        public static final int download_notification_layout = 2130903041;
        public static final int rent_apkdetail_layout = 2130903042;
        public static final int rent_dlg_confirm = 2130903043;
        public static final int rent_footer_loading_bar = 2130903044;
        public static final int rent_lock_dialog_layout = 2130903045;
        public static final int rent_more = 2130903046;
        public static final int rent_push_layout = 2130903047;
        public static final int rent_push_recommend_item = 2130903048;
        public static final int rent_scr_dialog_layout = 2130903049;
        public static final int rent_wall_offer_content_layout = 2130903050;
        public static final int rent_wall_offer_item = 2130903051;
        public static final int rent_wall_offer_layout = 2130903052;
        public static final int rent_wall_offerssign_item = 2130903053;
        public static final int rent_wall_recommend_item = 2130903054;
        public static final int update_detected = 2130903055;
    }
