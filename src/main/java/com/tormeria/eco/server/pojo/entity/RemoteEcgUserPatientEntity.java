/*
 * Holds one remote_ecg_user_patient row linking a patient and app code to a remote user id.
 */
package com.tormeria.eco.server.pojo.entity;

import lombok.Data;

@Data
public class RemoteEcgUserPatientEntity {
    private Long id;
    private Long patientId;
    private String appCode;
    private String remoteEcgUserId;
}
