/*
 * Holds two header strings, and Lombok names the capitalized field's accessors getAuthorization
 * and setAuthorization.
 */
package com.tormeria.eco.server.pojo.vo;

import lombok.Data;

@Data
public class RequestHeaderVo {
    private String functionId;
    private String Authorization;
}
