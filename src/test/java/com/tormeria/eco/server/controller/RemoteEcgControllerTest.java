/*
 * Drives the three /remoteEcg endpoints end to end through MockMvc against live Redis and a
 * database, then checks both the JSON replies and the rows or Redis keys they leave behind.
 * Helpers build each call: upload posts a fixed ECG order for an openId, uploadedOrder also
 * asserts code 200 and returns the data object, results reads a patient's orders, and doctorCount
 * returns the numeric data. Each test draws a fresh random patient id so rows left by earlier
 * tests or runs do not collide.
 */
package com.tormeria.eco.server.controller;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.bind.MethodArgumentNotValidException;

import java.util.concurrent.ThreadLocalRandom;

import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Runs against the Redis, MariaDB and vendor stand-in that scripts/services.sh starts.
 */
@SpringBootTest
@AutoConfigureMockMvc
class RemoteEcgControllerTest {

    /**
     * Exact msg expected when a patient has no orders; errorsAreAnswered compares against it.
     */
    private static final String NO_RESULT = "没有相关的心电分析结果,请先上传心电数据";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * The range runs from 1,000,000,000 up to Long.MAX_VALUE minus one, so each id has at least
     * ten digits and is very unlikely to repeat.
     */
    private static String newPatientId() {
        return String.valueOf(ThreadLocalRandom.current().nextLong(1_000_000_000L, Long.MAX_VALUE));
    }

    private ResultActions upload(String patientId) throws Exception {
        // fastjson accepts this lenient JSON with unquoted keys and single-quoted strings; every
        // upload sends the same values except openId.
        JSONObject order = JSONObject.parseObject("{filePath:'/ecg/a.dat',length:30,fileEcgPath:'/ecg/a.zip'," +
                "fileEcgLen:2048,deviceSn:'SN1',takeTime:1765400000000,height:170,mobile:13900000000," +
                "nickName:'张三',pastHistory:'高血压',sex:0,symptoms:'胸闷',weight:65,appCode:'eco'}");
        // openId gets the same id that results later sends as patientId, which ties an upload to
        // the lookups that follow.
        order.put("openId", patientId);
        return mockMvc.perform(post("/remoteEcg/saveRemoteEcgUserOrder")
                .contentType(MediaType.APPLICATION_JSON).content(order.toJSONString()));
    }

    private JSONObject uploadedOrder(String patientId) throws Exception {
        String json = upload(patientId).andExpect(jsonPath("$.code").value(200))
                .andReturn().getResponse().getContentAsString();
        return JSONObject.parseObject(json).getJSONObject("data");
    }

    private ResultActions results(String patientId) throws Exception {
        return mockMvc.perform(get("/remoteEcg/getRemoteEcgOrderByPatientId")
                .param("patientId", patientId).param("appCode", "eco"));
    }

    private long doctorCount(String mobile) throws Exception {
        String json = mockMvc.perform(get("/remoteEcg/getDoctorServerCount").param("mobile", mobile))
                .andExpect(jsonPath("$.code").value(200)).andReturn().getResponse().getContentAsString();
        // getLongValue yields 0 when data is absent, so a reply without data reads as a zero
        // count.
        return JSONObject.parseObject(json).getLongValue("data");
    }

    @Test
    void uploadRegistersThePatientAndStoresTheOrder() throws Exception {
        JSONObject order = uploadedOrder(newPatientId());

        assertTrue(order.getLong("id") > 0);
        assertTrue(order.getString("reportNo").length() > 0);
        assertEquals(60L, order.getLong("analyzeTime"));
        assertNotNull(order.getString("remoteEcgUserId"));
        // Reading the stored row back shows the returned remoteEcgUserId was saved, not only
        // echoed in the reply.
        assertEquals(order.getString("remoteEcgUserId"), jdbcTemplate.queryForObject(
                "SELECT remote_ecg_user_id FROM remote_ecg_user_order WHERE id = ?", String.class, order.getLong("id")));
    }

    @Test
    void laterUploadReusesTheVendorUser() throws Exception {
        String patientId = newPatientId();
        JSONObject first = uploadedOrder(patientId);
        JSONObject second = uploadedOrder(patientId);

        assertEquals(first.getString("remoteEcgUserId"), second.getString("remoteEcgUserId"));
        // One link row after two uploads shows the second upload reused the existing mapping
        // instead of adding another.
        assertEquals(1, jdbcTemplate.queryForObject(
                "SELECT COUNT(*) FROM remote_ecg_user_patient WHERE patient_id = ?", Integer.class, patientId));
    }

    @Test
    void resultsAreRefreshedFromTheVendorOrLocalWhereItHasNone() throws Exception {
        String patientId = newPatientId();
        JSONObject order = uploadedOrder(patientId);
        // Adds a second order for the same remote user with report number UNKNOWN; its higher id
        // places it at data[1] in the reply.
        jdbcTemplate.update("INSERT INTO remote_ecg_user_order (remote_ecg_user_id, report_no) VALUES (?, 'UNKNOWN')",
                order.getString("remoteEcgUserId"));

        // data[0] must come back refreshed, with status 3, a doctor number and a JSON-object
        // report, while the UNKNOWN order keeps orderStatus 1.
        results(patientId)
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data[0].reportNo").value(order.getString("reportNo")))
                .andExpect(jsonPath("$.data[0].orderStatus").value(3))
                .andExpect(jsonPath("$.data[0].doctorNo", startsWith("D")))
                .andExpect(jsonPath("$.data[0].report", startsWith("{")))
                .andExpect(jsonPath("$.data[1].reportNo").value("UNKNOWN"))
                .andExpect(jsonPath("$.data[1].orderStatus").value(1));
        // The refreshed status must also be written to the database, and the row's status column
        // must stay 1.
        assertEquals(3, jdbcTemplate.queryForObject(
                "SELECT order_status FROM remote_ecg_user_order WHERE id = ?", Integer.class, order.getLong("id")));
        assertEquals(1, jdbcTemplate.queryForObject(
                "SELECT status FROM remote_ecg_user_order WHERE id = ?", Integer.class, order.getLong("id")));
    }

    @Test
    void doctorCountGrowsWithTheOrdersAssignedToThatDoctor() throws Exception {
        // The count is read first because the doctor's total also holds orders from other tests
        // and earlier runs.
        long before = doctorCount("13800000001");
        String patientId = newPatientId();
        uploadedOrder(patientId);
        uploadedOrder(patientId);

        // Two uploads for the same patient are expected to raise the count by exactly one, so
        // repeat orders from one patient are not counted twice.
        assertEquals(before + 1, doctorCount("13800000001"));
    }

    @Test
    void vendorTokenIsFetchedOnceThenKeptInRedis() throws Exception {
        // Deleting both keys makes the next call fetch a new token.
        redisTemplate.delete("remoteEcoToken");
        redisTemplate.delete("refreshRemoteEcoToken");
        doctorCount("13800000001");
        Object token = redisTemplate.opsForValue().get("remoteEcoToken");
        // getExpire returns seconds, so the token must have been stored with an expiry of at most
        // 6000 seconds.
        long ttl = redisTemplate.getExpire("remoteEcoToken");

        // The second call must reuse the cached token, so the stored value stays the same.
        doctorCount("13800000001");
        assertTrue(String.valueOf(token).startsWith("bearer"));
        assertTrue(ttl > 0 && ttl <= 6000);
        assertEquals(token, redisTemplate.opsForValue().get("remoteEcoToken"));

        // With the token gone and the refresh token set to a bad value, this call must still
        // answer code 200, so the service has to recover without the refresh token.
        redisTemplate.delete("remoteEcoToken");
        redisTemplate.opsForValue().set("refreshRemoteEcoToken", "expired");
        doctorCount("13800000001");
    }

    @Test
    void errorsAreAnswered() throws Exception {
        // An empty body fails validation before the service runs, and the resolved exception lists
        // an error for openId.
        mockMvc.perform(post("/remoteEcg/saveRemoteEcgUserOrder").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(status().isBadRequest())
                .andExpect(r -> assertNotNull(((MethodArgumentNotValidException) r.getResolvedException())
                        .getFieldError("openId")));
        results(newPatientId()).andExpect(jsonPath("$.msg").value(NO_RESULT));
        // An unknown mobile makes the request throw instead of answering; the service's message is
        // read from the cause of the exception that MockMvc throws.
        assertEquals("医生不存在", assertThrows(Exception.class, () -> doctorCount("10000000000")).getCause().getMessage());

        // Planting a token that the remote side refuses makes the upload throw with the token
        // message; finally removes the key so later tests fetch a working token.
        redisTemplate.opsForValue().set("remoteEcoToken", "bearer-refused");
        try {
            assertEquals("token无效或已过期", assertThrows(Exception.class, () -> upload(newPatientId())).getCause().getMessage());
        } finally {
            redisTemplate.delete("remoteEcoToken");
        }
    }
}
