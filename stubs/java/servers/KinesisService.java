// Stand-in for the Amazon Kinesis service: each record put into a stream is appended as one line
// to the file <directory>/<stream>, where the directory is the system property kinesis.dir
// (by default kinesis under the temporary directory), so that a run can read what arrived.
package servers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.List;

public final class KinesisService {
    private KinesisService() {
    }

    public static File directory() {
        return new File(System.getProperty("kinesis.dir",
                new File(System.getProperty("java.io.tmpdir"), "kinesis").getPath()));
    }

    public static synchronized void putRecords(String streamName, List<String> records) throws IOException {
        File directory = directory();
        directory.mkdirs();
        StringBuilder lines = new StringBuilder();
        for (String record : records) {
            lines.append(record).append('\n');
        }
        Files.write(new File(directory, streamName).toPath(), lines.toString().getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** The records that reached a stream, oldest first. */
    public static synchronized List<String> records(String streamName) throws IOException {
        File file = new File(directory(), streamName);
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.emptyList();
    }
}
