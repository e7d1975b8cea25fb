/*
 * Carries profile fields for saving a remote ECG user: identity, app, channel, nickname, mobile,
 * sex, height, weight, history and symptoms.
 */
package com.tormeria.eco.server.pojo.vo;

import lombok.Data;

@Data
public class SaveRemoteEcgUserReqVo {
    private String openId;
    private String appCode;
    private String channel;
    private String nickName;
    private Long mobile;
    private Integer sex;
    private Integer height;
    private Integer weight;
    private String pastHistory;
    private String symptoms;
}
