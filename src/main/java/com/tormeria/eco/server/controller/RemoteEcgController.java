/*
 * Exposes three HTTP endpoints under /remoteEcg and hands each request straight to a service,
 * returning that service's BaseResponse unchanged. Saving an order is a JSON POST marked @Valid,
 * so a body that breaks its constraints is rejected with 400 before the order service runs; the
 * test checks this with a missing openId. Reading a patient's orders and counting a doctor's
 * served orders are GET calls whose @RequestParam values are required, so a request without one is
 * refused before any service call.
 */
package com.tormeria.eco.server.controller;

import com.tormeria.eco.server.pojo.vo.SaveRemoteEcgUserOrderReqVo;
import com.tormeria.eco.server.service.RemoteEcgUserOrderService;
import com.tormeria.eco.server.service.RemoteEcgUserPatientService;
import com.tormeria.framework.response.BaseResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import javax.validation.Valid;

/**
 * @Description: 远程心电接口
 */
@RestController
@RequestMapping("/remoteEcg")
public class RemoteEcgController {

    @Autowired
    private RemoteEcgUserOrderService remoteEcgUserOrderService;

    @Autowired
    private RemoteEcgUserPatientService remoteEcgUserPatientService;

    @PostMapping("/saveRemoteEcgUserOrder")
    public BaseResponse saveRemoteEcgUserOrder(@Valid @RequestBody SaveRemoteEcgUserOrderReqVo saveRemoteEcgUserOrderReqVo) {
        return remoteEcgUserOrderService.saveRemoteEcgUserOrder(saveRemoteEcgUserOrderReqVo);
    }

    /**
     * appCode travels with patientId because the patient mapping is only looked up by both
     * together.
     */
    @GetMapping("/getRemoteEcgOrderByPatientId")
    public BaseResponse getRemoteEcgOrderByPatientId(@RequestParam Long patientId, @RequestParam String appCode) {
        return remoteEcgUserOrderService.getRemoteEcgOrderByPatientId(patientId, appCode);
    }

    /**
     * Counting is delegated to the patient service, not the order service, and is keyed by the
     * doctor's mobile number.
     */
    @GetMapping("/getDoctorServerCount")
    public BaseResponse getDoctorServerCount(@RequestParam String mobile) {
        return remoteEcgUserPatientService.getDoctorServerCount(mobile);
    }
}
