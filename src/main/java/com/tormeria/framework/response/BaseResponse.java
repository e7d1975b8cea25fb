/*
 * Generic JSON envelope of code, message and data: success sets code 200 with the given data,
 * while error sets code 500 and leaves data null.
 */
package com.tormeria.framework.response;

import lombok.Data;

@Data
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public static <T> BaseResponse<T> success(T data) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setCode(200);
        response.setMsg("success");
        response.setData(data);
        return response;
    }

    public static <T> BaseResponse<T> error(String msg) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setCode(500);
        response.setMsg(msg);
        return response;
    }
}
