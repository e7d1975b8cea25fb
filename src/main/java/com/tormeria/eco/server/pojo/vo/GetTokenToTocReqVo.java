/*
 * Holds an access_token and refresh_token string pair with Lombok accessors.
 */
package com.tormeria.eco.server.pojo.vo;

import lombok.Data;

@Data
public class GetTokenToTocReqVo {
    private String access_token;
    private String refresh_token;
}
