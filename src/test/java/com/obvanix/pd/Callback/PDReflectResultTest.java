package com.obvanix.pd.Callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PDReflectResultTest {
    private final List<JSONObject> results = new ArrayList<>();

    @Before
    public void setUp() {
        PDReflectResult.setHandleCallback(result -> {
            try {
                results.add(new JSONObject(result));
            } catch (Exception e) {
                throw new AssertionError(result, e);
            }
        });
    }

    @Test
    public void cancelledPayIsReportedApartFromFailure() throws Exception {
        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_FAIL);

        assertEquals(110, results.get(0).getInt("state_code"));
        assertEquals("支付取消", results.get(0).getString("message"));
        assertEquals(109, results.get(1).getInt("state_code"));
    }

    @Test
    public void failedLoginWithoutExtrasCarriesNoToken() throws Exception {
        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, null);

        assertEquals(103, results.get(0).getInt("state_code"));
        assertFalse(results.get(0).has("token"));
    }

    @Test
    public void certificationErrorMessageReplacesTheDefault() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("certype", "1");
        extras.putString("errorMessage", "身份证号与姓名不符");

        PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_FAIL, extras);

        JSONObject result = results.get(0);
        assertEquals(118, result.getInt("state_code"));
        assertEquals("身份证号与姓名不符", result.getString("message"));
        assertEquals("1", result.getString("data"));
    }
}
