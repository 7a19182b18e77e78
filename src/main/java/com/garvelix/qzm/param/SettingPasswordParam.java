/*
 * Request body shared by the register and forgotten-password posts in Http, sent as JSON.
 */
package com.garvelix.qzm.param;

public class SettingPasswordParam {
    public String phone;
    public String code;
    /** The password's MD5. */
    public String password;
    public String sign;
    public String deviceKey;
    public String model;
    public String platform;
    public String version;
}
