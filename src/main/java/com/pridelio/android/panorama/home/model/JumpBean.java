/*
 * Event payload; HomeFragment reloads its first page when jumpString equals "RefreshHomePage".
 */
package com.pridelio.android.panorama.home.model;

/**
 * Description :跳转首页的总线实体
 **/
public class JumpBean {
    public JumpBean(String jumpString) {
        this.jumpString = jumpString;
    }

    public String jumpString;
}
