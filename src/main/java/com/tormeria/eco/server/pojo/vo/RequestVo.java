/*
 * Wraps a request as two strings, a header part and a body.
 */
package com.tormeria.eco.server.pojo.vo;

import lombok.Data;

@Data
public class RequestVo {
    private String reqHead;
    private String body;
}
