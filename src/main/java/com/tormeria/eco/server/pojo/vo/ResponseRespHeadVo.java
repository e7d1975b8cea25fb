/*
 * Holds a response header's code and message as two strings.
 */
package com.tormeria.eco.server.pojo.vo;

import lombok.Data;

@Data
public class ResponseRespHeadVo {
    private String respCode;
    private String respMsg;
}
