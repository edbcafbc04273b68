/*
 * Login response record: the signIn call yields it, and the Me screen reads its agentId, name and
 * avatarUrlTwo fields.
 */
package com.pridelio.android.panorama.login.model;

import com.pridelio.android.panorama.common.BaseVo;

import java.io.Serializable;

public class LoginBean extends BaseVo implements Serializable{
    public String agentId;
    public String avatarUrlTwo;
    public String name;
    public String id;
    public String agentid;
    public String position;
    public String userToken;
}
