/*
 * Declares uploading a remote ECG order and listing a patient's stored orders by patient id and
 * app code, each wrapped in a BaseResponse.
 */
package com.tormeria.eco.server.service;

import com.tormeria.eco.server.pojo.vo.SaveRemoteEcgUserOrderReqVo;
import com.tormeria.framework.response.BaseResponse;

/**
 * @Description: 上传远程心电服务
 */
public interface RemoteEcgUserOrderService {

    BaseResponse saveRemoteEcgUserOrder(SaveRemoteEcgUserOrderReqVo saveRemoteEcgUserOrderReqVo);

    BaseResponse getRemoteEcgOrderByPatientId(Long patientId, String appCode);
}
