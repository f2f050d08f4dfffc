// Stand-in for Crashlytics' DataTransportCrashlyticsReportSender: its payload transform hands the
// report on as it is.
package com.google.firebase.crashlytics.internal.send

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport

object DataTransportCrashlyticsReportSender {
    fun a(report: CrashlyticsReport?) = report
}
