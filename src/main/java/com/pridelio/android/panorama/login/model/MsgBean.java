/*
 * Reply to the getMsgCode request: a numeric code plus message text.
 */
package com.pridelio.android.panorama.login.model;

import com.pridelio.android.panorama.common.BaseVo;

public class MsgBean extends BaseVo {
    public int code;
    public String msg;
}
