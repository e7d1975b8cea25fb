/*
 * Wraps a response body whose data is carried as one string.
 */
package com.tormeria.eco.server.pojo.vo;

import lombok.Data;

@Data
public class ResponseBodyVo {
    private String data;
}
