/*
 * Same shape as JumpBean, one string set at construction; HomeFragment subscribes only to
 * JumpBean.
 */
package com.pridelio.android.panorama.home.model;

public class JumpHome {
    public JumpHome(String jumpString) {
        this.jumpString = jumpString;
    }

    public String jumpString;
}
