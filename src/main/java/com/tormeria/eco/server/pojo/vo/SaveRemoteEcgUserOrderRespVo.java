/*
 * Response returned after an order is created, giving the order's unique code and the estimated
 * analysis time in seconds.
 */
package com.tormeria.eco.server.pojo.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * @description :  创建订单返回值类
 */
@Data
@ApiModel("上报心电数据返回值类")
public class SaveRemoteEcgUserOrderRespVo {

    @ApiModelProperty("远程心电唯一编码")
    private String reportNo;

    @ApiModelProperty("预估分析时间(秒)")
    private Long analyzeTime;

}
