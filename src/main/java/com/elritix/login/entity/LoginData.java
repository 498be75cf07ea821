/*
 * Holds the agreement page URL returned by the agreement request.
 */
package com.elritix.login.entity;

public class LoginData {
    /**
     * 服务条款、平台协议url
     */
    public String agreementUrl;
}
