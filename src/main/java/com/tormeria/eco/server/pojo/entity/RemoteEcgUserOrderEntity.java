/*
 * Mirrors one remote_ecg_user_order row with Lombok accessors; new instances start with
 * orderStatus 1 and status 1.
 */
package com.tormeria.eco.server.pojo.entity;

import lombok.Data;

import java.util.Date;

@Data
public class RemoteEcgUserOrderEntity {
    private Long id;
    private String remoteEcgUserId;
    /** 订单状态 1待审核 2待解读 3已解读 */
    private Integer orderStatus = 1;
    private String reportNo;
    private Long analyzeTime;
    private String ecgImg;
    private String doctorNo;
    private String heartRate;
    private String hrv;
    private String index;
    private String report;
    private Integer status = 1;
    private Date createTime;
    private Date updateTime;
}
