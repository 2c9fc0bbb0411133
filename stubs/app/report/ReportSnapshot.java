// Stand-in for the analytics SDK's pending report record (also called ReportInfo, ReportData and
// PendingReport): where to send it, its send state, and the serializers of its three stored
// formats.
package app.report;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;

public class ReportSnapshot {
    public String adId;
    public String eventName;
    /** The url the report was made for. */
    public String url;
    /** Where it is sent now; redirects replace it. */
    public String targetUrl;
    public HashMap<String, Object> eventParams;
    public long expiryTime;
    public int maxSends;
    public int attempts;
    /** Redirect hops followed so far; not stored. */
    public int redirects;
    public boolean sending;

    /** Format 1: ids, urls and expiry time. */
    public static class ReportDataBasic implements Serializer<ReportSnapshot> {
        @Override
        public final void write(OutputStream outputStream, ReportSnapshot report) {
            if (outputStream == null || report == null) {
                return;
            }
            try {
                DataOutputStream out = new DataOutputStream(outputStream);
                writeFields(out, report);
                out.flush();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public final ReportSnapshot read(InputStream inputStream) {
            if (inputStream == null) {
                return null;
            }
            try {
                ReportSnapshot report = new ReportSnapshot();
                readFields(new DataInputStream(inputStream), report);
                return report;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        void writeFields(DataOutputStream out, ReportSnapshot report) throws IOException {
            writeString(out, report.adId);
            writeString(out, report.eventName);
            writeString(out, report.url);
            writeString(out, report.targetUrl);
            out.writeLong(report.expiryTime);
        }

        void readFields(DataInputStream in, ReportSnapshot report) throws IOException {
            report.adId = readString(in);
            report.eventName = readString(in);
            report.url = readString(in);
            report.targetUrl = readString(in);
            report.expiryTime = in.readLong();
        }

        static void writeString(DataOutputStream out, String value) throws IOException {
            out.writeBoolean(value != null);
            if (value != null) {
                out.writeUTF(value);
            }
        }

        static String readString(DataInputStream in) throws IOException {
            return in.readBoolean() ? in.readUTF() : null;
        }
    }

    /** Format 2: format 1 plus the attempt count. */
    public static class ReportDataDetail extends ReportDataBasic {
        @Override
        void writeFields(DataOutputStream out, ReportSnapshot report) throws IOException {
            super.writeFields(out, report);
            out.writeInt(report.attempts);
        }

        @Override
        void readFields(DataInputStream in, ReportSnapshot report) throws IOException {
            super.readFields(in, report);
            report.attempts = in.readInt();
        }
    }

    /** Format 3: format 2 plus the send limit. */
    public static class ReportDataSummary extends ReportDataDetail {
        @Override
        void writeFields(DataOutputStream out, ReportSnapshot report) throws IOException {
            super.writeFields(out, report);
            out.writeInt(report.maxSends);
        }

        @Override
        void readFields(DataInputStream in, ReportSnapshot report) throws IOException {
            super.readFields(in, report);
            report.maxSends = in.readInt();
        }
    }
}
