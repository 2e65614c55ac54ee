/*
 * Parses JSON with Gson into AgreementDetailEntity.ResponseBean and checks its base rules: a body
 * with no ret counts as success, the error message falls back to errmsg when errMsg is absent,
 * nested data is bound, and an absent data prints as null at the end of toString.
 */
package com.calledor.consultant.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseBeanTest {
    private static AgreementDetailEntity.ResponseBean parse(String json) {
        return new Gson().fromJson(json, AgreementDetailEntity.ResponseBean.class);
    }

    @Test
    public void missingRetIsSuccessAndErrorMsgFallsBackToErrmsg() {
        AgreementDetailEntity.ResponseBean ok = parse("{\"errmsg\":\"lower\",\"data\":{\"versionId\":\"7\",\"protocolList\":[{\"protocolName\":\"隐私政策\"}]}}");
        assertTrue(ok.isSuccess());
        assertEquals("lower", ok.getErrorMsg());
        assertEquals("7", ok.data.getVersionId());
        assertEquals("隐私政策", ok.data.getProtocolList().get(0).getProtocolName());

        // With both spellings present, getErrorMsg must return errMsg, and ret 3 must make
        // isSuccess false.
        AgreementDetailEntity.ResponseBean failed = parse("{\"ret\":3,\"errMsg\":\"upper\",\"errmsg\":\"lower\"}");
        assertFalse(failed.isSuccess());
        assertEquals("upper", failed.getErrorMsg());
        assertTrue(failed.toString(), failed.toString().endsWith(", data=null}"));
    }
}
