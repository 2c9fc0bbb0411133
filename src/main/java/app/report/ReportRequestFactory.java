/*
 * Chooses the parser for report snapshot lists by kind. Kind 3 gives the summary form, 2 gives
 * detail, and any other value gives basic. The constructor argument is not kept.
 */
package app.report;

import java.util.List;

public final class ReportRequestFactory implements ParserFactory<List<ReportSnapshot>> {

    public ReportRequestFactory(final ReportSender context) {}

      @Override
      public final Serializer<List<ReportSnapshot>> createParser(final int kind) {

        if (3 == kind) {
          return new DataRequest<List<ReportSnapshot>>(
              new ReportSnapshot.ReportDataSummary());
        }


        if (2 == kind) {
          return new DataRequest<List<ReportSnapshot>>(
              new ReportSnapshot.ReportDataDetail());
        }
        return new DataRequest<List<ReportSnapshot>>(
            new ReportSnapshot.ReportDataBasic());
      }
    }
