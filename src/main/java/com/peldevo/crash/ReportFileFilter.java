/*
 * Accepts only names ending in CrashReporter's report suffix, so listReportFiles skips other
 * private files.
 */
package com.peldevo.crash;

import java.io.File;
import java.io.FilenameFilter;

final class ReportFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return name.endsWith(CrashReporter.PREFIX_REPORTFILE);
    }
}
