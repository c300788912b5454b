package com.nordanix.plugins.gluanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KinesisRecorderStreamTest extends AnalyticsTestBase {

    @Test
    public void recordsThatCouldNotBeSentStayForTheNextFlush() throws Exception {
        File unreachable = Files.createTempFile("kinesis", ".txt").toFile();
        String reachable = System.getProperty("kinesis.dir");
        System.setProperty("kinesis.dir", unreachable.getPath());
        // Built directly, not through create(), because create() waits for SESSION_START, which
        // cannot arrive here.
        client = new AnalyticsFactory(app).createAnalytics(config(""), java.util.Collections.emptyMap());
        File kept = new File(app.getFilesDir(), "glukinesis");
        await(() -> kept.list() != null && kept.list().length >= 4);

        System.setProperty("kinesis.dir", reachable);
        pauseAndFlush();
        assertEquals(1, records(ANALYTICS, "APP_START").size());
        assertEquals(1, records(ANALYTICS, "SESSION_START").size());
        await(() -> kept.list().length == 0);
    }

    @Test
    public void playerProfileRecordsPastTheStorageLimitAreDropped() {
        // With a storage limit of 0 MB, player profile records are dropped rather than kept on
        // disk.
        create(config("\"amazonAws\":{\"cognito\":{\"identityPoolId\":\"us-east-1:pool\"},\"kinesis\":{\"maxStorageSizeInMB\":0}}"));
        client.internal_updatePSValue("u1", false, "coins", null, "int", "5", "upsert", "");
        pauseAndFlush();
        assertTrue(records(PPS).isEmpty());
        assertEquals(0, new File(app.getFilesDir(), "glukinesis-pps").list().length);
    }
}
