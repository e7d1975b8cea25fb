/*
 * Wraps one report number string as a request object, with Lombok-generated accessors.
 */
package com.tormeria.eco.server.pojo.vo;

import lombok.Data;

@Data
public class GetRemotEcgOrderReqVo {
    private String reportNo;
}
