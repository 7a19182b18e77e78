/*
 * Login answer body as Gson fills it: user id, token, nickname, headbig.
 */
package com.garvelix.qzm.analysis;

public class LoginData {
    public String userid;
    public String token;
    public String nickname;
    public String headbig;
}
