/*
 * Supplies an access token for the remote ECG API and caches it in Redis. getTokenToToc returns
 * the cached token when present. Otherwise it tries a cached refresh token, and falls back to
 * getTokenToHlwToc's client-credentials grant when there is no refresh token or the refresh yields
 * no access token. Both grant paths store the access token with a 6000-second expiry and the
 * refresh token with no expiry, so the refresh key outlives the access key. Errors are logged, and
 * the caller receives an empty string instead of an exception.
 */
package com.tormeria.eco.server.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.eco.server.pojo.vo.GetTokenToTocReqVo;
import com.tormeria.eco.server.service.RemoteEcgService;
import com.tormeria.eco.server.utils.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * @Description:  获取远程心电Token
 */
@Service
public class RemoteEcgServiceImpl implements RemoteEcgService {

    private static final Logger log = LoggerFactory.getLogger(RemoteEcgServiceImpl.class);

    /**
     * Holds the access token already prefixed with "bearer", so callers can put the cached value
     * straight into an Authorization field.
     */
    public static final String TOKEN_TO_REDIS_KEY = "remoteEcoToken";

    /**
     * Written without a TTL, so it stays until a later grant overwrites it.
     */
    public static final String REFRESH_TOKEN_TO_REDIS_KEY = "refreshRemoteEcoToken";

    @Autowired
    private RedisTemplate redisTemplate;

    @Override
    public String getTokenToToc() {
        String token="";
        try {
            // The refresh attempt runs only when the access token is missing, for example after
            // its 6000-second expiry has passed.
            if (!redisTemplate.hasKey(TOKEN_TO_REDIS_KEY)) {
                //获取远程心电token
                if (!redisTemplate.hasKey(REFRESH_TOKEN_TO_REDIS_KEY)){
                    return getTokenToHlwToc();
                }
                //刷新token
                String refreshToken = redisTemplate.opsForValue().get(REFRESH_TOKEN_TO_REDIS_KEY).toString();
                // Parameters for the refresh grant. The previously cached refresh token is sent
                // under the key refresh_token_user.
                Map getTokenToTocReq = new HashMap();
                getTokenToTocReq.put("grant_type","refresh_token_user");
                getTokenToTocReq.put("refresh_token_user",refreshToken);
                getTokenToTocReq.put("client_id","your-client-id");
                getTokenToTocReq.put("client_secret","your-client-secret");
                String getTokenToTocUrl="http://api-test.995120.cn/oauth/token";
                String getTokenResp = HttpClientUtils.simplePostInvoke(getTokenToTocUrl, getTokenToTocReq);
                log.info("请求好络维刷新token接口的地址为:{}",getTokenToTocUrl);
                GetTokenToTocReqVo getTokenToTocReqVo = JSONObject.parseObject(getTokenResp, GetTokenToTocReqVo.class);
                //refresh_token已失效,重新获取token
                if (StringUtils.isEmpty(getTokenToTocReqVo.getAccess_token())) {
                    return getTokenToHlwToc();
                }
                // 6000 seconds is 100 minutes. After that, the next call goes through the refresh
                // path again.
                redisTemplate.opsForValue().set(TOKEN_TO_REDIS_KEY, "bearer" + getTokenToTocReqVo.getAccess_token(),
                        6000, TimeUnit.SECONDS);
                redisTemplate.opsForValue().set(REFRESH_TOKEN_TO_REDIS_KEY,getTokenToTocReqVo.getRefresh_token());
            }
            // Both the cache-hit path and the successful refresh path end here, reading the token
            // back from Redis.
            token=redisTemplate.opsForValue().get(TOKEN_TO_REDIS_KEY).toString();
        }catch (Exception e){
            // Only the exception message is logged, and token stays empty, so callers must cope
            // with an empty return value.
            log.error("从好络维鉴权中心获取token失败:{}",e.getMessage());
        }
        // Empty when any step above threw.
        return token;
    }


    /**
     * Performs the client-credentials grant and caches the result exactly as the refresh path
     * does. A reply without an access token is turned into an exception carrying the raw response
     * text. That exception is caught below, so the method returns an empty string instead of
     * propagating it.
     */
    private String getTokenToHlwToc(){
        String token="";
        try {
            Map getTokenToTocReq = new HashMap();
            getTokenToTocReq.put("grant_type","client_credentials");
            getTokenToTocReq.put("client_id","your-client-id");
            getTokenToTocReq.put("client_secret","your-client-secret");
            String getTokenToTocUrl="http://api-test.995120.cn/oauth/token";
            String getTokenResp = HttpClientUtils.simplePostInvoke(getTokenToTocUrl, getTokenToTocReq);
            log.info("请求好络维获取token接口的地址为:{}",getTokenToTocUrl);
            GetTokenToTocReqVo getTokenToTocReqVo = JSONObject.parseObject(getTokenResp, GetTokenToTocReqVo.class);
            if (StringUtils.isEmpty(getTokenToTocReqVo.getAccess_token())) {
                throw new RuntimeException(getTokenResp);
            }
            redisTemplate.opsForValue().set(TOKEN_TO_REDIS_KEY, "bearer" + getTokenToTocReqVo.getAccess_token(),
                    6000, TimeUnit.SECONDS);
            redisTemplate.opsForValue().set(REFRESH_TOKEN_TO_REDIS_KEY,getTokenToTocReqVo.getRefresh_token());
            // Built locally rather than read back from Redis, yet it holds the same prefixed value
            // that was just stored.
            token="bearer" + getTokenToTocReqVo.getAccess_token();
        }catch (Exception e){
            log.error("从好络维鉴权中心获取token失败:{}",e.getMessage());
        }
        return token;
    }
}
