/*
 * Carries one remote ECG order back to API callers and is documented for Swagger through its
 * annotations, while Lombok @Data generates accessors, equals, hashCode and toString. The heart
 * rate, HRV, measurement and diagnosis data travel as JSON text in plain String fields, so this
 * class neither parses nor checks their keys.
 */
package com.tormeria.eco.server.pojo.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Date;

@Data
@ApiModel("远程心电订单返回类")
public class RemoteEcgUserOrderRepVo {

    private Long id;

    @ApiModelProperty(value = "远程心电用户ID")
    private String remoteEcgUserId;

    /**
     * As a primitive int, this field reads 0 when never set, which is outside the documented range
     * of 1 to 3.
     */
    @ApiModelProperty(value = "订单状态 1待审核 2待解读 3已解读")
    private int orderStatus;

    @ApiModelProperty(value = "远程心电唯一编码")
    private String reportNo;

    /**
     * A boxed Long, so a missing estimate stays null rather than becoming zero.
     */
    @ApiModelProperty(value = "预估分析时间(秒)")
    private Long analyzeTime;

    @ApiModelProperty(value = "心电图url")
    private String ecgImg;

    @ApiModelProperty(value = "医生uid")
    private String doctorNo;

    /**
     * Kept as unparsed JSON text, and its three rate percentages split readings at 60 and 100
     * beats per minute.
     */
    @ApiModelProperty(value = "心率统计(json)" +
            "[avg: 心率统计,max: 最大心率,min: 最小心率," +
            "normal_rate: 心率在60~100的百分比," +
            "heartbeat_rate: 心率大于100的百分比," +
            "slow_rate: 心率小于60的百分比]")
    private String heartRate;

    @ApiModelProperty(value = "HRV(json)" +
            "[hrv_value: 心率变异性指数," +
            "hrv: 心率变异性指数对应结论," +
            "hdrisk_value: 心脏病风险评估," +
            "hdrisk: 心脏病风险评估对应结论," +
            "mental_value: 精神压力指数," +
            "mental_pressure: 精神压力指数对应结论," +
            "fatigue_value: 身体疲劳指数," +
            "fatigue: 身体疲劳指数对应结论")
    private String hrv;

    @ApiModelProperty(value = "心电测量指标(json)" +
            "[heart_rate: 心率," +
            "p_h: p波振幅," +
            "p_s: p波时限," +
            "p_f: p波方向," +
            "p_y: p波形态," +
            "pr_s: pr间期," +
            "pr_y: pr段形态," +
            "q_h: Q波振幅," +
            "q_s: Q波时限," +
            "r_h: R波振幅," +
            "qr_h_b: Q振幅/R振幅," +
            "qrs_h: QRS波振幅," +
            "qrs_s: QRS波时限," +
            "qrs_f: QRS主波方向," +
            "j_yn:是否有j波," +
            "sttg_h: ST段抬高," +
            "styd_h: ST段抬低," +
            "st_s: ST段时限," +
            "st_y: ST段时限," +
            "t_h: T波振幅," +
            "tr_h_b: T振幅/R振幅," +
            "t_f: T波方向," +
            "t_y: T波形态," +
            "qt: QT间期," +
            "qtc: QTc]")
    private String index;

    @ApiModelProperty(value = "诊断结果(json)" +
            "[ecg_result_tz: 心电分析印象," +
            "ecg_result: 心电分析结果," +
            "abnor_analysis: 原因分析," +
            "suggestions: 处置建议," +
            "care: 保健建议]")
    private String report;

    /**
     * Like orderStatus, this is a primitive int that defaults to 0.
     */
    private int status;

    private Date createTime;

    private Date updateTime;
}
