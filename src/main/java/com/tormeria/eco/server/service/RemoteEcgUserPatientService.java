/*
 * Declares adding a remote ECG user, which yields that user's id as a string, and a count query
 * keyed by mobile number.
 */
package com.tormeria.eco.server.service;

import com.tormeria.eco.server.pojo.vo.SaveRemoteEcgUserReqVo;
import com.tormeria.framework.response.BaseResponse;

/**
 * @Description: 远程心电库户管理
 */
public interface RemoteEcgUserPatientService {

    String addRemoteEcgUser(SaveRemoteEcgUserReqVo saveRemoteEcgUserReqVo);

    BaseResponse getDoctorServerCount(String mobile);
}
