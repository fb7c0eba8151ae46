/*
 * Configuration from the init call, mapped by its snake_case field names. Notice must be
 * Serializable too, or storing an Init that has a notice would fail.
 */
package com.dorvafen.mfsdk.entry;

import java.io.Serializable;

/**
 * The app configuration init returns. Kept in ECache, so it is Serializable.
 */
public class Init implements Serializable {
    public String facebook_page;
    public String customer;
    public String user_center;
    public String gamehub_url;
    public Notice notice;
    public String cs_ctrl;
    public String assess_ctrl;
    public String gamehub_show;
    public String sandbox_version;

    public static class Notice implements Serializable {
        public String content;
        public String href;
        public String force;
    }
}
