/*
 * Login request body, sent as JSON by Http.postLogin; token carries the password's MD5.
 */
package com.garvelix.qzm.param;

public class LoginParam {
    public String loginId;
    /** The password's MD5. */
    public String token;
    public String deviceKey;
    public String model;
    public String platform;
    public String version;
    public int loginType;
}
