/*
 * Links a patient and app code to a remote ECG user id in the remote_ecg_user_patient table, with
 * one lookup and one insert.
 */
package com.tormeria.eco.server.mapper;

import com.tormeria.eco.server.pojo.entity.RemoteEcgUserPatientEntity;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface RemoteEcgUserPatientMapper {

    /**
     * Returns a single entity, so at most one row may match the patient, app code and status;
     * MyBatis returns null when none matches and throws when several do.
     */
    @Select("SELECT id, patient_id, app_code, remote_ecg_user_id FROM remote_ecg_user_patient " +
            "WHERE patient_id = #{patientId} AND app_code = #{appCode} AND status = #{status}")
    RemoteEcgUserPatientEntity getByPatientId(@Param("patientId") Long patientId, @Param("appCode") String appCode,
                                              @Param("status") int status);

    /**
     * status is not in the column list, so this insert leaves it to the table; the generated id is
     * written back into entity.id.
     */
    @Insert("INSERT INTO remote_ecg_user_patient (patient_id, app_code, remote_ecg_user_id) " +
            "VALUES (#{patientId}, #{appCode}, #{remoteEcgUserId})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(RemoteEcgUserPatientEntity entity);
}
