/*
 * Checks BaseTask end to end under Robolectric: a minimal subclass posts a KSLogEntity on the
 * task's thread pool, and the outcome comes back through the registered ICallback. The post helper
 * records whichever callback fires first and waits for it, so each test reads one Outcome. One
 * test posts to the log endpoint of the shared SERVER and checks both the parsed reply and the
 * signed JSON body the server kept. The other test points the task at a refused port and at a
 * server that answers with non-JSON, and each must end in failure.
 */
package com.telvovex.plugin.common.task;

import static com.telvovex.plugin.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.sun.net.httpserver.HttpServer;
import com.telvovex.plugin.common.NoxResultModel;
import com.telvovex.plugin.common.callback.ICallback;
import com.telvovex.plugin.common.context.NoxPluginContext;
import com.telvovex.plugin.common.task.entry.TaskParamEntry;
import com.telvovex.plugin.entity.KSLogEntity;
import com.telvovex.plugin.setting.NoxServerApis;
import com.telvovex.plugin.utils.MD5Tools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {

	/**
	 * A concrete subclass exists only so the generic BaseTask can be built; it adds nothing, so
	 * the tests exercise BaseTask's own request and parsing.
	 */
	static class PointTask extends BaseTask<KSLogEntity, KSLogEntity> {
		PointTask(NoxPluginContext context, String url) {
			super(context, url);
		}
	}

	/**
	 * Pairs the name of the callback that fired with its result, so assertions can tell success
	 * from failure.
	 */
	record Outcome(String callback, NoxResultModel<KSLogEntity> result) {
	}

	private NoxPluginContext context;

	@Before
	public void startHost() {
		// Each test gets a new context, built from the SdkTestSupport host activity and app.
		context = new NoxPluginContext(host(), app());
	}

	private Outcome post(String url, KSLogEntity entity) {
		// The callback fills this list, and await polls it until the first entry appears, so only
		// the first callback counts.
		List<Outcome> outcomes = new ArrayList<>();
		PointTask task = new PointTask(context, url);
		task.registerCallback(new ICallback<KSLogEntity>() {
			@Override
			public void success(NoxResultModel<KSLogEntity> res) {
				outcomes.add(new Outcome("success", res));
			}

			@Override
			public void failure(NoxResultModel<KSLogEntity> res) {
				outcomes.add(new Outcome("failure", res));
			}
		});
		TaskParamEntry<KSLogEntity> param = new TaskParamEntry<>();
		param.setModel(entity);
		task.executeOnExecutor(BaseTask.getThreadPool(), param);
		return await(() -> outcomes.isEmpty() ? null : outcomes.get(0));
	}

	@Test
	public void aRequestPostsTheSignedBodyAndParsesTheReplyIntoTheResult() throws Exception {
		KSLogEntity entity = new KSLogEntity();
		entity.setMessage("hi");
		// Captured before posting, because the expected sign is derived from this text of the
		// entity as first built.
		String unsigned = entity.toString();
		Outcome outcome = post(NoxServerApis.KServer.API_LOADER_LOG, entity);

		assertEquals("success", outcome.callback());
		assertEquals(0, outcome.result().getErrNum());
		assertEquals("kept", outcome.result().getMessage());
		assertEquals("3.2", outcome.result().getRetData().getVersion());
		// The first body kept by the server is a JSON envelope with signMethod, version, app and
		// device, and it carries the entity itself as a JSON string in contentBody.
		JSONObject body = new JSONObject(SERVER.bodies().get(0));
		assertEquals(1, body.getInt("signMethod"));
		assertEquals("3.2", body.getString("version"));
		assertEquals("A9", body.getJSONObject("app").getString("appId"));
		assertEquals(Build.MODEL, body.getJSONObject("device").getString("model"));
		JSONObject content = new JSONObject(body.getString("contentBody"));
		assertEquals("hi", content.getString("message"));
		// The sign is 16 hex digits: characters 8 to 23 of the 32-digit MD5 of the unsigned text,
		// which is the middle half of the digest.
		assertEquals(MD5Tools.generateMD5(unsigned).substring(8, 24), content.getString("sign"));
	}

	@Test
	public void aRefusedConnectionOrAnUnreadableReplyGoesToFailure() throws Exception {
		int closedPort;
		// Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
		// there, so the post below is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Outcome refused = post("POST:http://127.0.0.1:" + closedPort + "/", new KSLogEntity());
		assertEquals("failure", refused.callback());
		// A connection that never opens must reach failure with errNum 1001.
		assertEquals(1001, refused.result().getErrNum());

		HttpServer garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		garbled.createContext("/", exchange -> {
			// The declared length 8 matches the eight bytes of "not json", so the client reads a
			// complete body that is not JSON.
			exchange.sendResponseHeaders(200, 8);
			exchange.getResponseBody().write("not json".getBytes());
			exchange.close();
		});
		garbled.start();
		try {
			Outcome unreadable = post("POST:http://127.0.0.1:" + garbled.getAddress().getPort() + "/", new KSLogEntity());
			assertEquals("failure", unreadable.callback());
			// An unreadable reply gives errNum 4, which differs from the 1001 of a refused
			// connection.
			assertEquals(4, unreadable.result().getErrNum());
		} finally {
			// stop(0) runs in finally, so the port is freed even when an assertion fails.
			garbled.stop(0);
		}
	}
}
