/*
 * Wraps a payload with response time, result flag and error fields.
 */
package com.pridelio.android.panorama.common;

public class PageBaseModelData<T> extends BaseVo {
    public String respTime;
    public boolean result;
    public String errorMessage;
    public String errorCode;
    public T data;
}
