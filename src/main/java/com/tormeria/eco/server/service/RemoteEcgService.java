package com.tormeria.eco.server.service;

/**
 * @Description: 获取远程心电Token
 */
public interface RemoteEcgService {

    /**
     * 获取远程心电访问服务token
     */
    String getTokenToToc();
}
