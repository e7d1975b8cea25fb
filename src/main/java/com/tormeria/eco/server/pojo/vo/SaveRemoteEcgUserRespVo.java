/*
 * Carries the user id string returned for a saved remote ECG user.
 */
package com.tormeria.eco.server.pojo.vo;

import lombok.Data;

@Data
public class SaveRemoteEcgUserRespVo {
    private String userId;
}
