/*
 * Wraps a list of HomeListBean entries under the records field.
 */
package com.pridelio.android.panorama.home.model;

import com.pridelio.android.panorama.common.BaseVo;

import java.util.List;

public class HomeBean extends BaseVo {
    public List<HomeListBean> records;
}
