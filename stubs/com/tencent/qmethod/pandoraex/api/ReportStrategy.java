// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): one privacy-API call to report.
package com.tencent.qmethod.pandoraex.api;

public class ReportStrategy {
    public String moduleName;
    public String apiName;

    public ReportStrategy(String moduleName, String apiName) {
        this.moduleName = moduleName;
        this.apiName = apiName;
    }

    @Override
    public String toString() {
        return moduleName + "#" + apiName;
    }
}
