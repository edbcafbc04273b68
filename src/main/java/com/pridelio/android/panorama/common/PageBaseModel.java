/*
 * A page of results with totals, page size, page count, current page and the records payload.
 */
package com.pridelio.android.panorama.common;

public class PageBaseModel<T>  extends BaseVo{
    public int total;
    public int size;
    public int pages;
    public int current;
    public T records;
}
