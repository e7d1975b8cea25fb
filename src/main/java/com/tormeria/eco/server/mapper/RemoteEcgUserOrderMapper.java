/*
 * Maps remote ECG orders to the remote_ecg_user_order table with MyBatis annotations: insert
 * creates a row, selectByRemoteEcgUserId lists a remote user's orders, and update writes analysis
 * results back by id.
 */
package com.tormeria.eco.server.mapper;

import com.tormeria.eco.server.pojo.entity.RemoteEcgUserOrderEntity;
import com.tormeria.eco.server.pojo.vo.RemoteEcgUserOrderRepVo;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import java.util.List;

@Mapper
public interface RemoteEcgUserOrderMapper {

    /**
     * useGeneratedKeys copies the new row's id into entity.id, so callers read the id from the
     * entity after insert returns.
     */
    @Insert("INSERT INTO remote_ecg_user_order (remote_ecg_user_id, order_status, report_no, analyze_time, status) " +
            "VALUES (#{remoteEcgUserId}, #{orderStatus}, #{reportNo}, #{analyzeTime}, #{status})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(RemoteEcgUserOrderEntity entity);

    /**
     * Rows map straight into the response VO and come back in ascending id order, so older orders
     * come first; the test relies on this when it expects the uploaded order at data[0].
     */
    @Select("SELECT * FROM remote_ecg_user_order WHERE remote_ecg_user_id = #{remoteEcgUserId} AND status = #{status} ORDER BY id")
    List<RemoteEcgUserOrderRepVo> selectByRemoteEcgUserId(@Param("remoteEcgUserId") String remoteEcgUserId,
                                                          @Param("status") int status);

    /**
     * Every listed analysis column is overwritten from the entity, nulls included, and update_time
     * is stamped; index is back-quoted because it is a reserved word in MySQL and MariaDB.
     */
    @Update("UPDATE remote_ecg_user_order SET order_status = #{orderStatus}, analyze_time = #{analyzeTime}, " +
            "ecg_img = #{ecgImg}, doctor_no = #{doctorNo}, heart_rate = #{heartRate}, hrv = #{hrv}, " +
            "`index` = #{index}, report = #{report}, update_time = NOW() WHERE id = #{id}")
    int update(RemoteEcgUserOrderEntity entity);
}
