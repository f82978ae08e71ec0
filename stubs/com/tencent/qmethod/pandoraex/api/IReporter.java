// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): the app's report hook.
package com.tencent.qmethod.pandoraex.api;

public interface IReporter {
    void report(ReportStrategy reportStrategy);
}
