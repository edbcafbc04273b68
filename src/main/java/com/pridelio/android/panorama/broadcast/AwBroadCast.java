package com.pridelio.android.panorama.broadcast;

/**
 * Action字符串常量类
 */
public class AwBroadCast {
   /*
    * 刷新首页
    */
  public final static String RefreshHomePage = "com.pridelio.android.panorama.RefreshHomePage";
}
