/*
 * Uploads remote ECG orders and reads back their analysis reports through one JSON endpoint. Each
 * request is an envelope whose reqHead and body fields are themselves serialized JSON strings.
 * saveRemoteEcgUserOrder gets a token, registers the user through RemoteEcgUserPatientService,
 * posts the order, and inserts a local row carrying the report number and analysis time from the
 * reply. getRemoteEcgOrderByPatientId maps a patient to a remote user id, then asks
 * getRemoteEcgOrder for each stored order. It updates the local row when the remote call returns
 * data and otherwise keeps the stored copy. Both public methods are transactional and rethrow
 * failures as RuntimeException.
 */
package com.tormeria.eco.server.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.eco.server.mapper.RemoteEcgUserOrderMapper;
import com.tormeria.eco.server.mapper.RemoteEcgUserPatientMapper;
import com.tormeria.eco.server.pojo.entity.RemoteEcgUserOrderEntity;
import com.tormeria.eco.server.pojo.entity.RemoteEcgUserPatientEntity;
import com.tormeria.eco.server.pojo.vo.GetRemotEcgOrderReqVo;
import com.tormeria.eco.server.pojo.vo.RemoteEcgUserOrderRepVo;
import com.tormeria.eco.server.pojo.vo.RequestHeaderVo;
import com.tormeria.eco.server.pojo.vo.RequestVo;
import com.tormeria.eco.server.pojo.vo.ResponseBodyVo;
import com.tormeria.eco.server.pojo.vo.ResponseRespHeadVo;
import com.tormeria.eco.server.pojo.vo.SaveRemoteEcgUserOrderReqVo;
import com.tormeria.eco.server.pojo.vo.SaveRemoteEcgUserOrderRespVo;
import com.tormeria.eco.server.pojo.vo.SaveRemoteEcgUserReqVo;
import com.tormeria.eco.server.service.RemoteEcgService;
import com.tormeria.eco.server.service.RemoteEcgUserOrderService;
import com.tormeria.eco.server.service.RemoteEcgUserPatientService;
import com.tormeria.eco.server.utils.HttpClientUtils;
import com.tormeria.framework.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RemoteEcgUserOrderServiceImpl implements RemoteEcgUserOrderService {

    private static final Logger log = LoggerFactory.getLogger(RemoteEcgUserOrderServiceImpl.class);

    @Autowired
    private RemoteEcgService remoteEcgService;

    @Autowired
    private RemoteEcgUserPatientService remoteEcgUserPatientService;

    @Autowired
    private RemoteEcgUserOrderMapper remoteEcgUserOrderMapper;

    @Autowired
    private RemoteEcgUserPatientMapper remoteEcgUserPatientMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse saveRemoteEcgUserOrder(SaveRemoteEcgUserOrderReqVo saveRemoteEcgUserOrderReqVo) {
        RemoteEcgUserOrderRepVo remoteEcgUserOrderRepVo=new RemoteEcgUserOrderRepVo();
        try {
            // The token is fetched before the user is registered. An empty token is still placed
            // in the header, and the remote side then decides the outcome.
            String tokenToToc = remoteEcgService.getTokenToToc();
            SaveRemoteEcgUserReqVo saveRemoteEcgUserReqVo=new SaveRemoteEcgUserReqVo();
            // Copies only properties whose names and types match, so user fields must share names
            // with the order request to reach addRemoteEcgUser.
            BeanUtils.copyProperties(saveRemoteEcgUserOrderReqVo,saveRemoteEcgUserReqVo);
            // The returned id is used twice: as userId in the uploaded body and as remoteEcgUserId
            // in the local row.
            String hlwUserId = remoteEcgUserPatientService.addRemoteEcgUser(saveRemoteEcgUserReqVo);
            RequestHeaderVo requestHeaderVo=new RequestHeaderVo();
            requestHeaderVo.setFunctionId("XHJD001107001");
            requestHeaderVo.setAuthorization(tokenToToc);
            String head = JSONObject.toJSONString(requestHeaderVo);
            // These setters change the caller's request object. The change is deliberate here,
            // because the same object is serialized as the body and later copied into the entity.
            saveRemoteEcgUserOrderReqVo.setChannel("your-client-id");
            saveRemoteEcgUserOrderReqVo.setUserId(hlwUserId);
            String body=JSONObject.toJSONString(saveRemoteEcgUserOrderReqVo);
            RequestVo requestVo=new RequestVo();
            requestVo.setReqHead(head);
            requestVo.setBody(body);
            // Round-trips the envelope to a JSONObject because the HTTP helper takes one. reqHead
            // and body stay nested JSON strings, not objects.
            JSONObject request = JSONObject.parseObject(JSONObject.toJSONString(requestVo));
            log.info("请求好络维上报心电数据接口的参数:{}",body);
            String respJson = HttpClientUtils.simplePostJSONInvoke("http://api-test.995120.cn/mini/api/", request);
            log.info("请求好络维上报心电数据接口的结果:{}",respJson);
            // Returns an error without throwing, so no rollback is triggered by this branch.
            if(StringUtils.isEmpty(respJson)){
                return BaseResponse.error("上报远程心电数据失败");
            }
            // The reply uses the same envelope shape: the response header is read from its reqHead
            // field.
            RequestVo response = JSONObject.parseObject(respJson, RequestVo.class);
            ResponseRespHeadVo responseRespHeadVo = JSONObject.parseObject(response.getReqHead(), ResponseRespHeadVo.class);
            // Only respCode "001" is treated as failure. Any other code continues to parse the
            // body.
            if("001".equals(responseRespHeadVo.getRespCode())){
                return  BaseResponse.error(responseRespHeadVo.getRespMsg());
            }
            ResponseBodyVo responseBodyVo = JSONObject.parseObject(response.getBody(), ResponseBodyVo.class);
            // The body's data field is itself a JSON string, so it is parsed a second time into
            // the reply type.
            SaveRemoteEcgUserOrderRespVo saveRemoteEcgUserOrderRespVo = JSONObject.parseObject(responseBodyVo.getData(), SaveRemoteEcgUserOrderRespVo.class);
            //保存上报数据至本地
            RemoteEcgUserOrderEntity remoteEcgUserOrderEntity=new RemoteEcgUserOrderEntity();
            // The entity takes every matching field from the request, including the channel and
            // userId set above, before the remote-only fields are added.
            BeanUtils.copyProperties(saveRemoteEcgUserOrderReqVo,remoteEcgUserOrderEntity);
            remoteEcgUserOrderEntity.setAnalyzeTime(saveRemoteEcgUserOrderRespVo.getAnalyzeTime());
            remoteEcgUserOrderEntity.setReportNo(saveRemoteEcgUserOrderRespVo.getReportNo());
            remoteEcgUserOrderEntity.setRemoteEcgUserId(hlwUserId);
            remoteEcgUserOrderMapper.insert(remoteEcgUserOrderEntity);
            BeanUtils.copyProperties(remoteEcgUserOrderEntity,remoteEcgUserOrderRepVo);
        }catch (Exception e){
            log.error("上报远程心电数据失败:{}",e.getMessage());
            // Only the message survives the rethrow. Throwing marks the transaction for rollback,
            // including the local insert.
            throw new RuntimeException(e.getMessage());
        }
        return BaseResponse.success(remoteEcgUserOrderRepVo);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<Object> getRemoteEcgOrderByPatientId(Long patientId, String appCode) {
        List<RemoteEcgUserOrderRepVo> remoteEcgUserOrderRepVoList=new ArrayList<>();
        // No mapping row for this patient and app code means no remote user id exists, so no
        // orders can be looked up.
        RemoteEcgUserPatientEntity byPatientId = remoteEcgUserPatientMapper.getByPatientId(patientId, appCode,1);
        if(Objects.isNull(byPatientId)){
            return BaseResponse.error("没有相关的心电分析结果,请先上传心电数据");
        }
        List<RemoteEcgUserOrderRepVo> reportEcgOrderList = remoteEcgUserOrderMapper.selectByRemoteEcgUserId(byPatientId.getRemoteEcgUserId(), 1);
        // Null and empty lists both produce the same message as a missing patient mapping.
        if(null==reportEcgOrderList||reportEcgOrderList.size()<1){
            return BaseResponse.error("没有相关的心电分析结果,请先上传心电数据");
        }
        try {
            for(RemoteEcgUserOrderRepVo item:reportEcgOrderList){
                // One remote call per stored order. Each call asks RemoteEcgService for a token,
                // which is normally served from the Redis cache.
                RemoteEcgUserOrderRepVo remoteEcgOrder = getRemoteEcgOrder(item.getReportNo());
                //如果没有返回结果，则获取本地数据
                if(Objects.isNull(remoteEcgOrder)){
                    remoteEcgUserOrderRepVoList.add(item);
                }else{
                    RemoteEcgUserOrderRepVo remoteEcgUserOrderRepVoDb=new RemoteEcgUserOrderRepVo();
                    // Copied into a fresh object so the entity conversion below starts from the
                    // remote data only.
                    BeanUtils.copyProperties(remoteEcgOrder,remoteEcgUserOrderRepVoDb);
                    remoteEcgUserOrderRepVoList.add(remoteEcgUserOrderRepVoDb);
                    RemoteEcgUserOrderEntity remoteEcgUserOrderEntity=new RemoteEcgUserOrderEntity();
                    BeanUtils.copyProperties(remoteEcgUserOrderRepVoDb,remoteEcgUserOrderEntity);
                    // The remote result's id is replaced by the stored row's id so the update
                    // targets that existing row.
                    remoteEcgUserOrderEntity.setId(item.getId());
                    remoteEcgUserOrderMapper.update(remoteEcgUserOrderEntity);
                }
            }
        }catch (Exception e){
            // Any failure aborts the whole list, and updates already made in this loop roll back
            // with the transaction.
            log.error("获取心电分析结果失败");
            throw new RuntimeException(e.getMessage());
        }
        return BaseResponse.success(remoteEcgUserOrderRepVoList);
    }

    /**
     * Fetches one report by its report number using a different function id on the same endpoint
     * as the upload. It returns null when the reply is empty or carries respCode "001", which lets
     * the caller fall back to local data. Parse and transport errors are thrown instead, which
     * ends the caller's loop.
     */
    private RemoteEcgUserOrderRepVo getRemoteEcgOrder(String reportNo){
        RemoteEcgUserOrderRepVo remoteEcgUserOrderRepVo=null;
        try {
            String tokenToToc = remoteEcgService.getTokenToToc();
            RequestHeaderVo requestHeaderVo=new RequestHeaderVo();
            requestHeaderVo.setFunctionId("XHJD001105001");
            requestHeaderVo.setAuthorization(tokenToToc);
            String head = JSONObject.toJSONString(requestHeaderVo);
            GetRemotEcgOrderReqVo getRemotEcgOrderReqVo=new GetRemotEcgOrderReqVo();
            getRemotEcgOrderReqVo.setReportNo(reportNo);
            String body=JSONObject.toJSONString(getRemotEcgOrderReqVo);
            RequestVo requestVo=new RequestVo();
            requestVo.setReqHead(head);
            requestVo.setBody(body);
            JSONObject request = JSONObject.parseObject(JSONObject.toJSONString(requestVo));
            log.info("请求好络维上报心电数据接口的参数为:{}",body);
            String respJson = HttpClientUtils.simplePostJSONInvoke("http://api-test.995120.cn/mini/api/", request);
            log.info("请求好络维上报心电数据接口的结果:{}",respJson);
            if(StringUtils.isEmpty(respJson)){
                return remoteEcgUserOrderRepVo;
            }
            RequestVo response = JSONObject.parseObject(respJson, RequestVo.class);
            ResponseRespHeadVo responseRespHeadVo = JSONObject.parseObject(response.getReqHead(), ResponseRespHeadVo.class);
            // A "001" reply is reported as null, not as an error, so the caller falls back to the
            // stored row.
            if("001".equals(responseRespHeadVo.getRespCode())){
                return remoteEcgUserOrderRepVo;
            }
            ResponseBodyVo responseBodyVo = JSONObject.parseObject(response.getBody(), ResponseBodyVo.class);
            // As in the upload, data is a nested JSON string parsed a second time into the result
            // type.
            remoteEcgUserOrderRepVo = JSONObject.parseObject(responseBodyVo.getData(), RemoteEcgUserOrderRepVo.class);
        }catch (Exception e){
            log.error("获取好络维心电分析结果接口失败");
            throw new RuntimeException(e.getMessage());
        }
        return remoteEcgUserOrderRepVo;
    }
}
