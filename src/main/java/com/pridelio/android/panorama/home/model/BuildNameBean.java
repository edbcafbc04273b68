/*
 * Holds a linker id and name pair, both set at construction, as a BaseVo.
 */
package com.pridelio.android.panorama.home.model;

import com.pridelio.android.panorama.common.BaseVo;

public class BuildNameBean extends BaseVo{
    public String linkerId;
    public String linkerName;

    public BuildNameBean(String linkerId, String linkerName) {
        this.linkerId = linkerId;
        this.linkerName = linkerName;
    }
}
