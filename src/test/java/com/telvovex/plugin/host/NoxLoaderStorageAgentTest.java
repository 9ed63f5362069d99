/*
 * Exercises NoxLoaderStorageAgent, which keeps the state of loader upgrades for a host activity:
 * the download id, the finished file and its path, the downloaded versions and the version in use.
 * One test walks a download from recording through applying, clearing and rolling back. Another
 * checks which recorded files readLegalVersionFile accepts. The last two check that a pending
 * download survives that check and that the version list reaches a shared-preferences file on
 * disk; restoreInstrumentation runs after each test.
 */
package com.telvovex.plugin.host;

import static com.telvovex.plugin.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.QueuedWork;

import com.telvovex.plugin.core.NoxPluginDescriptor;
import com.telvovex.plugin.entity.KSLoaderEntity;
import com.telvovex.plugin.utils.MD5Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NoxLoaderStorageAgentTest {

	private Activity host;

	private NoxLoaderStorageAgent agent;

	@Before
	public void startHost() {
		host = host();
		// Each test gets a fresh agent on a context built from the host activity and a descriptor
		// of the app.
		agent = new NoxLoaderStorageAgent(new NoxLoaderContext(host, new NoxPluginDescriptor(app())));
	}

	@After
	public void restore() {
		restoreInstrumentation();
	}

	@Test
	public void aDownloadIsRecordedAppliedClearedAndRolledBack() {
		File archive = plugin("nox-plugin.jar");
		// The recorded MD5 is taken from the real archive, so the local check below passes only
		// for this digest.
		String md5 = MD5Tools.getFileMD5(archive);
		KSLoaderEntity loader = new KSLoaderEntity();
		loader.setVersionCode(321);
		loader.setApkFileMd5(md5);
		agent.saveDownloadId(loader, 42L);

		assertEquals(42L, agent.getDownloadId());
		// Before the finished download is saved, the upgrade check gives 2 and the stored version
		// and MD5 do not match yet; after saving, it gives 0.
		assertEquals(2, agent.checkLoaderUpgradeTask(md5, 321));
		assertFalse(agent.checkStorageVersionAndMd5(md5, 321));
		assertTrue(agent.checkLocalMd5(md5));
		// Changing only the first hex digit must make the local check fail.
		assertFalse(agent.checkLocalMd5("x" + md5.substring(1)));

		agent.saveFinishedDownload(archive.getPath());
		assertEquals(0, agent.checkLoaderUpgradeTask(md5, 321));
		assertTrue(agent.checkStorageVersionAndMd5(md5, 321));
		assertFalse(agent.checkStorageVersionAndMd5(md5, 322));
		assertEquals(archive.getPath(), agent.getUsingFilePath());
		// The version list holds the version code as a string.
		assertEquals(Set.of("321"), agent.getUpgradeVersionList());
		// By this point a log record with code "82" and an empty message is expected to have
		// arrived.
		awaitRecord("82", "");

		List<Long> cleared = new ArrayList<>();
		// The callback receives the pending download ids as an array; only 42 is expected, and
		// afterwards the stored id reads 0.
		agent.clearUpgradeTask(ids -> {
			cleared.addAll(Arrays.asList(ids));
			return null;
		});
		assertEquals(List.of(42L), cleared);
		assertEquals(0L, agent.getDownloadId());

		agent.rollbackVersion();
		// Rolling back from 321 leaves version 320 in use.
		assertEquals(320, agent.getUsingVersion());
	}

	@Test
	public void readLegalVersionFileRefusesOldVersionsChangedFilesAndMissingFiles() throws Exception {
		// A download recorded as version 320 is not accepted, while the copy recorded as 321 below
		// is.
		recordDownload(agent, 320, plugin("nox-plugin.jar"), 1L);
		assertNull(agent.readLegalVersionFile());

		File changed = new File(host.getFilesDir(), "changed.jar");
		Files.copy(plugin("nox-plugin.jar").toPath(), changed.toPath());
		recordDownload(agent, 321, changed, 2L);
		assertEquals(changed.getPath(), agent.readLegalVersionFile());
		// Appending one byte changes the file's MD5, so the same record is refused.
		Files.write(changed.toPath(), new byte[] { 0 }, StandardOpenOption.APPEND);
		assertNull(agent.readLegalVersionFile());

		File missing = new File(host.getFilesDir(), "missing.jar");
		Files.copy(plugin("nox-plugin.jar").toPath(), missing.toPath());
		recordDownload(agent, 322, missing, 3L);
		// The file is deleted after recording, so the path points at nothing and null is returned.
		missing.delete();
		assertNull(agent.readLegalVersionFile());
	}

	@Test
	public void aPendingDownloadOutlivesTheCheckOfAnUnrecordedVersionInUse() {
		KSLoaderEntity loader = new KSLoaderEntity();
		loader.setVersionCode(322);
		loader.setApkFileMd5("0123");
		agent.saveDownloadId(loader, 7L);
		// Version 322 was given only a download id and no finished file, so there is no legal
		// file, yet id 7 must remain.
		assertNull(agent.readLegalVersionFile());
		assertEquals(7L, agent.getDownloadId());
	}

	@Test
	public void eachDownloadedVersionReachesTheVersionListOnDisk() throws Exception {
		for (int version = 321; version <= 322; version++) {
			KSLoaderEntity loader = new KSLoaderEntity();
			loader.setVersionCode(version);
			agent.saveDownloadId(loader, version);
			// Waits for queued SharedPreferences writes to finish, so each version is on disk
			// before the next one and before the file is read.
			QueuedWork.waitToFinish();
		}
		File file = new File(host.getDataDir(), "shared_prefs/LoaderUpgradeVersionList.xml");
		String onDisk = new String(Files.readAllBytes(file.toPath()));
		// The file content serves as the failure message, so a miss shows what was actually
		// written.
		assertTrue(onDisk, onDisk.contains("<string>321</string>") && onDisk.contains("<string>322</string>"));
	}
}
