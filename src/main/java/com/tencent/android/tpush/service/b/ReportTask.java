/*
 * Runnable that branches on the report type fixed at construction. Types 1 and 2 each call a
 * different static method of a with the manager and the stored context, adding null or -1L
 * respectively. Any other type only passes "unknown report type" to h.
 */
package com.tencent.android.tpush.service.b;

import android.content.Context;

class ReportTask implements Runnable {
    final a manager;
    Context context;
    int reportType;

    public ReportTask(a manager, Context context, int reportType) {
        this.manager = manager;
        this.context = context;
        this.reportType = reportType;
    }

    public void run() {
        switch (this.reportType) {
            case 1:
                a.access$5200(this.manager, this.context, null);
                return;
            case 2:
                a.access$5700(this.manager, this.context, -1L);
                return;
            default:
                com.tencent.android.tpush.a.a.h("MessageManager", "unknown report type");
                return;
        }
    }
}
