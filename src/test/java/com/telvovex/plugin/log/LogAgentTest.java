/*
 * Checks that LogAgent.submitLog posts one record to the log server and then calls success. The
 * record's fields are compared with fixed values and with the device info of the same context. The
 * message must be the device fields joined by "###", with the caller's text last.
 */
package com.telvovex.plugin.log;

import static com.telvovex.plugin.SdkTestSupport.*;
import static org.junit.Assert.*;

import com.telvovex.plugin.common.NoxResultModel;
import com.telvovex.plugin.common.callback.ICallback;
import com.telvovex.plugin.common.context.NoxPluginContext;
import com.telvovex.plugin.entity.KSDeviceEntity;
import com.telvovex.plugin.entity.KSLogEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogAgentTest {

	@Test
	public void aLogPointIsPostedAsOneRecordAndThenTheCallbackSucceeds() {
		NoxPluginContext context = new NoxPluginContext(host(), app());
		List<String> outcomes = new ArrayList<>();
		LogAgent.getInstance(context).submitLog("80", "hello", new ICallback<KSLogEntity>() {
			@Override
			public void success(NoxResultModel<KSLogEntity> res) {
				outcomes.add("success");
			}

			@Override
			public void failure(NoxResultModel<KSLogEntity> res) {
				outcomes.add("failure");
			}
		});

		// Waits for the posted record with code "80" and text "hello" and returns it as JSON.
		JSONObject record = awaitRecord("80", "hello");
		KSDeviceEntity device = context.getDeviceInfo();
		assertEquals("SDK-CLIENT", record.optString("module"));
		assertEquals("C1-A9-3.2", record.optString("tfile"));
		assertEquals("3.2", record.optString("version"));
		assertEquals("-", record.optString("uid"));
		assertEquals("mac=" + device.getMac() + "###model=" + device.getModel() + "###deviceVersion="
				+ device.getDeviceVersion() + "###imei=" + device.getImei() + "###imsi=" + device.getImsi() + "###dpi="
				+ device.getDpi() + "###ip=" + device.getIp() + "###hello", record.optString("message"));
		// The callback runs after the post, so it is awaited separately; exactly one success and
		// no failure is expected.
		assertEquals(List.of("success"), await(() -> outcomes.isEmpty() ? null : outcomes));
	}
}
