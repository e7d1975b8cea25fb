/*
 * Registers patients and queries doctors on an external remote ECG HTTP API. Each call builds one
 * envelope: a header carrying a function code and a token from remoteEcgService, and a
 * request-specific body. Both are serialized to JSON strings inside a RequestVo and posted to one
 * fixed endpoint. The reply has the same shape: reqHead holds respCode and respMsg, and body holds
 * a data field that is itself JSON text. getDoctorServerCount first calls getDoctorNo to turn a
 * mobile number into a doctor number, then asks for that doctor's count.
 */
package com.tormeria.eco.server.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.eco.server.mapper.RemoteEcgUserPatientMapper;
import com.tormeria.eco.server.pojo.entity.RemoteEcgUserPatientEntity;
import com.tormeria.eco.server.pojo.vo.GetDoctorNoReqNo;
import com.tormeria.eco.server.pojo.vo.GetDoctorNoRespNo;
import com.tormeria.eco.server.pojo.vo.GetDoctorServerCountReqVo;
import com.tormeria.eco.server.pojo.vo.GetDoctorServerCountRespVo;
import com.tormeria.eco.server.pojo.vo.RequestHeaderVo;
import com.tormeria.eco.server.pojo.vo.RequestVo;
import com.tormeria.eco.server.pojo.vo.ResponseBodyVo;
import com.tormeria.eco.server.pojo.vo.ResponseRespHeadVo;
import com.tormeria.eco.server.pojo.vo.SaveRemoteEcgUserReqVo;
import com.tormeria.eco.server.pojo.vo.SaveRemoteEcgUserRespVo;
import com.tormeria.eco.server.service.RemoteEcgService;
import com.tormeria.eco.server.service.RemoteEcgUserPatientService;
import com.tormeria.eco.server.utils.HttpClientUtils;
import com.tormeria.framework.response.BaseResponse;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * As a Spring singleton the class keeps no mutable state of its own, so concurrent calls share
 * only the injected mapper and service.
 */
@Service
public class RemoteEcgUserPatientServiceImpl implements RemoteEcgUserPatientService {

    private static final Logger log = LoggerFactory.getLogger(RemoteEcgUserPatientServiceImpl.class);

    /**
     * Holds the local link from a patient ID plus app code to the remote ECG user ID, read before
     * registering and written after.
     */
    @Autowired
    private RemoteEcgUserPatientMapper remoteEcgUserPatientMapper;
    /**
     * Supplies the authorization token, and every outbound request asks it for one.
     * getDoctorServerCount therefore calls getTokenToToc twice: once itself and once inside
     * getDoctorNo.
     */
    @Autowired
    private RemoteEcgService remoteEcgService;


    /**
     * openId must parse as a long, or Long.valueOf throws before any remote call. Any exception is
     * rethrown as RuntimeException, so the transaction rolls back the local insert, but it cannot
     * undo a user already created remotely.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String addRemoteEcgUser(SaveRemoteEcgUserReqVo saveRemoteEcgUserReqVo) {

        log.info("新增远程心电用户的参数为:{}",saveRemoteEcgUserReqVo);
        String rep = "";
        try {
            //判断用户是否已经存在,如果存在，则返回对应的远程心电用户ID
            RemoteEcgUserPatientEntity byPatientId = remoteEcgUserPatientMapper.getByPatientId(Long.valueOf(saveRemoteEcgUserReqVo.getOpenId()), saveRemoteEcgUserReqVo.getAppCode(),1);
            // A stored link short-circuits the method, so repeated calls for the same openId and
            // appCode return the saved ID without contacting the remote service.
            if(Objects.nonNull(byPatientId)){
                rep = byPatientId.getRemoteEcgUserId();
                return rep;
            }

            //设置渠道号
            saveRemoteEcgUserReqVo.setChannel("YOUR_CHANNEL_ID");

            //获取token
            String token = remoteEcgService.getTokenToToc();
            //定义实体类存放reqHead字段
            RequestHeaderVo requestHeaderVo=new RequestHeaderVo();
            // The endpoint URL is the same for all three operations. Only this function code tells
            // the remote side which operation is meant.
            requestHeaderVo.setFunctionId("XHJD001107001");
            requestHeaderVo.setAuthorization(token);
            //转化为字符串
            String head = JSONObject.toJSONString(requestHeaderVo);
            //转化为字符串
            String body = JSONObject.toJSONString( saveRemoteEcgUserReqVo);

            //最外层报文
            RequestVo requestVo=new RequestVo();
            requestVo.setReqHead(head);
            requestVo.setBody(body);
            // The round trip through JSON turns the RequestVo into the JSONObject that
            // simplePostJSONInvoke takes. reqHead and body stay strings, so they travel as nested
            // JSON text rather than nested objects.
            JSONObject request= JSONObject.parseObject(JSONObject.toJSONString(requestVo));
            //发送请求
            log.info("请求好络维新增用户接口的参数为:{}",body);
            String reqJson = HttpClientUtils.simplePostJSONInvoke("http://api-test.ecg-vendor.example/mini/api/", request);

            log.info("请求好络维新增用户接口返回值为:{}",reqJson);
            // A null or empty reply counts as failure. The throw is inside the try, so the catch
            // below rethrows it with the same message.
            if (StringUtils.isEmpty(reqJson)) {
                throw new RuntimeException("新增远程心电用户失败");
            }
            RequestVo response= JSONObject.parseObject(reqJson,RequestVo.class);
            // The remote status comes back in the reqHead field as a JSON string, so it needs a
            // second parse.
            ResponseRespHeadVo responseRespHeadVo =JSONObject.parseObject(response.getReqHead(),ResponseRespHeadVo.class);
            // Only "001" is treated as an error. Any other code, or a missing one, goes on to read
            // the data, so a reply with respCode "000" continues.
            if("001".equals(responseRespHeadVo.getRespCode())){
                throw new RuntimeException(responseRespHeadVo.getRespMsg());
            }
            ResponseBodyVo responseBodyVo=JSONObject.parseObject(response.getBody(),ResponseBodyVo.class);
            // Three parse layers are needed: envelope, then body, then the data string inside the
            // body.
            SaveRemoteEcgUserRespVo saveRemoteEcgUserRespVo = JSONObject.parseObject(responseBodyVo.getData(), SaveRemoteEcgUserRespVo.class);

            //存储该用户信息
            RemoteEcgUserPatientEntity remoteEcgUserPatientEntity=new RemoteEcgUserPatientEntity();
            remoteEcgUserPatientEntity.setAppCode(saveRemoteEcgUserReqVo.getAppCode());
            remoteEcgUserPatientEntity.setPatientId(Long.valueOf(saveRemoteEcgUserReqVo.getOpenId()));
            remoteEcgUserPatientEntity.setRemoteEcgUserId(saveRemoteEcgUserRespVo.getUserId());
            remoteEcgUserPatientMapper.insert(remoteEcgUserPatientEntity);
            rep = saveRemoteEcgUserRespVo.getUserId();
            log.info("请求上报远程心电接口的返回值为:{}",rep);
        }catch (Exception e){
            // Only the message survives the rethrow, so callers always see a RuntimeException
            // whatever the cause. Being unchecked, it also triggers the rollback.
            log.error("新增远程心电用户失败:{}",e.getMessage());
            throw new RuntimeException(e.getMessage());
        }
        log.info("新增远程心电用户返回的userId为:{}",rep);
        return rep;
    }

    /**
     * Unlike the other two methods, an empty reply or a "001" code here comes back as
     * BaseResponse.error instead of an exception. Failures inside getDoctorNo still throw and
     * reach the caller as RuntimeException through this method's catch.
     */
    @Override
    public BaseResponse getDoctorServerCount(String mobile) {
        // The count starts at 0, but every successful path replaces it with the value from the
        // reply data.
        Long serverCount = 0L;
        try {

            //获取token
            String token = remoteEcgService.getTokenToToc();
            //先进行一次获取医生ID操作，获取id
            String doctorNo = getDoctorNo(mobile);

            RequestHeaderVo requestHeaderVo=new RequestHeaderVo();
            // The function code differs from getDoctorNo's in the last segment, but the two
            // requests share the same header and envelope construction.
            requestHeaderVo.setFunctionId("XHJD001106002");
            requestHeaderVo.setAuthorization(token);
            //转化为字符串
            String head = JSONObject.toJSONString(requestHeaderVo);
            GetDoctorServerCountReqVo getDoctorServerCountReqVo = new GetDoctorServerCountReqVo();
            getDoctorServerCountReqVo.setDoctorNo(doctorNo);
            //转化为字符串
            String body = JSONObject.toJSONString( getDoctorServerCountReqVo);

            //最外层报文
            RequestVo requestVo=new RequestVo();
            requestVo.setReqHead(head);
            requestVo.setBody(body);
            JSONObject request= JSONObject.parseObject(JSONObject.toJSONString(requestVo));
            //发送请求
            log.info("请求获取医生服务次数接口的参数为:{}",body);
            String resp = HttpClientUtils.simplePostJSONInvoke("http://api-test.ecg-vendor.example/mini/api/", request);

            log.info("请求获取医生服务次数接口的返回值为:{}",resp);
            if (StringUtils.isEmpty(resp)) {
                return BaseResponse.error("获取医生服务次数失败");
            }
            // The reply is unwrapped the same way as in addRemoteEcgUser: envelope, then head
            // status, then body, then data.
            RequestVo response= JSONObject.parseObject(resp,RequestVo.class);
            ResponseRespHeadVo responseRespHeadVo =JSONObject.parseObject(response.getReqHead(),ResponseRespHeadVo.class);
            if("001".equals(responseRespHeadVo.getRespCode())){
                return BaseResponse.error(responseRespHeadVo.getRespMsg());
            }
            ResponseBodyVo responseBodyVo=JSONObject.parseObject(response.getBody(),ResponseBodyVo.class);
            GetDoctorServerCountRespVo getDoctorServerCountRespVo= JSONObject.parseObject(responseBodyVo.getData(), GetDoctorServerCountRespVo.class);
            serverCount =  getDoctorServerCountRespVo.getNum();

        }catch (Exception e){

            log.error("获取医生服务次数失败:{}",e.getMessage());
            throw new RuntimeException(e.getMessage());

        }
        // Only a reply whose head code is not "001" and whose data parsed gets here, and it is
        // wrapped as a success.
        return BaseResponse.success(serverCount);
    }

    /**
     * 根据手机号查找医生ID
     */
    private String getDoctorNo(String mobile){
        // The returned value is taken straight from data.doctorNo. Because every failure throws,
        // callers never get an error result from this method, only the parsed value or an
        // exception.
        log.info("要获取医生ID的医生手机号为:{}",mobile);
        String doctorNo = "";
        try {
            //获取token
            String token = remoteEcgService.getTokenToToc();
            RequestHeaderVo requestHeaderVo=new RequestHeaderVo();
            requestHeaderVo.setFunctionId("XHJD001106001");
            requestHeaderVo.setAuthorization(token);
            //转化为字符串
            String head = JSONObject.toJSONString(requestHeaderVo);
            GetDoctorNoReqNo getDoctorNoReqNo = new GetDoctorNoReqNo();
            getDoctorNoReqNo.setMobile(mobile);
            //转化为字符串
            String body = JSONObject.toJSONString( getDoctorNoReqNo);

            //最外层报文
            RequestVo requestVo=new RequestVo();
            requestVo.setReqHead(head);
            requestVo.setBody(body);
            JSONObject request= JSONObject.parseObject(JSONObject.toJSONString(requestVo));
            //发送请求
            log.info("请求获取医生NO接口的参数为:{}",body);
            String resp = HttpClientUtils.simplePostJSONInvoke("http://api-test.ecg-vendor.example/mini/api/", request);
            log.info("请求获取医生NO接口的返回值为:{}",resp);
            // An empty reply is fatal here, since no doctor number means the count request cannot
            // be built.
            if (StringUtils.isEmpty(resp)) {
                throw new RuntimeException("获取医生ID失败");
            }
            RequestVo response= JSONObject.parseObject(resp,RequestVo.class);
            ResponseRespHeadVo responseRespHeadVo =JSONObject.parseObject(response.getReqHead(),ResponseRespHeadVo.class);
            // The same "001" rule applies: the remote message becomes the exception message, which
            // getDoctorServerCount's catch then rethrows again.
            if("001".equals(responseRespHeadVo.getRespCode())){
                throw new RuntimeException(responseRespHeadVo.getRespMsg());
            }
            ResponseBodyVo responseBodyVo=JSONObject.parseObject(response.getBody(),ResponseBodyVo.class);
            GetDoctorNoRespNo getDoctorNoRespNo= JSONObject.parseObject(responseBodyVo.getData(), GetDoctorNoRespNo.class);
            // The doctor number is used unchanged as doctorNo in the count request body.
            doctorNo =  getDoctorNoRespNo.getDoctorNo();



        }catch (Exception e){
            log.error("获取医生ID失败:{}",e.getMessage());
            throw new RuntimeException(e.getMessage());
        }
        return doctorNo;

    }
}
