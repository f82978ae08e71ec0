// Stand-in for KOOM (Kuaishou OOM monitor), which no registry here serves: only the members this app calls.
package com.kwai.koom.javaoom.monitor.analysis;

/**
 * Extra facts to put in a heap analysis report.
 */
public class AnalysisExtraData {
}
