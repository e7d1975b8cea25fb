/*
 * Holds the request body for creating a remote ECG order: the static recording path and length,
 * the dynamic compressed ECG file and its length, the device serial, the measurement start time
 * and the patient's details. Lombok @Data generates the accessors, and the bean-validation
 * constraints reject null or blank fields once the object is validated.
 */
package com.tormeria.eco.server.pojo.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * @description :  用户创建订单请求类
 */
@Data
@ApiModel("新增远程心电订单请求类")
public class SaveRemoteEcgUserOrderReqVo {

    /**
     * This field has no constraint, so it may be null, unlike the patient ID further down.
     */
    @ApiModelProperty("远程心电用户ID")
    private String userId;
    /**
     * A static recording is one fixed 30-second group.
     */
    @ApiModelProperty("心电文件路径,静态(静态是一组 静态:30秒)")
    @NotBlank(message = "心电文件路径,静态(静态是一组 静态:30秒)不能为空")
    private String filePath;
    @ApiModelProperty("测量时长,静态(静态是一组 单位:秒 静态:30秒)")
    @NotNull(message ="测量时长,静态(静态是一组 单位:秒 静态:30秒)不能为null")
    private Long length;

    @ApiModelProperty("心电文件路径压缩文件,动态")
    @NotBlank(message = "心电文件路径压缩文件,动态不能为空")
    private String fileEcgPath;
    @ApiModelProperty("动态心电文件长度,动态")
    @NotNull(message ="动态心电文件长度,动态不能为null")
    private Long fileEcgLen;

    @ApiModelProperty("设备SN")
    @NotBlank(message = "设备SN不能为空")
    private String deviceSn;

    @ApiModelProperty("测量开始时间,时间戳")
    @NotNull(message ="测量开始时间,时间戳不能为null")
    private Long takeTime;

    @ApiModelProperty("身高 cm")
    @NotNull(message ="身高 cm不能为null")
    private Integer height;

    @ApiModelProperty("患者手机号")
    @NotNull(message ="患者手机号不能为null")
    private Long mobile;

    @ApiModelProperty("姓名")
    @NotBlank(message = "姓名不能为空")
    private String nickName;

    @ApiModelProperty("疾病史")
    @NotBlank(message = "疾病史不能为空")
    private String pastHistory;

    /**
     * Only null is rejected here, so values other than 0 or 1 still pass validation.
     */
    @ApiModelProperty("性别 0男 1女")
    @NotNull(message ="性别不能为null")
    private Integer sex;

    @ApiModelProperty("症状")
    @NotBlank(message = "症状不能为空")
    private String symptoms;

    @ApiModelProperty("体重 kg")
    @NotNull(message ="体重不能为null")
    private Integer weight;

    @ApiModelProperty("患者ID")
    @NotBlank(message = "患者ID不能为空")
    private String openId;

    /**
     * Channel and app code carry no constraint and may be left null.
     */
    @ApiModelProperty("渠道")
    private String channel;

    @ApiModelProperty("应用编码")
    private String appCode;


}
